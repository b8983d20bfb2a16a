/*
 * Runs the snake rock interaction. It spawns up to Utils.randInt(3, 6) awake vine snakes around
 * the player, plays a hiss, and calls swapNearby from "snake_rock" to "snake_rock_empty". The
 * monster template is fetched once and reused for every spawn. The entity and params arguments are
 * not used, and the method returns true.
 */
package modules.core.immediateEffects.mountain;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.MapUtil;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

public class PlayerActivatesSnakeRock implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlayerActivatesSnakeRock", this);
    }

    @Override
    public boolean execute(GameContextService gc, Entity entity, Params params) {
        Monster monster = MonsterBank.instance.get("vine_snake_awake");

        int amount = Utils.randInt(3, 6);
        for (int x = 0; x < amount; x++) {
            // A fresh spawn location is requested for each snake, relative to the player.
            MapPosition selectedPosition = MapUtil.getSpawnLocation(gc, gc.player);
            if (selectedPosition == null) {
                // The loop stops at the first null location, so fewer snakes can appear. For
                // example, a roll of 5 where the third lookup returns null yields 2 snakes.
                break;
            }

            Entity creature = gc.entityCreationService.monster(monster, selectedPosition, null);
            // Each creature is passed to placeSimpleEntity right after it is created.
            gc.entityPlacerService.placeSimpleEntity(creature);
        }


        gc.soundService.playSound("hiss");

        // The swap happens after spawning, whether or not any snake was placed.
        gc.entityCreationService.swapNearby("snake_rock", "snake_rock_empty");
        return true;
    }

    @Override
    public String getDescription(GameContextService gc, Params params) {
        return null;
    }
}
