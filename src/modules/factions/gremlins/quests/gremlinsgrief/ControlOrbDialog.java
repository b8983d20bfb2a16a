/*
 * Builds the dialog shown at the large Decay Orb. The start node offers absorb, destroy, sense or
 * leave. Absorb and destroy each pass through a confirmation node before their final node, whose
 * attached action from GremlinsGriefActions records the choice. The sense node repeats the two
 * permanent choices plus leave.
 */
package modules.factions.gremlins.quests.gremlinsgrief;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

public class ControlOrbDialog extends DialogConversationFactory {
    public ControlOrbDialog() {
        super("control_orb_dialog");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        DialogConversation conversation = new DialogConversation();
        // The root key comes from the factory key "control_orb_dialog". Each of the six node keys
        // below is derived from it with its own makeKey call.
        String key = conversation.makeRootKey(this.key);

        String _START = conversation.makeKey(key);
        String _CONSUME_ORB = conversation.makeKey(key);
        String _SENSE_ORB = conversation.makeKey(key);
        String _DESTROY_ORB = conversation.makeKey(key);
        String _PRE_CONSUME_ORB = conversation.makeKey(key);
        String _PRE_DESTROY_ORB = conversation.makeKey(key);

        // Absorb and destroy both go to their confirmation nodes, not straight to the final nodes,
        // so no permanent choice is made from the start node.
        DialogOption.create(_START)
                .addText(LocalizableText.T("As you approach the Decay Orb, you realize this one is larger than the others."))
                .addText(LocalizableText.T("An overwhelming sense of power emanates from it. It pulses with the might of Duudahl's control and the potential it holds."))
                .addText(LocalizableText.T("In your hands, this power could become a tool or a burden. Your intuition tells you that there are two paths before you."))
                .addResponse(LocalizableText.T("ABSORB the Orb's power (Permanent)"), _PRE_CONSUME_ORB)
                .addResponse(LocalizableText.T("DESTROY the Orb (Permanent)"), _PRE_DESTROY_ORB)
                .addTrackedResponse(LocalizableText.T("Attempt to perceive the Orb's essence."), _SENSE_ORB)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);

        // Exiting from this confirmation node runs no action, so the choice stays open and the orb
        // can be visited again.
        DialogOption.create(_PRE_CONSUME_ORB)
                .addText(LocalizableText.T("As your hand near the Orb, a pulse of formidable strength emanates from it. You sense an offer of vast power, but intertwined with it, a shadow of vulnerability."))
                .addResponse(LocalizableText.T("I still wish to ABSORB the Orb's power (Permanent)"), _CONSUME_ORB)
                .addExitResponse(LocalizableText.T("I need to rethink."))
                .applyTo(conversation);

        // This node has no responses of its own. Its only effect is the chooseAbsorb action
        // attached to it.
        DialogOption.create(_CONSUME_ORB)
                .addText(LocalizableText.T("You feel a rush of power and a surge of knowledge as you absorb the Orb's energy."))
                .addText(LocalizableText.T("With this strength, you feel undefeatable, yet an unshakable weight accompanies your newfound power."))
                .addAction(GremlinsGriefActions.chooseAbsorb())
                .applyTo(conversation);

        // Sense offers no response back to itself, so the player cannot loop on it and is left
        // with absorb, destroy or leave.
        DialogOption.create(_SENSE_ORB)
                .addText(LocalizableText.T("You reach out to sense the Orb, a flood of images and feelings rush through your mind."))
                .addText(LocalizableText.T("You understand the Orb offers immense power, but also a deep-rooted corruption."))
                .addResponse(LocalizableText.T("ABSORB the Orb's power (Permanent)"), _PRE_CONSUME_ORB)
                .addResponse(LocalizableText.T("DESTROY the Orb (Permanent)"), _PRE_DESTROY_ORB)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conversation);

        DialogOption.create(_PRE_DESTROY_ORB)
                .addText(LocalizableText.T("As you prepare to destroy the Orb, a sense of calm determination washes over you. However, you're aware that this path will forfeit the Orb's immense power."))
                .addResponse(LocalizableText.T("I still wish to DESTROY the Orb (Permanent)"), _DESTROY_ORB)
                .addExitResponse(LocalizableText.T("I need to rethink."))
                .applyTo(conversation);

        // Mirrors the absorb node, with chooseDestroy as its action.
        DialogOption.create(_DESTROY_ORB)
                .addText(LocalizableText.T("You take a deep breath and destroy the Orb."))
                .addText(LocalizableText.T("A wave of relief washes over you as you feel the corruption in the air dissipate."))
                .addAction(GremlinsGriefActions.chooseDestroy())
                .applyTo(conversation);

        // Without setStart the conversation would have no entry node, so this must follow all the
        // option definitions.
        conversation.setStart(_START);
        return conversation;
    }
}
