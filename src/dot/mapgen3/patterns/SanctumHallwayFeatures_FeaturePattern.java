/*
 * Fills a two-tile wall strip in a sanctum hallway with one item set drawn at random. The
 * constructor sets a 2x1 size for North/South or 1x2 for West/East, then calls addNorthSouth or
 * addWestEast. Each of these fills a WeightedList with placement lambdas and runs the one it
 * draws. Work-station keys come from SanctumMapUtil.getBarracksWorkStation, which takes a
 * direction word, and the chest and bookshelf appear only on north strips.
 */
package dot.mapgen3.patterns;

import dot.data.loottable.LootTableBank;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapUtil;
import dot.services.IHasRequirements;

import dalrovel.Utils;
import dalrovel.WeightedList;
import dalrovel.map.Direction;

import modules.dungeon.roomDecorators.sanctum.SanctumMapUtil;

public class SanctumHallwayFeatures_FeaturePattern extends PlaceableFeaturePattern implements IHasRequirements
{
    public SanctumHallwayFeatures_FeaturePattern(Direction d)
    {
        // Only the four named directions replace these -1 sizes and add content; any other value,
        // including null, adds nothing.
        super(-1, -1, "SanctumHallwayFeatures");
        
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
     * On a one-tile-wide strip, all placements use x 0 and y 0 or 1. The weights sum to
     * 15+10+5+10+5 = 45, so the work station holds 15 of 45.
     */
    private void addWestEast(boolean west)
    {
        WeightedList<Runnable> list = new WeightedList<>();
        
        //Furniture
        list.add(15, () -> {
            // The direction word passed here is west or east, matching the strip side.
            String key = SanctumMapUtil.getBarracksWorkStation(west ? "west" : "east");
            safeAdd(key, 0, 0);
        });
        
        //Containers
        list.add(10, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, Utils.randInt(0, 1));
        });
        list.add(5, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, 0);
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, 1);
        });
        list.add(10, () -> {
            safeAdd("darkwood_crate", "sanctum_crate", 0, Utils.randInt(0, 1));
        });
        list.add(5, () -> {
            safeAdd("darkwood_crate", "sanctum_crate", 0, 0);
            safeAdd("darkwood_crate", "sanctum_crate", 0, 1);
        });
        
        // A null draw leaves the strip empty; otherwise exactly one lambda runs.
        Runnable r = list.select();
        if(r != null)
        {
            r.run();
        }
    }
    
    /**
     * Offsets vary x (0 or 1) at y 0. A north strip weighs 5+15+10 for chest, station and
     * bookshelf plus 30 for containers, 60 in all. A south strip has only the 30 of containers, so
     * it always gets a barrel or a crate if select returns one.
     */
    private void addNorthSouth(boolean north)
    {
        WeightedList<Runnable> list = new WeightedList<>();
        
        //Furniture
        if(north)
        {
            //Chest
            list.add(5, () -> {
                safeAdd("darkwood_chest_1_north", "sanctum_chest_t1", 0, 0);
            });

            list.add(15, () -> {
                safeAdd(SanctumMapUtil.getBarracksWorkStation("north"), 0, 0);
            });

            //Bookshelf
            list.add(10, () -> {
                // MapUtil supplies the bookshelf variant key, and the loot table stays fixed.
                safeAdd(MapUtil.getRandomSmallDarkwoodBookshelfStr(), "sanctum_bookshelf_small", 0, 0);
            });
        }
        
        //Containers
        list.add(10, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", Utils.randInt(0, 1), 0);
        });
        list.add(5, () -> {
            safeAdd("darkwood_barrel", "sanctum_barrel", 0, 0);
            safeAdd("darkwood_barrel", "sanctum_barrel", 1, 0);
        });
        list.add(10, () -> {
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
     * Passes each listed feature key to FeatureBank and each loot-table key to LootTableBank.
     */
    @Override
    public void checkRequirements()
    {
        FeatureBank.instance.checkRequirement("darkwood_crate");
        FeatureBank.instance.checkRequirement("darkwood_barrel");
        FeatureBank.instance.checkRequirement("darkwood_chest_1_north");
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
