/*
 * Tears down a nyris network once it is defeated. Every nyris vine feature and every nyris seed
 * monster in EntityManager is queued for removal, with a fade animation for the nearby ones, and
 * removeQueued then removes them all together. It then clears the queen seed id from the active
 * map's shared behavior data and returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class NyrisNetworkDefeated implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("nyris_network_defeated", this);
    }

    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        EntityPlacerService entityPlacerService = gameContext.entityPlacerService;

        ArrayList<Entity> entities = EntityManager.instance.getEntities();
        List<Entity> vines = entities.stream().filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("nyris_vine")).collect(Collectors.toList());
        for (Entity vine : vines) {
            // Removal is only queued inside the loops, so the entity list being filtered is not
            // changed while both streams still read it.
            entityPlacerService.queueRemoveEntity(vine);
            if (vine.isNearby()) {
                entityPlacerService.animateFade(vine);
            }
        }

        List<Entity> seeds = entities.stream().filter(x -> x.monsterComponent != null)
                .filter(x -> x.monsterComponent.monster.is("nyris_seed")).collect(Collectors.toList());
        for (Entity seed : seeds) {
            entityPlacerService.queueRemoveEntity(seed);
            if (seed.isNearby()) {
                entityPlacerService.animateFade(seed);
            }
        }

        // A single removeQueued call removes vines and seeds together, after both lists have been
        // queued.
        entityPlacerService.removeQueued();

        TileMap map = gameContext.activeMap;
        BehaviorData sharedBehaviorData = map.sharedBehaviorData;
        // Clearing this key on the active map's shared data means no queen seed id is left stored
        // there once the network is gone.
        sharedBehaviorData.clear("nyris_queen_seed_id");

        return true;
    }

    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
