/*
 * Represents the offer for the second woodcutting quest in the NPC's town. The constructor copies
 * town, NPC, title, description and gold from the context and attaches the offer dialog.
 * createQuest later builds the Quest from the context held in global data, starting it at a single
 * stage and linking quest and context both ways. The reward text shows the stored gold and the
 * time text is always "Unlimited".
 */
package modules.quests.fixed.woodcutting.quest2;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.woodcutting.quest2.dialog.WoodcuttingQuest2OfferDialog;
import modules.quests.fixed.woodcutting.quest2.stages.WoodcuttingQuest2Stage;

public class WoodcuttingQuest2Offer extends QuestOffer
{
    private static final long serialVersionUID = 1L;

    /**
     * Copied at construction so the reward text needs no context lookup later.
     */
    private final int rewardGold;

    public WoodcuttingQuest2Offer(WoodcuttingQuest2Context questContext)
    {
        super(WoodcuttingQuest2Context.QUEST_KEY, questContext.townZoneId
                , questContext.townEntityId, questContext.townNameText
                , questContext.npcEntityId, false);

        this.title = WoodcuttingQuest2Context.QUEST_NAME;
        this.titleText = LocalizableText.T(WoodcuttingQuest2Context.QUEST_NAME);
        final LocalizableText descriptionText = WoodcuttingQuest2Log.offerDescription(questContext);
        this.description = descriptionText.rootText();
        this.descriptionText = descriptionText;

        this.rewardGold = questContext.rewardGold;

        this.dialogueExtenders.add(new WoodcuttingQuest2OfferDialog(this));
    }

    @Override
    public Quest createQuest(GameContextService gs)
    {
        // Reads the context from global data rather than the constructor argument, so it relies on
        // setQuestContext having stored it under QUEST_KEY before the quest is accepted.
        final WoodcuttingQuest2Context questContext = WoodcuttingQuest2Actions.getQuestContext();
        final LocalizableText description = WoodcuttingQuest2Log.startQuestLog(questContext);
        // The current world tick becomes the stage's start time.
        final long startTime = gs.worldTime.getTimeInTicks();

        Quest quest = new Quest(WoodcuttingQuest2Context.QUEST_KEY, this);
        quest.questContext = questContext;
        quest.currentStage = new WoodcuttingQuest2Stage(description, startTime);
        quest.title = WoodcuttingQuest2Context.QUEST_NAME;
        quest.titleText = LocalizableText.T(WoodcuttingQuest2Context.QUEST_NAME);
        quest.showCompleted = true;

        // The back-reference lets the completion actions reach the Quest through the context when
        // they update the log and complete it.
        questContext.quest = quest;

        return quest;
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService gs)
    {
        ArrayList<SimpleStack> displayStack = new ArrayList<SimpleStack>();

        displayStack.add(new SimpleItemStack("gold", this.rewardGold).getDisplay());

        return SimpleStack.createListText(displayStack);
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService gs)
    {
        return LocalizableText.T("Unlimited");
    }
}
