/*
 * A stage of the third woodcutting quest whose nextStage builds no further stage and whose target
 * is the town entity id read from the shared quest context. That is the same location
 * WoodcuttingQuest3Stage targets. Its constructor attaches a WoodcuttingQuest3ReturnDialog that is
 * given this stage.
 */
package modules.quests.fixed.woodcutting.quest3.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest3.WoodcuttingQuest3Actions;
import modules.quests.fixed.woodcutting.quest3.dialog.WoodcuttingQuest3ReturnDialog;

public class WoodcuttingQuest3ReturnStage extends QuestStage
{
	private static final long serialVersionUID = 1L;
	
	public WoodcuttingQuest3ReturnStage (LocalizableText description, long startTime)
	{
		super (description, startTime);
		this.expires = -1;
		this.dialogueExtenders.add (new WoodcuttingQuest3ReturnDialog (this));
	}

	@Override
	public QuestStage nextStage (GameContextService game)
	{
		return null;
	}
	
	@Override
	public int getTargetLocationEntityId ()
	{
		var questContext = WoodcuttingQuest3Actions.getQuestContext ();
		return questContext.townEntityId;
	}	
}
