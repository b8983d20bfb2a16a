/*
 * Places up to three Green Haven towns in territory 1 around the capital. The first town added
 * becomes context.starterTown if none is set yet. Sites are searched in a window built from the
 * capital position, first at padding 9, 8 and 7 with size 35, then at padding 6 with size 40. The
 * last result is kept even if it is short. Every town is added to context.towns under DUNGEON_KEY.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.tilemap.TileMap;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class GreenHavenTowns extends CreateOverworldStep {
    private static final long serialVersionUID = 5647378196579400492L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "GreenHavenTowns";
    }

    /**
     * Dungeon key given to each town this step creates.
     */
    public static final String DUNGEON_KEY = "town_greenhaven_dungeon";

    @Override
    public void execute(CreateOverworldContext context) {
        TerritoryGrowth newHaven = context.regions.stream().filter(x -> x.territoryId == 1).findFirst().orElse(null);
        if(newHaven == null) { return; }

        CreateOverworldPlacement capital = context.greenHavenCapital;
        if(capital == null) {
            System.out.println("Error, failed to place capital!");
            return;
        }

        MapPosition capitalPosition = capital.position;
        ArrayList<MapPosition> townPositions = selectTownPositions(context, newHaven, capitalPosition);
        for (var position : townPositions) {
            CreateOverworldPlacement placedTown = new CreateOverworldPlacement(position, DUNGEON_KEY, "overworld_greenhaven");
            // Only the first town in finder order becomes starterTown, and only when an earlier
            // step left it null.
            if(context.starterTown == null) {
                context.starterTown = placedTown;
            }
            context.towns.add(placedTown);
        }
    }

    /**
     * Returns the first of four searches that yields all three towns. Three searches keep the
     * window at 35 and lower the padding from 9 to 8 to 7, and the last one uses padding 6 with a
     * window of 40.
     */
    private ArrayList<MapPosition> selectTownPositions(CreateOverworldContext context, TerritoryGrowth region, MapPosition capitalPosition) {
        // 1. Attempt to add three towns with padding of 9 inside capital area
        int townsToAdd = 3;
        int townPadding = 9;
        int restrictSize = 35;
        ArrayList<MapPosition> positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
        if(positions.size() >= townsToAdd) { return positions; }

        // 2. Attempt to add three towns with padding of 8 inside capital area
        townPadding = 8;
        positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
        if(positions.size() >= townsToAdd) { return positions; }

        // 3. Attempt to add three towns with padding of 7 inside capital area
        townPadding = 7;
        positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
        if(positions.size() >= townsToAdd) { return positions; }

        // 4. Attempt to add three towns with padding of 6 inside expanded capital area
        townPadding = 6;
        restrictSize = 40;
        positions = _selectTownPositions(context, region, capitalPosition, townsToAdd, townPadding, restrictSize);
        if(positions.size() >= townsToAdd) { return positions; }

        return positions;
    }

    private ArrayList<MapPosition> _selectTownPositions(CreateOverworldContext context, TerritoryGrowth region, MapPosition capitalPosition, int townsToAdd, int townPadding, int restrictSize) {
        TileMap map = context.map;
        int width = map.width;
        int height = map.height;
        boolean[][] validTiles = new boolean[width][height];
        WorldMapUtil.setValid(validTiles);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
        WorldMapUtil.blockAllLocations(validTiles, context, 0);
        // Towns use a narrower height band, 0.05 to 0.85, than the 0 to 0.95 band used by the
        // hamlet and gremlin searches.
        WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, 0.05,0.85);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves,1);
        WorldMapUtil.blockNearbySpace(validTiles, context.temples,1);
        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, 1);
        // A fixed radius of 5 around the capital stays blocked whatever the padding.
        WorldMapUtil.blockNearbySpace(validTiles, capitalPosition, 5);

        MapArea centerRegion = capitalPosition.createArea(restrictSize, restrictSize);

        // The anonymous validator reads validTiles itself, so cells blocked in the loop below are
        // seen by the finder on its next getPosition call.
        MapPositionValidator validator = new MapPositionValidator() {
            @Override public boolean isValid(int x, int y) {
                return validTiles[x][y];
            }
        };

        StandardLocationFinder locationFinder = new StandardLocationFinder(width, height, validator);
        locationFinder.restrictArea(centerRegion);

        ArrayList<MapPosition> positions = new ArrayList<>();

        int attempts = 0;

        while (positions.size() < townsToAdd) {
            MapPosition position = locationFinder.getPosition();
            if (position == null) { return positions; }

            // Town-to-town spacing equals townPadding, so lowering the padding lets towns sit
            // closer together.
            WorldMapUtil.blockNearbySpace(validTiles,position, townPadding);

            positions.add(position);
        }

        return positions;
    }
}
