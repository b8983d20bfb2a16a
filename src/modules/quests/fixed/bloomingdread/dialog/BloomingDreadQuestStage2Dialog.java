/*
 * Adds the second-stage branch of the Blooming Dread quest to the conversation of the
 * startEntityId entity. The player asks whether the investigation is finished, and a time check
 * against the current quest stage's startTime decides where the talk goes. If too little time has
 * passed, a not-ready reply exits; otherwise a chain of lore nodes follows, with tracked side
 * questions that forward back to their parent nodes. The chain ends at a node that gives one
 * vyrwort_potion and advances the quest. Shared state comes from
 * BloomingDreadQuestActions.getQuestContext, read both when apply runs and inside the lambdas when
 * they fire.
 */
package modules.quests.fixed.bloomingdread.dialog;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.data.dialogextender.DialogExtenderBank;
import dot.data.items.ItemBank;
import dot.data.items.SimpleItemStack;
import dot.engine.component.Entity;
import dot.quests.data.QuestStage;
import dot.services.IHasRequirements;

import dalrovel.ICommand;
import dalrovel.ICondition;

import static dalrovel.localization.LocalizableText.T;

import java.util.ArrayList;

import modules.quests.fixed.bloomingdread.BloomingDreadQuestActions;

public class BloomingDreadQuestStage2Dialog extends DialogExtender implements IHasRequirements {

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

