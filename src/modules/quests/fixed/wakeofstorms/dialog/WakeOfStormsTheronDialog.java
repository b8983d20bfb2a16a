/*
 * Builds the conversation tree for the NPC Theron, gating his main menu on quest progress stored
 * in the shared WakeOfStormsQuestContext rather than in service flags. create reads two facts from
 * the context once, when it runs, and uses them as fixed booleans to choose between the greeting
 * and the main menu. A third fact is read through an ICondition each time that condition is
 * checked. Node actions write back into the same context object, so later conversations take the
 * shorter route. The Garlan branch is a submenu whose four answers all lead back to it.
 */
package modules.quests.fixed.wakeofstorms.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogConversationFactory;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestActions;
import modules.quests.fixed.wakeofstorms.WakeOfStormsQuestContext;

/**
 * create allocates a new DialogConversation on every call, so the booleans captured inside it are
 * refreshed only when it runs again.
 */
public class WakeOfStormsTheronDialog extends DialogConversationFactory {

    public WakeOfStormsTheronDialog() {
        super("tempest_order_theron");
    }

    @Override
    public DialogConversation create(GameContextService service, Entity npc) {
        DialogConversation conv = new DialogConversation();

        // Every makeKey call in create uses this root key; the returned strings are the node
        // identifiers used by paths and responses.
        String key = conv.makeRootKey(this.key);

        // Static Keys
        String _START = conv.makeKey(key);
        // Keys are plain strings, so nodes such as _MAIN can be pointed at before they are built
        // below.
        String _INTRO = conv.makeKey(key);
        String _NOT_LOOTING = conv.makeKey(key);
        String _WHO = conv.makeKey(key);
        String _CAELUTHEN = conv.makeKey(key);
        String _GARLAN = conv.makeKey(key);
        String _GARLAN_DETAILS = conv.makeKey(key);
        String _FLEE = conv.makeKey(key);
        String _SAFE = conv.makeKey(key);
        String _HELPERS = conv.makeKey(key);
        String _ARTIFACT = conv.makeKey(key);
        String _MAIN = conv.makeKey(key);
        String _HELP_BEFORE_QUEST = conv.makeKey(key);
        String _HANDLE_HELP_RESPONSE = conv.makeKey(key);
        String _HELP_UNLOCK = conv.makeKey(key);
        String _MACHINISTS = conv.makeKey(key);

        // Comes from a static accessor, so Theron's progress lives in an object shared outside
        // this class; a non-null quest field is what counts as the quest having started.
        WakeOfStormsQuestContext questContext = WakeOfStormsQuestActions.getQuestContext();

        // Both values are plain booleans captured now; a change made during this conversation,
        // such as by _HELP_UNLOCK, has no effect on paths built from them until create runs again.
        boolean didQuestStart = questContext.quest != null;
        boolean didIntroduceTheron = questContext.didHearTheronIntroduction;

        // Unlike the booleans above, this condition reads the context when evaluated, so the
        // Caeluthen option can appear on the first return to _MAIN after _WHO sets the field.
        ICondition didHearTheronLocation = s -> questContext.didHearTheronLocation;

        // Action & Flag Helpers
        ICommand heardTheronIntroduction = () -> questContext.didHearTheronIntroduction = true;
        // Both commands assign straight to context fields, and nothing in this file sets them back
        // to false.
        ICommand heardTheronLocation = () -> questContext.didHearTheronLocation = true;


        // Conversation Tree
        DialogOption.create(_START)
                .addPath(didQuestStart && didIntroduceTheron, _MAIN)
                .addPath(_INTRO)
                .applyTo(conv);

        DialogOption.create(_INTRO)
                .addText(LocalizableText.T("What are you doing here adventurer? Did you come to loot what little resources we have left?"))
                .addTrackedResponse(LocalizableText.T("Your stuff isn't worth looting."), _NOT_LOOTING)
                .addResponse(LocalizableText.T("I'm here to help."), _HANDLE_HELP_RESPONSE)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conv);

