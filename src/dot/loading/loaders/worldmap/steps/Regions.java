/*
 * Divides the overworld into territories, recorded in the context's regions list and
 * regionTerritory grid. Seeds are found by sampling valid heights on a grid that loosens until at
 * least seven positions appear. The one nearest their centre seeds region 5, and random others
 * seed regions 1, 2, 3, 4 and 6, each with a target size. The TerritoryGrower grows region 1 alone
 * for fifty rounds, then grows all regions together, and afterwards borderShift is applied twice
 * from region 1 into a new region 7.
 */
package dot.loading.loaders.worldmap.steps;

import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrower;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.helpers.TerritoryUtil;
import dot.mapgen3.MapUtil;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.AbstractMap;
import java.util.ArrayList;

public class Regions extends CreateOverworldStep {

    private static final long serialVersionUID = -6525231976616193630L;

    @Override
    public String getDescription() {
        return JavaScanner.M("determining region borders");
    }

    @Override
    public String getKey() {
        return "place_regions";
    }

    /**
     * If true, the territory grower is told to sleep while growing regions
     */
    private final boolean shouldSleep;

    public Regions() {
        this.shouldSleep = false;
    }

    public Regions(boolean sleepParam) {
        this.shouldSleep = sleepParam;
    }

    @Override
    public void execute(CreateOverworldContext CreateOverworld) {
        // Seeding must come first, because growRegions reads regions.get(0), which getSeedRegions
        // fills with region 1.
        getSeedRegions(CreateOverworld);

        growRegions(CreateOverworld.regions, CreateOverworld);

    }

    private void growRegions(ArrayList<TerritoryGrowth> regions, CreateOverworldContext CreateOverworld) {
        TileMap map = CreateOverworld.map;
        int width = map.width;
        int height = map.height;

        // Growth uses a wider height window (0 to 1.00) than seeding (0.02 to 0.85), so regions
        // can spread onto terrain where no seed could start.
        boolean[][] blocked = new boolean[width][height];
        WorldMapUtil.setValid(blocked);

        WorldMapUtil.blockInvalidTiles(blocked, CreateOverworld.heightMap, 0, 1.00);

        TerritoryGrower territory = new TerritoryGrower();
        territory.shouldSleep = this.shouldSleep;

        byte[][] map2 = CreateOverworld.regionTerritory;

        // regions.get(0) is region 1 because getSeedRegions clears the list and adds it first;
        // reordering those adds would hand the head start to another region.
        for (int x = 0; x < 50; x++) {

            // give the first region a head start
            territory.growRegion(regions.get(0), blocked, map2);
        }

        territory.execute(regions, blocked, map2);

        // Runs after growth so the shift works from region 1's final border.
        this.handleGreenHavenOuter(CreateOverworld);

    }

    private void handleGreenHavenOuter(CreateOverworldContext CreateOverworld) {
        // Region 1 is looked up by id rather than by list position; if it is missing, the failure
        // is logged and no region 7 is created.
        TerritoryGrowth greenHaven = CreateOverworld.regions.stream().filter(x -> x.territoryId == 1).findFirst().orElse(null);

        if (greenHaven == null) {
            Logger.fail("Failed to find greenHaven region");
            return;
        }

        TerritoryGrowth greenHavenOuter = new TerritoryGrowth();

        // Region 7 joins the list only after the grower has run, so it receives cells only through
        // borderShift.
        greenHavenOuter.territoryId = 7;
        CreateOverworld.regions.add(greenHavenOuter);

        int perimSize = 2;

        // borderShift runs perimSize times, each time given region 1, the new region and the
        // shared territory grid.
        for (int x = 0; x < perimSize; x++) {
            TerritoryUtil.borderShift(greenHaven, greenHavenOuter, CreateOverworld.regionTerritory);
        }

    }

