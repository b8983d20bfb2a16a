/*
 * Defines the single stage of the first woodcutting quest: it never expires, has no follow-up
 * stage, carries the turn-in dialog, and points the player at the town entity stored in the shared
 * quest context.
 */
package modules.quests.fixed.woodcutting.quest1.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Actions;
import modules.quests.fixed.woodcutting.quest1.WoodcuttingQuest1Context;
import modules.quests.fixed.woodcutting.quest1.dialog.WoodcuttingQuest1TurnInDialog;

public class WoodcuttingQuest1Stage extends QuestStage
{
    private static final long serialVersionUID = 1L;

    public WoodcuttingQuest1Stage(LocalizableText descriptionText, long startTime)
    {
        super(descriptionText, startTime);
    
        this.expires = -1L; // Never
    
        this.dialogueExtenders.add(new WoodcuttingQuest1TurnInDialog());
    }
    
    @Override
    public QuestStage nextStage(GameContextService gs)
    {
        // Returning null means this stage has no successor stage to advance to.
        return null;
    }
    
    @Override
    public int getTargetLocationEntityId()
    {
        WoodcuttingQuest1Context questContext = WoodcuttingQuest1Actions.getQuestContext();
        return questContext.townEntityId;
    }
}
