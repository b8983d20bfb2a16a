/*
 * Last stage of the chain: it adds a cube-destroyed tracker as a dungeon listener and has no
 * successor stage.
 */
package modules.quests.fixed.themachine.stages;

import dot.GameContextService;
import dot.quests.data.QuestStage;

import dalrovel.localization.LocalizableText;

import modules.quests.fixed.themachine.TheMachineQuestContext;
import modules.quests.fixed.themachine.content.CubeDestroyedTracking;
import modules.quests.fixed.themachine.content.TheMachineDialogExtenders;

public class TheMachineStage5 extends QuestStage {

    private static final long serialVersionUID = -3932101886907509908L;

    public final TheMachineQuestContext context;

    /**
     * CubeDestroyedTracking is built from the same shared context object that all five stages
     * hold.
     */
    public TheMachineStage5(LocalizableText descriptionText, long startTime, TheMachineQuestContext context) {
        super(descriptionText, startTime);

        this.context = context;
        dialogueExtenders.add(TheMachineDialogExtenders.questStart(context));
        dungeonListeners.add(new CubeDestroyedTracking(context));
    }

    @Override
    public QuestStage nextStage(GameContextService service) {
        return null;
    }

    @Override
    public int getTargetLocationEntityId() {
        return context.locationDungeonEntityId;
    }
}
