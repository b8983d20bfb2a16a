/*
 * Fourth quest stage: it targets the dungeon and advances to stage 5, the only stage that adds a
 * dungeon listener.
 */
package modules.quests.fixed.themachine.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.themachine.TheMachineQuestContext;
import modules.quests.fixed.themachine.content.TheMachineDialogExtenders;
import modules.quests.fixed.themachine.content.TheMachineQuestLog;

public class TheMachineStage4 extends QuestStage {

    private static final long serialVersionUID = -7161635267756024751L;

    public final TheMachineQuestContext context;

    /**
     * Adds only the quest-start dialog extender; the cube-destruction tracking is registered in
     * stage 5, not here.
     */
    public TheMachineStage4(LocalizableText descriptionText, long startTime, TheMachineQuestContext context) {
        super(descriptionText, startTime);

        this.context = context;
        dialogueExtenders.add(TheMachineDialogExtenders.questStart(context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        LocalizableText descriptionText = TheMachineQuestLog.stage5Log(context);
        long startTime = service.worldTime.getTimeInTicks();
        TheMachineStage5 stage = new TheMachineStage5(descriptionText, startTime, context);

        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        return context.locationDungeonEntityId;
    }
}
