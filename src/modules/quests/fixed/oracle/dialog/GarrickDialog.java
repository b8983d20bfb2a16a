/*
 * Builds Garrick's conversation in the Oracle quest, choosing between an introduction tree and a
 * later hub tree from flags in the shared quest context. create first forces spokeToGarrick to
 * true when Fenwick is healed, then dispatches to dialog1 or dialog2. In the introduction, the
 * response offering help is where OracleActions.spokeToGarrick is attached. The hub gates its
 * topics on Fenwick's state, the blocked door and dyeiaPuzzleState. Both trees can run
 * informedGarrickToReturn when that state equals 5.
 */
package modules.quests.fixed.oracle.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;

public class GarrickDialog extends DialogConversationFactory {
    private static final long serialVersionUID = 467382132016462488L;
    
    public GarrickDialog() {
        super("duranki_garrick_dialog");
    }
    
    @Override
    public DialogConversation create(final GameContextService gameContext, final Entity npc) {
        OracleQuestContext questContext = OracleActions.getQuestContext();
        
        boolean spokeToGarrick = questContext.spokeToGarrick;
        boolean fenwickHealed = questContext.fenwickHealed;
        
        // Healing Fenwick counts as having spoken to Garrick, and this is written back to the
        // shared context, so this build and all later ones skip the introduction.
        // FenwickInjuredDialog has already chosen its healed log text from the earlier value.
        if (fenwickHealed) {
            questContext.spokeToGarrick = true;
            spokeToGarrick = true;
        }
        
        // Only a player who has neither finished the introduction nor healed Fenwick reaches
        // dialog1.
        if (!spokeToGarrick) {
            return dialog1(gameContext, npc);
        }
        
        return dialog2(gameContext, npc);
    }
    
