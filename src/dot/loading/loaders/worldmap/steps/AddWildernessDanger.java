/*
 * Builds a per-tile wilderness danger grid for the overworld and stores it on the context. A
 * simplex noise field first gives every tile a base value, and each tile is then scaled and capped
 * according to its floor style; tiles of any other style get zero. Finally, circles around
 * hamlets, towns, cities and keeper's villages are faded toward zero at their centres. All values
 * fit in a byte, since none exceeds 105.
 */
package dot.loading.loaders.worldmap.steps;

import dot.data.mapgen.CreateOverworldStep;
import dot.deployment.localization.JavaScanner;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class AddWildernessDanger extends CreateOverworldStep {
    private static final long serialVersionUID = 3340708850500012702L;

    @Override
    public String getDescription() {
        return JavaScanner.M("wilderness");
    }

    @Override
    public String getKey() {
        return "add_wilderness_danger";
    }

    @Override
    public void execute(CreateOverworldContext context) {
        TileMap map = context.map;

        // Indexed [x][y] to match map.floorStyle.
        byte[][] wildernessDanger = new byte[map.width][map.height];

        double preferredAreaRate = 0.04;
        SimplexNoise preferredAreaNoise = new SimplexNoise(Utils.randLong());

        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                // The noise value is shifted and halved, so -1..1 becomes 0..1, then scaled to 15
                // + value * 90. For example, 0 becomes 0.5, which gives a base danger of 60.
                double value = preferredAreaNoise.noise(x * preferredAreaRate, y * preferredAreaRate);
                value += 1;
                value /= 2;

                wildernessDanger[x][y] = (byte) (int) Math.round(15 + value * 90);
            }
        }

        // Modify danger based on biome
        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                byte danger = wildernessDanger[x][y];

                // Each biome scales the base value and then caps it. With a base of 60: forest
                // gives round(21.0) = 21, plains round(7.2) = 7, mountain 27 and desert 33. The
                // caps only matter near the top of the range; for example, forest at 105 would
                // give 37, which is capped to 35.
                if (map.floorStyle[x][y] == FloorStyle.OverworldForest.value) {
                    wildernessDanger[x][y] = (byte) (int) Math.round(wildernessDanger[x][y] * 0.35);
                    if (wildernessDanger[x][y] > 35) wildernessDanger[x][y] = 35;
                } else if (map.floorStyle[x][y] == FloorStyle.OverworldPlains.value) {
                    wildernessDanger[x][y] = (byte) (int) Math.round(wildernessDanger[x][y] * 0.12);
                    if (wildernessDanger[x][y] > 12) wildernessDanger[x][y] = 12;
                } else if (map.floorStyle[x][y] == FloorStyle.OverworldMountain.value) {
                    wildernessDanger[x][y] = (byte) (int) Math.round(wildernessDanger[x][y] * 0.45);
                    if (wildernessDanger[x][y] > 35) wildernessDanger[x][y] = 35;
                } else if (map.floorStyle[x][y] == FloorStyle.OverworldDesert.value) {
                    wildernessDanger[x][y] = (byte) (int) Math.round(wildernessDanger[x][y] * 0.55);
                    if (wildernessDanger[x][y] > 40) wildernessDanger[x][y] = 40;
                } else {
                    // Water and any other floor style end up with no wilderness danger.
                    wildernessDanger[x][y] = 0;
                }
            }
        }

        // The context gets this same array reference, so the settlement reductions below still
        // show up in context.wildernessDanger.
        context.wildernessDanger = wildernessDanger;

        // Settlements
        reduceDanger(wildernessDanger, context.hamlets, 8);
        // Overlapping circles multiply their reductions, because each pass scales the value the
        // previous pass left behind.
        reduceDanger(wildernessDanger, context.towns, 10);
        reduceDanger(wildernessDanger, context.cities, 14);
        // Keeper's Village
        reduceDanger(wildernessDanger, context.keepersVillages, 7);
    }

    /**
     * Accepts lists of any placement subtype and applies the radius reduction around each position
     * in turn.
     */
    private void reduceDanger(byte[][] wildernessDanger, ArrayList<? extends CreateOverworldPlacement> placements,
            int radius) {
        for (CreateOverworldPlacement placement : placements) {
            reduceDanger(wildernessDanger, placement.position, radius);
        }
    }

    /**
     * Scales each tile within radius of position by distance / radius. The centre drops to 0 and
     * the rim keeps its value; for example, radius 10, distance 5 and danger 30 give 15. A null
     * position is ignored. The grid must have at least one column, since its height is read from
     * wildernessDanger[0].
     */
    private void reduceDanger(byte[][] wildernessDanger, MapPosition position, int radius) {
        if (position == null) return;

        int width = wildernessDanger.length;
        int height = wildernessDanger[0].length;

        for (int x = -radius; x <= radius; x++) {
            int xCheck = position.x + x;
            if (xCheck < 0 || xCheck >= width) continue;

            for (int y = -radius; y <= radius; y++) {
                int yCheck = position.y + y;
                if (yCheck < 0) continue;
                // y only grows inside this loop, so once it passes the bottom edge no later row
                // can be in range.
                if (yCheck >= height) break;

                double distance = position.distanceTo(xCheck, yCheck);

                if (distance > radius) continue;

                float weight = (float) distance / (float) radius;
                byte danger = wildernessDanger[xCheck][yCheck];

                byte newDanger = (byte) Math.round(weight * danger);
                // The weight never exceeds 1 and danger is never negative here, so these clamps
                // keep the stored value within 0..100.
                if (newDanger < 0) newDanger = 0;
                if (newDanger > 100) newDanger = 100;

                wildernessDanger[xCheck][yCheck] = newDanger;
            }
        }
    }

}
