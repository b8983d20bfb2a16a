/*
 * First of five quest stages sharing one TheMachineQuestContext; nextStage hands that context on
 * to the stage-2 object.
 */
package modules.quests.fixed.themachine.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.themachine.TheMachineQuestContext;
import modules.quests.fixed.themachine.content.TheMachineDialogExtenders;
import modules.quests.fixed.themachine.content.TheMachineQuestLog;

public class TheMachineStage1 extends QuestStage {

    private static final long serialVersionUID = 2411377901866262893L;

    public final TheMachineQuestContext context;

    /**
     * Adds the quest-start dialog extender for the shared context to the inherited
     * dialogueExtenders list.
     */
    public TheMachineStage1(LocalizableText descriptionText, long startTime, TheMachineQuestContext context) {
        super(descriptionText, startTime);

        this.context = context;
        dialogueExtenders.add(TheMachineDialogExtenders.questStart(context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        LocalizableText descriptionText = TheMachineQuestLog.stage2Log(context);
        long startTime = service.worldTime.getTimeInTicks();
        TheMachineStage2 stage = new TheMachineStage2(descriptionText, startTime, context);

        return stage;
    }

    @Override
    public int getTargetLocationEntityId() {
        return context.locationHuntingPartyEntityId;
    }
}
