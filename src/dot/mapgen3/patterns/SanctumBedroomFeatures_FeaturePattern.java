/*
 * Fills a two-tile wall strip of a sanctum bedroom with one item set drawn at random. The
 * constructor sizes the strip from the facing direction, 2x1 for North/South and 1x2 for
 * West/East, then calls addNorthSouth or addWestEast. Each of these builds a WeightedList of
 * placement lambdas, draws one and runs it, so only the safeAdd calls inside the drawn lambda
 * reach the pattern. checkRequirements passes the feature keys to FeatureBank and the loot-table
 * keys to LootTableBank.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapUtil;
import dot.services.IHasRequirements;

import dalrovel.Utils;
import dalrovel.WeightedList;
import dalrovel.map.Direction;

public class SanctumBedroomFeatures_FeaturePattern extends PlaceableFeaturePattern implements IHasRequirements
{
    public SanctumBedroomFeatures_FeaturePattern(Direction d)
    {
        // Width and height start as -1 and are set below from d. A direction other than the four,
        // including null, keeps the sizes from this super call and adds nothing.
        super(-1, -1, "SanctumBedroomFeatures");
        
        if(d == Direction.North || d == Direction.South)
        {
            width = 2;
            height = 1;
        }
        else if(d == Direction.West || d == Direction.East)
        {
            width = 1;
            height = 2;
        }
        
        if(d == Direction.North)
        {
            addNorthSouth(true);
        }
        else if(d == Direction.South)
        {
            addNorthSouth(false);
        }
        else if(d == Direction.West)
        {
            addWestEast(true);
        }
        else if(d == Direction.East)
        {
            addWestEast(false);
        }
    }
    
    /**
     * West/East strips are one tile wide, so every placement uses x 0 and varies only y (0 or 1).
     * Weights total 2+4+4+4+15+50+20+5+20+5 = 129, so the cupboard holds 50 of 129.
     */
    private void addWestEast(boolean west)
    {
        WeightedList<Runnable> list = new WeightedList<>();
        
        //Chest
        list.add(2, () -> {
            String name = west ? "darkwood_chest_1_west" : "darkwood_chest_1_east";
            safeAdd(name, "sanctum_chest_t1", 0, 0);
        });
        
        //Furniture
        list.add(4, () -> {
            String key = west ? "cooking_station_west" : "cooking_station_east";
            safeAdd(key, 0, 0);
        });
        list.add(4, () -> {
            String key = west ? "study_bench_west" : "study_bench_east";
            safeAdd(key, 0, 0);
        });
        list.add(4, () -> {
            String key = west ? "workbench_station_west" : "workbench_station_east";
            safeAdd(key, 0, 0);
        });
        
        //Containers
        list.add(15, () -> {
            //Small chest
            safeAdd("darkwood_smallchest", "sanctum_bedroom_chest", 0, Utils.randInt(0, 1));
        });
        
        list.add(50, () -> {
            String name = west ? "darkwood_cupboard_1_west" : "darkwood_cupboard_1_east";
            safeAdd(name, "sanctum_bedroom_closet", 0, 0);
        });
        list.add(20, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, Utils.randInt(0, 1));
        });
        list.add(5, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, 0);
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, 1);
        });
        list.add(20, () -> {
            safeAdd("darkwood_crate", "sanctum_crate", 0, Utils.randInt(0, 1));
        });
        list.add(5, () -> {
            safeAdd("darkwood_crate", "sanctum_crate", 0, 0);
            safeAdd("darkwood_crate", "sanctum_crate", 0, 1);
        });
        
        // Only one drawn entry runs for each strip. If select yields null, the strip is left empty
        // rather than throwing.
        Runnable r = list.select();
        if(r != null)
        {
            r.run();
        }
    }
    
    /**
     * North/South strips are one tile tall, so offsets vary x (0 or 1) at y 0. With north true,
     * the furniture, bookshelf and cupboard entries join the list and the draw is from
     * 2+12+10+10+50+40 = 124. With north false, the small chest takes weight 40 and the total is
     * 2+40+40 = 82.
     */
    private void addNorthSouth(boolean north)
    {
        WeightedList<Runnable> list = new WeightedList<>();
        
        //Chest
        list.add(2, () -> {
            safeAdd("darkwood_chest_1_north", "sanctum_chest_t1", 0, 0);
        });
        
        //Furniture
        if(north)
        {
            list.add(4, () -> {
                safeAdd("cooking_station_north", 0, 0);
            });
            list.add(4, () -> {
                safeAdd("study_bench_north", 0, 0);
            });
            list.add(4, () -> {
                safeAdd("workbench_station_north", 0, 0);
            });
            
            //Bookshelf
            list.add(10, () -> {
                // The bookshelf feature key comes from MapUtil on each run, while its loot table
                // stays fixed.
                safeAdd(MapUtil.getRandomSmallDarkwoodBookshelfStr(), "sanctum_bookshelf_small", 0, 0);
            });
        }
                
        //Containers
        if(north)
        {
            //Small chest
            list.add(10, () -> {
                safeAdd("darkwood_smallchest", "sanctum_bedroom_chest", Utils.randInt(0, 1), 0);
            });
            
            //Closet
            list.add(50, () -> {
                safeAdd("darkwood_cupboard_1_north", "sanctum_bedroom_closet", 0, 0);
            });
        }
        else
        {
            //Small chest
            list.add(40, () -> {
                // On a south strip this small chest is the only container besides barrels and
                // crates, which is why its weight of 40 is higher than the north weight of 10.
                safeAdd("darkwood_smallchest", "sanctum_bedroom_chest", Utils.randInt(0, 1), 0);
            });
        }
        list.add(15, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", Utils.randInt(0, 1), 0);
        });
        list.add(5, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, 0);
            safeAdd("darkwood_barrel", "sanctum_barrel", 1, 0);
        });
        list.add(15, () -> {
            safeAdd("darkwood_crate", "sanctum_crate", Utils.randInt(0, 1), 0);
        });
        list.add(5, () -> {
            safeAdd("darkwood_crate", "sanctum_crate", 0, 0);
            safeAdd("darkwood_crate", "sanctum_crate", 1, 0);
        });
        
        Runnable r = list.select();
        if(r != null)
        {
            r.run();
        }
    }

    /**
     * Names the feature keys and loot-table keys this pattern relies on, passing each one to the
     * matching bank's shared instance.
     */
    @Override
    public void checkRequirements()
    {
        FeatureBank.instance.checkRequirement("darkwood_crate");
        FeatureBank.instance.checkRequirement("darkwood_barrel");
        FeatureBank.instance.checkRequirement("darkwood_smallchest");
        FeatureBank.instance.checkRequirement("darkwood_chest_1_north");
        FeatureBank.instance.checkRequirement("darkwood_cupboard_1_north");
        FeatureBank.instance.checkRequirement("darkwood_cupboard_1_west");
        FeatureBank.instance.checkRequirement("darkwood_cupboard_1_east");
        FeatureBank.instance.checkRequirement("cooking_station_north");
        FeatureBank.instance.checkRequirement("cooking_station_east");
        FeatureBank.instance.checkRequirement("cooking_station_west");
        FeatureBank.instance.checkRequirement("workbench_station_north");
        FeatureBank.instance.checkRequirement("workbench_station_east");
        FeatureBank.instance.checkRequirement("workbench_station_west");
        FeatureBank.instance.checkRequirement("study_bench_north");
        FeatureBank.instance.checkRequirement("study_bench_west");
        FeatureBank.instance.checkRequirement("study_bench_east");
        LootTableBank.instance.checkRequirement("sanctum_barrel");
        LootTableBank.instance.checkRequirement("sanctum_crate");
        LootTableBank.instance.checkRequirement("sanctum_bookshelf_small");
        LootTableBank.instance.checkRequirement("sanctum_chest_t1");
        LootTableBank.instance.checkRequirement("sanctum_bedroom_chest");
        LootTableBank.instance.checkRequirement("sanctum_bedroom_closet");
    }
}
