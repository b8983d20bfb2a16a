/*
 * Builds Mermo's stage-3 conversation about fetching a Decay Orb, as a dialog extension that
 * attaches only to the entity whose Id matches the context's Mermo id. apply registers a set of
 * dialog nodes under keys derived from the quest's root key. The conversation starts at a greeting
 * that forwards to a central menu, and each information branch returns to that menu. Which menu
 * entries appear depends on whether the player holds a decay orb when the dialog is built. Handing
 * the orb over advances the quest and takes one orb from the inventory.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;

/**
 * Extension for Mermo's dialog during stage 3, providing dialog about finding
 * and obtaining a Decay Orb.
 */
public class GremlinsGriefStage3MermoDialog extends DialogExtender {
	private static final long serialVersionUID = 467382132016462488L;

	/**
	 * Quest advanced by the hand-over action; the lambda built in apply captures it.
	 */
	private final Quest quest;
	/**
	 * Shared quest state; only mermoEntityId is read here.
	 */
	private final GremlinsGriefQuestContext context;

	public GremlinsGriefStage3MermoDialog(Quest quest, GremlinsGriefQuestContext context) {
		this.quest = quest;
		this.context = context;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// Matches on entity Id alone, so any other NPC gets no stage-3 options.
		if (entity.Id != context.mermoEntityId) {
			return false;
		}

		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {

		DialogOption menu = conversation.getExtendableOption();
		// Without an extendable option nothing is registered, and the conversation's start node is
		// not changed.
		if (menu == null) {
			return;
		}

		// Root key for this quest; every node key below is derived from it.
		String key = conversation.makeRootKey("gremlins_grief");

		// Create a local command that captures service
		ICommand continueQuest = () -> {
			// Runs only when the player reaches the hand-over node: the quest moves to its next
			// stage, then one decay orb is removed from the inventory.
			service.questService.nextStage(quest);
			service.playerInventory.removeItem("decay_orb", 1);
		};

		// Each node gets its own key from makeKey, and nodes refer to one another only through
		// these strings. A response or forwarded path must therefore name the same variable as the
		// node it targets.
		final String _BACK_INFO = conversation.makeKey(key);
		final String _NEXT_TASK = conversation.makeKey(key);
		final String _MAIN_PHASE = conversation.makeKey(key);
		final String _ORBS = conversation.makeKey(key);
		final String _CAUSE = conversation.makeKey(key);
		final String _SELF_HELP = conversation.makeKey(key);
		final String _STOP = conversation.makeKey(key);
		final String _FORTRESS_LOC = conversation.makeKey(key);
		final String _ORB_FOUND = conversation.makeKey(key);

		// Back information node
		DialogOption.create(_BACK_INFO)
				.addText(
						LocalizableText
								.T("Ah, there you are, my intrepid adventurer! Shall we go over the mission details once more?"))
				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Main conversation node
		DialogOption mainNode = DialogOption.create(_MAIN_PHASE)
				.addText(LocalizableText.T("So, what's buzzing in that adventurous mind of yours?"));

		// Only show the "I have an Orb" option if player has a decay orb
		boolean hasOrb = service.playerInventory.hasItem("decay_orb", 1);
		// The inventory is checked once, when apply runs. The menu then shows either the hand-over
		// entry (player holds at least one orb) or the where-to-find entry (player holds none),
		// never both.
		if (hasOrb) {
			mainNode.addResponse(LocalizableText.T("I have an Orb."), _ORB_FOUND);
		}

		// These three entries appear in both cases, between the optional hand-over entry and the
		// optional location entry.
		mainNode.addTrackedResponse(LocalizableText.T("What's our next move?"), _NEXT_TASK)
				.addTrackedResponse(LocalizableText.T("Tell me more about the Decay Orbs again."), _ORBS)
				.addTrackedResponse(LocalizableText.T("Who is causing this decay again?"), _CAUSE);

		// Add where to find orbs only if player doesn't have one
		if (!hasOrb) {
			mainNode.addTrackedResponse(LocalizableText.T("Where can I find these orbs?"), _FORTRESS_LOC);
		}

		// applyTo is called only after all conditional responses have been added, so the
		// registered menu reflects the orb check.
		mainNode.addExitResponse(LocalizableText.T("[Leave]")).applyTo(conversation);

		// Next Task node
		DialogOption.create(_NEXT_TASK)
				.addText(LocalizableText.T(
						"Our endeavor hinges on you braving one of the large fortresses ruled by the Gremlin King's generals."))
				.addText(LocalizableText.T(
						"In their treasure trove, amidst sparkling trinkets and baubles, lies our target \u2013 the Decay Orb. Be prepared for a challenge, my dear adventurer!"))
				.addText(LocalizableText.T(
						"Once you've wrested the Orb from their grasp, hurry back so we can scrutinize its dark magic and concoct a counter to this dreadful decay."))

				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Decay origins node
		DialogOption.create(_CAUSE)
				.addText(LocalizableText.T("The roots of our affliction trace back to our very own Gremlin King."))
				.addText(LocalizableText
						.T("Blinded by the allure of shiny objects, he unearthed a collection of radiant orbs from the underground."))
				.addText(LocalizableText
						.T("The orbs, beautiful yet treacherous, were laced with an ancient, dark magic."))
				.addText(LocalizableText
						.T("Unable to resist their allure, the King distributed them among his generals."))
				.addText(LocalizableText.T("That was the beginning of the end.")).addTrackedResponse(
						LocalizableText.T("What are these orbs?"), _ORBS)
				.addTrackedResponse(LocalizableText.T("Why can't you stop the King yourself?"), _SELF_HELP)
				.addTrackedResponse(LocalizableText.T("What can we do to stop the decay?"), _STOP)
				.addResponse(LocalizableText.T("[Back]"), _MAIN_PHASE).applyTo(conversation);

		// Decay Orbs info node
		DialogOption.create(_ORBS)
				.addText(LocalizableText.T(
						"The Decay Orbs! Spheres of beauty and bane! Ancient relics infused with malevolent magic that's causing our transformation."))
				.addText(LocalizableText.T(
						"That very magic invigorates us, amplifies our natural attributes, but, unfortunately, hastens our transformation into something... less than ourselves."))
				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Self-help limitations node
		DialogOption.create(_SELF_HELP)
				.addText(LocalizableText.T("The King has become too powerful, his lethal aura of decay more potent than ever. A direct confrontation, even for me, would be fatal."))
				.addText(LocalizableText.T(
						"Our priority must be to devise a countermeasure for this aura. Your courage and strength will be invaluable in this endeavor."))
				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Stop decay node
		DialogOption.create(_STOP)
				.addText(LocalizableText.T(
						"The first step in our counteroffensive is to comprehend the Decay Orbs' magic. For that, I require your expertise to obtain one."))
				.addText(LocalizableText.T(
						"The fortresses, under the command of our King's generals, hold these orbs. They're not easy to penetrate, so brace yourself for a challenge."))
				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Fortresses location node
		DialogOption.create(_FORTRESS_LOC)
				.addText(LocalizableText.T("Ah, eager to begin, are we? Well, look for the large fortresses, not the smaller ones. Those are where our King's generals reside."))
				.addText(LocalizableText.T("Each general, entranced by the orb's allure, has secured one in their treasure room."))
				.addText(LocalizableText.T("But don't be deterred, brave adventurer. I have faith in your abilities!"))

				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Orb handed over node
		DialogOption.create(_ORB_FOUND).addText(LocalizableText
				.T("By the shimmering swirls of the Crystal Springs! You've returned, and with a Decay Orb in tow. A fine job, indeed, adventurer."))
				.addText(LocalizableText
						.T("Now comes the daunting task... to pierce the veil of its ancient magic."))
				.addText(LocalizableText
						.T("However, this endeavor demands time, and thoroughness is a virtue I dare not overlook."))
				.addText(LocalizableText
						.T("Return in a day's time. With luck and logic, I might unravel the Orb's secrets by then."))

				.addAction(continueQuest).addExitAction().applyTo(conversation);

		// The conversation opens on the greeting, which forwards to the main menu instead of
		// starting there directly.
		conversation.setStart(_BACK_INFO);
	}
}
