/*
 * Handles the wait after the bloodwood is handed in. It shows the npc's "is it ready" exchange
 * only while the quest context exists, names this npc and is not completed. The answer branches on
 * whether enough world time has passed since the stage's start time. The ready node runs the chest
 * collection, and the not-ready node just exits. It also adds the shared bloodwood question to the
 * same menu.
 */
package modules.quests.fixed.woodcutting.quest3.dialog;

import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.data.dialog.DialogConversation;
import dot.data.dialog.DialogExtender;
import dot.data.dialog.DialogOption;
import dot.engine.component.Entity;

import dalrovel.ICommand;
import dalrovel.ICondition;

import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Actions;
import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Context;
import modules.quests.fixed.woodcutting.quest3.stages.WoodcuttingQuest3ReturnStage;

public class WoodcuttingQuest3ReturnDialog extends DialogExtender {

	private static final long serialVersionUID = 1L;

	/**
	 * The stage supplies startTime, which the readiness condition reads each time it is tested.
	 */
	private final WoodcuttingQuest3ReturnStage stage;

	public WoodcuttingQuest3ReturnDialog(WoodcuttingQuest3ReturnStage stage) {
		this.stage = stage;
	}

	@Override
	public boolean isValid(GameContextService gameContext, Entity npc) {
		// A null context means there is no active quest state to check, so the dialog is hidden.
		WoodcuttingQuest3Context questContext = WoodcuttingQuest3Actions.getQuestContext();
		if (questContext == null) return false;
		
		if (npc.Id != questContext.npcEntityId) {
			return false;
		}
		
		if (questContext.completed) {
			return false;
		}
		
		return true;
	}

	@Override
	public void apply(GameContextService gameContext, Entity npc, DialogConversation conversation) {
		DialogOption menu = conversation.getExtendableOption();
		if (menu == null) return;
		
		// This is read once per apply and captured by the collect lambda, so collection acts on
		// this context.
		WoodcuttingQuest3Context questContext = WoodcuttingQuest3Actions.getQuestContext();

		String key = "woodcutting_bloodwood";
		String _ASK = conversation.makeKey(key);
		String _READY = conversation.makeKey(key);
		String _NOT_READY = conversation.makeKey(key);

		// Readiness is startTime plus 36_000 ticks, compared against the current world time. For
		// example, a start of 10_000 becomes 46_000, so 45_999 ticks routes to not-ready and
		// 46_000 routes to ready. Because it is a lambda, the time is read when the branch is
		// resolved.
		ICondition dayHasPassed = (gameCtx) -> {
			long requiredTime = stage.startTime;
			requiredTime += 36_000l;
			return requiredTime <= gameCtx.worldTime.getTimeInTicks();
		};

		ICommand collectChest = () -> {
			// The collect command is built and executed only when the ready node's action runs.
			ICommand collectCommand = WoodcuttingQuest3Actions.collectChest(questContext);
			collectCommand.execute();
		};

		// The ready question is added before the shared bloodwood question, which sets their order
		// on the menu.
		menu.addResponse(T("Is it ready?"), _ASK);
		
		WoodcuttingQuest3SharedDialog.addBloodwoodQuestion(conversation, menu);

		// The timed path is listed first. The unconditional path catches every case where the wait
		// has not elapsed.
		DialogOption.create(_ASK)
			.addPath(dayHasPassed, _READY)
			.addPath(_NOT_READY)
			.applyTo(conversation);
		
		DialogOption.create(_READY)
			.addText(T("Aye. It's finished."))
			.addText(T("*he carries something out from the back of the shop*"))
			.addText(T("Here it is. A bloodwood chest. Yours."))
			.addText(T("Bloodwood never truly forgets its roots. Even cut down and formed into a box, the memory holds."))
			.addText(T("Put something inside this chest, open another miles away, and you'll find that same item sitting there."))
			.addText(T("Course, one chest alone won't do much. Bring me two more bloodwood logs whenever you find them, and I'll craft the pair."))
			.addText(T("Any distance...and they're still connected..."))
			.addText(T("*he falls quiet*"))
			.addText(T("It's terrifying how fast the wilds can take someone from you."))
			.addText(T("The world is changing. Growing strange and frightening, aye. But look here, it's still possible to make something great."))
			.addText(T("You're a fine woodsman, and a good sort. Take the chest, and keep that axe sharp."))
			.addAction(collectChest)
			.addExitAction()
			.applyTo(conversation);
			
		DialogOption.create(_NOT_READY)
			.addText(T("Not yet it isn't. I said a day, and I meant a day."))
			.addText(T("Come back tomorrow."))
			.addExitAction()
			.applyTo(conversation);
	}

}
