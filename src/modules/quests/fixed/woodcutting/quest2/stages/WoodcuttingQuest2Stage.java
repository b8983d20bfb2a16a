/*
 * A quest stage with expires set to -1 that attaches the ironwood turn-in dialog as a dialog
 * extender and targets the quest town. It returns no next stage, so completion comes through the
 * dialog's actions.
 */
package modules.quests.fixed.woodcutting.quest2.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest2.WoodcuttingQuest2Actions;
import modules.quests.fixed.woodcutting.quest2.dialog.WoodcuttingQuest2TurnInDialog;

public class WoodcuttingQuest2Stage extends QuestStage {
	
	private static final long serialVersionUID = 1L;

	public WoodcuttingQuest2Stage(LocalizableText description, long startTime) {
		super(description, startTime);
		expires = -1;
		this.dialogueExtenders.add(new WoodcuttingQuest2TurnInDialog());
	}

	@Override
	public QuestStage nextStage(GameContextService context) {
		
		return null;
	}

	@Override
	public int getTargetLocationEntityId() {
		
		var questContext = WoodcuttingQuest2Actions.getQuestContext();
		// The context is read on each call. This needs the quest 2 context to be stored while the
		// stage exists, or the field access throws.
		return questContext.townEntityId;
	}
}
