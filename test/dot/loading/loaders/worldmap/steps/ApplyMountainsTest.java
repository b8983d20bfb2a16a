/*
 * Checks that the mountain step raises plain mountains directly beside a tall peak, and does not
 * carry that raise on to tiles further away.
 */
package dot.loading.loaders.worldmap.steps;

import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ApplyMountainsTest {

    @Test
    void mountainsBesideAPeakBecomeTallButNotTheOnesBeyond() {
        // A ridge between two rows of water: mountain, mountain, peak, mountain, mountain.
        TileMap map = new TileMap(5, 3);
        // Water rows at y 0 and 2 enclose a single row of mountains, so the only neighbours that
        // matter lie along the row.
        for (int x = 0; x < 5; x++) {
            map.floorStyle[x][0] = FloorStyle.OverworldWater.value;
            map.floorStyle[x][1] = FloorStyle.OverworldMountain.value;
            map.floorStyle[x][2] = FloorStyle.OverworldWater.value;
        }
        // The peak sits at x 2, with one mountain on each side at distance 1 and one at distance
        // 2.
        map.floorStyle[2][1] = FloorStyle.OverworldTallMountain.value;
        CreateOverworldContext context = new CreateOverworldContext();
        context.map = map;
        // The height map is left at all zeros, so only the floor styles drive the result.
        context.heightMap = new float[5][3];

        new ApplyMountains().execute(context);

        // Both tiles one step from the peak (x 1 and x 3) become tall.
        assertEquals(FloorStyle.OverworldTallMountain.value, map.floorStyle[1][1]);
        assertEquals(FloorStyle.OverworldTallMountain.value, map.floorStyle[3][1]);
        // Tiles two steps away (x 0 and x 4) stay plain, so a newly raised tile does not go on to
        // raise its own neighbours.
        assertEquals(FloorStyle.OverworldMountain.value, map.floorStyle[0][1]);
        assertEquals(FloorStyle.OverworldMountain.value, map.floorStyle[4][1]);
    }
}
