/*
 * Carves a maze into a grid of blocked cells with a depth-first backtracker driven by an explicit
 * stack, then picks random still-blocked cells as candidate extra openings. generate first marks
 * the whole grid blocked and opens the start cell. It then either steps two cells to an unvisited
 * neighbour, opening the wall between, or pops back when none remain. Other code may set goSlow to
 * pause each step or set quit to abandon the run; extraConnections is only recorded here, never
 * opened.
 */
package dot.gamestate.state.mainmenu.maze;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Stack;

public class DemoMazeGeneratorAlgorithm
{
    int padding;

    public boolean[][] isBlocked;
    public boolean quit;
    public boolean goSlow;
    private Random random = Utils.rand;
    public double extraConnectionsPercentage = 0.05;
    public ArrayList<MapPosition> extraConnections;

    public DemoMazeGeneratorAlgorithm()
    {
        padding = 0;
        extraConnections = new ArrayList<>();
    }

    public MazeResult generate(int width, int height)
    {
        extraConnections.clear();
        isBlocked = new boolean[width][height];
        for (int i = 0; i < height; i++)
        {
            for (int j = 0; j < width; j++)
            {
                isBlocked[j][i] = true;
            }
        }

        // Cells start at padding + 1 and move in steps of two, so with padding 5 the carved cells
        // are 6, 8, 10 and so on, and the cells between them stay walls until a step opens them.
        MapPosition start = new MapPosition(1 + padding, 1 + padding);
        MapPosition end = new MapPosition(width - 2 - padding, height - 2 - padding);

        Stack<MapPosition> stack = new Stack<>();
        stack.push(start);

        isBlocked[start.x][start.y] = false;

        while (!stack.isEmpty())
        {
            MapPosition current = stack.peek();
            List<MapPosition> neighbors = getValidNeighbors(current, width - padding, height - padding);

            if (neighbors.isEmpty())
            {
                stack.pop();
            }
            else
            {
                int index = random.nextInt(neighbors.size());
                MapPosition chosen = neighbors.get(index);

                stack.push(chosen);
                // The midpoint is the wall between the two cells: stepping from (6,6) to (8,6)
                // opens (7,6).
                isBlocked[(current.x + chosen.x) / 2][(current.y + chosen.y) / 2] = false;
                isBlocked[chosen.x][chosen.y] = false;
            }

            if (goSlow)
                Utils.sleep(15);

            // Returns null without building a result or recording extra connections.
            if (quit)
                return null;
        }

        addExtraConnections(isBlocked, width - padding, height - padding);

        return new MazeResult(isBlocked, start, end);
    }

    /**
     * Only records positions that are still blocked, and the same position can be recorded twice.
     * random.nextInt needs width - 2 - padding and height - 2 - padding above zero; with padding 5
     * and a width argument of 25, x is 6 + nextInt(18), so 6 to 23.
     */
    private void addExtraConnections(boolean[][] isBlocked, int width, int height) {
        int totalCells = (width - padding) * (height - padding);
        int extraConnections = (int)(totalCells * extraConnectionsPercentage);

        for (int i = 0; i < extraConnections; i++) {
            int x = padding + 1 + random.nextInt(width - 2 - padding);
            int y = padding + 1 + random.nextInt(height - 2 - padding);
            if (isBlocked[x][y]) {
                this.extraConnections.add(new MapPosition(x, y));
            }
        }
    }

    /**
     * Bounds are [padding, width) and [padding, height); a cell counts only while still blocked,
     * which is what marks it unvisited.
     */
    private List<MapPosition> getValidNeighbors(MapPosition position, int width, int height) {
        List<MapPosition> validNeighbors = new ArrayList<>();
        int[][] directions = {
                {0, -2}, {0, 2}, {-2, 0}, {2, 0}
        };
        for (int[] direction : directions) {
            int newX = position.x + direction[0];
            int newY = position.y + direction[1];
            if (newX >= padding && newX < width && newY >= padding && newY < height && isBlocked[newX][newY]) {
                validNeighbors.add(new MapPosition(newX, newY));
            }
        }
        return validNeighbors;
    }

    public static class MazeResult {
        public final int width;
        public final int height;
        public boolean[][] isBlocked;
        public MapPosition start;
        public MapPosition end;

        public MazeResult(boolean[][] isBlocked, MapPosition start, MapPosition end)
        {
            this.isBlocked = isBlocked;
            this.start = start;
            this.end = end;
            // Width and height come from the array, so it needs at least one column; the array
            // held is the generator's own reference.
            this.width = isBlocked.length;
            this.height = isBlocked[0].length;
        }
    }

}
