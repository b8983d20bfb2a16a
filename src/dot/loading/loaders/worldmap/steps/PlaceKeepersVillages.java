/*
 * Picks up to fifteen forest tiles for new entries in the context's keepersVillages list. Each
 * pass builds a fresh validity grid and masks out non-forest tiles, blocked tiles and roads. It
 * also masks the surroundings of every hamlet, town, city, castle, dungeon, temple and tower
 * already in the context, plus region 5. Candidates are then sampled on a grid. While a pass
 * returns too few, a growing factor shrinks the radii and the grid spacing and the pass repeats.
 * The step therefore has to run after the steps that fill those lists and the region map.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedKeepersVillage;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PlaceKeepersVillages extends CreateOverworldStep {

    private static final long serialVersionUID = 3892369971012105890L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing villages");
    }

    @Override
    public String getKey() {
        return "place_villages";
    }

    /** If true, sleep for 30 ms after each location is placed */

    private final boolean shouldSleep;

    public PlaceKeepersVillages() {
        this.shouldSleep = false;
    }

    public PlaceKeepersVillages(boolean sleepParam) {
        this.shouldSleep = sleepParam;
    }

    @Override
    public void execute(CreateOverworldContext CreateOverworld) {
        //try to place locations, relaxing the rules until enough of them fit

        TileMap map = CreateOverworld.map;
        int width = map.width;
        int height = map.height;

        boolean[][] isRoad = CreateOverworld.isRoad;

        ArrayList<MapPosition> validPositions = new ArrayList<>();
        // Target count; the loop stops relaxing as soon as one pass yields at least this many
        // candidates.
        int numberToCreate = 15;

        //what each part will be reduced by, if we need to apply rules that are too strict
        int factor = 0;

        // A new grid is built on every pass because each pass uses different radii. Worked
        // example: on the fourth pass factor is 3, so cities are cleared within 5 tiles and
        // hamlets within 2 (their floor), and sampling uses a grid of 10 and a block of 2.
        do {
            boolean[][] invalid = new boolean[width][height];

            //block everything but forests
            WorldMapUtil.blockAllButForests(invalid, map);

            WorldMapUtil.blockRoads(invalid, CreateOverworld.isRoad, 5-factor);

            WorldMapUtil.blockBlockedTiles(invalid, map.isBlocked);

            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.hamlets, Math.max(5 - factor, 2));
            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.towns, Math.max(5 - factor, 2));
            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.cities, Math.max(8 - factor, 2));
            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.banditCastles, Math.max(5 - factor, 2));
            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.gremlinDungeons, Math.max(5 - factor, 1));
            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.temples, Math.max(4 - factor, 2));
            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.moreldsTower, Math.max(7 - factor, 3));
            WorldMapUtil.blockNearbySpace(invalid, CreateOverworld.dungeons, Math.max(7 - factor, 3));
            WorldMapUtil.blockRegion(invalid, CreateOverworld.regionTerritory, (byte) 5);

            // Both sampling arguments have floors so late passes still spread candidates out: the
            // first argument goes 16, 14, 12 and stops at 5 when factor reaches 6, and the second
            // reaches its floor of 2 at factor 3.
            validPositions = MapUtil.getValidLocationsUsingGrid(invalid, Math.max(16 - (factor * 2), 5), Math.max((5 - factor), 2));

            factor++;

            // Factor is 7 after the seventh pass, so at most seven passes run; whatever that last
            // pass found is kept even if it is fewer than fifteen positions.
            if(factor >= 7)
                break; //we need to break out of this, just going to see if we finish with this set
        } while (validPositions.size() < numberToCreate);

        // Draws numberToCreate of the candidates at random, so grid order does not decide which
        // ones survive.
        validPositions = Utils.randomItems(validPositions, numberToCreate);

        ArrayList<CreateOverworldPlacedKeepersVillage> villages = CreateOverworld.keepersVillages;
        
        for (MapPosition pos : validPositions) {
            CreateOverworldPlacedKeepersVillage village = new CreateOverworldPlacedKeepersVillage(pos);
            villages.add(village);

            // Optional pause per village; the inherited quit flag is checked only here, so a quit
            // request keeps the villages already added to the list.
            if (this.shouldSleep) {
                Utils.sleep(30);
                if (quit)
                    return;
            }
        }

    }

    private void determinePreferredAreas(boolean[][] invalid, CreateOverworldContext CreateOverworld) {

        double limit = -0.2;
        double ratio = 0.03;

        SimplexNoise sn = new SimplexNoise(Utils.randLong());
        MapArea area = new MapArea(0, 0, invalid.length, invalid[0].length);
        MapPosition c = area.getCenter();

        for (int x = area.x1(); x < area.x2(); x++) {
            for (int y = area.y1(); y < area.y2(); y++) {
                double test = sn.noise(x * ratio, y * ratio);
                if (test < limit){
                    invalid[x][y] = false;
                }
            }
        }

    }
}
