/*
 * Adds the stage-2 quest dialogue to Mermo's conversation. isValid accepts only the entity whose
 * Id equals context.mermoEntityId. apply builds the nodes under a gremlins_grief root key and sets
 * the start node. The first visit opens with an introduction, and later visits skip it through the
 * met_mermo flag. The player can only agree to help from the cause branch, and agreeing advances
 * the quest.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.ICondition;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;

public class GremlinsGriefStage2MermoDialog extends DialogExtender {

	private static final long serialVersionUID = 467382132016462488L;
	private final Quest quest;
	/**
	 * Supplies mermoEntityId, the single entity this dialogue applies to.
	 */
	private final GremlinsGriefQuestContext context;

	public GremlinsGriefStage2MermoDialog(final Quest quest, final GremlinsGriefQuestContext context) {
		this.quest = quest;
		this.context = context;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// Matching is by entity Id alone, so any other speaker gets none of these nodes.
		if (entity.Id != context.mermoEntityId) {
			return false;
		}
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
	    // With no extendable option, apply returns before building any node or changing the start
	    // node.
	    DialogOption menu = conversation.getExtendableOption();

	    if (menu == null) return;
        
	    // All eleven node keys come from this one root key. Which node each key names is fixed
	    // only by the create calls below.
	    final String key = conversation.makeRootKey("gremlins_grief");
        final String _START = conversation.makeKey(key);
        final String _MAIN = conversation.makeKey(key);
        final String _INTRODUCE = conversation.makeKey(key);
        final String _ROOTS = conversation.makeKey(key);
        final String _HELP = conversation.makeKey(key);
        final String _SELF = conversation.makeKey(key);
        final String _CAUSE = conversation.makeKey(key);
        final String _ORBS = conversation.makeKey(key);
        final String _SELF_HELP = conversation.makeKey(key);
        final String _STOP = conversation.makeKey(key);
        final String _AGREE = conversation.makeKey(key);
        
        // commands
        ICommand meetMermo = () -> {
            // This is the action of the main node, so reaching the main menu once marks Mermo as
            // met.
            service.setFlag("met_mermo", "1");
        };
        
        // conditions
        ICondition hasMetMermo = (s) -> {
            // True only when met_mermo holds exactly "1", the value meetMermo writes. The captured
            // service is used, not the lambda's argument.
            return service.getFlag("met_mermo").equals("1");
        };
        
        // Advances the quest, so Stage2.nextStage builds stage 3.
        final ICommand continueAccept = () -> {
            service.questService.nextStage(quest);
        };

        // The conditional path to the main menu is listed before the plain introduction path, so a
        // player who has met Mermo goes straight to the main menu.
        DialogOption
            .create(_START)
                .addPath(hasMetMermo, _MAIN)
                .addPath(_INTRODUCE)
            .applyTo(conversation);
        
        // The introduction forwards to the main menu, where meetMermo runs, so a later visit skips
        // this node.
        DialogOption
            .create(_INTRODUCE)
                .addText(T("Ah, splendid! You've arrived! My letter found its way to you then? Excellent, excellent."))
                .addText(T("Those roots, the bane of my kin, are a much graver ordeal than you might have guessed, dear adventurer. There's no time for dilly-dallying!"))
                .addForwardedPath(_MAIN)
            .applyTo(conversation);
        
        // Three questions are tracked responses. The cause question uses a plain response and is
        // the only way from here toward agreeing to help.
        DialogOption
            .create(_MAIN)
                .addText(T("Yes?"))
                .withAction(meetMermo)
                .addTrackedResponse(T("Tell me more about the Decay Root I found."), _ROOTS)
                .addTrackedResponse(T("Why should I help you?"), _HELP)
                .addTrackedResponse(T("Tell me more about yourself."), _SELF)
                .addResponse(T("Who is causing this decay?"), _CAUSE)
                .addExitResponse(T("[Leave]"))
            .applyTo(conversation);
        
        // The roots, help and self nodes each show their text and then forward back to the main
        // menu.
        DialogOption
            .create(_ROOTS)
                .addText(T("Ah, the Decay Root you've stumbled upon... it's a manifestation of the very pestilence afflicting us."))
                .addText(T("You see, a dark magic has taken hold of Gremlins far and wide."))
                .addText(T("Over time, this dark magic coalesces and forms physical roots within us, which you unfortunately witnessed."))
                .addForwardedPath(_MAIN)
            .applyTo(conversation);
        
        DialogOption
            .create(_HELP)
                .addText(T("Ah, a valid question indeed! You see, this pestilence isn't merely causing us to decay."))
                .addText(T("It's driving us towards a terrible, unthinkable conflict with humans. We're becoming... ahem... rather unsociable, violently so, and I fear it won't be long before these sporadic clashes escalate to a full-fledged war."))
                .addText(T("We must act quickly, to avert this impending calamity."))
                .addForwardedPath(_MAIN)
            .applyTo(conversation);
        
        DialogOption
            .create(_SELF)
                .addText(T("Oh, where to start! I'm quite an anomaly among gremlins, you see."))
                .addText(T("My brethren are, let's say, less intellectually inclined."))
                .addText(T("However, as my kin turned violent due to the decay, I had to seclude myself here in this cave to avoid their wrath."))
                .addText(T("It's a quiet, lonely refuge... though I suppose it's a fitting abode for a bookish recluse such as myself."))
                .addText(T("Alas, I can feel the darkness encroaching upon my thoughts... time, my friend, is not on our side."))
                .addForwardedPath(_MAIN)
            .applyTo(conversation);
        
        // This is the only node that links to _AGREE, and [Back] returns to the main menu.
        DialogOption
            .create(_CAUSE)
                .addText(T("The roots of our affliction trace back to our very own Gremlin King."))
                .addText(T("Blinded by the allure of shiny objects, he unearthed a collection of radiant orbs from the underground."))
                .addText(T("The orbs, beautiful yet treacherous, were laced with an ancient, dark magic."))
                .addText(T("Unable to resist their allure, the King distributed them among his generals."))
                .addText(T("That was the beginning of the end."))
                .addTrackedResponse(T("What are these orbs?"), _ORBS)
                .addTrackedResponse(T("Why can't you stop the King yourself?"), _SELF_HELP)
                .addTrackedResponse(T("What can we do to stop this?"), _STOP)
                .addResponse(T("I will help you."), _AGREE)
                .addResponse(T("[Back]"), _MAIN)
            .applyTo(conversation);
        
        // The orbs, self-help and stop nodes forward back to the cause node, so its questions stay
        // available.
        DialogOption
            .create(_ORBS)
                .addText(T("The Decay Orbs are the origin of our affliction. Bewitchingly beautiful, yet harbingers of destruction."))
                .addText(T("They radiate a potent, dark magic that spreads throughout our bodies and the surrounding environment. It's this magic that gives rise to the root you encountered."))
                .addText(T("That very magic invigorates us, amplifies our natural attributes, but, unfortunately, hastens our transformation into something... less than ourselves."))
                .addForwardedPath(_CAUSE)
            .applyTo(conversation);

        DialogOption
            .create(_SELF_HELP)
                .addText(T("My forte, dear adventurer, is in the realm of thoughts and theories, not brute force."))
                .addText(T("Even if I mustered the courage to confront the King, I fear his potent aura, a byproduct of the amplified decay, would prove lethal."))
                .addText(T("Moreover, the powerful influence of the Decay Orbs, if directly confronted, could sway my will and overwhelm my intellect."))
                .addText(T("Its effects are already clouding my mind, straining the threads of my sanity..."))
                .addForwardedPath(_CAUSE)
            .applyTo(conversation);
        
        DialogOption
            .create(_STOP)
                .addText(T("The first order of business is to comprehend the magic trapped within the Decay Orbs. To do this, I need you to procure one such orb for me."))
                .addText(T("They lie safely locked away within the treasure rooms of the fortresses that our King's generals command."))
                .addText(T("Be warned, those fortresses are heavily fortified, and the orbs are fiercely protected."))
                .addForwardedPath(_CAUSE)
            .applyTo(conversation);
        
        // The agreement node runs continueAccept and then exits the conversation.
        DialogOption
            .create(_AGREE)
                .addText(T("Oh, joyous news! Your willingness to help fills me with hope!"))
                .addText(T("This journey is fraught with danger and uncertainty, but it's a burden we must shoulder to protect our world."))
                .addText(T("Let's commence our mission by securing a Decay Orb."))
                .addText(T("With the orb in hand, I should be able to unravel the magic they hold."))
                .addAction(continueAccept)
                .addExitAction()
            .applyTo(conversation);
        
        // Without this call the conversation would not open at _START, so the met_mermo branch
        // would never be reached.
        conversation.setStart(_START);
	}

}
