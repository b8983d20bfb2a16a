/*
 * First stage of the oracle quest. While active, it adds a quest-giver dialog extender and two
 * dungeon listeners, one for finding the blocked-door note and one for destroying the door, and it
 * points the quest target at the dungeon. When the stage advances, it builds the second stage with
 * the current world tick as its start time and passes on the same context object, so flags set
 * during this stage stay visible.
 */
package modules.quests.fixed.oracle.stages;

import dot.GameContextService;
import dot.data.dialog.DialogExtender;
import dot.quests.data.QuestStage;

import dalrovel.ISubscribes;
import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleQuestLog;
import modules.quests.fixed.oracle.content.PlayerDestroyedBlockedDoor;
import modules.quests.fixed.oracle.content.PlayerFoundBlockedDoorNote;
import modules.quests.fixed.oracle.dialog.QuestGiverDialogExtender2;

public class OracleStage1 extends QuestStage {

	private static final long serialVersionUID = 1L;
	/**
	 * Passed by reference to the next stage, and supplies the dungeon entity id used as the
	 * target.
	 */
	public final OracleQuestContext context;
	
	public OracleStage1(LocalizableText descriptionText, long startTime, OracleQuestContext context) {
		super(descriptionText, startTime);
		this.context = context;
	}
	
	@Override
	public ArrayList<DialogExtender> getDynamicDialogExtenders() {
		// A new list is built on each call, so callers can change it without affecting the stage.
		ArrayList<DialogExtender> extenders = new ArrayList<DialogExtender>();
		extenders.add(new QuestGiverDialogExtender2());
		return extenders;
	}
	
	@Override
	public ArrayList<ISubscribes> getDynamicDungeonListeners() {
		ArrayList<ISubscribes> listeners = new ArrayList<ISubscribes>();
		listeners.add(new PlayerFoundBlockedDoorNote());
		listeners.add(new PlayerDestroyedBlockedDoor());
		return listeners;
	}
	
	@Override
	public QuestStage nextStage(GameContextService context) {
		LocalizableText descriptionText = OracleQuestLog.spokeToGarrickAfterTempleComplete();
		long startTime = context.worldTime.getTimeInTicks();
		OracleStage2 stage = new OracleStage2(descriptionText, startTime, this.context);
		return stage;
	}
	
	@Override
	public int getTargetLocationEntityId() {
		return context.locationDungeonEntityId;
	}

}
