/*
 * Final stage of the oracle quest: it offers only a follow-up quest-giver dialog, registers no
 * dungeon listeners, has no next stage, and sends the player back to the start location stored in
 * the shared context.
 */
package modules.quests.fixed.oracle.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.dialog.QuestGiverDialogExtender3;

public class OracleStage2 extends QuestStage {

	private static final long serialVersionUID = 1L;
	public final OracleQuestContext context;
	
	public OracleStage2(LocalizableText descriptionText, long startTime, OracleQuestContext context) {
		super(descriptionText, startTime);
		this.context = context;
	}

	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		ArrayList<DialogExtender> extenders = new ArrayList<DialogExtender>();
		extenders.add(new QuestGiverDialogExtender3());
		return extenders;
	}
	
	@Override
	public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		// Null here stands for "no listeners for this stage", not an empty list.
		return null;
	}
	
	@Override
	public QuestStage nextStage(GameContextService context) {
		// Null marks this as the last stage, with nothing to advance to.
		return null;
	}
	
	@Override
	public int getTargetLocationEntityId() {
		return context.startLocationEntityId;
	}
	
}
