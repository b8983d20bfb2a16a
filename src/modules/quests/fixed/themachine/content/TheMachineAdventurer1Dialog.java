/*
 * Builds the conversation with the first surviving adventurer: four nodes, each leading to the
 * next through a single response, ending in a node that advances the quest and exits. The quest is
 * looked up once when the dialog is built and captured by the command, so a quest that becomes
 * active later is not seen by this dialog instance. The command only advances a quest that is
 * still at stage 1, so repeating the conversation cannot skip past later stages.
 */
package modules.quests.fixed.themachine.content;

import dot.GameContextService;
import dot.Logger;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.themachine.stages.TheMachineStage1;

public class TheMachineAdventurer1Dialog extends DialogConversationFactory {

    public TheMachineAdventurer1Dialog() {

        super("the_machine_adventurer1_dialog");
    }

    @Override
    public DialogConversation create(GameContextService gcs, Entity npc) {

        DialogConversation dialog = new DialogConversation();

        // start only serves as the parent for the generated keys; the first node itself is created
        // and set under the literal key "start".
        String start = dialog.makeRootKey(this.key);
        String who = dialog.makeKey(start);
        String where = dialog.makeKey(start);
        String accept = dialog.makeKey(start);

        Quest quest = gcs.questService.questsActive.stream()
            .filter(x -> x.key != null)
            .filter(x -> x.key.equals("the_machine")).findFirst().orElse(null);

        // A missing quest is only logged here; the dialog is still built, and accepting becomes a
        // no-op.
        if(quest == null){
            Logger.warning("Failed to find quest the_machine");
        }
        ICommand command = () -> {
            if(quest == null){
                return;
            }

            QuestStage stage = quest.currentStage;
            // Once the quest has left stage 1 (for example after an earlier talk, or after
            // foundTempleDoor jumped ahead), choosing accept again changes nothing.
            if (!(stage instanceof TheMachineStage1)) {
                return;
            }

            gcs.questService.nextStage(quest);
        };

        DialogOption.create("start")
            .addText(LocalizableText.T("He killed them!"))
            .addResponse(LocalizableText.T("Who killed them?"), who)
            .applyTo(dialog);

        DialogOption.create(who)
            .addText(LocalizableText.T("A monster made of steel. More powerful than any I have seen."))
            .addText(LocalizableText.T("They call him Lamassu."))
            .addText(LocalizableText.T("He killed my friends..."))
            .addResponse(LocalizableText.T("Where did he come from?"), where)
            .applyTo(dialog);

        DialogOption.create(where)
            .addText(LocalizableText.T("He was spotted leaving Arallu Temple. We've been hunting since."))
            .addText(LocalizableText.T("Before we caught up to him, he must have killed at least 100 men."))
            .addText(LocalizableText.T("What hope does man have against such a beast?"))
            .addResponse(LocalizableText.T("I'll investigate the temple."), accept)
            .applyTo(dialog);

        // The final node runs the stage command and then closes the dialog; it offers no response
        // to choose.
        DialogOption.create(accept)
            .addText(LocalizableText.T("If he came from that temple, who knows what else may be lurking there."))
            .addText(LocalizableText.T("Goodluck. You'll need an army."))
            .addAction(command)
            .addExitAction()
            .applyTo(dialog);

        dialog.setStart("start");
        return dialog;
    }
}
