/*
 * Places up to eight sanctums, each paired with a placeholder dungeon at the same position.
 * Positions come from a WorldMapLocationFinder set up with five attempts whose block rules get
 * looser in turn. Each of the eight iterations asks the finder for one position. A failed lookup
 * is logged and the loop moves on, so that slot is lost rather than retried. Because the
 * placeholder goes into the shared dungeons list, steps that space themselves from dungeons also
 * keep clear of sanctum sites.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapBlockRules;
import dot.loading.loaders.worldmap.WorldMapLocationFindAttempt;
import dot.loading.loaders.worldmap.WorldMapLocationFinder;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;

import dalrovel.Logger;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

/**
 * Places sanctums across the overworld, each backed by a placeholder dungeon
 */
public class PlaceSanctums extends CreateOverworldStep {

    private static final long serialVersionUID = 2802059217785144997L;

    @Override
    public String getDescription() {
        return JavaScanner.M("placing sanctums");
    }

    @Override
    public String getKey() {
        return "place_sanctums";
    }

    /**
     * If true, sleep for 30 ms after each location is placed
     */
    private final boolean shouldSleep;

    public PlaceSanctums() {
        this.shouldSleep = false;
    }

    public PlaceSanctums(boolean sleepParam) {
        this.shouldSleep = sleepParam;
    }

    @Override
    public void execute(CreateOverworldContext CreateOverworld) {
        // try to place locations, falling back to looser rules when needed

        WorldMapLocationFinder finder = new WorldMapLocationFinder();

        addSanctumAttempts(finder);

        int numberToCreate = 8;

        for (int i = 0; i < numberToCreate; i++) {
            MapPosition pos = finder.execute(CreateOverworld);

            // A null position is only logged; nothing is added and the iteration still counts
            // toward the eight.
            if (pos == null) {
                Logger.information("Failed to find location for sanctum in region");
            } else {
                CreateOverworldPlacement sp = new CreateOverworldPlacement(pos);
                CreateOverworld.sanctums.add(sp);
                CreateOverworldPlacedDungeon dungeon = CreateOverworldPlacedDungeon.placeholder(pos);
                CreateOverworld.dungeons.add(dungeon);

                // Optional pause per sanctum; a quit request seen here returns at once, keeping
                // what was added so far.
                if (shouldSleep) {
                    Utils.sleep(30);
                    if (quit)
                        return;
                }
            }

        }

    }

    /**
     * Registers the fallback chain on the finder: a strict rule set first, then four more, each
     * taken from a copy of the one before with further limits loosened, so the loosenings build on
     * each other.
     */
    private void addSanctumAttempts(WorldMapLocationFinder finder) {

        // Base rules: clearance of 3 from dungeons and settlements, 4 around towns and 6 around
        // cities, 3 from roads, heights between 0.1 and 0.9, and region 5 closed off.
        WorldMapBlockRules b = new WorldMapBlockRules();
        b.allDungeonsDefaultBlockRadius = 3;
        b.allSettlementsDefaultBlockRadius = 3;

        b.townsBlockRadius = 4;
        b.citiesBlockRadius = 6;

        b.roadBlockRadius = 3;

        b.maxHeight = 0.9f;
        b.minHeight = 0.1f;

        b.addBlockedRegion((byte) 5);

        WorldMapLocationFindAttempt a = new WorldMapLocationFindAttempt();
        a.blockRules = b;

        finder.addAttempt(a);

        //wider height range
        a = a.copy();
        a.blockRules.maxHeight = 0.98f;
        a.blockRules.minHeight = 0.0f;
        finder.addAttempt(a);

        //smaller blocks
        a = a.copy();
        a.blockRules.allSettlementsDefaultBlockRadius = 2;
        a.blockRules.citiesBlockRadius = 3;
        a.blockRules.roadBlockRadius = 2;
        finder.addAttempt(a);

        // Fourth attempt keeps the third's settlement, city and road radii and also cuts dungeon
        // clearance to 2.
        a = a.copy();
        a.blockRules.allDungeonsDefaultBlockRadius = 2;
        finder.addAttempt(a);

        // Last attempt: towns, hamlets and cities need only 1, 1 and 2 tiles of clearance, on top
        // of every earlier change, still with heights from 0 to 0.98 and region 5 blocked.
        a = a.copy();
        a.blockRules.townsBlockRadius = 1;
        a.blockRules.hamletsBlockRadius = 1;
        a.blockRules.citiesBlockRadius = 2;
        finder.addAttempt(a);
    }
}
