/*
 * Defines the first-floor oracle conversation under the key the trigger tiles request for floor 1.
 * The start node offers one response, which leads to a reply with three choices. Each choice
 * records the encounter through OracleActions.heardVoice and then closes the dialog, so the record
 * is made whichever branch the player picks.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.oracle.content.OracleActions;

public class ClockworkOracleFloor1Dialog extends DialogConversationFactory {
    public ClockworkOracleFloor1Dialog() {
        super("clockwork_oracle_floor_1");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        DialogConversation conversation = new DialogConversation();
        String key = conversation.makeRootKey("clockwork_oracle_floor_1");

        // Every node key comes from the same root key. Each node is filled in below with applyTo,
        // and only then is the start set.
        String _START = conversation.makeKey(key);
        String _START_REPLY = conversation.makeKey(key);
        String _WHO = conversation.makeKey(key);
        String _WHY = conversation.makeKey(key);
        String _END = conversation.makeKey(key);

        DialogOption.create(_START)
            .addResponse(
                T("What was that?"), _START_REPLY)
            .applyTo(conversation);

        DialogOption.create(_START_REPLY)
            .addText(T("This place was not meant for your kind."))
            .addResponse(
                T("Who are you?!"), _WHO)
            .addResponse(
                T("Why not?!"), _WHY)
            .addResponse(
                T("[shake your head to try to clear it]"), _END)
            .applyTo(conversation);

        // The three leaf nodes all attach heardVoice before addExitAction, so the action comes
        // ahead of the exit in each branch.
        DialogOption.create(_WHO)
            .addText(T("I am the subduction where minds collapse."))
            .addText(T("And you..."))
            .addText(T("You are in my earth."))
            .addAction(OracleActions.heardVoice())
            .addExitAction()
            .applyTo(conversation);

        DialogOption.create(_WHY)
            .addText(T("Man was made for bread alone."))
            .addText(T("Where I am from, we make fare too rich for mortal's tastes."))
            .addAction(OracleActions.heardVoice())
            .addExitAction()
            .applyTo(conversation);

        DialogOption.create(_END)
            .addText(T("[The voice fades away.]"))
            .addAction(OracleActions.heardVoice())
            .addExitAction()
            .applyTo(conversation);

        conversation.setStart(_START);
        return conversation;
    }
}
