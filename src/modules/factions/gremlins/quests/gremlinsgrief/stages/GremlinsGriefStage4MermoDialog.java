/*
 * Builds Mermo's stage-4 conversation, attached only to the entity whose Id equals the context's
 * Mermo id. The menu lets the player ask whether the Decay Orb research is done. A branching node
 * routes to a completed branch once enough world time has passed since the current stage started;
 * otherwise it routes to a not-yet branch that ends the dialog. The completed branch advances the
 * quest and gives one decay orb back, and two information branches return to the menu.
 */
package modules.factions.gremlins.quests.gremlinsgrief.stages;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.Quest;
import dot.quests.data.QuestStage;

import dalrovel.ICommand;
import dalrovel.ICondition;
import dalrovel.localization.LocalizableText;

import modules.factions.gremlins.quests.gremlinsgrief.GremlinsGriefQuestContext;

/**
 * Extension for Mermo's dialog during stage 4, letting the player ask whether
 * the research on the Decay Orb is complete.
 */
public class GremlinsGriefStage4MermoDialog extends DialogExtender {
	private static final long serialVersionUID = 467382132016462488L;

	private final Quest quest;
	private final GremlinsGriefQuestContext context;

	public GremlinsGriefStage4MermoDialog(Quest quest, GremlinsGriefQuestContext context) {
		this.quest = quest;
		this.context = context;
	}

	@Override
	public boolean isValid(GameContextService service, Entity entity) {
		// Identity check on entity Id only; no quest-state check is done here.
		if (entity.Id != context.mermoEntityId) {
			return false;
		}

		return true;
	}

	@Override
	public void apply(GameContextService service, Entity npc, DialogConversation conversation) {

		DialogOption menu = conversation.getExtendableOption();
		// No extendable option means no nodes are registered and no start node is set.
		if (menu == null) {
			return;
		}

		// Create a local command that captures service
		ICommand continueQuest = () -> {
			// Executed from the research-complete node: the quest advances and one decay orb is
			// put back in the inventory. The stage-5 enchanting callback removes that orb again.
			service.questService.nextStage(quest);
			service.playerInventory.addItem("decay_orb", 1);
		};

		ICondition timePassed = s -> {
			// Reads the quest's current stage each time the condition is evaluated; the lambda's
			// own argument is not used.
			QuestStage stage = quest.currentStage;
			// The deadline is the stage start plus 20*60*60 = 72000 ticks. For example, a stage
			// started at tick 100000 counts as done from tick 172000 onward, because the
			// comparison below is inclusive.
			long finishedTime = stage.startTime + (20L * 60L * 60L); // 1 day later
			long currentTime = service.worldTime.getTimeInTicks();
			return finishedTime <= currentTime;
		};

		String key = conversation.makeRootKey("gremlins_grief");

		// Dialogue nodes
		final String _MAIN_PHASE = conversation.makeKey(key);
		final String _BACK_INFO = conversation.makeKey(key);
		final String _ORB_RESEARCH_COMPLETE_QUESTION = conversation.makeKey(key);
		final String _ORB_RESEARCH_COMPLETE = conversation.makeKey(key);
		final String _ORB_RESEARCH_NOT_COMPLETE = conversation.makeKey(key);
		final String _CAUSE = conversation.makeKey(key);
		final String _ORBS = conversation.makeKey(key);

		// Back information node
		DialogOption.create(_BACK_INFO)
				.addText(LocalizableText
						.T("Oh, welcome back, dear adventurer! Patience is a virtue in our endeavor, isn't it?"))
				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		DialogOption.create(_MAIN_PHASE).addText(LocalizableText.T("What brings you back to this humble cave of ours?"))
				.addResponse(LocalizableText.T("Is the Orb's research complete?"), _ORB_RESEARCH_COMPLETE_QUESTION)

				.addTrackedResponse(LocalizableText.T("Tell me more about the Decay Orbs."), _ORBS)
				.addTrackedResponse(LocalizableText.T("Who is causing this decay?"), _CAUSE)
				.addExitResponse(LocalizableText.T("[Leave]")).applyTo(conversation);

		// A branching node with no text of its own: when timePassed holds it leads to the
		// completion speech, and the unconditioned path to the not-complete reply is the
		// alternative.
		DialogOption.create(_ORB_RESEARCH_COMPLETE_QUESTION).addPath(timePassed, _ORB_RESEARCH_COMPLETE)
				.addPath(_ORB_RESEARCH_NOT_COMPLETE).applyTo(conversation);

		DialogOption.create(_ORB_RESEARCH_COMPLETE).addText(LocalizableText
				.T("Ah, perfect timing, adventurer! I've just finished delving into the orb's secrets."))
				.addText(LocalizableText.T(
						"Our corrupted Gremlin King emits an Aura so lethal that it would obliterate any adventurer instantly. But, fear not, I have a solution."))
				.addText(LocalizableText.T(
						"I've concocted an enchantment of Awareness. When added to your armor, it will not only protect you from the King's deadly aura but also increase your resistance to all decay-infused magic attacks."))
				.addText(LocalizableText.T(
						"When you're ready, bring me an unenchanted piece of armor. Together, we shall arm you for the challenge that awaits."))
				.addAction(continueQuest).addExitAction().applyTo(conversation);

		// Ends the conversation without advancing the quest, so the player can ask again on a
		// later visit.
		DialogOption.create(_ORB_RESEARCH_NOT_COMPLETE).addText(LocalizableText.T(
				"I'm afraid my research into the Decay Orb is not yet complete. These things take time, and we must not rush. Please, return in a little while."))

				.addExitAction().applyTo(conversation);

		DialogOption.create(_ORBS)
				.addText(LocalizableText.T(
						"The Decay Orbs! Spheres of beauty and bane! Ancient relics infused with malevolent magic that's causing our transformation."))
				.addText(LocalizableText.T(
						"That very magic invigorates us, amplifies our natural attributes, but, unfortunately, hastens our transformation into something... less than ourselves."))
				.addText(LocalizableText.T("They're still as enigmatic as ever, but I'm beginning to crack their secrets."))

				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		DialogOption.create(_CAUSE).addText(LocalizableText.T(
				"Our troubles began with the Gremlin King's obsession with shiny trinkets. The beautiful but malevolent orbs he unearthed are the root of our affliction."))

				.addForwardedPath(_MAIN_PHASE).applyTo(conversation);

		// Opens on the greeting, which forwards straight to the main menu.
		conversation.setStart(_BACK_INFO);
	}
}
