/*
 * Picks one of four placements for a single bed inside a 2x2 area, so each pattern instance puts
 * the bed in a random spot and facing.
 */
package dot.mapgen3.patterns;

import dalrovel.Utils;

public class RandomizedBedArea_FeaturePattern extends PlaceableFeaturePattern
{
    public RandomizedBedArea_FeaturePattern()
    {
        super(2, 2, "RandomizedBedArea");
        
        // Values 1 and 2 give a north-facing bed at x 0 or 1, and values 3 and 4 give a
        // west-facing bed at y 0 or 1; any other value places nothing.
        int rand = Utils.randInt(1, 4);
        if(rand == 1)
        {
            safeAdd("bed_1_north", 0, 0);
        }
        else if(rand == 2)
        {
            safeAdd("bed_1_north", 1, 0);
        }
        else if(rand == 3)
        {
            safeAdd("bed_1_west", 0, 0);
        }
        else if(rand == 4)
        {
            safeAdd("bed_1_west", 0, 1);
        }
    }
}
