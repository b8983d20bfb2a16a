/*
 * Fills a 2x1 area with one of three wide cultist wall shelves: plain, books or potions.
 */
package dot.mapgen3.patterns;

import dalrovel.Utils;

public class RandomizedCultistShelfWide_FeaturePattern extends PlaceableFeaturePattern
{
    public RandomizedCultistShelfWide_FeaturePattern()
    {
        super(2, 1, "RandomizedCultistWideShelf");
        
        // All three shelves are anchored at 0,0, and the 2x1 pattern size leaves room for the wide
        // shelf. Only the books and potions shelves repeat their key as the second argument.
        int rand = Utils.randInt(1, 3);
        if(rand == 1)
        {
            safeAdd("cultist_wall_shelf_wide", 0, 0);
        }
        if(rand == 2)
        {
            safeAdd("cultist_wall_shelf_wide_books", "cultist_wall_shelf_wide_books", 0, 0);
        }
        if(rand == 3)
        {
            safeAdd("cultist_wall_shelf_wide_potions", "cultist_wall_shelf_wide_potions", 0, 0);
        }
    }
}
