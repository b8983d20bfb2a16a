/*
 * Picks one floor option at random in proportion to its weight and returns that option's mapgen
 * instructions; with no options the total is zero and an empty list comes back.
 */
package dot.data.dungeons;

import dot.data.mapgen.MapgenInstruction;

import dalrovel.Utils;

import java.util.ArrayList;

public class DungeonFloorLayer {

    /**
     * The weighted choices for this floor layer.
     */
    public ArrayList<DungeonFloorOption> floorOptions = new ArrayList<>();

    public ArrayList<MapgenInstruction> generate() {
        double totalWeight = floorOptions.stream()
                .mapToDouble(i -> i.weight)
                .sum();

        // The random draw is scaled by the total weight and matched against a running sum: with
        // weights 1 and 3 and r = 2.5, the sum reaches 4 at the second option, which is chosen.
        double r = Utils.randDouble() * totalWeight;

        ArrayList<MapgenInstruction> items = new ArrayList<>();

        double runningW = 0;
        for (DungeonFloorOption floorOption : floorOptions) {
            runningW += floorOption.weight;
            if (r <= runningW) {
                ArrayList<MapgenInstruction> instructions = floorOption.generate();
                // A null result from the chosen option is skipped, leaving the list empty.
                if (instructions != null) {
                    items.addAll(instructions);
                }
                break;
            }
        }
        return items;
    }

}
