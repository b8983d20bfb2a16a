/*
 * Builds Talin's conversation as a hub node with topic nodes that each forward back to the hub.
 * The hub's greeting and available questions are chosen from quest-context flags read once when
 * the conversation is built. create always delegates to questNotStarted, so one layout covers
 * every quest stage and only the flags change what appears.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.oracle.content.OracleActions;

public class TalinDialog  extends DialogConversationFactory {
    private static final long serialVersionUID = 467382132016462488L;

    public TalinDialog() {
        super("duranki_talin_dialog");
    }

    @Override
    public DialogConversation create(GameContextService gcs, Entity dialogEntity) {
        // Every build, whatever the quest stage, goes through this single builder.
        return questNotStarted(gcs, dialogEntity);
    }

    private DialogConversation questNotStarted(GameContextService gcs, Entity dialogEntity) {

        DialogConversation dialog = new DialogConversation();

        var parentKey = "talin_intro";
        // Node keys derive from the fixed root "talin_intro" rather than from the factory key.
        var dialogKey = dialog.makeRootKey(parentKey);

        String _MAIN_DIALOGUE = dialog.makeKey(dialogKey);
        String _TALIN_STORY = dialog.makeKey(dialogKey);
        String _TALIN_EVENTS = dialog.makeKey(dialogKey);
        String _TALIN_LEADER = dialog.makeKey(dialogKey);
        String _TALIN_BARRIER = dialog.makeKey(dialogKey);
        String _MET_ORACLE = dialog.makeKey(dialogKey);
        String _FOUND_FENWICK_HURT = dialog.makeKey(dialogKey);
        String _RIDDLE_HELP = dialog.makeKey(dialogKey);

        var ctx = OracleActions.getQuestContext();

        // Conditions
        var doorFound = ctx.blockedDoorRoomReadNote && !ctx.blockedDoorDestroyed;
        var fenwickHealed = ctx.fenwickHealed;
        // A dyeiaPuzzleState of 0 means the Oracle was not met, and any other value counts as met.
        // Only 1 counts as the puzzle started. For example, a state of 2 shows the Oracle topic
        // without the riddle hint.
        var metOracle = ctx.dyeiaPuzzleState != 0;
        // The hurt-Fenwick topic needs him found and not yet healed; once he is healed it
        // disappears and the greeting switches.
        var foundFenwickHurt = !fenwickHealed && ctx.fenwickFound;
        var puzzleStarted = ctx.dyeiaPuzzleState == 1;

        // The conditional responses follow the flags above as they stood at build time; the three
        // unconditional topics and the exit always show.
        DialogOption.create(_MAIN_DIALOGUE)
                .markExtendable()
                .addTextIf(T("Um, hey there... stranger. What brings you into this mess of a place?"), !fenwickHealed)
                .addTextIf(T("You found and healed Fenwick? Wow, that's... that's really something."), fenwickHealed)
                .addTrackedResponseIf(T("I'm stuck at a barrier; any ideas?"), _TALIN_BARRIER, doorFound)
                .addTrackedResponseIf(T("I've discovered the Oracle machine."), _MET_ORACLE, metOracle)
                .addTrackedResponseIf(T("I need help solving the Oracle's riddle."), _RIDDLE_HELP, puzzleStarted)
                .addTrackedResponse( T("What's your story?"), _TALIN_STORY)
                .addTrackedResponse( T("Anything interesting happen?"), _TALIN_EVENTS)
                .addTrackedResponse( T("Where's your leader?"), _TALIN_LEADER)
                .addTrackedResponseIf( T("I found Fenwick, he's hurt."), _FOUND_FENWICK_HURT, foundFenwickHurt)
                .addExitResponse( T("[Leave]"))
                .applyTo(dialog);

        // Reachable only while the puzzle state is 1; like every topic node here, it returns to
        // the hub.
        DialogOption.create(_RIDDLE_HELP)
                .addText(T("A machine gave you a riddle? Something about two vessels requiring an item to represent time?"))
                .addText(T("That sounds tough. I'm not great with riddles, but let me think."))
                .addText(T("Oh, wait. Armor breaks over time, right? Maybe you could show the Oracle some broken armor."))
                .addText(T("I hope that helps a bit."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        DialogOption.create(_FOUND_FENWICK_HURT)
                .addText(T("Oh no, Fenwick's hurt? That's... really bad."))
                .addText(T("I wish I could do more, but, um, I'm not great with injuries. Maybe... maybe you could help him?"))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        DialogOption.create(_MET_ORACLE)
                .addText(T("Wow, that's so exciting! A real Oracle that can see into the future?"))
                .addText(T("I'd love to see it myself... but, you know, with all the danger, I think I'm better off staying here."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        DialogOption.create(_TALIN_BARRIER)
                .addText(T("A barrier? Oh, I, uh, I haven't really seen it... But, you know, in the stories, heroes always find a way!"))
                .addText(T("Maybe, um, hitting it really hard with something? Is that helpful?"))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        DialogOption.create(_TALIN_STORY)
                .addText(T("Oh, me? I'm just... I'm just here to get my feet wet, y'know? With adventuring, I mean."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        DialogOption.create(_TALIN_EVENTS)
                .addText(T("Interesting? Well, I mean, depends on what you find interesting."))
                .addText(T("There were traps, and then Fenwick... just talk to Garrick, okay?"))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        DialogOption.create(_TALIN_LEADER)
                .addText(T("Garrick's the one you want to talk to. He's... better at this than I am."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);

        // The hub is the entry, so every topic is reached from it and returns to it.
        dialog.setStart(_MAIN_DIALOGUE);

        return dialog;
    }
}