		// Returns before creating keys or nodes when the conversation offers no extendable option.
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null) {
			return;
		}

		var context = BloomingDreadQuestActions.getQuestContext();

		// Fires only at _NEXT_STEP_FINAL. The single potion is handed over first and the stage is
		// advanced afterwards; the closure uses the service and context captured from this apply
		// call.
		ICommand continueQuest = () -> {
			ArrayList<SimpleItemStack> rewardItems = new ArrayList<SimpleItemStack>();
			rewardItems.add(new SimpleItemStack("vyrwort_potion", 1));
			service.playerInventory.addItems(rewardItems, true);
			service.questService.nextStage(context.quest);
		};

		// The potion is ready once a fixed number of ticks has passed since the stage started
		ICondition timePassed = s -> {
			// Reads the stage that is current when the condition is evaluated, not when apply
			// runs, so the start time belongs to whatever stage the quest is in when the player
			// reaches _POTION_CHECK.
			QuestStage stage = context.quest.currentStage;
			// Example: a stage with startTime 10000 gives finishedTime 82000.
			long finishedTime = stage.startTime + 72000;
			long currentTime = service.worldTime.getTimeInTicks();
			// Inclusive comparison: at tick 81999 the check fails and sends the player to
			// _POTION_NOT_READY, while at exactly 82000 it passes to _POTION_COMPLETE.
			return finishedTime <= currentTime;
		};

		// All eleven node keys share the stage-2 root key and serve only to link the nodes built
		// below.
		String key = conversation.makeRootKey("blooming_dread", "2");
		String _MAIN_PHASE = conversation.makeKey(key);
		String _POTION_CHECK = conversation.makeKey(key);
		String _POTION_COMPLETE = conversation.makeKey(key);
		String _POTION_NOT_READY = conversation.makeKey(key);
		String _NEXT_STEP = conversation.makeKey(key);
		String _POTION_EFFECT = conversation.makeKey(key);
		String _SEED_IMPORTANCE = conversation.makeKey(key);
		String _NEXT_STEP_2 = conversation.makeKey(key);
		String _SEED_SEARCH = conversation.makeKey(key);
		String _CENTER_SEED_WARNING = conversation.makeKey(key);
		String _NEXT_STEP_FINAL = conversation.makeKey(key);


		menu.addResponse(T("About the Nyris Vine..."), _MAIN_PHASE);

		DialogOption node = DialogOption.create(_MAIN_PHASE)
				.addResponse(T("Have you finished investigating?"), _POTION_CHECK)
				.applyTo(conversation);

		BloomingDreadSharedDialog.addWorldChangeQuestion(conversation, _MAIN_PHASE);

		// Added once the shared world-change question has been attached to _MAIN_PHASE, in the
		// same order as the other stages.
		node.addResponse(T("[Back]"), menu.key);

		// Evaluated when the player asks about the investigation; timePassed chooses between the
		// completed chain and the not-ready reply.
		DialogOption.create(_POTION_CHECK)
				.addPath(timePassed, _POTION_COMPLETE)
				.addPath(_POTION_NOT_READY)
				.applyTo(conversation);

		DialogOption.create(_POTION_COMPLETE)
				.addText(T("Ah, adventurer, you're just in time. I've been working tirelessly to understand the Vyrwort since you brought it to me."))
				.addText(T("Its properties are... perplexing. The plant resonates with a strange, almost unnatural energy."))
				.addText(T("By use of liviation, I managed to extract its essence, mitigating many of its harmful properties."))
				.addText(T("The result is a potion\u2014potent, dangerous, and unlike any other created."))
				.addTrackedResponse(T("What does the potion do?"), _POTION_EFFECT)
				.addResponse(T("What's our next step?"), _NEXT_STEP)
				.applyTo(conversation);

		// Side question reached through a tracked response; it forwards back to _POTION_COMPLETE
		// so the player can still pick the next-step response.
		DialogOption.create(_POTION_EFFECT)
				.addText(T("The potion grants remarkable benefits: enhanced vitality, but at a cost."))
				.addText(T("You'll recover life by dealing damage, but you'll also take increased harm from attacks."))
				.addText(T("And... there's the insanity. I managed to reduce its effects, but some residual madness remains."))
				.addForwardedPath(_POTION_COMPLETE)
				.applyTo(conversation);

		DialogOption.create(_NEXT_STEP)
				.addText(T("The potion is promising, but it's clear we're only scratching the surface of this plant's secrets."))
				.addText(T("This is no ordinary vine. It's something far stranger, almost alien."))
				.addText(T("While studying the flower, I realized the plant spreads through seeds. Those seeds may hold the answers we seek."))
				.addTrackedResponse(T("What makes the seeds so special?"), _SEED_IMPORTANCE)
				.addResponse(T("What do you need me to do?"), _NEXT_STEP_2)
				.applyTo(conversation);

		DialogOption.create(_SEED_IMPORTANCE)
				.addText(T("The seeds are how the vine expands, infecting everything they touch."))
				.addText(T("If I could study one, perhaps we could better understand the vine\u2014or even learn how to stop it."))
				.addForwardedPath(_NEXT_STEP)
				.applyTo(conversation);

		DialogOption.create(_NEXT_STEP_2)
				.addText(T("I hate to ask, for it will surely risk your life, but you must return to the plant and retrieve a Nyris Seed."))
				.addText(T("Not another flower, but the seed itself\u2014the source of the vine's growth."))
				.addTrackedResponse(T("Where should I search for the seed?"), _SEED_SEARCH)
				.applyTo(conversation);

		DialogOption.create(_SEED_SEARCH)
				.addText(T("The vine network will produce multiple seeds above ground as it spreads."))
				.addText(T("Focus on the secondary seeds that sprout further away from the center. Attack one until it detaches from the ground."))
				.addText(T("Avoid at all costs the center seed\u2014the one that started the network."))
				.addText(T("If you don't see any secondary seeds yet, give the network time to grow. New seeds should appear."))
				.addTrackedResponse(T("What happens if I attack the center seed?"), _CENTER_SEED_WARNING)
				.applyTo(conversation);

		// Last choice before the reward: accepting leads to _NEXT_STEP_FINAL, while the exit
		// response leaves without giving the potion, and the stage stays unchanged.
		DialogOption.create(_CENTER_SEED_WARNING)
				.addText(T("The center seed? That's the original where the vine's growth first began."))
				.addText(T("Attacking it may provoke the entire network, unleashing something... unpredictable."))
				.addText(T("My study of the Vyrwort flower suggests this plant will defend itself with incredible ferocity."))
				.addResponse(T("I'll retrieve the seed."), _NEXT_STEP_FINAL)
				.addExitResponse(T("[Leave]"))
				.applyTo(conversation);

		DialogOption.create(_NEXT_STEP_FINAL)
				.addText(T("Good luck, adventurer. I'll be here, preparing for your return."))
				.addText(T("Oh, and take the potion. It may be of some use."))
				.addAction(continueQuest)
				.addExitAction()
				.applyTo(conversation);

		// Exits without any action, so the quest stays in this stage and the time check is
		// evaluated again the next time _POTION_CHECK is reached.
		DialogOption.create(_POTION_NOT_READY)
				.addText(T("I'm afraid the potion isn't quite ready yet. These things take time to perfect."))
				.addText(T("Please, return a little later, and I'll have it ready for you."))
				.addExitAction()
				.applyTo(conversation);
	}

	/**
	 * Checks the item ids vyrwort and vyrwort_potion in ItemBank, plus the key
	 * blooming_dread_potion_reward in DialogExtenderBank.
	 */
	@Override
	public void checkRequirements() {
		ItemBank.instance.checkRequirement("vyrwort");
		ItemBank.instance.checkRequirement("vyrwort_potion");
		DialogExtenderBank.instance.checkRequirement("blooming_dread_potion_reward");
	}

}
