/*
 * Lets the player report back to the quest giver, and is offered only on the NPC whose id matches
 * the offer's npcEntityId. It adds one reply that branches on whether the shared stage's givenNpcs
 * has reached the required delivery count. The success branch grants the reward items and
 * completes the quest with the offer's wisdom and reputation rewards. The fail branch repeats the
 * required count and leaves the quest running.
 */
package modules.quests.dynamic.advertistingassist.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.dynamic.advertistingassist.AdvertisingAssistQuestOffer;

// The user returns to the quest giver, who checks the deliveries and pays out.
public class AdvertisingAssistQuestStage1DialogReturn extends DialogExtender
{
    private static final long serialVersionUID = 467382132016462488L;
    private final AdvertisingAssistQuestOffer questOffer;
    private final Quest quest;
    private final AdvertisingAssistQuestStage1 stage1;

    public AdvertisingAssistQuestStage1DialogReturn(Quest quest,
        AdvertisingAssistQuestStage1 stage1,
        AdvertisingAssistQuestOffer questOffer)
    {
        this.questOffer = questOffer;
        this.quest = quest;
        this.stage1 = stage1;
    }

    @Override
    public boolean isValid(GameContextService gameContext, Entity npc)
    {
        // Must be the quest giver who asks you for stuff.
        if (npc.Id != questOffer.npcEntityId)
        {
            return false;
        }
        // Seems OK.
        return true;
    }

    @Override
    public void apply(GameContextService gameContext, Entity npc, DialogConversation conversation)
    {
        DialogOption menu = conversation.getExtendableOption();
        if (menu == null)
        {
            return;
        }

        String key = conversation.makeRootKey("gremlin_research");
        conversation.makeKey(key);
        // All three keys come from successive makeKey calls on the same root key. They link the
        // reply, the branch and the two outcome options below.
        String _SUCCESS = conversation.makeKey(key);
        String _FAIL = conversation.makeKey(key);
        String _HELP = conversation.makeKey(key);

        menu.addResponse(LocalizableText.T("I've finished delivering the items."), _HELP);

        // The condition reads the live list size when the branch is taken. For example, 4 of 5
        // deliveries fails and 5 of 5 succeeds.
        ICondition playerFinished = (c) -> 
        {
            return stage1.givenNpcs.size() >= questOffer.requiredDeliveryCount;
        };

        // The conditional path to success is listed before the unconditional path to failure,
        // which serves as the fallback.
        DialogOption.create(_HELP)
            .addPath(playerFinished, _SUCCESS)
            .addPath(_FAIL)
            .applyTo(conversation);
            
        // The quest is a success. Reward the player and complete the quest.
        ICommand questSuccess = () ->
        {
            // Reward items are added before the quest is completed with its wisdom and reputation
            // rewards, and only then is the conversation cleared.
            gameContext.playerInventory.addItems(questOffer.rewardItems, true);
            gameContext.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
        };

        DialogOption.create(_SUCCESS)
            .addText(LocalizableText.T("Thank you! What would we have done without you?"))
            .addText(LocalizableText.T("Here is your reward, as promised."))
            .addAction(questSuccess)
            .addAction(() -> gameContext.dialogService.clearConversation())
            .applyTo(conversation);

        // Failing changes no state, so the player can come back and try again after more
        // deliveries.
        DialogOption.create(_FAIL)
            .addText(LocalizableText.T("No you haven't!"))
            .addText(LocalizableText.T("Come back when you've delivered %1$s.", 
                GameContextService.LocalizationDescription.__description__("%1$s is the number of the items to give out for advertisement.\n"),
                questOffer.requiredDeliveryCount))
            .addAction(() -> gameContext.dialogService.clearConversation())
            .applyTo(conversation);
    }
}
