/*
 * Builds the cube's conversation from world flags, checked in a fixed order. With
 * "cube_choose_yes" set, which happens after either outcome completes the quest, it only dismisses
 * the player. Without "aeternum_death" it warns the player away. Otherwise it builds the full
 * exchange, which ends in a choice between destroying the machines (chooseNo) and showing mercy
 * (chooseYes). "cube_choose_no" alone is not checked, so after choosing to destroy but before the
 * cube dies, the full conversation appears again.
 */
package modules.quests.fixed.themachine.content;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.localization.LocalizableText;

public class TheMachineCubeDialog extends DialogConversationFactory {

    public TheMachineCubeDialog() {

        super("the_machine_cube_dialog");
    }

    @Override
    public DialogConversation create(GameContextService gcs, Entity npc) {

        DialogConversation dialog = new DialogConversation();

        // This check comes first because "aeternum_death" stays set after the quest ends; if the
        // order were reversed, a finished quest would show the full choice again.
        if(gcs.hasFlag("cube_choose_yes")){

            DialogOption.create("start")
                .addText(LocalizableText.T("Leave us."))
                .addExitAction()
                .applyTo(dialog);

            dialog.setStart("start");
            return dialog;
        }

        // Until Aeternum has been killed, only a short warning is offered.
        if(!gcs.hasFlag("aeternum_death")){

            DialogOption.create("start")
                .addText(LocalizableText.T("Your intrusion will not be tolerated."))
                .addText(LocalizableText.T("Leave this place."))
                .addExitAction()
                .applyTo(dialog);

            dialog.setStart("start");
            return dialog;
        }

        String start = dialog.makeRootKey(this.key);
        String attacking = dialog.makeKey(start);
        String everything = dialog.makeKey(start);
        String no = dialog.makeKey(start);
        String yes = dialog.makeKey(start);

        DialogOption.create("start")
            .addText(LocalizableText.T("You've destroyed him..."))
            .addText(LocalizableText.T("Aeternum was our protector. Why would you do this?"))
            .addResponse(LocalizableText.T("Your machines are attacking humans."), attacking)
            .applyTo(dialog);

        DialogOption.create(attacking)
            .addText(LocalizableText.T("Our machines are seeking out darkness."))
            .addText(LocalizableText.T("We cannot allow any power to grow too strong, it could destroy us."))
            .addResponse(LocalizableText.T("They attack everything!"), everything)
            .applyTo(dialog);

        // These two responses fork the quest's outcome: "no" advances toward destroying the cube,
        // while "yes" completes the quest on the spot.
        DialogOption.create(everything)
            .addText(LocalizableText.T("It's not our fault. Machines cannot learn perfect judgment."))
            .addText(LocalizableText.T("You must let them do their job."))
            .addResponse(LocalizableText.T("I cannot allow that (destroy them)."), no)
            .addResponse(LocalizableText.T("Fine (show mercy)."), yes)
            .applyTo(dialog);

        // This node has no text; it runs chooseNo, which swaps the cube into its destroyable form,
        // and exits.
        DialogOption.create(no)
            .addAction(TheMachineActions.chooseNo())
            .addExitAction()
            .applyTo(dialog);

        // The mercy branch runs chooseYes, which completes the quest and sets "cube_choose_yes",
        // so later talks show only "Leave us.".
        DialogOption.create(yes)
            .addText(LocalizableText.T("So you too see the truth, that this world is corrupted."))
            .addText(LocalizableText.T("Our guardian is defeated for now... a new one will take his place."))
            .addAction(TheMachineActions.chooseYes())
            .addExitAction()
            .applyTo(dialog);

        dialog.setStart("start");
        return dialog;
    }
}
