/*
 * Builds the stage-2 conversation for the Sagohai NPC, in which the player hears of a creature in
 * the cellar and agrees to deal with it. isValid limits the extender to entities whose NPC
 * component has the source NpcType.Sagohai. apply then registers a short chain of options under
 * keys made from one root key and sets the entry option. apply_UNUSED1, apply_UNUSED2 and
 * apply_UNUSED3 build other trees. The first two hang a response on the conversation's extendable
 * option, and the third sets its own start, reading player wisdom, inventory and quest context
 * through the service.
 */
package modules.quests.fixed.artifacts.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.quests.fixed.artifacts.ArtifactQuestActions;
import modules.quests.fixed.artifacts.ArtifactQuestContext;

public class SagohaiStage2Dialog extends DialogExtender {
	private static final long serialVersionUID = 1827601924181086103L;
	
	/**
	 * The null check has to come before the source comparison, because reading source on an entity
	 * without an NPC component would throw. Any other NPC type is rejected.
	 */
	public boolean isValid(GameContextService service, Entity npc) {
		if (npc.npcComponent == null) return false;
		if (npc.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		// Option ids come from makeKey on this one root. Responses refer to options only through
		// these variables, so each option's id and the targets that point at it stay in step.
		String key = conversation.makeRootKey("artifacts_stage2");
		String _START = conversation.makeKey(key);
		String _FRAGMENT = conversation.makeKey(key);
		String _HELP = conversation.makeKey(key);
		String _CONFIRM_HELP = conversation.makeKey(key);
		
		DialogOption main = DialogOption.create(_START)
			.addText(LocalizableText.T("Ah, welcome, an adventurer!"))
			.addText(LocalizableText.T("Not nearly enough of your kind around these days... well, sorry, I don't mean imply you've all died off."))
			.addText(LocalizableText.T("Then again, things have been rather dire recently. What with all the gremlins, ogres, and such monsters about."))
			.addText(LocalizableText.T("Speaking of which, maybe there's something you can help me with."))
			.addResponse(LocalizableText.T("Help with what?"), _HELP)
			.addResponse(LocalizableText.T("Do you know what this is? (show ascension fragment)"), _FRAGMENT)
			.applyTo(conversation);
		
		// main is the option already registered by applyTo. The shared helper adds its standard
		// responses to it under the same root key, after the two quest responses.
		SagohaiSharedDialog.addStandardMainResponses(conversation, key, main);
		
		// The fragment question is put off. This branch only leads on to _HELP, so both opening
		// responses end at the same request.
		DialogOption.create(_FRAGMENT)
			.addText(LocalizableText.T("Hmm, yes I'll tell you about that fragment."))
			.addText(LocalizableText.T("But first, I want your help with something."))
			.addResponse(LocalizableText.T("Help with what?"), _HELP)
			.applyTo(conversation);
		
		DialogOption.create(_HELP)
			.addText(LocalizableText.T("There's a monster in my cellar! Or some kind of beast. I'm not exactly sure what it is."))
			.addText(LocalizableText.T("I heard scratches and strange noises coming from the cellar, so I slammed the door shut."))
			.addText(LocalizableText.T("It arrived moments ago, just before you did. Is that a coincidence? I don't think so."))
			.addText(LocalizableText.T("So, will you dispatch this beast, granting me safe passage to my potatoes and other cellar goods?"))
			.addResponse(LocalizableText.T("I'll help you."), _CONFIRM_HELP)
			.applyTo(conversation);
		
		// Agreeing to help is the only option in this method that calls into ArtifactQuestActions.
		// The others only show text and link onward.
		DialogOption.create(_CONFIRM_HELP)
			.addText(LocalizableText.T("Splendid! But mind you, I've no idea what you'll find down there. There are all sorts of creatures stirring about these days. Could be anything."))
			.addText(LocalizableText.T("Once you're down there, I doubt it'll let you leave. So be prepared and don't look back."))
			.addText(LocalizableText.T("Here's the key. The cellar is just around the corner. Now off you go."))
			.addAction(() -> {
				ArtifactQuestActions.agreedToHelpSagohaiWithCellar();
			})
			.applyTo(conversation);
		
		
		
		// Marks _START as the entry option. The other three options are reachable only through
		// responses that begin there.
		conversation.setStart(_START);
	}
	
	public void apply_UNUSED1(GameContextService service, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		// With no extendable option there is nothing to hang the response on, so the method adds
		// no options at all.
		if (menu == null) return;
		
		// Passes at wisdom 15 or above. Wisdom 14 gives false and the bad branch; wisdom 15 gives
		// true.
		ICondition isStronger = (contextService) -> {
			int wisdomLevel = contextService.playerSkills.wisdom;
			if (wisdomLevel >= 15) return true;
			return false;
		};
		
		// Fetched once here and captured by the spell action below, which uses its quest when
		// advancing the stage.
		ArtifactQuestContext context = ArtifactQuestActions.getQuestContext();
		

		// Only _RESPOND comes from the generated keys. The later options use fixed literal ids
		// such as "quest_respond_good", which must match by name between addPath or addResponse
		// and create.
		String key = conversation.makeRootKey("artifact");
		String _RESPOND = conversation.makeKey(key);
		conversation.makeKey(key);
		conversation.makeKey(key);
		
		menu.addResponse(LocalizableText.T("I've become stronger."), _RESPOND);
		
		// The conditional path is added before the plain one, which is the route taken when
		// isStronger does not hold.
		DialogOption.create(_RESPOND)
				.addPath(isStronger, "quest_respond_good")
				.addPath("quest_respond_bad")
				.applyTo(conversation);
		
		DialogOption.create("quest_respond_bad")
				.addText(LocalizableText.T("My gut says there's still more for you to learn. Come back when you're ready."))
				.addLeaveAction(service)
				.applyTo(conversation);

		DialogOption.create("quest_respond_good")
				.addText(LocalizableText.T("You actually did it... I am moderately impressed."))
				.addText(LocalizableText.T("But no time for compliments. Now that I see you're more than bug meat, I may be able to help you."))
				.addResponse(LocalizableText.T("You were going to tell me about the ascension fragment."), "quest_respond_1")
				.applyTo(conversation);

		DialogOption.create("quest_respond_1")
				.addText(LocalizableText.T("Yes, that accursed fragment you possess. It's been the subject of my musings."))
				.addText(LocalizableText.T("There's a locator spell I've been working on. It can pin-point any powerful source of magic."))
				.addText(LocalizableText.T("If malevolent energies infest this reality, rest assured, my spell will unearth their hiding place."))
				.addText(LocalizableText.T("But the spell needs a magical charge. That's where your fragment comes in."))
				.addResponse(LocalizableText.T("You want me to give it to you?"), "quest_respond_2")
				.applyTo(conversation);

		DialogOption.create("quest_respond_2")
				.addText(LocalizableText.T("That's the short of it."))
				.addResponse(LocalizableText.T("Ok (give fragment)."), "quest_respond_3_decide")
				.addResponse(LocalizableText.T("Sorry, I don't trust you."), "quest_respond_4")
				.applyTo(conversation);
		
		DialogOption.create("quest_respond_4")
				.addText(LocalizableText.T("Regrettable, but it is your decision."))
				.addText(LocalizableText.T("I'll be here if you change your mind."))
				.applyTo(conversation);
		
		// Requires at least one ascension_fragment in the player's inventory. Without it the
		// decide option leads to quest_respond_3_no, which asks the player to bring the fragment.
		ICondition hasFragment = (contextService) -> {
			return service.playerInventory.hasItem("ascension_fragment", 1);
		};
		DialogOption.create("quest_respond_3_decide")
			.addPath(hasFragment, "quest_respond_3")
			.addPath("quest_respond_3_no")
			.applyTo(conversation);
		
		DialogOption.create("quest_respond_3_no")
				.addText(LocalizableText.T("Where is it?"))
				.addText(LocalizableText.T("You'll need to bring the fragment here so I can cast the spell."))
				.applyTo(conversation);
		
		DialogOption.create("quest_respond_3")
				.addText(LocalizableText.T("Thank you."))
				.addText(LocalizableText.T("One more thing. You'll have to keep what you see here between you and me."))
				.addText(LocalizableText.T("The council of wizards banned locator spells hundreds of years ago."))
				.addText(LocalizableText.T("But they're not around so much any more. Hiding in the capital I suppose..."))
				.addText(LocalizableText.T("Still, it doesn't hurt to be safe."))
				.addResponse(LocalizableText.T("Are you going to cast the spell or not?"), "quest_respond_5")
				.applyTo(conversation);

		DialogOption.create("quest_respond_5")
				.addText(LocalizableText.T("Oh my, you are impatient."))
				.addAction(() -> {
					service.playerInventory.removeItem("ascension_fragment", 1);
					service.questService.nextStage(context.quest);
					service.soundService.playSound("magic_buff_02");
					service.notificationService.addMessage(
						GameContextService.L("%1$s casts the locator spell.",
							GameContextService.LocalizationDescription.__description__("%1$ is the NPC name, e.g. \"Sagohai\"."),
							ArtifactQuestContext.SAGOHAI_NPC_NAME_TEXT));
				})
				.addText(LocalizableText.T("Here it goes."))
				.addResponse(LocalizableText.T("What happened?"), "quest_respond_6")
				.applyTo(conversation);
		
		
		DialogOption.create("quest_respond_6")
				.addText(LocalizableText.T("..."))
				.addText(LocalizableText.T("The spell was not as successful as I had hoped. It's possible there are too many interfering sources of magic."))
				.addText(LocalizableText.T("One source that I could make out was a tall tower in the middle of the island."))
				.addText(LocalizableText.T("If you're willing to help, the tower would be a place to start."))
				.addExitAction()
				.applyTo(conversation);
	}
	
	/**
	 * Adds a fragment question to the extendable option. Behind it is a linear chain of five
	 * options, each with one response leading to the next, ending in an action that clears the
	 * conversation.
	 */
	public void apply_UNUSED2(GameContextService service, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		// Returns without adding anything when there is no extendable option.
		if (menu == null) return;
		

		String key = conversation.makeRootKey("artifacts");
		String _RESPOND = conversation.makeKey(key);
		String _RESPOND2 = conversation.makeKey(key);
		String _RESPOND4 = conversation.makeKey(key);
		String _RESPOND5 = conversation.makeKey(key);
		String _RESPOND6 = conversation.makeKey(key);
		
		menu.addResponse(LocalizableText.T("Do you know what this is? (show ascension fragment)"), _RESPOND);
		
		DialogOption.create(_RESPOND)
				.addText(LocalizableText.T("Good gods, man! Hide that abomination before it attracts calamities beyond mere mortals."))
				.addResponse(LocalizableText.T("Why, what is it?"), _RESPOND2)
				.applyTo(conversation);
		
		DialogOption.create(_RESPOND2)
				.addText(LocalizableText.T("That relic pulses with a dark energy. Its highly sought after."))
				.addText(LocalizableText.T("Assassins and occultists would gladly sever your spine to obtain it."))
				.addResponse(LocalizableText.T("I can handle myself."), _RESPOND4)
				.applyTo(conversation);
		
		DialogOption.create(_RESPOND4)
				.addText(LocalizableText.T("*muttering* Ah, the hubris of fledgling champions. As if strength could be gauged solely by boldness."))
				.addResponse(LocalizableText.T("I cleared a temple filled with vile creatures."), _RESPOND5)
				.applyTo(conversation);
		
		DialogOption.create(_RESPOND5)
				.addText(LocalizableText.T("What kind of creatures?"))
				.addResponse(LocalizableText.T("Centipedes mostly. I slayed them all."), _RESPOND6)
				.applyTo(conversation);
		
		DialogOption.create(_RESPOND6)
				.addText(LocalizableText.T("That is rather impressive."))
				.addText(LocalizableText.T("I'll tell you what. Return when you are little stronger and I may be able to help you."))
				.addText(LocalizableText.T("Until then, be wary whom you brandish that relic to."))
				.addAction(() -> {
					service.dialogService.clearConversation();
				})
				.applyTo(conversation);
	}
	
	/**
	 * Builds a tree under the root "artifacts_stage5". Its main option carries the strength check,
	 * plus the shared who and magic questions added by SagohaiSharedDialog.
	 */
	public void apply_UNUSED3(GameContextService service, Entity npc, DialogConversation conversation) {
		String key = conversation.makeRootKey("artifacts_stage5");
		String _MAIN = conversation.makeKey(key);
		String _STRONGER_CHECK = conversation.makeKey(key);
		String _STRONGER_YES = conversation.makeKey(key);
		String _STRONGER_NO = conversation.makeKey(key);
		
		
		
		// The threshold here is 10, lower than the 15 in apply_UNUSED1. Wisdom 10 passes; wisdom 9
		// falls through to _STRONGER_NO.
		ICondition isStronger = (contextService) -> {
			
			int wisdomLevel = contextService.playerSkills.wisdom;
			if (wisdomLevel >= 10) return true;
			return false;
		};
		
		
		DialogOption main = DialogOption.create(_MAIN)
			.addText(LocalizableText.T("Yes?"))
			.addResponse(LocalizableText.T("I've become stronger."), _STRONGER_CHECK)
			.applyTo(conversation);
		
		SagohaiSharedDialog.addWhoQuestion(conversation, key, main);
		SagohaiSharedDialog.addMagicQuestion(conversation, key, main);
		

		DialogOption.create(_STRONGER_CHECK)
				.addPath(isStronger, _STRONGER_YES)
				.addPath(_STRONGER_NO)
				.applyTo(conversation);
		
		// The failing branch offers no response and ends with the service's leave action.
		DialogOption.create(_STRONGER_NO)
				.addText(LocalizableText.T("My gut says there's still more for you to learn. Come back when you're ready."))
				.addLeaveAction(service)
				.applyTo(conversation);
		DialogOption.create(_STRONGER_YES)
				.addText(LocalizableText.T("You actually did it... I am moderately impressed."))
				.applyTo(conversation);
		
		
		// Sets _MAIN as the entry option, unlike apply_UNUSED1 and apply_UNUSED2, which only
		// extend an existing option.
		conversation.setStart(_MAIN);
	}
}
