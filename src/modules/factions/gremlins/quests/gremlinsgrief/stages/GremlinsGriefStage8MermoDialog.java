/*
 * Supplies the Stage 8 conversation for Mermo's entity id: a report on the King's defeat that
 * sends the player back to the fortress, with two replies that each lead to a short closing
 * answer. Unlike the Stage 6 and 7 dialogs, it defines no action, condition or inventory check, so
 * talking to Mermo here changes neither quest nor inventory state.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;

public class GremlinsGriefStage8MermoDialog extends DialogExtender {
    private static final long serialVersionUID = 467382132016462488L;

    private final Quest quest;
    private final GremlinsGriefQuestContext context;

    public GremlinsGriefStage8MermoDialog(Quest quest, GremlinsGriefQuestContext context) {
        this.quest = quest;
        this.context = context;
    }

    /**
     * Determines if this dialog extender should be used for the Mermo entity.
     *
     * @param entity The entity interacting with the dialogue.
     * @return True if the entity is Mermo, false otherwise.
     */
    @Override
    public boolean isValid(GameContextService service, Entity entity) {
        // Only the entity id is compared, as in the earlier Mermo dialogs.
        if (entity.Id != context.mermoEntityId) {
            return false;
        }

        return true;
    }

    /**
     * Defines the dialogue options for Mermo in Stage 8.
     *
     * @param conversation The current dialogue conversation.
     */
    @Override
    public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
        // Find the extendable dialog option to extend
        DialogOption menu = conversation.getExtendableOption();
        // With no extendable option, apply returns before any option or start is set.
        if (menu == null) {
            return; // No extendable option found
        }

        // Start defining dialogues
        String key = conversation.makeRootKey("gremlins_grief");
        // Three keys from separate makeKey calls on one root.
        final String _KING_DEFEATED = conversation.makeKey(key);
        final String _AGREED = conversation.makeKey(key);
        final String _MENTION_DUUDAHL = conversation.makeKey(key);

        // Offers two tracked responses and, unlike the Stage 6 and 7 menus, adds no exit response.
        DialogOption.create(_KING_DEFEATED)
            .addText(LocalizableText.T("Ah, the melody of triumph rings true in your aura, adventurer. The Gremlin King, it seems, has met his end at your hands."))
            .addText(LocalizableText.T("However, the air yet hums with the remnants of decay, a sign that our task is not complete."))
            .addText(LocalizableText.T("I urge you, return to the King's fortress and seek the lingering source of decay. Only by eradicating it can we truly celebrate."))
            .addTrackedResponse(LocalizableText.T("There was a demon named Duudahl."), _MENTION_DUUDAHL)
            .addTrackedResponse(LocalizableText.T("I will return to the fortress."), _AGREED)
            .applyTo(conversation);

        // After its text it adds no response, forward or action, so it does not lead back to the
        // opening option.
        DialogOption.create(_AGREED)
            .addText(LocalizableText.T("Excellent. Your courage continues to inspire, adventurer. May this final step mark the end of decay and the dawn of renewal."))
            .applyTo(conversation);

        // Like _AGREED, it adds only text, with no response, forward or action.
        DialogOption.create(_MENTION_DUUDAHL)
            .addText(LocalizableText.T("A demon, you say? That would explain the persistent decay. You've done well in defeating such a foe, but we must ensure all traces of its corrupting influence are purged."))
            .addText(LocalizableText.T("Return to the fortress and seek any remnants of the demon's presence. Only then can we be certain of your victory."))
            .applyTo(conversation);

        // Every talk with Mermo in this stage opens with the King's defeat.
        conversation.setStart(_KING_DEFEATED);
    }
}