        // Loops back to _INTRO, so the player still has to choose between help and leaving.
        DialogOption.create(_NOT_LOOTING)
                .addText(LocalizableText.T("*sigh* True enough, I suppose. We used to have great treasures, knowledge, books...artifacts. Now we're reduced to this."))
                .addForwardedPath(_INTRO)
                .applyTo(conv);

        // The order of checks matters: quest start is tested first, so a player without the quest
        // is sent back before the introduction can be unlocked; _MAIN is the fallback once both
        // hold.
        DialogOption.create(_HANDLE_HELP_RESPONSE)
                .addPath(!didQuestStart, _HELP_BEFORE_QUEST)
                .addPath(!didIntroduceTheron, _HELP_UNLOCK)
                .addPath(_MAIN)
                .markExtendable()
                .applyTo(conv);


        // Returns to _INTRO without changing any state.
        DialogOption.create(_HELP_BEFORE_QUEST)
                .addText(LocalizableText.T("You best speak to Eldrin first."))
                .addForwardedPath(_INTRO)
                .applyTo(conv);

        // The only place in this file that sets didHearTheronIntroduction, and it is reachable
        // only when the quest has started.
        DialogOption.create(_HELP_UNLOCK)
                .addAction(heardTheronIntroduction)
                .addText(LocalizableText.T("Help? Yes... Good. Perhaps there's hope yet. Forgive me. My mind is still racing. So much was lost."))
                .addForwardedPath(_MAIN)
                .applyTo(conv);



        // Hub for the lore branches; "Tell me about Caeluthen Sanctum" stays hidden until _WHO
        // sets didHearTheronLocation, and no path leads from here back to _INTRO.
        DialogOption.create(_MAIN)
                .addText(LocalizableText.T("Yes?"))
                .addTrackedResponse(LocalizableText.T("Who are you?"), _WHO)
                .addTrackedResponse(LocalizableText.T("Are you safe hiding here?"), _SAFE)
                .addTrackedResponse(LocalizableText.T("Who attacked you?"), _GARLAN)
                .addTrackedResponseIf(LocalizableText.T("Tell me about Caeluthen Sanctum."), _CAELUTHEN, didHearTheronLocation)
                .addExitResponse(LocalizableText.T("[Leave]"))
                .applyTo(conv);



        // 1: Who are you?
        DialogOption.create(_WHO)
                .addText(LocalizableText.T("Theron Mirewell, Archivist. I helped managed the great library at Caeluthen Sanctum."))
                .addText(LocalizableText.T("And now, the library is lost. Future generations will curse us for this mishap."))
                .withAction(heardTheronLocation)
                .addForwardedPath(_MAIN)
                .applyTo(conv);

        // 4: Tell me about Caeluthen Sanctum
        DialogOption.create(_CAELUTHEN)
                .addText(LocalizableText.T("Caeluthen is our capital Sanctum, and home to The Order's most complete library."))
                .addText(LocalizableText.T("Every Sanctum has a library, but none compared to ours."))
                .addText(LocalizableText.T("I need to get back there. There was fire, but some of the books may have survived."))
                .addText(LocalizableText.T("If you happen to find any of our books, at Caeluthen or any of the other sanctums, please bring them to me."))
                .addForwardedPath(_MAIN)
                .applyTo(conv);

        // 3: Attacked by Garlan
        DialogOption.create(_GARLAN)
                .addText(LocalizableText.T("I didn't see the fight, but the others tell me it was Garlan Dervis."))
                .addText(LocalizableText.T("He cut through us like it was nothing. Not even the Wardens could stop him."))
                .addText(LocalizableText.T("It's the worst possible situation. With Caeluthen Sanctum under his control, he has direct access to the artifact."))
                .addTrackedResponse(LocalizableText.T("Who is Garlan Dervis?"), _GARLAN_DETAILS)
                .addTrackedResponse(LocalizableText.T("Did he act alone?"), _HELPERS)
                .addTrackedResponse(LocalizableText.T("Why didn't you fight back?"), _FLEE)
                .addTrackedResponse(LocalizableText.T("What artifact?"), _ARTIFACT)
                .addForwardedResponse(LocalizableText.T("[Back]"), _MAIN)
                .applyTo(conv);


