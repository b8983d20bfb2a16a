/*
 * Adds hamlet placements to territory 1, keeping them away from the Green Haven capital, towns and
 * other sites. A random target of 2 to 4 is searched with padding 6, then 5, then 4. Each position
 * found becomes a "hamlet_greenhaven_dungeon" placement in context.hamlets.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GreenHavenHamlets extends CreateOverworldStep {
    private static final long serialVersionUID = 2019597509607693876L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {return "GreenHavenHamlets"; }

    @Override
    public void execute(CreateOverworldContext context) {
        TerritoryGrowth newHaven = context.regions.stream().filter(x -> x.territoryId == 1).findFirst().orElse(null);
        // A missing territory-1 region or a missing capital ends the step with nothing added. Only
        // the capital case prints a message.
        if(newHaven == null) { return; }

        CreateOverworldPlacement capital = context.greenHavenCapital;
        if(capital == null) {
            System.out.println("Error, failed to place capital!");
            return;
        }

        ArrayList<MapPosition> hamletPositions = selectHamletPositions(context, newHaven);
        for (var position : hamletPositions) {
            CreateOverworldPlacement placedHamlet = new CreateOverworldPlacement(position, "hamlet_greenhaven_dungeon", "overworld_greenhaven");
            context.hamlets.add(placedHamlet);
        }
    }

    /**
     * The acceptance threshold is 3 while the target can be 2. A draw of 2 stops each search at 2
     * sites, so all three attempts run and the padding-4 result is returned.
     */
    private ArrayList<MapPosition> selectHamletPositions(CreateOverworldContext context, TerritoryGrowth region) {
        // 1. Attempt to add hamlets most part of inner area, avoid capital
        int hamletsToAdd = Utils.randInt(2, 4);
        ArrayList<MapPosition> positions = _selectHamletPositions(context, region, hamletsToAdd, 6);
        if(positions.size() >= 3) { return positions; }

        positions = _selectHamletPositions(context, region, hamletsToAdd, 5);
        if(positions.size() >= 3) { return positions; }

        positions = _selectHamletPositions(context, region, hamletsToAdd, 4);
        if(positions.size() >= 3) { return positions; }

        return positions;
    }

    private ArrayList<MapPosition> _selectHamletPositions(final CreateOverworldContext context, final TerritoryGrowth region, int hamletsToAdd, int hamletPadding) {
        TileMap map = context.map;
        int width = map.width;
        int height = map.height;
        boolean[][] validTiles = new boolean[width][height];
        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0,0.95);
        WorldMapUtil.blockAllLocations(validTiles, context, 0);
        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 1);
        // Capital clearance is 14 minus padding, so it grows from 8 to 9 to 10 as padding shrinks.
        // Town clearance equals the padding itself.
        WorldMapUtil.blockNearbySpace(validTiles, context.greenHavenCapital, 14 - hamletPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.towns, hamletPadding);
        WorldMapUtil.blockNearbySpace(validTiles, context.farms, 3);
        WorldMapUtil.blockNearbySpace(validTiles, context.dungeons, 4);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves,2);
        WorldMapUtil.blockNearbySpace(validTiles, context.temples,1);

        MapArea boundingArea = MapUtil.getBoundingArea(region.tiles);
        StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validTiles);
        locationFinder.restrictArea(boundingArea);

        ArrayList<MapPosition> positions = new ArrayList<>();

        while (positions.size() < hamletsToAdd) {
            MapPosition position = locationFinder.getPosition();
            if (position == null) { return positions; }

            // The same padding also sets the spacing between hamlets chosen in one search.
            WorldMapUtil.blockNearbySpace(validTiles,position, hamletPadding);

            positions.add(position);
        }

        return positions;
    }
}
