package modules.walls.wallFrontTranslations;

import dot.tilemap.TileMap;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class OutdoorWallFrontTranslationTest {

    /**
     * A right door frame in the leftmost column and a left door frame in the rightmost column
     * stay door frames: there is no floor beyond the map edge to compare with.
     */
    @Test
    void doorFramesOnTheMapEdgeStayDoorFrames() {
        TileMap map = new TileMap(4, 3);
        OutdoorWallFrontTranslation translation = new OutdoorWallFrontTranslation();
        map.wallDisplayType[0][1] = OutdoorWallFrontTranslation.CenterA;
        map.junction[0][1] = 8;
        map.wallDisplayType[3][1] = OutdoorWallFrontTranslation.CenterA;
        map.junction[3][1] = 128;

        assertEquals(OutdoorWallFrontTranslation.RightDoorFrame, translation.getWallDisplayType(map, 0, 1));
        assertEquals(OutdoorWallFrontTranslation.LeftDoorFrame, translation.getWallDisplayType(map, 3, 1));
    }
}
