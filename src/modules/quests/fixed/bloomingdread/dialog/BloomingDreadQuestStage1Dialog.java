/*
 * Adds the first-stage branch of the Blooming Dread quest to the conversation of the entity whose
 * Id matches the quest context's startEntityId. isValid gates the extender, and apply hangs one
 * response off the conversation's extendable option. That response leads into a set of linked
 * nodes: a main phase, an inventory check for one vyrwort, success and fail replies, and hints
 * that loop back to the main phase. Only the success node changes game state, by advancing the
 * quest stage and taking one flower. checkRequirements names the item id that apply looks up in
 * ItemBank.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.services.IHasRequirements;
import dot.GameContextService;

import dalrovel.ICommand;
import dalrovel.ICondition;

import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.localization.LocalizableText.T;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;

public class BloomingDreadQuestStage1Dialog extends DialogExtender implements IHasRequirements {

	private static final long serialVersionUID = 1L;

	/**
	 * True only when this entity is the one stored as startEntityId in the shared quest context;
	 * any other speaker gets no stage-1 options.
	 */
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

		// With no extendable option there is nothing to attach to, so the method returns before
		// building any node.
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null) {
			return;
		}

		String key = conversation.makeRootKey("blooming_dread", "1");
		// Every node key below is made from the same stage-1 root key and is used only as a jump
		// target between the nodes built in this method.
		String _WHERE = conversation.makeKey(key);
		String _SUCCESS = conversation.makeKey(key);
		String _FAIL = conversation.makeKey(key);
		String _HELP = conversation.makeKey(key);
		String _MAIN_PHASE = conversation.makeKey(key);


		var context = BloomingDreadQuestActions.getQuestContext();
		// Looked up by the same id that checkRequirements checks; its nameText fills the %1$s
		// placeholder in both player responses.
		ItemData flower = ItemBank.instance.get("vyrwort");

		menu.addResponse(T("About the Nyris Vine..."), _MAIN_PHASE);

		DialogOption node = DialogOption.create(_MAIN_PHASE)
				.addResponse(T("I have the %1$s you asked for.",	__description__("%1$s is the name of the flower, e.g. \"Vyrwort\"."), flower.nameText), _HELP)
				.addTrackedResponse(T("I'm having trouble finding the %1$s.", __description__("%1$s is the name of the flower, e.g. \"Vyrwort\"."), flower.nameText), _WHERE)
				.applyTo(conversation);

		BloomingDreadSharedDialog.addWorldChangeQuestion(conversation, _MAIN_PHASE);

		// Added only after the shared helper has been given _MAIN_PHASE, so the back response
		// joins the node after that call.
		node.addResponse(T("[Back]"), menu.key);

		ICondition playerHasFlower = s -> s.playerInventory.hasItem(flower, 1);

		// Routes on playerHasFlower: with at least one vyrwort the talk goes to _SUCCESS, and
		// otherwise the unconditional path to _FAIL is taken.
		DialogOption.create(_HELP)
				.addPath(playerHasFlower, _SUCCESS)
				.addPath(_FAIL)
				.applyTo(conversation);

		// Runs only from the _SUCCESS node: it advances the quest to its next stage and then
		// removes exactly one vyrwort, the same amount playerHasFlower required.
		ICommand continueQuest = () -> {
			service.questService.nextStage(context.quest);
			service.playerInventory.removeItem(flower, 1);
		};

		DialogOption.create(_SUCCESS)
				.addText(T("Ah, you've done it! The Vyrwort flower!"))
				.addText(T("You've done well. It takes courage to approach such a thing, let alone bring it back in one piece."))
				.addText(T("Give me a day to study its properties. I'll distill its essence and uncover what secrets it holds."))
				.addAction(continueQuest)
				.addExitAction()
				.applyTo(conversation);

		DialogOption.create(_FAIL)
				.addText(T("No, you don't have it."))
				.addText(T("Come back when you have picked the Vyrwort."))
				.addExitAction()
				.applyTo(conversation);

		// Hint text only; the forwarded path returns the player to _MAIN_PHASE instead of ending
		// the conversation.
		DialogOption.create(_WHERE)
				.addText(T("If no flowers are blooming, be patient. They may appear in time."))
				.addText(T("If you can't locate the Nyris Vine itself, try searching in a different area."))
				.addText(T("The plant is known to grow in forests, caves, and even abandoned castles."))
				.addText(T("And remember - do not attack the seeds. Simply pick the flower and leave."))
				.addForwardedPath(_MAIN_PHASE)
				.applyTo(conversation);
	}

	@Override
	public void checkRequirements() {
		ItemBank.instance.checkRequirement("vyrwort");
	}

}
