/*
 * Builds Dyeia's conversation by choosing one of three trees from the puzzle state held in the
 * oracle quest context. State 3 (puzzle solved) gives the reward tree and state 4 (reward given)
 * gives the explanation tree. Every other value gives the standard tree, where states 0, 1 and 5
 * decide which extra responses appear. The trees call OracleActions to start the puzzle, reveal
 * the future and mark the reward explained. The factory also declares requirements on the temple
 * container sprite and feature.
 */
package modules.quests.fixed.oracle.dialog;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.data.skills.Skills;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;
import dot.quests.QuestService;
import dot.services.IHasRequirements;

import dalrovel.ICommand;
import dalrovel.ICondition;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;

public class DyeiaDialog extends DialogConversationFactory implements IHasRequirements {
    /**
     * Fixed serialization version for this factory class.
     */
    private static final long serialVersionUID = 467382132016462488L;

    public DyeiaDialog() {
        super("duranki_dyeia_dialog");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        OracleQuestContext context = OracleActions.getQuestContext();

        // Each state value maps to exactly one tree. For example, state 2 matches neither check
        // and falls through to standardDialog, where no puzzle response is offered because only
        // states 0 and 1 enable them.
        boolean puzzleSolved = context.dyeiaPuzzleState == 3;
        if (puzzleSolved)
            return rewardPlayer(service, npc);

        boolean rewardGiven = context.dyeiaPuzzleState == 4;
        if (rewardGiven)
            return rewardExplanation(service, npc);

        return standardDialog(service, npc);
    }

    /**
     * Two-node tree used while the state is 4: one question leads to a closing node, which calls
     * puzzleRewardExplained and then exits.
     */
    private DialogConversation rewardExplanation(GameContextService service, Entity npc) {
        DialogConversation conversation = new DialogConversation();
        QuestService questService = service.questService;
        String key = conversation.makeRootKey("dyeia_final_conversation");

        String _START = conversation.makeKey(key);
        String _CONTINUE_QUEST = conversation.makeKey(key);

        OracleQuestContext context = OracleActions.getQuestContext();

        DialogOption.create(_START)
                .addText(T("You return, human, burdened with foresight."))
                .addText(T("This power... it shall be your curse. To see the end and yet fight in the present."))
                .addResponse(
                        T("How should I use this ability?"), _CONTINUE_QUEST)
                .applyTo(conversation);

        DialogOption.create(_CONTINUE_QUEST)
                .addText(T("Let the fear of what might be drive your foes to despair."))
                .addText(T("Now leave this place. You have stayed far too long."))
                .addAction(() -> OracleActions.puzzleRewardExplained())
                .addExitAction()
                .applyTo(conversation);

        conversation.setStart(_START);
        return conversation;
    }

    /**
     * Used while the state is 3: the player may accept the vision, decline it or leave. Only the
     * accepting branch runs revealFuture, so declining or leaving makes no OracleActions call.
     */
    private DialogConversation rewardPlayer(GameContextService service, Entity npc) {
        DialogConversation conversation = new DialogConversation();
        String key = conversation.makeRootKey("dyeia_post_puzzle");

        String _START = conversation.makeKey(key);
        String _YES_FUTURE = conversation.makeKey(key);
        String _NO_FUTURE = conversation.makeKey(key);
        // Captures service so the reveal runs with it when the node fires, not when the tree is
        // built.
        ICommand revealFuture = () -> OracleActions.revealFuture(service);

        DialogOption.create(_START)
                .addText(T("Ah, the mortal prevails."))
                .addText(T(
                        "But are you prepared to see the future? It is a brew far more bitter than what you might imagine."))
                .addResponse(
                        T("Yes, show me the future."), _YES_FUTURE)
                .addResponse(
                        T("No, I'd rather not know."), _NO_FUTURE)
                .addExitResponse(
                        T("[Leave]"))
                .applyTo(conversation);

        DialogOption.create(_YES_FUTURE)
                .addText(T("Very well. Brace yourself."))
                .addAction(revealFuture)
                .addExitAction()
                .applyTo(conversation);

        DialogOption.create(_NO_FUTURE)
                .addText(T("A wise choice, perhaps."))
                .addExitAction()
                .applyTo(conversation);

        conversation.setStart(_START);
        return conversation;
    }

