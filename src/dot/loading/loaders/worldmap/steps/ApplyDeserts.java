/*
 * Turns overworld land into desert in two ways. Every non-water tile of territory 3 becomes
 * unblocked desert, and elsewhere a tile becomes desert wherever a low-frequency noise field
 * exceeds 0.72. Tiles of territory 1 and water tiles are never touched. The step does nothing
 * unless the context's regions contain both territory 1 and territory 3. With shouldSleep set, it
 * pauses after each column it changed and stops early once the inherited quit flag is raised.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.helpers.TerritoryGrowth;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class ApplyDeserts extends CreateOverworldStep {
    private static final long serialVersionUID = -5849621818741839374L;

    /**
     * Set only by the constructors; false through the no-argument one.
     */
    private final boolean shouldSleep;

    @Override
    public String getDescription() {
        return JavaScanner.M("deserts");
    }

    @Override
    public String getKey() { return "apply_deserts"; }

    public ApplyDeserts() {
        this.shouldSleep = false;
    }

    public ApplyDeserts(boolean shouldSleep) {
        this.shouldSleep = shouldSleep;
    }

    @Override
    public void execute(CreateOverworldContext context) {
        TileMap map = context.map;

        // Territory IDs are compared with the byte values in context.regionTerritory, which is
        // indexed [x][y].
        TerritoryGrowth newHaven = context.regions.stream().filter(region -> region.territoryId == 1).findFirst().orElse(null);
        if (newHaven == null) return;

        TerritoryGrowth sunScorchedWastes = context.regions.stream().filter(region -> region.territoryId == 3).findFirst().orElse(null);
        if (sunScorchedWastes == null) return;

        // 0.035 scales tile coordinates into the noise, so desert blobs span many tiles; only
        // values above 0.72 become desert.
        double largeDesertSize = 0.035;
        double largeDesertRate = 0.72;

        SimplexNoise largeDesertNoise = new SimplexNoise(Utils.randLong());
        SimplexNoise smallDesertNoise = new SimplexNoise(Utils.randLong());

        MapArea area = new MapArea(0, 0, map.width, map.height);
        MapPosition center = area.getCenter();

        byte[][] regionTerritory = context.regionTerritory;
        byte newHavenId = newHaven.territoryId;
        byte sunScorchedWastesId = sunScorchedWastes.territoryId;

        // TODO Add a weight gradient?

        for (int x = area.x1(); x < area.x2(); x++) {
            // Reset per column so the sleep happens only after columns where at least one tile was
            // changed.
            boolean didSet = false;

            for (int y = area.y1(); y < area.y2(); y++) {
                if (map.floorStyle[x][y] == FloorStyle.OverworldWater.value) continue;

                byte territoryId = regionTerritory[x][y];

                // Don't affect new haven
                if (territoryId == newHavenId) continue;

                // The whole of territory 3 becomes desert and is also unblocked, whatever the
                // noise says.
                if (territoryId == sunScorchedWastesId) {
                    map.floorStyle[x][y] = FloorStyle.OverworldDesert.value;
                    map.isBlocked[x][y] = false;
                    didSet = true;
                    continue;
                }

                double largeDesertValue = largeDesertNoise.noise(x * largeDesertSize, y * largeDesertSize);

                // large deserts happen everywhere
                if (largeDesertValue > largeDesertRate) {
                    // Noise-made deserts are unblocked too, so these tiles become passable
                    // wherever they fall outside territories 1 and 3.
                    map.floorStyle[x][y] = FloorStyle.OverworldDesert.value;
                    map.isBlocked[x][y] = false;
                    didSet = true;
                    continue;
                }
            }

            // After the pause, the quit flag lets the step stop partway, leaving the columns
            // already processed converted.
            if (shouldSleep && didSet) {
                Utils.sleep(24);
                if (quit) return;
            }
        }
    }

}
