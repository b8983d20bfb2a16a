/*
 * Checks that MapLocationUtil.getValidBuildingSpace returns null when every floor tile of a 40 by
 * 40 zone is lake, so no 10 by 10 building fits.
 */
package modules.dungeon.locationPlacement;

import dalrovel.map.MapSize;
import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertNull;

class MapLocationUtilTest {

    /**
     * The separate-thread timeout lets a search that never ends fail after 20 seconds instead of
     * stalling the whole test run.
     */
    @Test
    @Timeout(value = 20, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
    void allLakeZoneGivesNoBuildingSpaceInsteadOfHanging() {
        MapZone zone = new MapZone(null);
        zone.map = new TileMap(40, 40);
        for (int x = 0; x < 40; x++)
            for (int y = 0; y < 40; y++)
                zone.map.floorStyle[x][y] = FloorStyle.Lake.value;
        OverworldLocation location = new OverworldLocation(new Entity(), OverworldLocationType.Dungeon);

        assertNull(MapLocationUtil.getValidBuildingSpace(zone, location, new MapSize(10, 10)));
    }
}
