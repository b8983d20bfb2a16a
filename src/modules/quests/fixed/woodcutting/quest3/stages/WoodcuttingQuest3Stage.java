/*
 * A stage of the third woodcutting quest that attaches a turn-in dialog and targets the town
 * entity id from the shared quest context. Its nextStage reads that context again, builds the wait
 * log text from it, and starts a WoodcuttingQuest3ReturnStage at the current world tick.
 */
package modules.quests.fixed.woodcutting.quest3.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Actions;
import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Log;
import modules.quests.fixed.woodcutting.quest3.dialog.WoodcuttingQuest3TurnInDialog;

public class WoodcuttingQuest3Stage extends QuestStage
{
	private static final long serialVersionUID = 1L;
	
	public WoodcuttingQuest3Stage (LocalizableText description, long startTime)
	{
		super (description, startTime);
		this.expires = -1;
		this.dialogueExtenders.add (new WoodcuttingQuest3TurnInDialog ());
	}

	@Override
	public QuestStage nextStage (GameContextService game)
	{
		var questContext = WoodcuttingQuest3Actions.getQuestContext ();		
		var description = WoodcuttingQuest3Log.waitQuestLog (questContext);
		
		// The world time in ticks becomes the start time of the return stage.
		var startTime = game.worldTime.getTimeInTicks ();
		
		return new WoodcuttingQuest3ReturnStage (description, startTime);
	}	
	
	@Override
	public int getTargetLocationEntityId ()
	{
		var questContext = WoodcuttingQuest3Actions.getQuestContext ();
		return questContext.townEntityId;
	}
}
