/*
 * Runs the hot spring interaction. It posts a standard message, gives the player one
 * "living_water" item, plays a sound, and calls swapNearby from "hot_spring" to "hot_spring_off".
 * It then clears the wander area of sprite monsters within 11 of the player. The entity and params
 * arguments are not used, and the method returns true.
 */
package modules.core.immediateEffects.mountain;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;

import java.util.List;

public class PlayerActivatesHotSpring implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerActivatesHotSpring", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        gc.notificationService.addMessage(GameContextService.L("You collect Living Water from the Hot Spring."),
                NotificationType.Standard);

        gc.playerInventory.giveItem("living_water");

        gc.soundService.playSound("water_06");

        gc.entityCreationService.swapNearby("hot_spring", "hot_spring_off");

        // The radius of 11 is measured from the player's map position.
        List<Entity> nearby = gc.mapRegionService.getNearbyEntities(gc.player.getMapPosition(), 11);
        // The filters run in order, and each later filter dereferences only what an earlier one
        // has already checked for null. Only sprites that currently have a wander area lose it.
        nearby.stream()
                .filter(x -> x.monsterComponent != null)
                .filter(x -> x.monsterComponent.monster.key.equals("sprite"))
                .filter(x -> x.mapBehaviorComponent != null)
                .filter(x -> x.mapBehaviorComponent.wanderArea != null)
                .forEach(x -> x.mapBehaviorComponent.wanderArea = null);
        return true;
    }

    @Override
    public String getDescription(GameContextService gc, Params params) {
        return null;
    }
}
