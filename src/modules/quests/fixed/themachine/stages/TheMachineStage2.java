/*
 * Second quest stage: holds the shared TheMachineQuestContext, points the player at the dungeon,
 * and on advancing creates stage 3 with the same context.
 */
package modules.quests.fixed.themachine.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.themachine.TheMachineQuestContext;
import modules.quests.fixed.themachine.content.TheMachineDialogExtenders;
import modules.quests.fixed.themachine.content.TheMachineQuestLog;

public class TheMachineStage2 extends QuestStage {

    private static final long serialVersionUID = -3375597610327000774L;

    public final TheMachineQuestContext context;

    /**
     * Stages 1 to 5 each add this same quest-start extender in their constructors, so each stage
     * carries it.
     */
    public TheMachineStage2(LocalizableText descriptionText, long startTime, TheMachineQuestContext context) {
        super(descriptionText, startTime);

        this.context = context;
        dialogueExtenders.add(TheMachineDialogExtenders.questStart(context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        LocalizableText descriptionText = TheMachineQuestLog.stage3Log(context);
        long startTime = service.worldTime.getTimeInTicks();
        TheMachineStage3 stage = new TheMachineStage3(descriptionText, startTime, context);

        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        return context.locationDungeonEntityId;
    }
}
