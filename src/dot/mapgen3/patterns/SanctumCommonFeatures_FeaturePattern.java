/*
 * Fills a two-tile wall strip in a sanctum common room with one item set drawn at random. The
 * constructor sizes the strip as 2x1 for North/South or 1x2 for West/East, then hands off to
 * addNorthSouth or addWestEast. Each of these builds a WeightedList of placement lambdas, draws
 * one and runs it. Unlike the bedroom variant, there is no small chest or cupboard entry here.
 * checkRequirements passes the used feature keys and loot-table keys to their banks.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapUtil;
import dot.services.IHasRequirements;

import dalrovel.Utils;
import dalrovel.WeightedList;
import dalrovel.map.Direction;

public class SanctumCommonFeatures_FeaturePattern extends PlaceableFeaturePattern implements IHasRequirements
{
    public SanctumCommonFeatures_FeaturePattern(Direction d)
    {
        // The -1 sizes are replaced below for the four directions only. Any other d, including
        // null, keeps them and places nothing.
        super(-1, -1, "SanctumCommonFeatures");
        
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
     * Placements stay at x 0 because the strip is one tile wide. The weights sum to 2+12+20+5+20+5
     * = 64, so a single barrel or a single crate each holds 20 of 64.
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
        list.add(20, () -> {
            // The single barrel picks y 0 or 1 at random. The weight-5 entry below fills both
            // cells.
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
        
        // Exactly one entry runs when select returns one; a null result leaves the strip empty.
        Runnable r = list.select();
        if(r != null)
        {
            r.run();
        }
    }
    
    /**
     * Offsets vary x (0 or 1) at y 0. A north strip adds furniture and a bookshelf for a total
     * weight of 2+12+10+40 = 64. A south strip keeps only the chest and the containers, for a
     * total of 2+40 = 42.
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
                // The bookshelf key comes from MapUtil on each run, but the loot table is always
                // sanctum_bookshelf_small.
                safeAdd(MapUtil.getRandomSmallDarkwoodBookshelfStr(), "sanctum_bookshelf_small", 0, 0);
            });
        }
        
        //Containers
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
     * Passes the station and darkwood feature keys to FeatureBank and the sanctum loot-table keys
     * to LootTableBank, one call per key.
     */
    @Override
    public void checkRequirements()
    {
        FeatureBank.instance.checkRequirement("darkwood_crate");
        FeatureBank.instance.checkRequirement("darkwood_barrel");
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
    }


}
