/*
 * Builds Sagohai's conversation for the staff-return stage. A Yes? opening leads either to a
 * reminder or to a staff check that branches on whether the player's inventory holds the staff
 * item. The inventory is read once per apply call, and that one boolean both raises the quest
 * context's loot flag and picks the branch. The check therefore reflects the inventory as it was
 * when the conversation was built. Only the success node runs quest actions.
 */
package modules.quests.fixed.artifacts.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;
import dot.quests.data.NpcType;

import modules.quests.fixed.artifacts.ArtifactQuestActions;

/** Sagohai's dialog while the player searches for his stolen staff.
 * Returning the staff hands over the reward.
 * */
public class SagohaiStage5Dialog extends DialogExtender {

	private static final long serialVersionUID = 1827601924181086103L;

	@Override
	public boolean isValid(GameContextService ctx, Entity entity) {
		// Entities without an NPC component are rejected first, so the source comparison below
		// never dereferences null; any entity whose source is Sagohai passes.
		if (entity.npcComponent == null) return false;
		if (entity.npcComponent.source != NpcType.Sagohai) return false;
		return true;
	}
	
	@Override
	public void apply(GameContextService ctx, Entity entity, DialogConversation dialog) {
		final var QUEST_KEY = dialog.makeRootKey("artifacts_stage_staff_return");
		
		// Retrieving the staff
		final var _START = dialog.makeKey(QUEST_KEY);
		final var _STAFF_SUCCESS = dialog.makeKey(QUEST_KEY);
		final var _STAFF_CHECK = dialog.makeKey(QUEST_KEY);
		final var _STAFF_FAIL = dialog.makeKey(QUEST_KEY);
		final var _REMINDER = dialog.makeKey(QUEST_KEY);
		
		final var ctx2 = ArtifactQuestActions.getQuestContext();
		final boolean actuallyHasStaff = ctx.playerInventory.hasItem("sagohai_staff", 1);
		// The flag is only ever raised here, never cleared, so a player who later drops the staff
		// still counts as having looted it.
		if (actuallyHasStaff && !ctx2.didLootSagohaisStaff) {
			ctx2.didLootSagohaisStaff = true;
		}
		
		DialogOption main = DialogOption.create(_START)
			.addText(T("Yes?"))
			.addResponse(T("I found your staff."), _STAFF_CHECK)
			.addResponse(T("What was I supposed to do again?"), _REMINDER)
			.applyTo(dialog);
		
		SagohaiSharedDialog.addStandardMainResponses(dialog, QUEST_KEY, main);
		
		// The conditional path is listed first; the second path has no condition and leads to the
		// fail node.
		DialogOption.create(_STAFF_CHECK)
			.addPath(actuallyHasStaff   , _STAFF_SUCCESS)
			.addPath(                     _STAFF_FAIL)
			.applyTo(dialog);
		
		DialogOption.create(_STAFF_FAIL)
			.addText(T("You did? Where is it then?"))
			.addText(T("Come back when you've actually got it in hand."))
			.addExitAction()
			.applyTo(dialog);
		
		DialogOption.create(_STAFF_SUCCESS)
			.addText(T("You found it? Wonderful!"))
			.addText(T("Was it in one of those awful little huts? Gremlins are always tucking things away."))
			.addText(T("Thank you. With this, I can finally resume my work."))
			.addText(T("Here, please accept my remaining stock of potions as a reward. You'll have far more need of them than an old man like me."))
			.addAction(() -> {
				ArtifactQuestActions.returnSagohaiStaff();
				ArtifactQuestActions.giveStaffReturnedReward();
			})
			.addExitAction()
			.applyTo(dialog);
		
		DialogOption.create(_REMINDER)
			.addText(T("I need my staff back. The Gremlins fled with it into the woods. They tend to hide valuables in their huts. Search those."))
			.addText(T("Once you find it, bring it straight back here."))
			.addExitAction()
			.applyTo(dialog);
		
		dialog.setStart(_START);
	}

}
