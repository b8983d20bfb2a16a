/*
 * Third quest stage, same shape as stage 2: it keeps the shared context, targets the dungeon, and
 * advances to stage 4.
 */
package modules.quests.fixed.themachine.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.themachine.TheMachineQuestContext;
import modules.quests.fixed.themachine.content.TheMachineDialogExtenders;
import modules.quests.fixed.themachine.content.TheMachineQuestLog;

public class TheMachineStage3 extends QuestStage {

    private static final long serialVersionUID = 2601948612989304892L;

    public final TheMachineQuestContext context;

    /**
     * The context is stored as a public final field so nextStage can pass the same object on; the
     * quest-start extender is added again for this stage.
     */
    public TheMachineStage3(LocalizableText descriptionText, long startTime, TheMachineQuestContext context) {
        super(descriptionText, startTime);

        this.context = context;
        dialogueExtenders.add(TheMachineDialogExtenders.questStart(context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        LocalizableText descriptionText = TheMachineQuestLog.stage4Log(context);
        long startTime = service.worldTime.getTimeInTicks();
        TheMachineStage4 stage = new TheMachineStage4(descriptionText, startTime, context);

        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        return context.locationDungeonEntityId;
    }
}
