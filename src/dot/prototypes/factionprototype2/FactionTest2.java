/*
 * Runs an interactive faction simulation on a 60 by 39 grid and draws it every frame. When enough
 * time builds up in refreshTimer, a tick spreads and decays tile influence, pays faction income
 * and upkeep and spawns agents. It then updates agents, outposts and cities, in that order.
 * isBlocked is the shared occupancy map, kept in step by city placement, spawns and deaths. Keys
 * pan the view and change tick speed, the wheel zooms, and shift-click resets.
 */
package dot.prototypes.factionprototype2;

import dot.WindowMode;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.mapgen3.MapUtil;

import dalrovel.GameManager;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.input.KeyHandler;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FactionTest2 extends GameManager implements MouseListener, MouseWheelListener {
    /**
     * Live agents; dead ones are taken out at the end of each updateAgents pass.
     */
    private final ArrayList<FactionAgent> agents;
    private final ArrayList<FactionOutpost> outposts;
    private final ArrayList<FactionCity> cities;
    /**
     * One entry per faction id 0..4, rebuilt by reset; the HUD and income loops index it directly
     * by id.
     */
    private final FactionDetails[] factionDetails;
    private final KeyHandler keyHandler;
    /**
     * Seconds that must build up in refreshTimer before a tick runs; the = and - keys move it
     * within 0..10.
     */
    private float tickDelay;
    /**
     * True where a cell holds a city or an agent, so spawn selection skips occupied cells.
     */
    private boolean[][] isBlocked;
    private FactionGrid2 factionGrid;
    /**
     * Seconds since the last tick; reset sets it far negative to hold the simulation until the
     * next shift-click or wheel turn.
     */
    private double refreshTimer;
    private BufferedImage image;
    private int turns;
    private int tileSize;

    public static void main(final String[] args) {
        System.setProperty("sun.java2d.transaccel", "True");
        System.setProperty("sun.java2d.opengl", "False");
        System.setProperty("sun.java2d.d3d", "True");
        System.setProperty("sun.java2d.ddforcevram", "True");

        final FactionTest2 factionTest = new FactionTest2();
        factionTest.loop();
    }

    public FactionTest2() {
        super("Faction Test", WindowMode.Windowed);
        agents = new ArrayList<>();
        outposts = new ArrayList<>();
        cities = new ArrayList<>();
        factionDetails = new FactionDetails[5];
        addMouseListener(this);
        addMouseWheelListener(this);
        keyHandler = new KeyHandler();
        addKeyListener(keyHandler);
        tileSize = 22;
        tickDelay = 0.08f;
        reset();
    }

    /**
     * Runs at most one tick per frame: the timer must strictly exceed tickDelay and is then
     * zeroed, so excess time is dropped rather than carried into extra ticks. Agents spawned
     * inside updateInfluence are already in the list when updateAgents runs in the same tick.
     */
    @Override
    public void update(final Graphics2D g, final double delta) {
        GraphicsUtility.setRenderingTips(g);

        refreshTimer += delta;
        if (refreshTimer > tickDelay) {
            turns++;
            refreshTimer = 0;
            updateInfluence();
            updateAgents();
            updateOutposts();
            updateCities();
        }

        refreshImage(delta);
        g.drawImage(image, 0, 0, null);
    }

    /**
     * Draws the HUD in the top-left corner: for each faction its name, army count and wealth to
     * one decimal, then the turn counter and the tick delay in milliseconds. Each string is drawn
     * in black, then in yellow one pixel up and left, which leaves a black drop shadow.
     */
    private void drawResources(final Graphics2D g) {
        int xAt = 10;
        int yAt = 30;

        for (int x = 0; x < 5; x++) {
            final FactionDetails faction = factionDetails[x];
            final int finalX = x;
            final long armies = agents.stream().filter(t -> t.factionId == finalX).count();
            String text = faction.name;

            //draw name
            g.setFont(new Font("Arial", Font.BOLD, 14));
            g.setColor(Color.black);
            g.drawString(text, xAt, yAt);
            g.setColor(Color.yellow);
            g.drawString(text, xAt - 1, yAt - 1);

            //draw stats
            yAt += 16;
            text = "Army " + armies + " | Wealth " + Utils.round(faction.wealth, 1);
            g.setFont(new Font("Arial", Font.BOLD, 12));
            g.setColor(Color.black);
            g.drawString(text, xAt, yAt);
            g.setColor(Color.yellow);
            g.drawString(text, xAt - 1, yAt - 1);
            yAt += 26;
        }

        yAt += 16;

        String text = "Turn " + StringUtils.displayCommas(turns);
        g.setFont(new Font("Arial", Font.BOLD, 14));
        g.setColor(Color.black);
        g.drawString(text, xAt, yAt);
        g.setColor(Color.yellow);
        g.drawString(text, xAt - 1, yAt - 1);
        yAt += 26;

        text = "Tick Delay " + (int) (tickDelay * 1000) + "ms";
        g.setFont(new Font("Arial", Font.BOLD, 14));
        g.setColor(Color.black);
        g.drawString(text, xAt, yAt);
        g.setColor(Color.yellow);
        g.drawString(text, xAt - 1, yAt - 1);
    }

    private void updateCities() {
        for (final FactionCity structure : cities) {
            structure.update(factionGrid);
        }
    }

    private void updateOutposts() {
        for (final FactionOutpost structure : outposts) {
            structure.update(factionGrid);
        }
    }

    /**
     * Every agent receives the same snapshot in clone, taken before any update runs. Fighting
     * flags are cleared first, so they only show fights from this tick.
     */
    private void updateAgents() {
        final ArrayList<FactionAgent> clone = new ArrayList<>(agents);
        agents.forEach(x -> x.isFighting = false);
        cities.forEach(x -> x.isFighting = false);
        for (final FactionAgent agent : agents) {
            agent.update(factionGrid, isBlocked, clone, cities);
        }

        // Dead agents are collected into a separate list first, so the agents list is not modified
        // while it is being streamed.
        final List<FactionAgent> deadGuys = agents.stream().filter(x -> x.isDead).collect(Collectors.toList());
        for (final FactionAgent deadGuy : deadGuys) {
            agents.remove(deadGuy);
            isBlocked[deadGuy.x][deadGuy.y] = false;
            // The penalty counts the faction's agents in the pre-update snapshot, the dead
            // included, and grows as count^1.3 * 3. With 8 agents that is about 14.93 * 3 = 44.8
            // wealth per death.
            final long myArmies = clone.stream().filter(x -> x.factionId == deadGuy.factionId).count();
            final double loyaltyCost = Math.pow(myArmies, 1.3) * 3;
            final FactionDetails details = factionDetails[deadGuy.factionId];
            details.wealth -= loyaltyCost;
        }
    }

    /**
     * Camera pan in pixels, added to the centring offset in refreshImage and drawArmy.
     */
    private float xCamera = 0;
    private float yCamera = 0;

    /**
     * Builds a fresh frame image, applies held keys, then paints ground, cities, outposts, agents
     * and the HUD in that order, so later layers cover earlier ones. Key effects are scaled by
     * delta, so they apply per second rather than per frame.
     */
    private void refreshImage(final double delta) {
        image = GraphicsUtility.getCompatibleImage(screenWidth, screenHeight, BufferedImage.TYPE_4BYTE_ABGR);
        final Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // Pans 15 cells per second at the current zoom; W and A move the map down and right, and S
        // and D move it the other way.
        final float panSpeed = 15f * tileSize;
        if (keyHandler.isPressed(KeyEvent.VK_W)) {
            yCamera += delta * panSpeed;
        }
        if (keyHandler.isPressed(KeyEvent.VK_S)) {
            yCamera -= delta * panSpeed;
        }

        if (keyHandler.isPressed(KeyEvent.VK_A)) {
            xCamera += delta * panSpeed;
        }
        if (keyHandler.isPressed(KeyEvent.VK_D)) {
            xCamera -= delta * panSpeed;
        }

        // Holding = or - changes tickDelay by 0.1 seconds per second held, kept between 0 and 10.
        final float zoomSpeed = 0.1f;
        if (keyHandler.isPressed(KeyEvent.VK_EQUALS)) {
            tickDelay += delta * zoomSpeed;
            if (tickDelay > 10) {
                tickDelay = 10;
            }
        }
        if (keyHandler.isPressed(KeyEvent.VK_MINUS)) {
            tickDelay -= delta * zoomSpeed;
            if (tickDelay < 0) {
                tickDelay = 0f;
            }
        }

        // Centres the grid on screen, then applies the camera. With a 1400 px wide screen and 60
        // cells of 22 px, offsetX is (1400 - 1320) / 2 = 40 plus xCamera.
        final int offsetX = (int) xCamera + (int) ((screenWidth - factionGrid.width * tileSize) / 2.0);
        final int offsetY = (int) yCamera + (int) ((screenHeight - factionGrid.height * tileSize) / 2.0);
        //draw ground tiles
        final FactionTile2[][] grid = factionGrid.grid;
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                final FactionTile2 tile = grid[x][y];
                // Cells where no faction passes the getLeading threshold are left unpainted.
                final int factionId = tile.getLeading();

                if (factionId == -1) {
                    continue;
                }

                //draw ground tile
                final Color color = getColorMuted(factionId);
                final int xPixel = offsetX + tileSize * x;
                final int yPixel = offsetY + tileSize * y;
                g.setColor(color);
                g.fillRect(xPixel, yPixel, tileSize, tileSize);
                g.setColor(new Color(0x777777));
                g.drawRect(xPixel, yPixel, tileSize, tileSize);
            }
        }

        //draw cities
        for (final FactionCity city : new ArrayList<>(cities)) {
            final Color color = getColor(city.factionId);
            final int xPixel = offsetX + tileSize * city.x;
            final int yPixel = offsetY + tileSize * city.y;
            drawCity(g, city, color, xPixel, yPixel, tileSize);
        }

        //draw outposts
        for (final FactionOutpost outpost : new ArrayList<>(outposts)) {
            final Color color = getColor(outpost.factionId);
            final int xPixel = offsetX + tileSize * outpost.x;
            final int yPixel = offsetY + tileSize * outpost.y;
            drawOutpost(g, color, xPixel, yPixel, tileSize);
        }

        for (final FactionAgent agent : new ArrayList<>(agents)) {
            final Color color = getColor(agent.factionId);
            final int xPixel = offsetX + tileSize * agent.x;
            final int yPixel = offsetY + tileSize * agent.y;
            drawArmy(g, agent, color, xPixel, yPixel, tileSize);
        }

        drawResources(g);
    }

    /**
     * Draws a city as an inset square, outlined red while it is fighting, with a centred black
     * core a third of the cell wide. At 22 px the core is 7 px wide at offset 7.
     */
    private void drawCity(final Graphics2D imageGraphics, final FactionCity city, final Color color, final int xPixel, final int yPixel, final int tileSize) {
        imageGraphics.setColor(color.brighter());
        imageGraphics.fillRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);
        if (city.isFighting) {
            imageGraphics.setColor(Color.red);
        } else {
            imageGraphics.setColor(Color.black);
        }
        imageGraphics.drawRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);
        final int innerSize = tileSize / 3;
        final int offset = (tileSize - innerSize) / 2;
        imageGraphics.setColor(Color.BLACK);
        imageGraphics.fillRect(xPixel + offset, yPixel + offset, innerSize, innerSize);
    }

    /**
     * Draws an agent as a lightened circle two thirds of the cell wide, outlined red while
     * fighting, with its state name on top. At 22 px the circle is 14 px at offset 4.
     */
    private void drawArmy(final Graphics2D g, final FactionAgent agent, final Color color, final int xPixel, final int yPixel, final int tileSize) {
        final int radius = (int) (tileSize / 1.5);
        final int offset = (tileSize - radius) / 2;
        g.setColor(GraphicsUtility.lighten(color, 0.3f));
        g.fillOval(xPixel + offset, yPixel + offset, radius, radius);
        if (agent.isFighting) {
            g.setColor(Color.red);
        } else {
            g.setColor(Color.black);
        }
        g.drawOval(xPixel + offset, yPixel + offset, radius, radius);

        g.setColor(Color.white);
        g.setFont(new Font("Arial", Font.BOLD, 12));
        g.drawString(agent.state.toString(), xPixel + 2, yPixel + 16);

        g.setColor(Color.red);

        // The target line recomputes the same screen offset as refreshImage, so the two formulas
        // must change together.
        if (agent.target != null) {
            final int offsetX = (int) xCamera + (int) ((screenWidth - factionGrid.width * tileSize) / 2.0);
            final int offsetY = (int) yCamera + (int) ((screenHeight - factionGrid.height * tileSize) / 2.0);
            final int xPixel2 = offsetX + tileSize * agent.target.x;
            final int yPixel2 = offsetY + tileSize * agent.target.y;
            g.setColor(Color.red);
            final int center = (int) (tileSize / 2f);
            g.drawLine(xPixel + center, yPixel + center, xPixel2 + center, yPixel2 + center);
        }
    }

    private void drawOutpost(final Graphics2D imageGraphics, final Color color, final int xPixel, final int yPixel, final int tileSize) {
        imageGraphics.setColor(color.brighter().brighter());
        imageGraphics.fillRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);
        imageGraphics.setColor(Color.BLACK);
        imageGraphics.drawRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);
        imageGraphics.setColor(Color.BLACK);
        imageGraphics.drawLine(xPixel + 4, yPixel + 4, xPixel + tileSize - 4, yPixel + tileSize - 4);
        imageGraphics.drawLine(xPixel + tileSize - 4, yPixel + 4, xPixel + 4, yPixel + tileSize - 4);
    }

    /**
     * Strong colours for structures and agents; ids without a case get dark gray.
     */
    private Color getColor(final int factionId) {
        switch (factionId) {
            case 0:
                return new Color(0.4f, 0.1f, 0.1f);
            case 1:
                return new Color(0.1f, 0.4f, 0.1f);
            case 2:
                return new Color(0.13f, 0.13f, 0.4f);
            case 3:
                return new Color(0.4f, 0.4f, 0.1f);
            case 4:
                return new Color(0.4f, 0.1f, 0.4f);
            case 5:
                return new Color(0.1f, 0.4f, 0.4f);
            default:
                return Color.DARK_GRAY;
        }
    }

    private Color getColorMuted(final int factionId) {
        switch (factionId) {
            case 0:
                return new Color(0.4f, 0.15f, 0.15f);
            case 1:
                return new Color(0.15f, 0.4f, 0.1f);
            case 2:
                return new Color(0.19f, 0.19f, 0.4f);
            case 3:
                return new Color(0.4f, 0.4f, 0.15f);
            case 4:
                return new Color(0.4f, 0.15f, 0.4f);
            case 5:
                return new Color(0.15f, 0.4f, 0.4f);
            default:
                return Color.DARK_GRAY;
        }
    }

    /**
     * Runs the economy half of a tick. Tiles for which Utils.roll(4) passes spread and decay
     * influence, and each faction is paid for the tiles it leads and the cities it holds. Then
     * processFaction charges upkeep and may spawn one agent per faction.
     */
    private void updateInfluence() {
        final FactionTile2[][] grid = factionGrid.grid;

        //update influence
        final int[] tilesControlled = new int[5];
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                final FactionTile2 tile = grid[x][y];
                if (Utils.roll(4)) {
                    updateTileHandleInfluence(tile, x, y);
                }

                // A tile is counted for its leader after its possible update, so income reflects
                // this tick's spreading.
                final int leading = tile.getLeading();
                if (leading >= 0) {
                    tilesControlled[leading]++;
                }
            }
        }

        //add resources
        for (int x = 0; x < 5; x++) {
            // Income grows more slowly than territory: 300 tiles gives (300/150)^0.9 = 2^0.9,
            // about 1.87 per tick, and no tiles gives 0.
            final double amount = (tilesControlled[x] / 150.0);
            final double wealthGain = Math.pow(amount, 0.9f);
            final FactionDetails details = factionDetails[x];
            details.wealth += wealthGain;
            // This is the same object as details, so every faction also gains a flat 0.05 per tick
            // on top of its territory income.
            final FactionDetails detailsCopy = factionDetails[x];
            detailsCopy.wealth += 0.05;
        }

        for (final FactionCity city : cities) {

            final int factionId = city.factionId;
            if (factionId < 0) {
                return;
            }

            factionDetails[factionId].wealth += 0.025f;
        }

        //process factions
        for (int x = 0; x < 5; x++) {
            processFaction(factionDetails[x]);
        }
    }

    /**
     * Charges upkeep of agentCount^1.6 * 0.07, so 10 agents cost about 39.8 * 0.07 = 2.79 per
     * tick. If at least 15 wealth then remains, it tries to buy one agent on a free cell next to
     * one of the faction's cities or outposts.
     */
    private void processFaction(final FactionDetails faction) {
        final long agentCount = agents.stream().filter(x -> x.factionId == faction.factionId).count();
        final double scalingFactor = 1.6;
        final double upkeep = Math.pow(agentCount, scalingFactor) * 0.07;
        faction.wealth -= upkeep;

        if (faction.wealth < 15f) {
            return;
        }

        final MapPosition spawnTile = getValidSpawnTile(faction);
        if (spawnTile == null) {
            return;
        }

        // The 15 is spent only when a spawn tile is found, and at most one agent spawns per
        // faction per tick.
        faction.wealth -= 15f;

        // The spawn cell is blocked at once, so a faction processed later in the same tick cannot
        // pick it.
        isBlocked[spawnTile.x][spawnTile.y] = true;
        final FactionAgent agent = new FactionAgent(faction.factionId, spawnTile.x, spawnTile.y);
        agents.add(agent);
    }

    /**
     * Lists every unblocked in-grid cell next to, diagonals included, the faction's cities and
     * outposts, and returns one chosen by Utils.randomItem. A cell touching two owned structures
     * is listed twice, which weights the pick toward it. The list is empty when the faction has no
     * structures or they have no free neighbours; processFaction treats a null result as no spawn.
     */
    private MapPosition getValidSpawnTile(final FactionDetails faction) {
        //generate list of owned city and outpost tiles
        final List<MapPosition> ownedCityTiles = cities.stream().filter(x -> x.factionId == faction.factionId).map(x -> new MapPosition(x.x, x.y)).collect(Collectors.toList());
        final List<MapPosition> ownedOutpostTiles = outposts.stream().filter(x -> x.factionId == faction.factionId).map(x -> new MapPosition(x.x, x.y)).collect(Collectors.toList());
        final ArrayList<MapPosition> ownedTiles = new ArrayList<>();
        ownedTiles.addAll(ownedCityTiles);
        ownedTiles.addAll(ownedOutpostTiles);

        //generate list of potential spawn tiles
        final ArrayList<MapPosition> allPotentialSpawns = new ArrayList<>();
        final int width = factionGrid.width;
        final int height = factionGrid.height;

        for (final MapPosition tile : ownedTiles) {
            //find open tiles around this position
            for (int xd = -1; xd <= 1; xd++) {
                for (int yd = -1; yd <= 1; yd++) {
                    if (xd == 0 && yd == 0) {
                        continue;
                    }
                    final int xAt = tile.x + xd;
                    if (xAt < 0 || xAt >= width) {
                        continue;
                    }
                    final int yAt = tile.y + yd;
                    if (yAt < 0 || yAt >= height) {
                        continue;
                    }
                    if (isBlocked[xAt][yAt]) {
                        continue;
                    }
                    allPotentialSpawns.add(new MapPosition(xAt, yAt));
                }
            }
        }

        return Utils.randomItem(allPotentialSpawns);
    }

    /**
     * Updates one unlocked tile. Its own influence first decays by 1% for every faction, then each
     * neighbour hands it 3% of each faction's influence and loses that amount. For example, a
     * neighbour holding 50 red gives 1.5, drops to 48.5 and raises this tile by 1.5 after the
     * decay. Only this tile is clamped.
     */
    private void updateTileHandleInfluence(final FactionTile2 tile, final int x, final int y) {
        final float influenceTransferRate = 0.03f;
        final float influenceDecayRate = 0.99f;
        // The lock only protects the centre tile; a locked tile can still give influence away when
        // it is a neighbour of another tile.
        if (tile.isInfluenceLocked) {
            return;
        }

        final ArrayList<FactionTile2> nearbyTiles = factionGrid.getSurroundingTiles(x, y);

        //get the total influence of all tiles in the nearby area
        final FactionTile2 totals = new FactionTile2(x, y);
        // A positive total only decides whether any sharing happens; the amounts moved below come
        // from each neighbour directly.
        int combinedTotals = 0;
        for (final FactionTile2 nearbyTile : nearbyTiles) {
            for (int id = 0; id < 5; id++) {
                totals.factionInfluence[id] += nearbyTile.factionInfluence[id];
                combinedTotals += totals.factionInfluence[id];
            }
        }

        //this is core to the simulation
        //when a faction has no cities control the influence will decay
        for (int id = 0; id < 5; id++) {
            // Decay runs before the early return, so a tile with no influence around it still
            // fades each time it is picked.
            tile.factionInfluence[id] *= influenceDecayRate;
        }

        //there is no more influence to share, return
        if (combinedTotals <= 0) {
            return;
        }

        for (final FactionTile2 nearbyTile : nearbyTiles) {
            for (int id = 0; id < 5; id++) {
                //each neighbour passes on a fixed share of its own influence
                final float transferAmount = nearbyTile.factionInfluence[id] * influenceTransferRate;
                tile.factionInfluence[id] += transferAmount;
                nearbyTile.factionInfluence[id] -= transferAmount;
            }
        }
        //may already be 0 to 100
        tile.clamp();
    }

    @Override
    public void windowResized() {
    }

    @Override
    public void mouseClicked(final MouseEvent e) {
    }

    @Override
    public void mousePressed(final MouseEvent e) {
        // Right after a reset, a shift-click only releases the hold; the next shift-click
        // regenerates the world.
        if (e.isShiftDown()) {
            reset();
        }
    }

    /**
     * Rebuilds the grid, occupancy map, lists and factions, then sets refreshTimer to -10000 so
     * ticking is held. If called while the timer is still negative, it instead sets the timer to
     * 0, which starts ticking, and rebuilds nothing.
     */
    private void reset() {
        if (refreshTimer < 0) {
            refreshTimer = 0;
            return;
        }

        factionGrid = new FactionGrid2(60, 39);
        refreshTimer = -10000;
        turns = 0;
        // isBlocked must be sized to the new grid before resetStructures marks city cells in it.
        isBlocked = new boolean[factionGrid.width][factionGrid.height];
        outposts.clear();
        cities.clear();
        agents.clear();
        factionDetails[0] = new FactionDetails(0, "Red");
        factionDetails[1] = new FactionDetails(1, "Green");
        factionDetails[2] = new FactionDetails(2, "Blue");
        factionDetails[3] = new FactionDetails(3, "Yellow");
        factionDetails[4] = new FactionDetails(4, "Magenta");

        resetAgents();
        resetStructures();
    }

    private void resetAgents() {
        agents.clear();
    }

    /**
     * Places each faction's cities. Candidate cells come from MapUtil.getValidLocationsUsingGrid
     * over a mask filled by WorldMapUtil.setValid, and each faction draws a Utils.randInt(4, 4)
     * sized batch from the one shared pool with Utils.randomItemsAndRemove.
     */
    private void resetStructures() {
        outposts.clear();
        //add some cities
        //use block map generator to generate empty blocks of size x where x is some size to spawn each faction

        final boolean[][] validTiles = new boolean[factionGrid.width][factionGrid.height];
        WorldMapUtil.setValid(validTiles);
        final ArrayList<MapPosition> possibleTiles = MapUtil.getValidLocationsUsingGrid(validTiles, 6, 4);

        for (int x = 0; x < 5; x++) {
            final ArrayList<MapPosition> selectedPositions = Utils.randomItemsAndRemove(possibleTiles, Utils.randInt(4, 4));
            for (final MapPosition position : selectedPositions) {
                cities.add(new FactionCity(x, position.x, position.y));
                // Each city cell is locked against influence edits and marked blocked, so spawns
                // never choose it.
                factionGrid.grid[position.x][position.y].isInfluenceLocked = true;
                isBlocked[position.x][position.y] = true;
            }
        }
    }

    @Override
    public void mouseReleased(final MouseEvent e) {
    }

    @Override
    public void mouseEntered(final MouseEvent e) {
    }

    @Override
    public void mouseExited(final MouseEvent e) {
    }

    @Override
    public void containerLostFocus() {
    }

    @Override
    public void containerGainedFocus() {
    }

    /**
     * Wheel up grows cells by 2 px; wheel down shrinks them by 2 px while they are above 2.
     * Setting refreshTimer to 5 makes the next frame run a tick whenever tickDelay is below 5, and
     * it also ends the hold left by reset.
     */
    @Override
    public void mouseWheelMoved(final MouseWheelEvent e) {
        final int wheel = e.getWheelRotation();
        if (wheel < 0) {
            tileSize += 2;
        } else if (tileSize > 2) {
            tileSize -= 2;
        }
        refreshTimer = 5.0;
    }
}
