/*
 * Paints forest onto overworld land, skipping water, using two simplex noise fields at different
 * scales. A tile becomes forest when the large-scale value is above 0.32. Failing that, it becomes
 * forest when the small-scale value is above 0.28, unless the large-scale value is below -0.7.
 * Only floorStyle is changed; blocking flags are left as they were. With shouldSleep set, the step
 * pauses after qualifying columns and can stop early when the inherited quit flag is raised.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class ApplyForests extends CreateOverworldStep {
    private static final long serialVersionUID = 6983964509525283951L;

    private final boolean shouldSleep;

    @Override
    public String getDescription() {
        return JavaScanner.M("forests");
    }

    @Override
    public String getKey() { return "apply_forests"; }

    public ApplyForests() { 
        this.shouldSleep = false;
    }

    public ApplyForests(boolean shouldSleep) {
        this.shouldSleep = shouldSleep;
    }

    @Override
    public void execute(CreateOverworldContext context) {
        TileMap map = context.map;

        // Larger multipliers give faster-varying noise, so 0.14 yields small patches and 0.05
        // yields broad ones.
        double smallForestSize = 0.14;
        double largeForestSize = 0.05;
        double smallForestRate = 0.28;
        double largeForestRate = 0.32;

        SimplexNoise largeForestNoise = new SimplexNoise(Utils.randLong());
        SimplexNoise smallForestNoise = new SimplexNoise(Utils.randLong());

        MapArea area = new MapArea(0, 0, map.width, map.height);
        MapPosition center = area.getCenter();

        // TODO Add a weight gradient?

        for (int x = area.x1(); x < area.x2(); x++) {
            // Only the small-forest branch raises this flag, so the pause follows only columns
            // where small forests were placed.
            boolean didSet = false;

            for (int y = area.y1(); y < area.y2(); y++) {
                if (map.floorStyle[x][y] == FloorStyle.OverworldWater.value) continue;

                double largeForestValue = largeForestNoise.noise(x * largeForestSize, y * largeForestSize);

                // large forests happen everywhere
                if (largeForestValue > largeForestRate) {
                    map.floorStyle[x][y] = FloorStyle.OverworldForest.value;
                    continue;
                }

                // very low large-forest values keep the tile clear
                if (largeForestValue < -0.7) {
                    // The small-forest check is never reached for these tiles, so they keep
                    // whatever floor style they already had.
                    continue;
                }

                // smaller forests
                double smallForestValue = smallForestNoise.noise(x * smallForestSize, y * smallForestSize);

                if (smallForestValue > smallForestRate) {
                    didSet = true;
                    map.floorStyle[x][y] = FloorStyle.OverworldForest.value;
                }

            }

            // After the pause, the quit flag lets the step stop partway, leaving the columns
            // already processed forested.
            if (shouldSleep && didSet) {
                Utils.sleep(24);
                if (quit) return;
            }
        }
    }

}