    private void getSeedRegions(CreateOverworldContext CreateOverworld) {
        // try to find seed locations, relaxing the grid until there are enough

        TileMap map = CreateOverworld.map;
        int width = map.width;
        int height = map.height;

        int gridSize = 45;
        int blockSize = 40;

        double minHeight = 0.02;
        double maxHeight = 0.85;

        // Clearing first makes a repeated run replace the regions instead of adding to them.
        CreateOverworld.regions.clear();

        ArrayList<MapPosition> validPositions = new ArrayList<MapPosition>();
        int attempts = 0;

        // Each short pass loosens the sampling: gridSize drops by 1 and blockSize by 2, clamped at
        // 25 and 10. Trace: pass 1 uses 45/40 and pass 2 uses 44/38; blockSize reaches 10 on pass
        // 16 and gridSize reaches 25 on pass 21.
        while (validPositions.size() < 7) {
            boolean[][] invalid = new boolean[width][height];
            WorldMapUtil.setValid(invalid);

            WorldMapUtil.blockInvalidTiles(invalid, CreateOverworld.heightMap, minHeight, maxHeight);

            validPositions = MapUtil.getValidLocationsUsingGrid(invalid, gridSize, blockSize);

            gridSize--;
            if (gridSize < 25)
                gridSize = 25;
            blockSize -= 2;

            if (blockSize < 10)
                blockSize = 10;

            attempts++;

            // attempts counts completed passes, so at most 51 run; the loop then exits with
            // whatever was found, even fewer than seven.
            if (attempts > 50) {
                break;
            }

        }

        // The centre is taken over the candidates, not the map, so region 5 starts at the
        // candidate nearest the middle of their spread.
        MapPosition center = MapUtil.getCenter(validPositions);

        // the seed closest to the center goes to region 5
        MapPosition artanPos = validPositions.stream()
                .map(x -> new AbstractMap.SimpleEntry<MapPosition, Double>(x, x.distanceToSq(center)))
                .sorted((x, y) -> Double.compare(x.getValue(), y.getValue())).map(x -> x.getKey()).findFirst().orElse(null);

        // Removed so the random draws below cannot give the central seed to another region.
        validPositions.remove(artanPos);

        ArrayList<TerritoryGrowth> regions = CreateOverworld.regions;

        // Each target size is random from the base up to 10% above it: for region 1 the range is
        // 1350 to 1485.
        int size = 1350;
        int actualSize = Utils.randInt(size, (int) (size * 1.10));
        TerritoryGrowth region = new TerritoryGrowth((byte) 1, actualSize);
        region.startPosition = Utils.randomItemAndRemove(validPositions);
        regions.add(region);

        size = 650;
        actualSize = Utils.randInt(size, (int) (size * 1.10));
        region = new TerritoryGrowth((byte) 2, actualSize);
        region.startPosition = Utils.randomItemAndRemove(validPositions);
        regions.add(region);

        size = 1500;
        actualSize = Utils.randInt(size, (int) (size * 1.10));
        region = new TerritoryGrowth((byte) 3, actualSize);
        region.startPosition = Utils.randomItemAndRemove(validPositions);
        regions.add(region);

        size = 500;
        actualSize = Utils.randInt(size, (int) (size * 1.10));
        region = new TerritoryGrowth((byte) 4, actualSize);
        region.startPosition = Utils.randomItemAndRemove(validPositions);
        regions.add(region);

        size = 300;
        actualSize = Utils.randInt(size, (int) (size * 1.10));
        region = new TerritoryGrowth((byte) 5, actualSize);
        // Region 5 takes the central seed instead of a random draw.
        region.startPosition = artanPos;
        regions.add(region);

        size = 400;
        actualSize = Utils.randInt(size, (int) (size * 1.10));
        region = new TerritoryGrowth((byte) 6, actualSize);
        // Six seeds are used in all, five drawn at random and one central, so with exactly seven
        // candidates one is left unused.
        region.startPosition = Utils.randomItemAndRemove(validPositions);
        regions.add(region);

    }

}
