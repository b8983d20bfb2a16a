/*
 * Runs a 40-by-40 grid demo in which five randomly placed agents step toward a player cell, one
 * step each per mouse click. The constructor scatters runs of blocks and marks them, with each
 * agent's cell, in isOccupied. That same array is what the pathfinder sees through blocked and
 * what tryMove checks. On each frame the grid is drawn, and if a click has set shouldGenerate,
 * every agent is updated in list order. The nearest agent paths straight at the player. The others
 * each claim one of four flanking spots around the player.
 */
package dot.mapgen3.demos;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Mover;
import dalrovel.pathfinding.Path;
import dalrovel.pathfinding.TileBasedMap;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

public class SurroundDemo extends GameManager implements TileBasedMap, MouseListener {

    private final AStarPathFinder pathfinder;

    /**
     * Indexed [x][y]. It holds blocks, agents, and the player cell. The pathfinder
     * and tryMove both treat any true cell as impassable.
     */
    private boolean[][] isOccupied;

    /**
     * Set by mouseClicked and read at the end of the render update, which runs one generate and
     * clears it.
     */
    private boolean shouldGenerate = false;

    /**
     * List order matters: generate moves agents in this order, so later agents see earlier agents'
     * new cells, and getClosest breaks ties in favour of earlier entries.
     */
    private ArrayList<MapPosition> agents;
    private MapPosition player;

    public static void main(String[] args) {
        new SurroundDemo("Surround Demo");
    }

    int width = 40;
    int height = 40;
    int scale = 34;

    public SurroundDemo(final String title) {
        super(title);

        agents = new ArrayList<MapPosition>();

        final int agentsToAdd = 5;
        for (int x = 0 ; x < agentsToAdd ; x+= 1) {
            agents.add(new MapPosition(Utils.randInt(0, this.width-1), Utils.randInt(0, this.height-1)));
        }
        player = new MapPosition(Utils.half(this.width), Utils.half(this.height));

        //generate some blocks
        isOccupied= new boolean[width][height];
        // Not reset per row, so a run still open at the last column carries on at x = 0 of the
        // next row. A run starts when Utils.roll(0.05) succeeds and ends when Utils.roll(0.4)
        // does.
        boolean blocked = false;
        for (int y = 0 ; y < height ; y+=1) {
            for (int x = 0 ; x < width ; x+=1) {
                if (blocked) {
                    if (Utils.roll(0.4)) {
                        blocked = false;
                    }
                } else {
                    if (Utils.roll(0.05)) {
                        blocked = true;
                    }
                }
                if (blocked) {
                    isOccupied[x][y] = true;
                }
            }
        }

        // Move any agent that starts on a taken cell, then mark its start cell as taken.
        for (MapPosition agent : agents) {
            // Because each placed agent's cell is marked before the next agent is checked, no two
            // agents can start on the same cell; the player's cell is not marked at this point.
            while (isOccupied[agent.x][agent.y]) {
                agent.x = Utils.randInt(0, this.width-1);
                agent.y = Utils.randInt(0, this.height-1);
            }
            isOccupied[agent.x][agent.y] = true;
        }

        pathfinder = new AStarPathFinder(this, 50, true);
        addMouseListener(this);

        // Gives each agent its first step before the loop starts; once update has run, the
        // player's cell is left marked occupied.
        generate();

        loop();
    }

    private void generate() {
        for (MapPosition agent : agents) {
            update(agent);
        }
    }

    public boolean playerChaseOnly = false;

