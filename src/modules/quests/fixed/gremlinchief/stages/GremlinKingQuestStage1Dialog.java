/*
 * Adds a turn-in branch for the gremlin chief quest to its quest giver's conversation. isValid
 * limits it to the offer's NPC. apply hangs a response off the conversation's extendable option.
 * That response leads to a success node or a failure node, depending on the gremlin_chief_death
 * flag. The success node grants the offer's reward items and completes the quest with the offer's
 * wisdom and reputation rewards, and both nodes end by clearing the conversation.
 */
package modules.quests.fixed.gremlinchief.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.gremlinchief.GremlinKingQuestOffer;

/**
 * The initial dialogue for the gremlin king quest
 */
public class GremlinKingQuestStage1Dialog extends DialogExtender
{
    private static final long serialVersionUID = 7780854008771102842L;

    private final GremlinKingQuestOffer questOffer;

    private final Quest quest;

    public GremlinKingQuestStage1Dialog(Quest quest, GremlinKingQuestOffer questOffer) {

        this.questOffer = questOffer;
        this.quest = quest;
    }

    @Override
    public boolean isValid(GameContextService service, Entity npcEntity)
    {
        if(npcEntity.Id != questOffer.npcEntityId) {
            return false;
        }

        return true;
    }

    @Override
    public void apply(GameContextService service, Entity npcEntity, DialogConversation conversation)
    {
        DialogOption menu = conversation.getExtendableOption();

        // Without an extendable option there is nowhere to attach the response, so apply adds no
        // nodes at all.
        if(menu == null) {
            return;
        }

        // root keys
        String key = conversation.makeRootKey("gremlin_king");
        // Each key names a different node below, so the three makeKey results must differ for the
        // paths to lead apart.
        String _RESPOND = conversation.makeKey(key);
        String _SUCCESS = conversation.makeKey(key);
        String _FAIL = conversation.makeKey(key);

        menu.addResponse(LocalizableText.T("The Gremlin Chief is dead."), _RESPOND);

        // As a lambda, the flag is read when the path is tested rather than when the dialog is
        // built.
        ICondition playerKilled = option -> {
            if(service.hasFlag("gremlin_chief_death")) {
                return true;
            }

            return false;
        };

        ICommand success = () -> {
            service.playerInventory.addItems(questOffer.rewardItems, true);
            service.questService.completeQuest(quest, questOffer.wisdomReward, questOffer.reputationReward);
        };

        // The conditional path is added before the unconditional _FAIL path, which acts as the
        // fallback when the flag is not set.
        DialogOption.create(_RESPOND)
            .addPath(playerKilled, _SUCCESS)
            .addPath(_FAIL)
            .applyTo(conversation);

        // The reward and completion action is added before the action that clears the
        // conversation.
        DialogOption.create(_SUCCESS)
            .addText(LocalizableText.T("You've done it!"))
            .addText(LocalizableText.T("The town thanks you."))
            .addAction(success)
            .addAction(() -> service.dialogService.clearConversation())
            .applyTo(conversation);

        DialogOption.create(_FAIL)
            .addText(LocalizableText.T("No he isn't! Come back when he's really dead."))
            .addAction(() -> service.dialogService.clearConversation())
            .applyTo(conversation);
    }
}
