/*
 * Passes when the placed room under the player's position on the active map has a decorator key
 * equal to the "key" parameter. A position outside any room fails.
 */
package modules.core.conditions;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.conditions.Condition;
import dot.mapgen3.PlacedRoom;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class RoomIs extends Condition {

    @Override
    public String getKey() {
        return "RoomIs";
    }

    @Override
    public boolean test(GameContextService service, Entity defaultEntity, Params params) {
        MapPosition playerPosition = service.player.getMapPosition();
        TileMap activeMap = service.activeMap;
        PlacedRoom currentRoom = activeMap.getRoom(playerPosition.x, playerPosition.y);

        if (currentRoom == null) {
            return false;
        }

        String key = params.getStr("key", "");

        // Calling equals on the parameter side means a null decoratorKey gives false instead of an
        // exception.
        return key.equals(currentRoom.decoratorKey);
    }

}
