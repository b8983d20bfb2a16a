/*
 * Builds a 4-by-4 pattern with a cultist dining table at (1,1) and a random number of chairs in
 * shuffled spots around it. The table and every chair go through safeAdd, which skips a feature
 * that comes back null.
 */
package dot.mapgen3.patterns;

import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;

import dalrovel.Utils;

import java.util.Arrays;

public class CultistDiningTable_Placeable_FeaturePattern extends PlaceableFeaturePattern {

    public CultistDiningTable_Placeable_FeaturePattern() {
        super(4, 4, "CultistDiningTable");

        Feature diningTable = FeatureBank.instance.getSafeWithWarning("cultist_dining_table");
        safeAdd(diningTable, 1, 1);

        placeChairs();
    }

    /**
     * The eight spots lie on the pattern's edge cells, and each is paired with the chair key for
     * its side.
     */
    private void placeChairs() {
        // Chair spots around the table.
        ChairPosition[] validPositions = {
                new ChairPosition(0, 1, "cultist_chair_se"),
                new ChairPosition(0, 2, "cultist_chair_ne"),
                new ChairPosition(1, 0, "cultist_chair_se"),
                new ChairPosition(1, 3, "cultist_chair_ne"),
                new ChairPosition(2, 0, "cultist_chair_sw"),
                new ChairPosition(2, 3, "cultist_chair_nw"),
                new ChairPosition(3, 1, "cultist_chair_sw"),
                new ChairPosition(3, 2, "cultist_chair_nw")
        };
        // Arrays.asList is backed by the array, so shuffling the list reorders validPositions
        // itself, which the loop below reads.
        Utils.shuffle(Arrays.asList(validPositions));

        // With eight spots this is Utils.randInt(0, 7). The extra chair can raise the count to 8,
        // and Math.min below keeps the loop inside the array.
        int chairCount = Utils.randInt(0, validPositions.length - 1);
        if (Utils.roll(0.1)) {
            // Small chance of one more chair.
            chairCount++;
        }

        for (int i = 0; i < Math.min(chairCount, validPositions.length); i++) {
            ChairPosition pos = validPositions[i];
            Feature chairFeature = FeatureBank.instance.getSafeWithWarning(pos.chairType);
            safeAdd(chairFeature, pos.x, pos.y);
        }
    }

    private record ChairPosition(int x, int y, String chairType) {
    }
}
