/*
 * Builds a standalone conversation for a desert traveler with no shop and no met flag. Node keys
 * are generated from the conversation rather than written as literals. The start node fans out
 * into three topics. Most replies use forwarded responses that return to the start, while the
 * nonchalant branch offers only leave. The "ready to learn" response is wired to a command defined
 * in this method.
 */
package modules.dialog.dialogs;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.gui.dialog.DialogUtil;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

public class DesertTravelerDialog extends DialogConversationFactory {

    public DesertTravelerDialog() {
        super("desert_traveler");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {

        // Only the general dialog refusal applies, since there is no trading.
        if (DialogUtil.refuseDialog(service)) {
            return DialogUtil.refuseDialog(service, npc);
        }

        // All keys below come from this conversation object, so they are only meaningful within
        // it.
        DialogConversation conversation = new DialogConversation();

        // --- Callbacks ---

        ICommand leaveCommand = () -> service.dialogService.clearConversation();

        // --- Dialog Keys ---

        String key = conversation.makeRootKey(this.key);
        // Each makeKey call from the same root must yield a distinct key. The node graph below
        // depends on this to tell the seven nodes apart.
        String _START = conversation.makeKey(key);
        String _WHY_HERE = conversation.makeKey(key);
        String _LEAVE_SPOT = conversation.makeKey(key);
        String _SOUNDS_RISKY = conversation.makeKey(key);
        String _NONCHALANT_RESPONSE = conversation.makeKey(key);
        String _AFRAID_WYRMS = conversation.makeKey(key);
        String _MISS_CIVILIZATION = conversation.makeKey(key);

        // --- Dialog Configuration ---

        DialogOption.create(_START)
            .addText(LocalizableText.T("Greetings, wanderer. What brings to my path in this storm of sand?"))
            .addResponse(LocalizableText.T("How are you alive?"), _WHY_HERE)
            .addResponse(LocalizableText.T("Don't the wyrms terrify you?"), _AFRAID_WYRMS)
            .addResponse(LocalizableText.T("Aren't you lonely in this vastness?"), _MISS_CIVILIZATION)
            .addResponse(LocalizableText.T("[Leave]"), leaveCommand)
            .applyTo(conversation);

        // The forwarded response returns to the start menu. "_LEAVE_SPOT" continues the chain one
        // level deeper.
        DialogOption.create(_WHY_HERE)
            .addText(LocalizableText.T("Is it not obvious? The solid ground underfoot is quite safe."))
            .addText(LocalizableText.T("The danger isn't the desert, but the journey between islands of solid ground."))
            .addResponse(LocalizableText.T("And what if there's no island within sight?"), _LEAVE_SPOT)
            .addForwardedResponse(LocalizableText.T("I see"), _START)
            .applyTo(conversation);

        // This is the second step of the chain _WHY_HERE → _LEAVE_SPOT → _SOUNDS_RISKY →
        // _NONCHALANT_RESPONSE.
        DialogOption.create(_LEAVE_SPOT)
            .addText(LocalizableText.T("My friend, there's always an island ahead. It's staying in one spot you find real danger."))
            .addText(LocalizableText.T("Sure-footed and calm, that's how one must traverse the desert. Remember, it's your own rattling that attracts the wyrms."))
            .addResponse(LocalizableText.T("But isn't it a gamble?"), _SOUNDS_RISKY)
            .addForwardedResponse(LocalizableText.T("Wise words"), _START)
            .applyTo(conversation);

        // The third step of the chain. The player can go one step deeper or return to start.
        DialogOption.create(_SOUNDS_RISKY)
            .addText(LocalizableText.T("Gamble, you say? I suppose it is a gamble."))
            .addResponse(LocalizableText.T("Are you always this nonchalant?"), _NONCHALANT_RESPONSE)
            .addForwardedResponse(LocalizableText.T("You have a point"), _START)
            .applyTo(conversation);

        // The end of the chain has no forwarded return, so leaving is the only way out.
        DialogOption.create(_NONCHALANT_RESPONSE)
            .addText(LocalizableText.T("In the beginning, I was like you. But the desert's charm is hard to resist."))
            .addResponse(LocalizableText.T("[Leave]"), leaveCommand)
            .applyTo(conversation);

        ICommand acquireSilentWalkCommand = () -> {
        };

        // Of the two responses, only the forwarded one returns to the start menu.
        DialogOption.create(_AFRAID_WYRMS)
            .addText(LocalizableText.T("If you are sure-footed, and walk carefully, the wyrms are not attracted."))
            .addText(LocalizableText.T("Let me show you the desert's dance, a rhythm of steps that helps one walk without rattling."))
            .addResponse(LocalizableText.T("I am ready to learn."), acquireSilentWalkCommand)
            .addForwardedResponse(LocalizableText.T("I will remember that."), _START)
            .applyTo(conversation);

        // A single forwarded reply takes the player back to the start.
        DialogOption.create(_MISS_CIVILIZATION)
            .addText(LocalizableText.T("The silence becomes a friend. In the absence of chatter, one can hear the whispers of their own soul."))
            .addForwardedResponse(LocalizableText.T("That's deep"), _START)
            .applyTo(conversation);

        // The start is set from the generated key, so it always matches the node built first.
        conversation.setStart(_START);

        return conversation;
    }
}
