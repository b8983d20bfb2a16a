/*
 * Builds a 10×10 castle map by hand with a single "main_stairs_up" feature at (8,8) and a player
 * whose RevealCastleStairs stat has a base of 1. It then runs RevealStairs and checks which tiles
 * are marked explored around those stairs near the map's far corner.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.StatsComponent;
import dot.mapgen3.Feature;
import dot.tilemap.TileMap;
import dalrovel.map.MapPosition;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class RevealStairsTest {

    @Test
    void revealsACentredBlockAroundStairsNearTheMapEdge() {
        GameContextService service = new GameContextService();
        StatModifierType reveal = new StatModifierType("RevealCastleStairs");
        // The stat type is registered in the shared StatModifierTypes map so the player's
        // StatsComponent can hold it.
        StatModifierTypes.instance.map.put(reveal.key, reveal);
        service.player = new Entity();
        service.player.statsComponent = new StatsComponent();
        service.player.statsComponent.get(reveal).base = 1;
        service.currentZone = new MapZone(null);
        service.currentZone.dungeonType = "castle";
        // The tile map is 10 by 10, so valid indexes run from 0 to 9 and the stairs at (8,8) sit
        // one tile from the far edge.
        service.activeMap = new TileMap(10, 10);
        Entity stairs = new Entity();
        stairs.featureComponent = new FeatureComponent(new Feature("Main Stairs Up", null, "main_stairs_up", 1, 1));
        stairs.mapSpatialComponent = new MapSpatialComponent(new MapPosition(8, 8));
        service.currentZone.entities.add(stairs);

        new RevealStairs().execute(service, null);

        // (6,6) and (9,9) must both be explored, so the reveal reaches two tiles toward the origin
        // and stops at the edge index 9 on the other side. [5][8] must stay unexplored, so on the
        // first axis it stops before index 5.
        assertTrue(service.activeMap.isExplored[6][6]);
        assertTrue(service.activeMap.isExplored[9][9]);
        assertFalse(service.activeMap.isExplored[5][8]);
    }
}