        // Leads on to _MACHINISTS; its [Back] returns to the Garlan submenu, whereas the submenu's
        // own [Back] goes to _MAIN.
        DialogOption.create(_HELPERS)
                .addText(LocalizableText.T("I'm not sure if anyone was with him, it was chaos."))
                .addText(LocalizableText.T("Come to think of it..."))
                .addText(LocalizableText.T("Yes, yes, I see it now..."))
                .addText(LocalizableText.T("It must have been those Machinists with their false crystal trickery. Who else would stand a chance against our Wardens?"))
                .addTrackedResponse(LocalizableText.T("Machinists?"), _MACHINISTS)
                .addForwardedResponse(LocalizableText.T("[Back]"), _GARLAN)
                .applyTo(conv);

        // I: Who is Garlan
        DialogOption.create(_GARLAN_DETAILS)
                .addText(LocalizableText.T("Garlan Dervis is the youngest Archmage ever promoted. Said to be brilliant."))
                .addText(LocalizableText.T("And no, don't bother asking. I don't know why he turned on us."))
                .addForwardedPath(_GARLAN)
                .applyTo(conv);

        // Forwards to _GARLAN rather than _HELPERS, so afterwards the player is back at the
        // submenu with its four questions.
        DialogOption.create(_MACHINISTS)
                .addText(LocalizableText.T("The Machinists are a group obsessed with unnatural contraptions."))
                .addText(LocalizableText.T("I've studied them and I can tell you. Their machines are not real magic. Just contraptions and crystals."))
                .addText(LocalizableText.T("The Tempest order is the only *true* source of magic."))
                .addText(LocalizableText.T("Though their machines do have a certain... brute strength. And they've been known to attack humans."))
                .addText(LocalizableText.T("I hate those repulsive machines. They must be behind this."))
                .addForwardedPath(_GARLAN)
                .applyTo(conv);


        // III: Why didn't you fight back?
        DialogOption.create(_FLEE)
                .addText(LocalizableText.T("Fight back? There was such heat and fire. My friends were screaming. You'd have fled too."))
                .addText(LocalizableText.T("I'm no battle mage. That's for the Wardens. As Archivist my role was always intellectual."))
                .addText(LocalizableText.T("Still, I did manage to take one book with me, 'Magic and Reality: Theories of Interaction.' My most prized book."))
                .addText(LocalizableText.T("I held onto it the whole way out, so don't you dare call me a coward."))
                .addForwardedPath(_GARLAN)
                .applyTo(conv);

        // IV: What artifact
        DialogOption.create(_ARTIFACT)
                .addText(LocalizableText.T("The artifact is the Tempest Order's most prized possession. It is the source of all magic."))
                .addText(LocalizableText.T("We attuned to it over years. It channels power beyond matter, beyond the body."))
                .addText(LocalizableText.T("What happens if Garlan tries to mess with it? I don't know."))
                .addText(LocalizableText.T("But he's surely dead now. The fire was too great. Yes... he must be dead. We'll retake Caeluthen soon enough. He's just one man."))
                .addForwardedPath(_GARLAN)
                .applyTo(conv);

        // 2: Are you safe hiding?
        DialogOption.create(_SAFE)
                .addText(LocalizableText.T("Safe? Yes. Of course. Eldrin's sigil protects us from locator spells."))
                .addText(LocalizableText.T("Still, monsters roam, and our Sanctum lies in ruins."))
                .addText(LocalizableText.T("We'll return. We'll repair the Sanctum. I know it. With time, we'll fix this mess."))
                .addForwardedPath(_MAIN)
                .applyTo(conv);


        // Starting at _START lets the captured quest and introduction booleans decide between
        // greeting and hub.
        conv.setStart(_START);

        return conv;
    }
}