    /**
     * Builds the hub used after the introduction. Every gate on the main node is derived once from
     * the context at build time, so the set of offered topics changes only between conversations.
     */
    private DialogConversation dialog2(final GameContextService gameContext, final Entity npc) {
        DialogConversation dialog = new DialogConversation();
        
        // Uses the same root key string as dialog1; each call to create builds only one of the two
        // trees.
        String rootKey = dialog.makeRootKey("garrick_intro");
        
        String _SITUATION = dialog.makeKey(rootKey);
        String _RESPONSE_TRAPS = dialog.makeKey(rootKey);
        String _MAIN_DIALOGUE = dialog.makeKey(rootKey);
        String _DOOR_HELP = dialog.makeKey(rootKey);
        String _MET_ORACLE = dialog.makeKey(rootKey);
        String _RESPONSE_FENWICK = dialog.makeKey(rootKey);
        String _RESPONSE_SOON = dialog.makeKey(rootKey);
        String _RESPONSE_JOIN = dialog.makeKey(rootKey);
        String _FOUND_FENWICK_HURT = dialog.makeKey(rootKey);
        String _RETURN_TOWN = dialog.makeKey(rootKey);
        String _RIDDLE_HELP = dialog.makeKey(rootKey);
        
        OracleQuestContext questContext = OracleActions.getQuestContext();
        
        // The barrier topic appears once the note in the blocked-door room has been read, and
        // disappears after the door is destroyed.
        boolean doorFound = questContext.blockedDoorRoomReadNote && !questContext.blockedDoorDestroyed;
        boolean fenwickHealed = questContext.fenwickHealed;
        // dyeiaPuzzleState drives three gates. Any non-zero value enables the Oracle topic, 1
        // enables riddle help, and 5 enables the return-to-town response.
        boolean metOracle = questContext.dyeiaPuzzleState != 0;
        boolean readyToReturn = questContext.dyeiaPuzzleState == 5;
        boolean puzzleStarted = questContext.dyeiaPuzzleState == 1;
        
        // True only between finding Fenwick and healing him. For example, found but not healed
        // shows the "he's hurt" response, and healed hides it.
        boolean foundFenwickHurt = !fenwickHealed && questContext.fenwickFound;
        
        DialogOption option1 = DialogOption.create(_MAIN_DIALOGUE);
        
        // Only the greeting lines depend on fenwickHealed. The gated responses are attached
        // afterwards to the same option in either case.
        if (fenwickHealed) {
            option1.addText(T("You saved Fenwick! That's a relief. He owes you his thanks."))
                    .addText(T("However, we can't leave just yet. There's more in this temple, I'm sure of it. Something big."))
                            .addText(T("Why don't you scout ahead and see what you can find?"));
        }
        else {
            option1.addText(T("Whoa there, wanderer!"))
                    .addText(T("Have you had any luck looking for Fenwick?"))
                    .addText(T("My men and I will join you in the effort -"))
                    .addText(T("- just as soon as I've a better understanding of what we face..."));
        }
        
        // Leave is offered under the OR of the five gates above, so it appears exactly when at
        // least one topic response does.
        option1.addTrackedResponseIf(T("There's no treasure here, it's time to leave."), _RETURN_TOWN, readyToReturn)
                .addTrackedResponseIf(T("I found Fenwick, he's hurt."), _FOUND_FENWICK_HURT, foundFenwickHurt)
                .addTrackedResponseIf(T("I've discovered the Oracle machine."), _MET_ORACLE, metOracle)
                .addTrackedResponseIf(T("I need help solving the Oracle's riddle."), _RIDDLE_HELP, puzzleStarted)
                .addTrackedResponseIf(T("I'm stuck at a barrier; any ideas?"), _DOOR_HELP, doorFound)
                .addExitResponseIf(T("[Leave]"), (metOracle || doorFound || readyToReturn || puzzleStarted || foundFenwickHurt))
                .applyTo(dialog);
        
        // Riddle help ends the conversation instead of forwarding back to the main node like the
        // other topics.
        DialogOption.create(_RIDDLE_HELP)
                .addText(T("A machine's given you a riddle, you say? The test of time, huh?"))
                .addText(T("Well, I've never seen a machine that could talk. But who knows in this place."))
                .addText(T("If what you're saying is true, I'd ask Veylo. He knows about these things. Perhaps ask Talin as well; he sometimes has useful insights."))
                .addExitAction()
                .applyTo(dialog);
        
        // Reachable only when dyeiaPuzzleState is 5. informedGarrickToReturn runs before the exit
        // action closes the conversation.
        DialogOption.create(_RETURN_TOWN)
                .addText(T("Wait, how do I know you didn't find the treasure and keep it for yourself?"))
                .addText(T("...Never mind, I've been in this cave long enough to know when it's time to leave."))
                .addText(T("We'll gather our gear and head back to town."))
                .addAction(() -> OracleActions.informedGarrickToReturn())
                .addExitAction()
                .applyTo(dialog);
        
        // Forwards back to the main node, which still shows the same build-time topics, including
        // this one.
        DialogOption.create(_FOUND_FENWICK_HURT)
                .addText(T("You've found Fenwick and he's hurt? You've done well to reach him."))
                .addText(T("Maybe you can help him? We're tied up planning our next move and can't break away just yet."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);
        
        // Purely informational; it changes no quest state before returning to the main node.
        DialogOption.create(_MET_ORACLE)
                .addText(T("The Oracle, huh? This place has a way of playing tricks on your mind with all its strange machinations."))
                .addText(T("Best not to get too wrapped up in legends. We're here for treasures, ones we can carry out. Stay focused on that."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);
        
        DialogOption.create(_DOOR_HELP)
                .addText(T("A barrier? The machinists were clever, always building things to last."))
                .addText(T("I'm not sure how to get past it myself. Why don't you ask Talin or Veylo?"))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);
        
        DialogOption.create(_SITUATION)
                .addText(T("I just need a bit of time... some time, to figure out a new plan."))
                .addTextIf(T("It's those damned traps. And Fenwick, he's still down there."), !fenwickHealed)
                .addTextIf(T("It's those damned traps."), fenwickHealed)
                .addTrackedResponseIf(T("Fenwick?"), _RESPONSE_FENWICK, !fenwickHealed)
                .addTrackedResponse(T("Tell me about these traps."), _RESPONSE_TRAPS)
                .addForwardedResponse(T("[Back]"), _MAIN_DIALOGUE)
                .applyTo(dialog);
        
        DialogOption.create(_RESPONSE_FENWICK)
                .addText(T("He's one of my men. One of the best. It's a minor setback only."))
                .addText(T("We'll rescue him soon enough..."))
                .addForwardedPath(_SITUATION)
                .applyTo(dialog);
        
        DialogOption.create(_RESPONSE_SOON)
                .addText(T("Ah, well, time is a relative concept, isn't it?"))
                .addText(T("I've nearly unraveled the mysteries of this labyrinth. Nearly."))
                .addForwardedPath(_SITUATION)
                .applyTo(dialog);
        
        DialogOption.create(_RESPONSE_JOIN)
                .addText(T("Well, perhaps a little help wouldn't go amiss."))
                .addText(T("You can start by scouting ahead, give us a lay of the land. Watch out for traps and err... the machines."))
                .addForwardedPath(_SITUATION)
                .applyTo(dialog);
        
        DialogOption.create(_RESPONSE_TRAPS)
                .addText(T("Not mere traps. Those machines... they awaken as if possessed."))
                .addText(T("This temple is more than just stone and darkness; it's alive."))
                .addForwardedPath(_SITUATION)
                .applyTo(dialog);
        
        // The hub always opens on the main node, whichever flags are set.
        dialog.setStart(_MAIN_DIALOGUE);
        
        return dialog;
    }
    
    /**
     * Builds the introduction tree. The main node leads to treasure or to "same", and "same" loops
     * back to main. The treasure node offers Fenwick, traps and, when the state allows, return to
     * town; traps loops back to treasure. The Fenwick node offers "soon", which loops back, and
     * "join", which closes the introduction.
     */
    private DialogConversation dialog1(final GameContextService gameContext, final Entity npc) {
        DialogConversation dialog = new DialogConversation();
        
        String rootKey = dialog.makeRootKey("garrick_intro");
        
        String _MAIN_DIALOGUE = dialog.makeKey(rootKey);
        String _RESPONSE_TREASURE = dialog.makeKey(rootKey);
        String _RESPONSE_FENWICK = dialog.makeKey(rootKey);
        String _RESPONSE_SOON = dialog.makeKey(rootKey);
        String _RESPONSE_JOIN = dialog.makeKey(rootKey);
        String _RESPONSE_TRAPS = dialog.makeKey(rootKey);
        String _RESPONSE_SAME = dialog.makeKey(rootKey);
        String _RETURN_TOWN = dialog.makeKey(rootKey);
        
        OracleQuestContext questContext = OracleActions.getQuestContext();
        
        // This is the only context gate in the introduction, so a player who finishes the puzzle
        // before meeting Garrick can still send him home from here.
        boolean readyToReturn = questContext.dyeiaPuzzleState == 5;
        
        DialogOption.create(_MAIN_DIALOGUE)
                .markExtendable()
                
                .addText(T("Whoa there, wanderer! What's your business in this godforsaken cave?"))
                .addTrackedResponse(T("I'm in search of treasure."), _RESPONSE_TREASURE)
                .addTrackedResponse(T("I could ask you the same."), _RESPONSE_SAME)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);
        
        // The return response is offered here rather than on the main node, so the player must
        // first pick the treasure topic to reach it.
        DialogOption.create(_RESPONSE_TREASURE)
                .addText(T("Come to take the treasure, have you? You should know, we don't need any help."))
                .addText(T("I just need a bit of time... some time, to figure out a new plan."))
                .addText(T("It's those damned traps. And now... Fenwick, he's down there."))
                .addTrackedResponseIf(T("There's no treasure here, it's time to leave."), _RETURN_TOWN, readyToReturn)
                .addTrackedResponse(T("Fenwick?"), _RESPONSE_FENWICK)
                .addTrackedResponse(T("Tell me about these traps."), _RESPONSE_TRAPS)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);
        