    /**
     * The path to the player is chosen by rank: the agent nearest the player chases it, and the
     * others take flanking spots or fall back to chasing.
     */
    private void update(final MapPosition agent) {

        if (playerChaseOnly) {
            // The player's cell is unmarked only while the path is found, so the path can end on
            // it. It is marked again before tryMove, which then refuses that last step, so a
            // chaser stops beside the player.
            isOccupied[player.x][player.y] = false;
            final MapPosition newPosition = moveTowards(agent, player);
            isOccupied[player.x][player.y] = true;
            tryMove(agent, newPosition);
            return;
        }

        //find the agent closest to the player.
        MapPosition closest = getClosest(agents, player);

        if (closest == agent) {
            //if we're the closest to the player, path to the player
            isOccupied[player.x][player.y] = false;
            final MapPosition newPosition = moveTowards(agent, player);
            isOccupied[player.x][player.y] = true;
            tryMove(agent, newPosition);
            return;
        }

        //we are not the closest agent to the player, so try to flank the player using "swarm spots"
        final int swarmDistance = Utils.randInt(3, 5);

        final ArrayList<MapPosition> swarmSpots = new ArrayList<MapPosition>();

        // Four spots lie swarmDistance cells north, south, west and east of the player, each
        // jittered by one cell sideways; with the player at (20,20) and distance 4, the north spot
        // is one of (19..21,16).
        swarmSpots.add(player.shift(Utils.randInt(-1, 1), -swarmDistance));
        swarmSpots.add(player.shift(Utils.randInt(-1, 1), swarmDistance));
        swarmSpots.add(player.shift(-swarmDistance, Utils.randInt(-1, 1)));
        swarmSpots.add(player.shift(swarmDistance, Utils.randInt(-1, 1)));

        // Copied so that removing claimed agents leaves agents untouched.
        final ArrayList<MapPosition> compareList = new ArrayList<MapPosition>(agents);
        compareList.remove(closest);

        // Each spot goes to the nearest agent not yet assigned, and that agent is removed. With
        // five agents, the closest plus four spots covers every agent, so the fallback below is
        // reached only with more agents.
        for (MapPosition swarmSpot : swarmSpots) {
            //find the remaining agent closest to this swarm spot.
            closest = getClosest(compareList, swarmSpot);

            if (closest == agent) {
                //path to this spot.
                final MapPosition newPosition = moveTowards(agent, swarmSpot);
                tryMove(agent, newPosition);
                return;
            }

            compareList.remove(closest);
        }

        //we've tried everything, path to the player
        isOccupied[player.x][player.y] = false;
        final MapPosition newPosition = moveTowards(agent, player);
        isOccupied[player.x][player.y] = true;
        tryMove(agent, newPosition);
    }

    /**
     * A blocked destination leaves the agent where it is; otherwise the old cell is freed and the
     * new one marked, keeping isOccupied in step with agent positions.
     */
    private void tryMove(MapPosition agent, MapPosition newPosition) {
        if (isOccupied[newPosition.x][newPosition.y]) {
            return;
        }

        isOccupied[agent.x][agent.y] = false;
        agent.x = newPosition.x;
        agent.y = newPosition.y;
        isOccupied[agent.x][agent.y] = true;
    }

    /**
     * Ties keep the first agent met, since only a strictly smaller distance replaces the best; an
     * empty list returns null.
     */
    private MapPosition getClosest(ArrayList<MapPosition> compareAgents, MapPosition target) {
        int bestDistance = Integer.MAX_VALUE;
        MapPosition bestAgent = null;

        for (MapPosition agent : compareAgents) {
            int distance = agent.lineDistanceTo(target);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestAgent = agent;
            }
        }

