/*
 * Places up to fifteen temples and appends them to the context's temples list. The ground must
 * have a height between 0.02 and 0.95 and lie away from blocked tiles, roads, region 5 and every
 * location already recorded. A single validity grid is built once with fixed radii and sampled on
 * a 20/6 grid, and a random fifteen of the candidates are kept. Existing temples are among the
 * masked locations, but temples added in this run are spaced only by the grid sampling.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceTemples extends CreateOverworldStep {

    private static final long serialVersionUID = 9041596084617396542L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing temples");
    }

    @Override
    public String getKey() {
        return "place_temples";
    }

    /**
     * If true, sleep for 30 ms after each location is placed
     */
    private final boolean shouldSleep;

    public PlaceTemples() {
        this.shouldSleep = false;
    }

    public PlaceTemples(boolean sleepParam) {
        this.shouldSleep = sleepParam;
    }

    @Override
    public void execute(CreateOverworldContext CreateOverworld) {
        // try to place locations

        TileMap map = CreateOverworld.map;
        int width = map.width;
        int height = map.height;

        // A new boolean array starts all false, so the loop below first sets every cell to true
        // before any masking is applied.
        boolean[][] invalid = new boolean[width][height];
        // don't block any spaces
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                invalid[x][y] = true;
            }
        }

        WorldMapUtil.blockBlockedTiles(invalid, map.isBlocked);

        WorldMapUtil.blockInvalidTiles(invalid, CreateOverworld.heightMap, 0.02, 0.95);

        // Masks all locations already recorded in the context with a zero radius argument; the
        // per-type calls below then apply wider clearances for each kind.
        WorldMapUtil.blockAllLocations(invalid, CreateOverworld, 0);

        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.hamlets, 3);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.farms, 3);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.towns, 4);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.cities, 6);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.gremlinDungeons, 3);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.banditCastles, 3);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.temples, 3);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.caves, 3);
        WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.dungeons, 5);
        WorldMapUtil.blockRoads(invalid, CreateOverworld.isRoad, 3);

        WorldMapUtil.blockRegion(invalid, CreateOverworld.regionTerritory, (byte) 5);

        // have to put them on the area
        ArrayList<MapPosition> validPositions = MapUtil.getValidLocationsUsingGrid(invalid, 20, 6);

        // Keeps a random fifteen of the grid candidates.
        validPositions = Utils.randomItems(validPositions, 15);

        ArrayList<CreateOverworldPlacement> temples = CreateOverworld.temples;
        for (MapPosition pos : validPositions) {
            CreateOverworldPlacement hp = new CreateOverworldPlacement(pos);
            temples.add(hp);

            // Optional pause per temple; a quit request seen here returns at once, keeping the
            // temples already added.
            if (this.shouldSleep) {
                Utils.sleep(30);
                if (quit)
                    return;
            }
        }

    }
}
