/*
 * Lays a 3x2 garden plot and scatters up to two plant kinds over its six cells. The plot feature
 * goes in first; then a roll may stop there. Otherwise plant1 is drawn, and plant2 either copies
 * plant1 or is drawn again. A second roll can blank plant2. Each cell then gets plant1, plant2 or
 * nothing.
 */
package dot.mapgen3.patterns;

import dalrovel.Utils;
import dalrovel.WeightedList;

public class SanctumLargeGardenPlot_FeaturePattern extends PlaceableFeaturePattern
{
    public SanctumLargeGardenPlot_FeaturePattern()
    {
        super(3, 2, "SanctumLargeGardenPlot");
        
        //Garden plot
        safeAdd("temple_gardenplot", 0, 0);
        
        WeightedList<String> list = new WeightedList<>();
        
        
        String plant1 = null;
        double chance = 0.05;
        // If the 0.05 roll succeeds, the constructor returns with only the bare plot.
        if(Utils.roll(chance))
        {
            return;
        }
        else
        {
            list.add(20, "farm_tomato");
            list.add(20, "farm_cabbage");
            list.add(5, "farm_onion");
            list.add(5, "farm_potato");
            list.add(5, "farm_wheat");

            list.add(20, "feverfew");
            list.add(15, "nerine");
            list.add(5, "lillyweed");
            list.add(5, "aloe_vera");

            plant1 = list.select();
        }
        
        String plant2;
        chance = 0.3;
        if(Utils.roll(chance))
        {
            //Chance to force dupes
            plant2 = plant1;
        }
        else
        {
            plant2 = list.select();
        }
        
        chance = 0.35;
        if(Utils.roll(chance))
        {
            //Chance for empty
            plant2 = null;
        }
        
        // The skip chance adapts: each skip lowers it by 0.05 and each placement raises it by
        // 0.05. For example, place, place, skip moves it 0.1 → 0.15 → 0.2 → 0.15.
        chance = 0.1;
        for(int i = 0; i < 3; i++)
        {
            for(int j = 0; j < 2; j++)
            {
                // A null plant2 picked here leaves the cell empty without touching the chance.
                String plant = Utils.randomItem(plant1, plant2);
                if(plant != null)
                {
                    //Chance to skip
                    if(Utils.roll(chance))
                    {
                        chance -= 0.05;
                    }
                    else
                    {
                        chance += 0.05;

                        //Place
                        safeAdd(plant, i, j);
                    }
                }
            }
        }
    }
}
