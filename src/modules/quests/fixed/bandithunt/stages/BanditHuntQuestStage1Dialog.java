/*
 * Adds a "killed the bandit" reply to the quest giver's conversation during stage 1. isValid
 * accepts only the entity whose Id equals the offer's npcEntityId. apply builds three linked
 * options under a bandit_hunt root key. The reply branches on the offer's didKillBandit flag,
 * which the kill tracker sets. The success branch completes the quest with the offer's wisdom and
 * reputation rewards, adds the reward items and clears the conversation. The fail branch only
 * answers and clears the conversation.
 */
package modules.quests.fixed.bandithunt.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.bandithunt.BanditHuntQuestOffer;

public class BanditHuntQuestStage1Dialog extends DialogExtender
{
    private static final long serialVersionUID = 7780854008771102842L;

    private final BanditHuntQuestOffer questOffer;

    private final Quest quest;

    public BanditHuntQuestStage1Dialog(Quest quest, BanditHuntQuestOffer questOffer)
    {
        this.questOffer = questOffer;
        this.quest = quest;
    }

    @Override
    public boolean isValid(GameContextService service, Entity entity)
    {
        if (entity.Id != this.questOffer.npcEntityId)
        {
            return false;
        }

        return true;
    }

    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation)
    {
        var menu = conversation.getExtendableOption();

        // Without an extendable option there is nowhere to attach the reply, so the conversation
        // is left unchanged.
        if (menu == null)
        {
            return;
        }

        var key = conversation.makeRootKey("bandit_hunt");
        // The three keys link the player's reply to the respond option, and that option to its two
        // outcomes.
        var _RESPOND = conversation.makeKey(key);
        var _SUCCESS = conversation.makeKey(key);
        var _FAIL = conversation.makeKey(key);

        menu.addResponse(LocalizableText.T("I've killed %1$s.",GameContextService.LocalizationDescription.__description__("%1$s is the name of the bandit, e.g. \"Willie Maykit\"."), this.questOffer.banditNameText), _RESPOND);

        // The lambda reads the flag when the condition is checked, not when apply runs, so a kill
        // made after the conversation was built still counts.
        ICondition playerKilledBandit = s -> this.questOffer.didKillBandit;
        ICommand success = () ->
        {
            // The quest is completed before the items are given, both inside one command that runs
            // only on the success branch.
            service.questService.completeQuest(this.quest, this.questOffer.wisdomReward, this.questOffer.reputationReward);
            service.playerInventory.addItems(this.questOffer.rewardItems, true);
        };

        // The reply goes to _SUCCESS when playerKilledBandit holds and otherwise falls through to
        // _FAIL.
        DialogOption.create(_RESPOND)
                .addPath(playerKilledBandit, _SUCCESS)
                .addPath(_FAIL)
                .applyTo(conversation);

        DialogOption.create(_SUCCESS)
                .addText(LocalizableText.T("Sweet revenge... thank you friend."))
                .addAction(success)
                .addAction(() -> service.dialogService.clearConversation())
                .applyTo(conversation);

        DialogOption.create(_FAIL)
                .addText(LocalizableText.T("No you haven't! Come back when he's really dead."))
                .addAction(() -> service.dialogService.clearConversation())
                .applyTo(conversation);
    }
}
