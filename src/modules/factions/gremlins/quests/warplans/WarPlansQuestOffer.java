/*
 * The quest offer shown by the town's quest giver. The constructor passes the context's town and
 * giver ids to QuestOffer, sets the title and description, and attaches the offer and guard
 * dialogue extenders. On acceptance, createQuest reloads the context from global data and starts
 * the quest at WarPlansStage1, using the start log and the current world tick. The reward text
 * lists the context's items, and the time limit reads Unlimited.
 */
package modules.factions.gremlins.quests.warplans;

import dot.GameContextService;
import dot.data.items.SimpleItemStack;
import dot.data.items.SimpleStack;
import dot.quests.data.Quest;
import dot.quests.data.QuestOffer;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.factions.gremlins.quests.warplans.dialog.WarPlansGuardDialog;
import modules.factions.gremlins.quests.warplans.dialog.WarPlansQuestOfferDialog;
import modules.factions.gremlins.quests.warplans.stages.WarPlansStage1;

public class WarPlansQuestOffer extends QuestOffer {

    private static final long serialVersionUID = -1058470668914158938L;

    public WarPlansQuestOffer(WarPlansQuestContext context) {
        super(WarPlansQuestContext.QUEST_KEY, context.townZoneId, context.townEntityId,  context.townNameText, context.startEntityId, false);
        title = WarPlansQuestContext.QUEST_NAME;
        titleText = LocalizableText.T(WarPlansQuestContext.QUEST_NAME);
        LocalizableText descriptionText = WarPlansQuestActions.offerDescription(context);
        // The plain string comes from rootText, while descriptionText keeps the localizable form
        // with the giver's name.
        description = descriptionText.rootText();
        this.descriptionText = descriptionText;

        dialogueExtenders.add(new WarPlansQuestOfferDialog(this));
        dialogueExtenders.add(new WarPlansGuardDialog());
    }

    @Override
    public Quest createQuest(GameContextService service) {
        // The context is read from global data instead of being passed in, so the quest works on
        // the stored object that the builder saved under QUEST_KEY.
        WarPlansQuestContext context = WarPlansQuestContext.load(service);
        LocalizableText description = WarPlansQuestActions.startQuestLog(context);

        long startTime = service.worldTime.getTimeInTicks();
        Quest quest = new Quest(WarPlansQuestContext.QUEST_KEY, this);
        quest.questContext = context;
        // The stage receives the start log and the current tick as its starting point.
        quest.currentStage = new WarPlansStage1(quest, description, startTime);
        quest.title = title;
        quest.titleText = titleText;
        quest.showCompleted = true;
        quest.questContext = context;
        return quest;
    }

    @Override
    public LocalizableText getRewardDescription(GameContextService service) {
        ArrayList<SimpleStack> displayStack = new ArrayList<>();
        WarPlansQuestContext context = WarPlansQuestContext.load(service);

        // Each reward stack is turned into its display form. With the builder's values this is a
        // single gold stack, because wisdom and reputation are not in rewardItems.
        for (SimpleItemStack item : context.rewardItems) {
            displayStack.add(item.getDisplay());
        }
        return SimpleStack.createListText(displayStack);
    }

    @Override
    public LocalizableText getTimeDescription(GameContextService service) {
        return LocalizableText.T("Unlimited");
    }

}
