/*
 * Builds Sagohai's conversation at the Oraculum, choosing between two node graphs by scanning the
 * world's entities for the inactive Oraculum feature. While that feature exists, the player is
 * walked through what the device does, and a confirm node triggers the turn-on action. Otherwise
 * the projected image is explained and the quest is offered; accepting leads to a Leafborn
 * briefing whose action records the agreement. Both graphs start at the same main key, and only
 * one is built per apply call. The class also declares the active Oraculum feature as a
 * requirement.
 */
package modules.quests.fixed.artifacts.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.mapgen3.FeatureBank;
import dot.quests.data.NpcType;
import dot.services.IHasRequirements;

import modules.quests.fixed.artifacts.ArtifactQuestActions;

/** Sagohai's dialog at the Oraculum: turning it on while it is inactive,
 * then sending the player to the Leafborn to find the Cave of Dreams.
 * */
public class SagohaiStage7Dialog extends DialogExtender implements IHasRequirements {

	private static final long serialVersionUID = 1827601924181086103L;

	@Override
	public boolean isValid(GameContextService ctx, Entity entity) {
		if (entity.npcComponent == null) return false;
		if (entity.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	@Override
	public void apply(GameContextService ctx, Entity entity, DialogConversation dialog) {
		final var QUEST_KEY = dialog.makeRootKey("artifacts_stage_7");
		
		// Stage 7 - The Oraculum
		final var _MAIN = dialog.makeKey(QUEST_KEY);
		final var _LEAFBORN = dialog.makeKey(QUEST_KEY);
		final var _SHOW = dialog.makeKey(QUEST_KEY);
		final var _ACCEPT = dialog.makeKey(QUEST_KEY);
		final var _WHAT_DOES_IT_DO = dialog.makeKey(QUEST_KEY);
		final var _QUESTION_MAIN = dialog.makeKey(QUEST_KEY);
		
		ArtifactQuestActions.getQuestContext();
		
		// Only entities carrying a feature component are tested, and anyMatch stops at the first
		// inactive Oraculum; with no such entity the active branch below is built instead.
		final boolean isConduitOffline =
			EntityManager.instance.getEntities()
				.stream()
				.filter(x -> x.featureComponent != null)
				.anyMatch(x -> x.featureComponent.feature.is("laboratory_oraculum_inactive"));
		
		if (isConduitOffline) {
			DialogOption.create(_MAIN)
				.addText(T("This is it. It's called the Oraculum. What I've been working on for all these for years."))
				.addResponse(T("What does it do?"), _WHAT_DOES_IT_DO)
				.applyTo(dialog);
			
			DialogOption.create(_WHAT_DOES_IT_DO)
				.addText(T("The Oraculum reveals the physical location of magical frequencies. I've tuned it to find the source of Corruption."))
				.addText(T("Now that I have my staff back, I can turn it on. Let me show you what it reveals."))
				.addText(T("Are you ready?"))
				.addResponse(T("Yes, show me."),_SHOW)
				.addExitResponse(T("[Leave]"))
				.applyTo(dialog);
			
			// This node carries only the turn-on action, with no text, responses or exit of its
			// own.
			DialogOption.create(_SHOW)
				.addAction(() -> ArtifactQuestActions.turnOnSagohaiConduit())
				.applyTo(dialog);
			
			dialog.setStart(_MAIN);
		}
		else {
			DialogOption main = DialogOption.create(_MAIN)
				.addText(T("It's amazing, isn't it? The pool senses magical vibrations which are focused into pure light, projecting the image you see."))
				.addResponse(T("What does it mean?"), _QUESTION_MAIN);
			
			main.applyTo(dialog);
			
			DialogOption questionMain = DialogOption.create(_QUESTION_MAIN)
				.addText(T("The image is a cave... but look closely. See how the surrounding air shimmers and distorts? The Oraculum is detecting a massive source of magical energy."))
				.addText(T("That energy signature, the strange light... it matches descriptions I've been reading about in ancient texts. There's only one place it can be."))
				.addText(T("It is the Cave of Dreams."))
				.addText(T("I built this device to find the source of the Corruption, and it has led us to this. I need someone to enter that cave and confront it."))
				.addText(T("Will you take on this task?"))
				.addResponse(T("I'll help (accept quest)."), _ACCEPT)
				.applyTo(dialog);
			
			// The shared follow-up questions go between the accept reply and the Leave reply, and
			// the option is then applied again with the Leave reply included.
			SagohaiSharedDialog.addRootFollowUpQuestions(dialog, questionMain);
			
			questionMain.addExitResponse(T("[Leave]")).applyTo(dialog);
			
			DialogOption leafborn = DialogOption.create(_ACCEPT)
				.addText(T("Wonderful! But first, let me warn you. The Cave of Dreams is no ordinary cave. As the stories go, it is unlike our world here on the surface, a place where reality and dreams blur."))
				.addText(T("And there's one more hiccup..."))
				.addText(T("I don't actually know where the cave is. I've only read of it... but the Leafborn, they are close to the earth. They would know. Find a Leafborn village and ask them for the path."))
				.addResponse(T("I'll speak to the Leafborn."), _LEAFBORN)
				.applyTo(dialog);
			
			// The Cave of Dreams questions are appended after the Leafborn reply; this option is
			// not applied a second time.
			SagohaiSharedDialog.addCaveOfDreamsQuestions(dialog, leafborn);
			
			DialogOption.create(_LEAFBORN)
				.addText(T("I knew you wouldn't let me down! I'll mark one of their settlements on your map."))
				.addText(T("A word of advice. Be wary of those Leafborn. They're friendly folk deep down, but distrustful of outsiders. And they have a tendency to mix nonsense with their wisdom."))
				.addText(T("Be kind, learn from them the location of the Cave of Dreams, but stay focused on the task at hand."))
				.addAction(() -> {
					ArtifactQuestActions.agreeToVisitLeafborn();
				})
				.addExitAction()
				.applyTo(dialog);
			
			dialog.setStart(_MAIN);
		}
	}

	@Override
	public void checkRequirements() {
		// This names the active Oraculum feature id, while the branch in apply tests for the
		// inactive id.
		FeatureBank.instance.checkRequirement("laboratory_oraculum_active");
	}
}