    /**
     * Default tree for every state other than 3 and 4. On a first visit the player sees the intro,
     * which sets the met flag; later visits go straight to the main menu. The menu's extra
     * responses depend on the state: 0 offers the puzzle, 1 offers a reminder, and 5 offers an
     * explanation of the Zun ability, but only if that skill is unlocked.
     */
    private DialogConversation standardDialog(GameContextService service, Entity npc) {
        DialogConversation conversation = new DialogConversation();
        OracleQuestContext context = OracleActions.getQuestContext();

        boolean puzzleNotStarted = (context.dyeiaPuzzleState == 0);
        boolean puzzleStarted = (context.dyeiaPuzzleState == 1);
        boolean rewardExplained = (context.dyeiaPuzzleState == 5);
        boolean hasZun = service.playerSkills.isUnlocked(Skills.ZunMagic);
        // For example, in state 5 without ZunMagic unlocked, askZun is false and the ability
        // question stays hidden.
        boolean askZun = rewardExplained && hasZun;

        // Deferred, so activateDyeiaPuzzle runs only when the _SHOW_FUTURE node is reached.
        ICommand startPuzzleAction = () -> OracleActions.activateDyeiaPuzzle(service);

        String key = conversation.makeRootKey("dyeia_intro");

        String _START = conversation.makeKey(key);
        String _INTRO = conversation.makeKey(key);
        String _MAIN_DIALOGUE = conversation.makeKey(key);
        String _WHO_ARE_YOU = conversation.makeKey(key);
        String _WHAT_IS_THIS_PLACE = conversation.makeKey(key);
        String _WHY_DEAD_BEFORE = conversation.makeKey(key);
        String _SHOW_FUTURE = conversation.makeKey(key);
        String _SHOW_FUTURE_REMINDER = conversation.makeKey(key);
        String _WHY_INHABIT = conversation.makeKey(key);
        String _WHAT_HAPPENED_DWELLERS = conversation.makeKey(key);
        String _ZUN_EXPLAIN = conversation.makeKey(key);
        String _REMOVE = conversation.makeKey(key);

        // The met flag is stored as the string "1", and hasMetNpc compares against that same
        // string, so the two must be changed together.
        ICommand meetNpc = () -> service.setFlag("met_dyeia", "1");
        ICondition hasMetNpc = (s) -> service.getFlag("met_dyeia").equals("1");

        // Plays the sound first, then removes ZunMagic from the player. It is reached only through
        // _REMOVE.
        ICommand removePower = () -> {
            service.soundService.playSound("negative_effect_06");
            service.playerExperienceService.removeSkill(Skills.ZunMagic);
        };

        // The conditional path comes before the unconditional intro path, so a player whose met
        // flag is set skips the intro.
        DialogOption.create(_START)
                .addPath(hasMetNpc, _MAIN_DIALOGUE)
                .addPath(_INTRO)
                .applyTo(conversation);

        DialogOption.create(_INTRO)
                .addText(T("The human has arrived."))
                .addText(T("And a butcher he is. So many souls you have slain and will slay!"))
                .addText(T(
                        "I see that you want to fight me. But more interesting than that, is that you too control time."))
                .withAction(meetNpc)
                .addText(T("You have died before, and yet you are here?"))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(conversation);

        // The three tracked responses are always listed. The conditional ones read booleans
        // computed when the tree was built, so they reflect the state at the moment the
        // conversation started.
        DialogOption.create(_MAIN_DIALOGUE)
                .markExtendable()
                .addText(T("What is it?"))
                .addTrackedResponse(
                        T("Who are you?"), _WHO_ARE_YOU)
                .addTrackedResponse(
                        T("What is this place?"), _WHAT_IS_THIS_PLACE)
                .addTrackedResponse(
                        T("Why do you say I have died before?"), _WHY_DEAD_BEFORE)
                .addResponseIf(
                        T("Show me the future."), _SHOW_FUTURE, puzzleNotStarted)
                .addResponseIf(
                        T("What was I supposed to do again?"), _SHOW_FUTURE_REMINDER, puzzleStarted)
                .addResponseIf(
                        T("What is this ability you gave me?"), _ZUN_EXPLAIN, askZun)
                .addExitResponse(
                        T("[Leave]"))
                .applyTo(conversation);

        // The response text marks removal as permanent. _REMOVE then takes the skill away and
        // closes the dialog.
        DialogOption.create(_ZUN_EXPLAIN)
                .addText(T(
                        "A mere taste of the power that flows in my domain, imparted to your frail, mortal coil."))
                .addText(T("Do not flatter yourself; it is but a trifle."))
                .addTrackedResponse(
                        T("This power... I reject it. Remove it. (Permanent)"), _REMOVE)
                .addForwardedResponse(
                        T("[Back]"), _MAIN_DIALOGUE)
                .applyTo(conversation);

        DialogOption.create(_REMOVE)
                .addText(T("So be it."))
                .addAction(removePower)
                .addExitAction()
                .applyTo(conversation);

        DialogOption.create(_WHO_ARE_YOU)
                .addText(T("I am Dyeia."))
                .addText(T("I am the silent step, from a place you cannot go, from the hole in your empty eyes."))
                .addText(T("Such empty eyes! I see you seeing this room and nothing more."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(conversation);

        DialogOption.create(_WHAT_IS_THIS_PLACE)
                .addText(T("The ones you know as the Temple Dwellers forged this vessel."))
                .addText(T("Initially, it was a nascent entity, mindless and unformed."))
                .addText(T("Seeing its potential, I chose to inhabit it."))
                .addTrackedResponse(
                        T("Why did you choose to inhabit it?"), _WHY_INHABIT)
                .addTrackedResponse(
                        T("What happened to the Temple Dwellers?"), _WHAT_HAPPENED_DWELLERS)
                .addForwardedResponse(
                        T("[Back]"), _MAIN_DIALOGUE)
                .applyTo(conversation);

        // Both follow-ups forward back to _WHAT_IS_THIS_PLACE, so the player can then pick the
        // other question or go back.
        DialogOption.create(_WHY_INHABIT)
                .addText(T("This body was but a shell waiting to be filled. I brought it purpose."))
                .addForwardedPath(_WHAT_IS_THIS_PLACE)
                .applyTo(conversation);

        DialogOption.create(_WHAT_HAPPENED_DWELLERS)
                .addText(T("They sought knowledge of what was to come. This I gave to them."))
                .addText(T("Now they've fled, to a void even beyond my gaze."))
                .addForwardedPath(_WHAT_IS_THIS_PLACE)
                .applyTo(conversation);

        DialogOption.create(_WHAT_IS_THIS_PLACE)
                .addText(T("Those you call the Temple Dwellers created this machine."))
                .addText(T("It was weak, useless, barely thinking at all. I chose to inhabit it."))
                .addText(T("When they sought visions of what was yet to come. I unveiled it to them."))
                .addText(T("Now they've fled, to a void even beyond my gaze."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(conversation);

        DialogOption.create(_WHY_DEAD_BEFORE)
                .addText(T("The paradox of your being is not lost on me."))
                .addText(T("Your soul wears the scars of its many departures, and yet, here you are—defiant against the eternal cycle."))
                .addText(T("How... curious."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(conversation);

        // puzzle logic
        DialogOption.create(_SHOW_FUTURE)
                .addText(T(
                        "You seek to peer through the veil? Then prove your understanding of time's dual faces."))
                .addText(T("Here, two vessels await. One represents the beginning of time, and the other its inevitable decay."))
                .addText(T(
                        "Place an item in its original state in the first vessel, and place that same item after it has been ravaged by time in the second vessel."))
                .addText(T("Solve this, and I may show you something."))
                .addAction(startPuzzleAction)
                .addExitAction()
                .applyTo(conversation);

        // Offered only while the state is 1. It restates the two-vessel task and returns to the
        // menu without any action.
        DialogOption.create(_SHOW_FUTURE_REMINDER)
                .addText(T("You must balance the scales of time."))
                .addText(T(
                        "In the Vessel of Birth, place what time has not touched. In the Vessel of Decay, place what bears time's scars."))
                .addText(T("Amuse me with your perception, and perhaps I'll open your eyes further."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(conversation);

        conversation.setStart(_START);
        return conversation;
    }

    /**
     * Looks up the closed temple container sprite and checks the temple_container feature
     * requirement, so both are touched whenever this factory's requirements are checked.
     */
    @Override
    public void checkRequirements() {
        ImageBank.instance.getSpriteImage("temple_container_closed");
        Feature.checkRequirement("temple_container");
    }
}
