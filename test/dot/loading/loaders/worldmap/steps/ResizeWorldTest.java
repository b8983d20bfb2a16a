/*
 * Checks that resizing the world keeps land that touches the map edges and puts a ten-tile margin
 * of space around it.
 */
package dot.loading.loaders.worldmap.steps;

import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ResizeWorldTest {

    @Test
    void landOnTheMapEdgesIsKeptWithATenTileMargin() {
        // Water everywhere except plains in the north-west and south-east corner tiles.
        TileMap map = new TileMap(30, 30);
        // Everything starts as water, so the only land is the two corner tiles set next.
        for (int x = 0; x < 30; x++)
            for (int y = 0; y < 30; y++)
                map.floorStyle[x][y] = FloorStyle.OverworldWater.value;
        // Land at (0,0) and (29,29) spans the full 30x30 map.
        map.floorStyle[0][0] = FloorStyle.OverworldPlains.value;
        map.floorStyle[29][29] = FloorStyle.OverworldPlains.value;
        CreateOverworldContext context = new CreateOverworldContext();
        context.map = map;
        context.heightMap = new float[30][30];

        new ResizeWorld().execute(context);

        // 30 tiles of land extent plus 10 of margin on each side gives 30 + 10 + 10 = 50 in each
        // direction.
        assertEquals(50, context.map.width);
        assertEquals(50, context.map.height);
        // Each land tile moves by the margin: (0,0) lands at (10,10) and (29,29) at (39,39).
        assertEquals(FloorStyle.OverworldPlains.value, context.map.floorStyle[10][10]);
        assertEquals(FloorStyle.OverworldPlains.value, context.map.floorStyle[39][39]);
    }
}
