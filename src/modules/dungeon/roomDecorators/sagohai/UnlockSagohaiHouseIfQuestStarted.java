/*
 * Unlocks the house door once the "artifact" quest is active or completed. Each call scans every
 * entity for the first locked door whose key is "sagohai_house_door", clears its lock flag, and
 * has the door service refresh that door's blocking state on the active map. execute returns true
 * on every path, including when the quest has not started or no matching door exists.
 */
package modules.dungeon.roomDecorators.sagohai;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.quests.QuestService;

import dalrovel.Params;
import dalrovel.StringUtils;

public class UnlockSagohaiHouseIfQuestStarted implements ImmediateEffectFactory
{
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect("UnlockSagohaiHouseIfQuestStarted", this);
    }

    @Override
    public boolean execute(GameContextService serviceLocator, Entity player, Params params)
    {
        QuestService questService = serviceLocator.questService;

        boolean isCompleted = questService.isCompleted("artifact");
        boolean isActive = questService.isActive("artifact");

        if (!isCompleted && !isActive) // make sure quest has been started
        {
            return true;
        }

        // now that we know the quest has been started, find the door for sagohai's house

        Entity doorEntity = EntityManager.instance.getEntities().stream()
            .filter(x -> x.doorComponent != null)
            .filter(x -> x.doorComponent.isLocked)
            .filter(x -> StringUtils.isEqual(x.doorComponent.doorKey, "sagohai_house_door"))
            .findFirst().orElse(null);

        // A door that is already unlocked is dropped by the isLocked filter, so a repeat call
        // lands here and changes nothing.
        if (doorEntity == null) {
            return true;
        }

        doorEntity.doorComponent.isLocked = false;
        // The lock flag is cleared first, so the refresh sees the door as unlocked when it
        // recomputes blocking on the current map.
        serviceLocator.doorService.refreshDoorBlockingState(doorEntity, serviceLocator.activeMap);

        return true;
    }

    @Override
    public String getDescription(GameContextService serviceLocator, Params params)
    {
        // Gives no description text for this effect.
        return null;
    }

}
