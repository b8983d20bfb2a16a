/*
 * Spawns a random number of one monster type onto the current zone's map. Monsters go either
 * anywhere on the map or inside the first room whose decorator key equals "roomKey". The count is
 * drawn from "minimum" and "maximum", the tile selection service picks each spawn tile, and
 * spawned monsters can be given the room as their wander area. getDescription builds its text from
 * the same two params.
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
import dot.mapgen3.PlacedRoom;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

/**
 * Places monsters on the map.
 */
public class PlaceMonsters implements ImmediateEffectFactory {
    /**
     * Creates the immediate effect.
     *
     * @return The immediate effect.
     */
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("PlaceMonsters", this);
    }

    /**
     * Executes the immediate effect.
     *
     * @param gcs    The GameContextService.
     * @param source The source entity.
     * @param params The parameters for the effect.
     * @return True if the effect was executed successfully, false otherwise.
     */
    @Override
    public boolean execute(GameContextService gcs, Entity source, Params params) {
        EntityCreationService entityCreationService = gcs.entityCreationService;
        TileSelectionService tileSelectionService = gcs.tileSelectionService;
        EntityPlacerService entityPlacerService = gcs.entityPlacerService;

        MapZone currentZone = gcs.currentZone;
        TileMap map = currentZone.map;

        int minimum = params.getInt("minimum", 1);
        int maximum = params.getInt("maximum", 1);
        int count = Utils.randInt(minimum, maximum);

        String monsterKey = params.getStr("key", null);
        // This print runs before the null check, so a missing key prints "null".
        System.out.println("Place monster: " + monsterKey);
        if (monsterKey == null) {
            Logger.information("PlaceMonsters - No monster key provided.");
            return false;
        }

        Monster monster = MonsterBank.instance.get(monsterKey);
        if (monster == null) {
            Logger.information("PlaceMonsters - Failed to find monster with key: " + monsterKey);
            return false;
        }

        String placementType = params.getStr("placementType", "standard");
        String roomKey = params.getStr("roomKey", null);
        boolean assignRoomsAsWanderArea = params.getBoolean("assignRoomsAsWanderArea", false);

        MapArea area = map.getArea();
        MapArea wanderArea = null;
        if (StringUtils.isEqual(placementType, "room")) {
            // Uses the first room whose decorator key matches. If none matches, the whole map
            // stays the area and no wander area is set, with no warning.
            PlacedRoom room = map.rooms.stream().filter(r -> StringUtils.isEqual(r.decoratorKey, roomKey)).findFirst().orElse(null);
            if (room != null) {
                area = room.mapArea();
                if (assignRoomsAsWanderArea) {
                    wanderArea = area;
                }
            }
        }

        // x is only an iteration counter. When no spawn tile is found, that monster is skipped, so
        // fewer than count may appear.
        for (int x = 0; x < count; x++) {
            MapPosition selectedPosition = tileSelectionService.selectSpawnTile(map, area);
            if (selectedPosition != null) {
                Entity spawnEntity = entityCreationService.monster(monster, selectedPosition, null);
                // The wander area is set only when a room was found, the flag is on, and the
                // monster has a map behaviour component.
                if (wanderArea != null && spawnEntity.mapBehaviorComponent != null) {
                    spawnEntity.mapBehaviorComponent.wanderArea = wanderArea;
                }
                entityPlacerService.placeSimpleEntity(spawnEntity);
            }
        }

        // Returns true even if no monster could be placed.
        return true;
    }

    /**
     * Returns the description of the immediate effect.
     *
     * @param gcs    The GameContextService.
     * @param params The parameters for the effect.
     * @return The description of the effect.
     */
    @Override
    public String getDescription(GameContextService gcs, Params params) {
        int minimum = params.getInt("minimum", 1);
        int maximum = params.getInt("maximum", 1);
        // For example, minimum 2 and maximum 4 give "Spawn 2-4 monsters", and 1 and 1 give "Spawn
        // 1 monsters".
        String amount = minimum == maximum ? String.valueOf(minimum) : minimum + "-" + maximum;

        return "Spawn " + amount + " monsters";
    }
}
