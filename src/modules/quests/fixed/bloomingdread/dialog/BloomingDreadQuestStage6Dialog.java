/*
 * Extends the quest giver's dialog with the stage-six turn-in, where the player reports on the
 * mutated villager and is paid according to the outcome. isValid limits the extension to the
 * entity whose Id matches the quest context's startEntityId. apply attaches a response to the
 * conversation's extendable option, routes it by the context's killed and healed flags, and gives
 * each ending its own reward command. checkRequirements names the dialog extender key and item key
 * that those rewards use.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.dialogextender.DialogExtenderBank;
import dot.data.items.ItemBank;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;
import dot.services.IHasRequirements;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestContext;
import modules.quests.fixed.bloomingdread.BloomingDreadQuestLog;

public class BloomingDreadQuestStage6Dialog extends DialogExtender implements IHasRequirements {

    private static final long serialVersionUID = 1L;

    /**
     * Matching is by entity Id rather than NPC type, so only the entity recorded as the quest's
     * start entity gets this dialog.
     */
    @Override
    public boolean isValid(GameContextService service, Entity entity) {
        var questContext = BloomingDreadQuestActions.getQuestContext();
        return entity.Id == questContext.startEntityId;
    }

    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation) {

        // Without an extendable option there is nothing to attach the response to, so the
        // conversation is left unchanged.
        var menu = conversation.getExtendableOption();
        if (menu == null) {
            return;
        }

        var context = BloomingDreadQuestActions.getQuestContext();

        // The conditions capture the context object, not its flag values, so they read
        // killedMutatedAdventurer and healedMutatedAdventurer when the dialog evaluates them.
        var playerKilledFriend = (ICondition) (s) -> context.killedMutatedAdventurer;
        var playerHealedFriend = (ICondition) (s) -> context.healedMutatedAdventurer;

        // The healed ending pays the shield and 220 gold and doubles both quest rewards; with
        // rewardWisdom 30 and rewardReputation 5, completeQuest receives 60 and 10.
        final var successHealed = (ICommand) () -> {
            npc.npcComponent.addExtendedDialog("blooming_dread_potion_reward");
            var rewardItems = new ArrayList<SimpleItemStack>();
            rewardItems.add(new SimpleItemStack("lionheart_shield", 1));
            rewardItems.add(new SimpleItemStack("gold", 220));
            service.playerInventory.addItems(rewardItems, true);
            service.questService.updateLog(context.quest, BloomingDreadQuestLog.successHealedLog(context));
            service.questService.completeQuest(context.quest, context.rewardWisdom * 2, context.rewardReputation * 2);
        };

        // The killed ending pays only 90 gold and passes the base rewards unchanged. Both endings
        // add the same potion reward extended dialog to the NPC.
        final var successKilled = (ICommand) () -> {
            npc.npcComponent.addExtendedDialog("blooming_dread_potion_reward");
            var rewardItems = new ArrayList<SimpleItemStack>();
            rewardItems.add(new SimpleItemStack("gold", 90));
            service.playerInventory.addItems(rewardItems, true);
            service.questService.updateLog(context.quest, BloomingDreadQuestLog.successKilledLog(context));
            service.questService.completeQuest(context.quest, context.rewardWisdom, context.rewardReputation);
        };

        // All four node keys are made from one root key built from the quest name and stage
        // number; _NO_ACTION is the node the new response opens.
        var key = conversation.makeRootKey("blooming_dread", "6");
        var _KILLED_FRIEND = conversation.makeKey(key);
        var _HEALED_FRIEND = conversation.makeKey(key);
        var _NO_ACTION = conversation.makeKey(key);
        var _DONE_NOTHING = conversation.makeKey(key);

        menu.addResponse(LocalizableText.T("About the mutated villager..."), _NO_ACTION);

        // Paths are listed killed first, then healed, then an unconditional path to _DONE_NOTHING,
        // so a player who has done neither is told to act and leaves with no reward.
        DialogOption.create(_NO_ACTION)
                .addPath(playerKilledFriend, _KILLED_FRIEND)
                .addPath(playerHealedFriend, _HEALED_FRIEND)
                .addPath(_DONE_NOTHING)
                .applyTo(conversation);

        DialogOption.create(_DONE_NOTHING)
                .addText(LocalizableText.T(
                        "You haven't done anything yet."
                                + " Please, deal with the situation before it worsens."))
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);

        DialogOption.create(_KILLED_FRIEND)
                .addText(LocalizableText.T("So... it's done, then? The poor soul has been put out of his misery."))
                .addText(LocalizableText.T(
                        "I'm glad it's over with, but I don't want to hear about this again."))
                .addText(LocalizableText.T("Here's a reward for your trouble."))
                .addAction(successKilled)
                .addExitAction()
                .applyTo(conversation);

        // Each reward command is added before the exit action, so the items, log update and quest
        // completion are tied to reaching the end of that branch.
        DialogOption.create(_HEALED_FRIEND)
                .addText(LocalizableText.T("You managed to heal Torvin? Incredible. Thank you for saving him."))
                .addText(LocalizableText.T(
                        "I have something special for you. It's a unique item I've been saving."))
                .addText(LocalizableText.T("Thank you—you've done more than I could have imagined."))
                .addAction(successHealed)
                .addExitAction()
                .applyTo(conversation);

    }

    @Override
    public void checkRequirements() {
        // Declares the extended dialog key and the shield item key that the reward commands depend
        // on, so the banks can check that both exist.
        DialogExtenderBank.instance.checkRequirement("blooming_dread_potion_reward");
        ItemBank.instance.checkRequirement("lionheart_shield");
    }
}