        return bestAgent;
    }

    /**
     * True when no other agent is strictly nearer and no agent earlier in the list is equally
     * near, the same tie rule getClosest uses.
     */
    private boolean isClosest(ArrayList<MapPosition> compareAgents, MapPosition agent, MapPosition target) {
        int agentDistance = agent.lineDistanceTo(target);

        boolean foundUs = false;
        for (MapPosition otherAgent : compareAgents) {
            if (otherAgent == agent) {
                foundUs = true;
                continue;
            }

            int otherDistance = otherAgent.lineDistanceTo(target);
            if (otherDistance < agentDistance || otherDistance == agentDistance && !foundUs) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the next cell on the path, or the mover itself when no path exists or mover already
     * stands on target.
     */
    private MapPosition moveTowards(MapPosition mover, MapPosition target) {
        final Path path = pathfinder.findPath(null, mover.x, mover.y, target.x, target.y);

        if (path == null) {
            return mover;
        }

        if (path.getLength() == 1) {//we're on top of the target
            return mover;
        }

        // Step 0 of a path is the start cell, so step 1 is the first move.
        final Path.Step step = path.getStep(1);

        return new MapPosition(step.getX(), step.getY());
    }
    /**
     * Draws occupied cells in grey, then agents in red and the player in green over them, then
     * cell outlines. The green drawn over the player cell hides its grey.
     */
    @Override
    public void update(final Graphics2D g, final double delta) {
        g.setColor(new Color(0x222222));
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Centres the grid and shifts it up 20 pixels: 40 cells of 34 pixels is 1360, so a
        // 1600-pixel-wide screen gives start_x = 800 - 680 = 120.
        final int start_x = (int)Math.round(screenWidth/2.0-((width*scale)/2.0));
        final int start_y = (int)Math.round((screenHeight/2.0-((height*scale)/2.0)))-20;

        //draw all impassable areas
        int xCo, yCo;

        g.setColor(new Color(.3f, .3f, .3f));
        for (int x = 0 ; x < width ; x+=1) {
            for (int y = 0 ; y < height ; y+=1) {
                if (isOccupied[x][y]) {
                    xCo = start_x+(x*scale);
                    yCo = start_y+(y*scale);
                    g.fillRect(xCo, yCo, scale, scale);
                }
            }
        }

        //draw all agents
        for (MapPosition agent : agents) {
            xCo = start_x+(agent.x*scale);
            yCo = start_y+(agent.y*scale);

            g.setColor(Color.red);
            g.fillRect(xCo, yCo, scale, scale);
        }

        //draw the player
        xCo = start_x+(player.x*scale);
        yCo = start_y+(player.y*scale);

        g.setColor(Color.green);
        g.fillRect(xCo, yCo, scale, scale);

        // draw the grid outlines
        g.setColor(new Color(.1f, .1f, .8f));
        for (int x = 0 ; x < width ; x+=1) {
            for (int y = 0 ; y < height ; y+=1) {
                xCo = start_x+(x*scale);
                yCo = start_y+(y*scale);
                g.drawRect(xCo, yCo, scale, scale);
            }
        }

        // Agent moves happen after drawing, so a click's result shows on the next frame.
        if (shouldGenerate) {
            generate();
            shouldGenerate = false;
        } else {
            Utils.sleep(15);
        }
    }

    @Override
    public boolean blocked(final Mover mover, final int x, final int y) {
        // The pathfinder's ring outside the map counts as blocked.
        if (x < 0 || y < 0 || x >= width || y >= height) {
            return true;
        }
        return isOccupied[x][y];
    }

    @Override
    public float getCost(final Mover mover, final int sx, final int sy, final int tx, final int ty) {
        return 0f;
    }

    @Override
    public int getHeightInTiles() {
        return width;
    }

    @Override
    public int getWidthInTiles() {
        return height;
    }

    @Override
    public void windowResized() {

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // Freed first so a click on the player's own cell still counts as a free cell.
        isOccupied[player.x][player.y] = false;
        final int xPos = e.getX();
        final int yPos = e.getY();

        int xCo, yCo;
        final int start_x = (int)Math.round(screenWidth/2.0-((width*scale)/2.0));
        final int start_y = (int)Math.round((screenHeight/2.0-((height*scale)/2.0)))-20;
        for (int x = 0 ; x < width ; x+=1) {
            for (int y = 0 ; y < height ; y+=1) {
                xCo = start_x+(x*scale);
                yCo = start_y+(y*scale);

                // Strict comparisons mean a click exactly on a cell border matches no cell.
                if (xPos > xCo && xPos < (xCo+scale) && yPos > yCo && yPos < (yCo+scale) && !isOccupied[x][y]) {
                    player.x = x;
                    player.y = y;
                    isOccupied[player.x][player.y] = true;
                    shouldGenerate = true;
                    return;
                }
            }
        }

        // No free cell was hit, so the player stays put and its cell is re-marked; the agents
        // still take a step.
        isOccupied[player.x][player.y] = true;
        shouldGenerate = true;
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }

    @Override
    public void containerLostFocus() {

    }

    @Override
    public void containerGainedFocus() {

    }
}
