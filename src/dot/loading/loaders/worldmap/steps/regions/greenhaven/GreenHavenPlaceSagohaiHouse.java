/*
 * Places a hidden "sagohai_house" dungeon near the starter town. GreenHavenTowns sets that town to
 * the first town it adds. Before searching, the step requires the territory-1 region and the
 * starter town to exist. It queues a chain of find attempts on a WorldMapLocationFinder, starting
 * strict and loosening step by step. The position it gets back is stored both in context.dungeons
 * and in context.sagohaiHouse. Any failure is logged and leaves the context unchanged.
 */
package dot.loading.loaders.worldmap.steps.regions.greenhaven;

import dot.GameContextService;
import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapBlockRules;
import dot.loading.loaders.worldmap.WorldMapLocationFindAttempt;
import dot.loading.loaders.worldmap.WorldMapLocationFinder;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.tilemap.FloorStyle;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

public class GreenHavenPlaceSagohaiHouse extends CreateOverworldStep {

    private static final long serialVersionUID = 8137412853369473244L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing regions");
    }

    @Override
    public String getKey() {
        return "GreenHavenPlaceSagohaiHouse";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        GameContextService service = context.service;
        TerritoryGrowth greenHaven = context.regions.stream().filter(x -> x.territoryId == 1).findFirst().orElse(null);
        if(greenHaven == null) {
            Logger.information("Failed to find a location for Sagohai's House");
            return;
        }

        CreateOverworldPlacement starterTown = context.starterTown;
        if(starterTown == null) {
            Logger.information("Failed to find a location for Sagohai's House. Starter town does not exist.");
            return;
        }

        WorldMapLocationFinder finder = new WorldMapLocationFinder();
        addAttempts(finder, context);
        MapPosition position = finder.execute(context);
        if(position == null) {
            Logger.information("Failed to find a location for Sagohai's House.");
            return;
        }

        CreateOverworldPlacedDungeon placedDungeon = new CreateOverworldPlacedDungeon(position, "sagohai_house", "empty_tile");
        // The placement gets the name "Forest" but has hideName set, and it uses the "empty_tile"
        // overworld key.
        placedDungeon.name = LocalizableText.T("Forest");
        placedDungeon.hideName = true;
        context.dungeons.add(placedDungeon);
        context.sagohaiHouse = placedDungeon;
    }

    /**
     * Attempts are queued from strictest to loosest. Each later one is made by calling copy() on
     * the previous one and then changing some of its fields.
     */
    private void addAttempts(WorldMapLocationFinder finder, CreateOverworldContext context) {
        CreateOverworldPlacement starterTown = context.starterTown;
        WorldMapBlockRules blockRules = new WorldMapBlockRules();
        blockRules.allDungeonsDefaultBlockRadius = 1;
        blockRules.farmBlockRadius = 1;
        blockRules.templeBlockRadius = 1;
        blockRules.starterTempleBlockRadius = 1;
        blockRules.hamletsBlockRadius = 1;
        blockRules.townsBlockRadius = 2;
        blockRules.citiesBlockRadius = 2;
        // The first attempts only accept territory 1 tiles with plains or forest biome.
        blockRules.restrictToAllowedRegion((byte) 1);
        blockRules.restrictToAllowedBiomes();
        blockRules.addBiome(FloorStyle.OverworldPlains.value);
        blockRules.addBiome(FloorStyle.OverworldForest.value);
        MapPosition starterTownPosition = starterTown.position;

        WorldMapLocationFindAttempt findAttempt = new WorldMapLocationFindAttempt();
        findAttempt.blockRules = blockRules;
        // Search area built by createArea(4) around the starter town position.
        findAttempt.area = starterTownPosition.createArea(4);
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        // Loosen block rules
        findAttempt.blockRules.townsBlockRadius = 1;
        findAttempt.blockRules.hamletsBlockRadius = 1;
        findAttempt.blockRules.citiesBlockRadius = 1;
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        // The area widens to createArea(6), followed by dropping starter-temple clearance and then
        // town, hamlet and city clearance.
        findAttempt.area = starterTownPosition.createArea(6);
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        findAttempt.blockRules.starterTempleBlockRadius = 0;
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        findAttempt.blockRules.townsBlockRadius = 0;
        findAttempt.blockRules.hamletsBlockRadius = 0;
        findAttempt.blockRules.citiesBlockRadius = 0;
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        // With area null, this attempt no longer limits the search to a window around the starter
        // town.
        findAttempt.area = null;
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        // Lifts the territory-1 restriction but brings back a createArea(8) window. The next
        // attempt also admits mountains.
        findAttempt.blockRules.allowAllRegions();
        findAttempt.area = starterTownPosition.createArea(8);
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        findAttempt.blockRules.addBiome(FloorStyle.OverworldMountain.value);
        finder.addAttempt(findAttempt);
        findAttempt = findAttempt.copy();

        // Final fallback: any region, any biome, no area. The block radii carried over from the
        // earlier attempts still apply.
        findAttempt.blockRules.allowAllRegions();
        findAttempt.blockRules.allowAllBiomes();
        findAttempt.area = null;
        finder.addAttempt(findAttempt);
    }
}
