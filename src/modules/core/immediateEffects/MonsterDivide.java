/*
 * Splits a monster into a random number of new monsters, between minimum and maximum, of the type
 * named by monsterKey, spawned around the entity's tile. Each copy asks the tile selection service
 * for its own spawn tile inside a 3 by 3 square, and a copy is skipped when none is found, so
 * fewer than the rolled count may appear. It fails only when the monster key is unknown or the
 * entity has no position.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class MonsterDivide implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("MonsterDivide", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params p) {
        EntityCreationService entityCreationService = service.entityCreationService;
        TileSelectionService tileSelectionService = service.tileSelectionService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        MapZone currentZone = service.currentZone;
        TileMap map = currentZone.map;
        String monsterKey = p.getStr("monsterKey", null);
        Monster monster = MonsterBank.instance.getSafeWithWarning(monsterKey);
        if (monster == null) {
            return false;
        }

        int minimum = p.getInt("minimum", 2);
        int maximum = p.getInt("maximum", 3);
        // Minimum and maximum default to 2 and 3.
        int count = Utils.randInt(minimum, maximum);

        MapPosition mp = entity.getMapPosition();
        if (mp == null) {
            Logger.warning("Divide - entity has no position.");
            return false;
        }

        // The square starts one tile up and left of the entity and spans three tiles each way; an
        // entity at (10,10) gives 9 to 11 on both axes.
        MapArea spawnArea = new MapArea(mp.shift(-1, -1), 3, 3);

        for (int x = 0; x < count; x++) {
            MapPosition selectedPosition = tileSelectionService.selectSpawnTile(map, spawnArea);
            // A failed selection skips this copy without retrying, yet the effect still reports
            // success.
            if (selectedPosition == null) {
                continue;
            }
            // Each copy is created at its chosen tile and then placed on the map as a separate
            // step.
            Entity spawnEntity = entityCreationService.monster(monster, selectedPosition, null);
            entityPlacerService.placeSimpleEntity(spawnEntity);
        }


        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params p) {
        return null;
    }
}
