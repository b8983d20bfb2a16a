/*
 * Fills a single 1x1 tile with one of three narrow cultist wall shelves: plain, books or potions.
 */
package dot.mapgen3.patterns;

import dalrovel.Utils;

public class RandomizedCultistShelfNarrow_FeaturePattern extends PlaceableFeaturePattern
{
    public RandomizedCultistShelfNarrow_FeaturePattern()
    {
        super(1, 1, "RandomizedCultistNarrowShelf");
        
        // Values 1 to 3 each choose one shelf. The plain shelf uses the two-argument safeAdd,
        // while the other two pass the feature key again as the second argument.
        int rand = Utils.randInt(1, 3);
        if(rand == 1)
        {
            safeAdd("cultist_wall_shelf_narrow", 0, 0);
        }
        if(rand == 2)
        {
            safeAdd("cultist_wall_shelf_narrow_books", "cultist_wall_shelf_narrow_books", 0, 0);
        }
        if(rand == 3)
        {
            safeAdd("cultist_wall_shelf_narrow_potions", "cultist_wall_shelf_narrow_potions", 0, 0);
        }
    }
}
