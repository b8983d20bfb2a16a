/*
 * Adds the fifth-stage branch of the Blooming Dread quest for the startEntityId entity. The
 * extendable option leads straight to an opening node, with no main-phase menu or back response.
 * Tracked side questions forward back to the node that offers help. Accepting spawns the mutated
 * adventurer through BloomingDreadQuestActions, advances the quest and removes one nyris_seed.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;

public class BloomingDreadQuestStage5Dialog extends DialogExtender {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		var questContext = BloomingDreadQuestActions.getQuestContext();
		return entity.Id == questContext.startEntityId;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {
		// Returns without adding anything when there is no extendable option.
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null) {
			return;
		}

		var context = BloomingDreadQuestActions.getQuestContext();

		// Runs only from _PLAYER_HELP; the spawn receives the context before nextStage runs, and
		// the seed is removed last.
		ICommand continueQuest = () -> {
			BloomingDreadQuestActions.spawnMutatedAdventurer(context);
			service.questService.nextStage(context.quest);
			service.playerInventory.removeItem("nyris_seed", 1);
		};

		// Five keys from the stage-5 root key link the nodes below.
		String key = conversation.makeRootKey("blooming_dread", "5");
		String _FREAKED_OUT = conversation.makeKey(key);
		String _EXPLANATION = conversation.makeKey(key);
		String _WHAT_NOW = conversation.makeKey(key);
		String _REGRET = conversation.makeKey(key);
		String _PLAYER_HELP = conversation.makeKey(key);

		menu.addResponse(T("About the Nyris Vine..."), _FREAKED_OUT);

		// The exit response here is the only way out of this branch other than accepting at
		// _PLAYER_HELP.
		DialogOption.create(_FREAKED_OUT)
				.addText(T("You're back. Thank the heavens. Something terrible has happened."))
				.addText(T("I... I was experimenting on the seed, and it... attached itself to Torvin, a local adventurer."))
				.addText(T("He went mad. Screaming, attacking anyone nearby, and then fled to the forest."))
				.addTrackedResponse(T("How did this happen?"), _EXPLANATION)
				.addResponse(T("What should we do?"), _WHAT_NOW)
				.addExitResponse(T("[Leave]"))
				.applyTo(conversation);

		DialogOption.create(_EXPLANATION)
				.addText(T("I don't know! I was just observing it when it latched onto him."))
				.addText(T("I never expected it to... to do that."))
				.addTrackedResponse(T("What should we do?"), _WHAT_NOW)
				.applyTo(conversation);

		DialogOption.create(_WHAT_NOW)
				.addText(T("He's dangerous, and the forest isn't safe for anyone until this is dealt with."))
				.addText(T("I've marked a location on your map where he was last seen. Please... do something."))
				.addResponse(T("I'll take care of it."), _PLAYER_HELP)
				.addTrackedResponse(T("What were you thinking?!"), _REGRET)
				.applyTo(conversation);

		// Forwards back to _WHAT_NOW, returning the player to the choice of helping.
		DialogOption.create(_REGRET)
				.addText(T("What was I thinking? What have I done? What have I done?"))
				.addText(T("I never should have meddled with this... this thing."))
				.addForwardedPath(_WHAT_NOW)
				.applyTo(conversation);

		// The only node with an action: choosing it runs continueQuest before the conversation
		// exits.
		DialogOption.create(_PLAYER_HELP)
				.addText(T("Thank you, adventurer. I'll be here... trying to figure out what's left of my sanity."))
				.addAction(continueQuest)
				.addExitAction()
				.applyTo(conversation);
	}
}
