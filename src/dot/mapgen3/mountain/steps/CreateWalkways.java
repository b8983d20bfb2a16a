/*
 * Cuts walkable gaps into each mountain edge path. Starting at a random point, it walks the path's
 * tiles, alternately marking a run for removal and keeping a run. It then deletes the marked tiles
 * from the path in place.
 */
package dot.mapgen3.mountain.steps;

import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;

import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.TilePath;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Generates mountain walkways, the small pathways that creates winding passages along the edge of the mountain
 */
public class CreateWalkways
    implements CreateMountainStep
{

    @Override
    public void execute(MountainContext context) {
        for(TilePath edgePath : context.edgePaths) {
            create(context, edgePath);
        }
    }

    private void create(MountainContext context, TilePath edgePath) {
        // Walks along the edge path, alternately cutting out and keeping sections of tiles
        // so that there are gaps to walk through.

        int length = edgePath.path.size();
        int lengthSoFar = 0;
        int processed = 0;
        boolean isCutting = true;
        ArrayList<MapPosition> removedTiles = new ArrayList<>();

        int sectionMaxLength = Utils.randInt(4,6);
        int randomStart = Utils.randInt(1, length - 2);
        // Rotates the walk order so it starts at randomStart and wraps round; for 10 tiles and a
        // start of 3, the order is 3..9 then 0..2.
        List<MapPosition> part1 = edgePath.path.stream().skip(randomStart).collect(Collectors.toList());
        List<MapPosition> part2 = edgePath.path.stream().limit(randomStart).collect(Collectors.toList());
        ArrayList<MapPosition> list = new ArrayList<>();
        list.addAll(part1);
        list.addAll(part2);

        int maxEdge = (int) Math.max(18.0, edgePath.path.size() * .20);
        int minEdge = (int) Math.max(8.0, edgePath.path.size() * .05);

        for(MapPosition tile : list) {
            processed++;

            if(isCutting) {
                removedTiles.add(tile);
            }

            lengthSoFar++;
            // Each run, cut or kept, covers sectionMaxLength + 1 tiles, because the switch waits
            // until the count exceeds it. Kept runs then use randInt(minEdge, maxEdge) and later
            // cuts use randInt(4, 8).
            if(lengthSoFar > sectionMaxLength) {
                lengthSoFar = 0;
                if(isCutting) {
                    sectionMaxLength = Utils.randInt(minEdge, maxEdge);
                }
                else {
                    sectionMaxLength = Utils.randInt(4,8);
                }
                isCutting = !isCutting;
                // Ends the walk before a run would come within five tiles of the end, and the rest
                // is kept. For example, with 100 tiles, 90 processed and a next run of 6, the sum
                // 96 exceeds 95 and the walk stops.
                if(processed + sectionMaxLength > length - 5) {
                    break;
                }
            }
        }
        edgePath.path.removeAll(removedTiles);
    }
}
