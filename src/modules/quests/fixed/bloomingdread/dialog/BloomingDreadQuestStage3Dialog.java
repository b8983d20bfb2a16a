/*
 * Adds the third-stage branch of the Blooming Dread quest for the startEntityId entity. From the
 * main phase the player either claims to have the seed, which runs an inventory check for one
 * nyris_seed, or asks for help. Both the help reply and the missing-seed reply forward back to the
 * main phase instead of exiting. With the seed present, the talk moves from the NPC's reaction to
 * advice about the Leafborn, whose short name comes from the quest context. Accepting the task
 * advances the quest and takes the seed.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.engine.component.Entity;
import dot.services.IHasRequirements;

import dalrovel.ICommand;
import dalrovel.ICondition;

import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;

public class BloomingDreadQuestStage3Dialog extends DialogExtender implements IHasRequirements {

	private static final long serialVersionUID = 1L;

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		var questContext = BloomingDreadQuestActions.getQuestContext();
		if (entity.Id != questContext.startEntityId) {
			return false;
		}
		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {

		// Without an extendable option nothing is added.
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null) {
			return;
		}

		var context = BloomingDreadQuestActions.getQuestContext();

		// Runs only from _PLAYER_ACCEPT, several nodes after hasSeed was checked; it advances the
		// stage and then removes one nyris_seed by its string id.
		ICommand continueQuest = () -> {
			service.questService.nextStage(context.quest);
			service.playerInventory.removeItem("nyris_seed", 1);
		};

		// Needs at least one nyris_seed and is evaluated when the _SEED_CHECK node is reached.
		ICondition hasSeed = s -> s.playerInventory.hasItem("nyris_seed", 1);

		// Eight keys from the stage-3 root key, used only to link the nodes below.
		String key = conversation.makeRootKey("blooming_dread", "3");
		String _SEED_REACTION = conversation.makeKey(key);
		String _NEXT_STEP = conversation.makeKey(key);
		String _LEAFBORN_ADVICE = conversation.makeKey(key);
		String _PLAYER_ACCEPT = conversation.makeKey(key);
		String _SEED_CHECK = conversation.makeKey(key);
		String _SEED_NOT_FOUND = conversation.makeKey(key);
		String _MAIN_PHASE = conversation.makeKey(key);
		String _HELP = conversation.makeKey(key);

		menu.addResponse(T("About the Nyris Vine..."), _MAIN_PHASE);

		DialogOption node = DialogOption.create(_MAIN_PHASE)
				.addResponse(T("I've retrieved the seed."), _SEED_CHECK)
				.addTrackedResponse(T("I'm having trouble finding the seed."), _HELP)
				.applyTo(conversation);

		BloomingDreadSharedDialog.addWorldChangeQuestion(conversation, _MAIN_PHASE);

		// Appended after the shared world-change question has been attached to _MAIN_PHASE.
		node.addResponse(T("[Back]"), menu.key);

		// With a seed the player goes to _SEED_REACTION; otherwise the unconditional path to
		// _SEED_NOT_FOUND is taken.
		DialogOption.create(_SEED_CHECK)
				.addPath(hasSeed, _SEED_REACTION)
				.addPath(_SEED_NOT_FOUND)
				.applyTo(conversation);

		DialogOption.create(_HELP)
				.addText(T("If you can't find one at the location I've marked, you may find it elsewhere."))	
				.addText(T("The Nyris Vine has been spotted in forests, caves, and even inside abandoned castles."))
				.addForwardedPath(_MAIN_PHASE)
				.applyTo(conversation);

		
		// This loops back to _MAIN_PHASE rather than exiting, so the player can still ask for help
		// or leave through the back response.
		DialogOption.create(_SEED_NOT_FOUND)
				.addText(T("You don't have a seed with you. Return once you've retrieved it."))
				.addForwardedPath(_MAIN_PHASE)
				.applyTo(conversation);

		DialogOption.create(_SEED_REACTION)
				.addText(T("This... this is the seed of the Nyris Vine?"))
				.addText(T("Its energy is overwhelming. You can feel it radiating, can't you?"))
				.addText(T("This is no ordinary plant. It's far more dangerous than I ever imagined."))
				.addText(T("I'm afraid this goes beyond the scope of my expertise."))
				.addResponse(T("What should we do?"), _NEXT_STEP)
				.applyTo(conversation);

		DialogOption.create(_NEXT_STEP)
				.addText(T("I will need time to study this."))
				.addText(T("In the meantime, I have an idea. Go and seek help from the Leafborn."))
				.addText(T("They're a strange folk, but deeply attuned to nature. Perhaps they know something about this plant."))
				.addTrackedResponse(T("What do you know about the Leafborn?"), _LEAFBORN_ADVICE)
				.addResponse(T("I'll find the Leafborn."), _PLAYER_ACCEPT)
				.applyTo(conversation);

		// The name placeholder is filled from context.leafbornEntityShortNameText, read when apply
		// builds this node.
		DialogOption.create(_LEAFBORN_ADVICE)
				.addText(T("The Leafborn are a reclusive faction. They've left our towns to live in harmony with nature."))
				.addText(T("Some don't mind them, others hate them. But if anyone knows more about this vine, it would be them."))
				.addText(
						T("I happen to know one in a nearby village. His name is %1$s and he may be willing to help.", context.leafbornEntityShortNameText))
				.addForwardedPath(_NEXT_STEP)
				.applyTo(conversation);

		// Only this node changes game state; leaving at any earlier node keeps both the seed and
		// the stage as they were.
		DialogOption.create(_PLAYER_ACCEPT)
				.addText(T("Good luck, adventurer. And... be cautious. This seed radiates a strange energy I cannot fully understand."))
				.addText(T("Return once you've spoken with the Leafborn. Perhaps together we can uncover the truth."))
				.addAction(continueQuest)
				.addExitAction()
				.applyTo(conversation);
	}

	/**
	 * Checks the nyris_seed item id that hasSeed and continueQuest both use.
	 */
	@Override
	public void checkRequirements() {
		ItemBank.instance.checkRequirement("nyris_seed");
	}

}