        // Same state change as the hub's return node: informedGarrickToReturn runs and the
        // conversation exits.
        DialogOption.create(_RETURN_TOWN)
                .addText(T("Wait, how do I know you didn't find the treasure and keep it for yourself?"))
                .addText(T("...Never mind, I've been in this cave long enough to know when it's time to leave."))
                .addText(T("We'll gather our gear and head back to town. It's time we all saw daylight again."))
                .addAction(() -> OracleActions.informedGarrickToReturn())
                .addExitAction()
                .applyTo(dialog);
        
        // The Fenwick node is the branch point toward joining Garrick's effort. "Soon" returns
        // here, while "join" leaves the tree.
        DialogOption.create(_RESPONSE_FENWICK)
                .addText(T("He's one of my men. One of the best. It's a minor setback only."))
                .addText(T("We'll rescue him soon enough..."))
                .addTrackedResponse(T("How soon is 'soon enough'?"), _RESPONSE_SOON)
                .addResponse(T("Need a hand with that?"), _RESPONSE_JOIN)
                .addExitResponse(T("[Leave]"))
                .applyTo(dialog);
        
        DialogOption.create(_RESPONSE_SOON)
                .addText(T("Ah, well, time is a relative concept, isn't it?"))
                .addText(T("I've nearly unraveled the mysteries of this labyrinth. Nearly."))
                .addForwardedPath(_RESPONSE_FENWICK)
                .applyTo(dialog);
        
        // The only node in this tree with the OracleActions.spokeToGarrick action. Its argument is
        // the value returned by calling that method while this node is built, unlike the lambdas
        // passed elsewhere. The conversation then exits.
        DialogOption.create(_RESPONSE_JOIN)
                .addText(T("Well, perhaps a little help wouldn't go amiss."))
                .addText(T("You can start by scouting ahead, give us a lay of the land. Watch out for traps and err... the machines."))
                .addAction(OracleActions.spokeToGarrick())
                .addExitAction()
                .applyTo(dialog);
        
        // Traps forwards back to the treasure node, where the Fenwick, traps and return choices
        // are offered again.
        DialogOption.create(_RESPONSE_TRAPS)
                .addText(T("Not mere traps. Those machines... they awaken as if possessed."))
                .addText(T("This temple is more than just stone and darkness; it's alive."))
                .addForwardedPath(_RESPONSE_TREASURE)
                .applyTo(dialog);
        
        // Returns to the main node, so the player can still choose the treasure branch afterwards.
        DialogOption.create(_RESPONSE_SAME)
                .addText(T("Ah, a fellow inquisitive soul! We're after the same things, then."))
                .addForwardedPath(_MAIN_DIALOGUE)
                .applyTo(dialog);
        
        // The introduction always opens on the main node.
        dialog.setStart(_MAIN_DIALOGUE);
        
        return dialog;
    }
    
}
