/*
 * Runs a two-faction territory simulation on a tile grid and redraws it every frame. update
 * advances one turn each time accumulated frame time passes tickDelay. In a turn, influence
 * spreads and pays income, each faction may buy a unit beside one of its cities, agents act, dead
 * agents and cities are removed, and then cities update. All state lives in a shared WorldState.
 * reset replaces its grid and isBlocked occupancy array and rebuilds both factions and their
 * starting cities. Each frame, rendering builds a fresh image from the camera offset, tileSize and
 * current state, while held keys pan the camera and change tickDelay.
 */
package dot.prototypes.factionprototype3;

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

public class FactionTest3 extends GameManager implements MouseListener, MouseWheelListener {

    // entities
    private final FactionDetails3[] factionDetails;
    private final KeyHandler keyHandler;
    /**
     * Passed to each agent's update. reset replaces its grid and isBlocked array but keeps this
     * same object.
     */
    private final WorldState worldState;
    
    /**
     * Time that must build up before one turn runs, in the units of update's delta. The overlay
     * shows it multiplied by 1000 as milliseconds, and the minus and equals keys keep it between 0
     * and 10.
     */
    private float tickDelay;
    /**
     * Time accumulated since the last turn. reset sets it far below zero, so the first turn waits
     * until about 10000 units of delta have passed.
     */
    private double refreshTimer;
    /**
     * Rebuilt from scratch by refreshImage on every frame and drawn at the window origin.
     */
    private BufferedImage image;
    private int turns;
    /**
     * Pixel size of one grid cell. The mouse wheel changes it in steps of 2 from 22, so it stays
     * even and never drops below 2.
     */
    private int tileSize;

    /**
     * Sets the Java2D pipeline properties before the window is constructed, since Java2D reads
     * them when it initialises, then hands control to loop.
     */
    public static void main(String[] args) {
        // optimisations!
        System.setProperty("sun.java2d.transaccel", "True");
        System.setProperty("sun.java2d.opengl", "False");
        System.setProperty("sun.java2d.d3d", "True");
        System.setProperty("sun.java2d.ddforcevram", "True");

        FactionTest3 factionTest = new FactionTest3();
        factionTest.loop();
    }

    /**
     * The two factionDetails slots start empty and are filled by reset. reset is called last, so
     * the grid, cities and factions exist before the first update.
     */
    public FactionTest3() {
        super("Faction Test", WindowMode.Windowed);

        worldState = new WorldState();
        factionDetails = new FactionDetails3[2];

        // other
        addMouseListener(this);
        addMouseWheelListener(this);
        keyHandler = new KeyHandler();
        addKeyListener(keyHandler);
        
        tileSize = 22;
        tickDelay = 0.08f;

        reset();
    }

    @Override
    public void update(Graphics2D g, double delta) {
        GraphicsUtility.setRenderingTips(g);

        refreshTimer += delta;
        if (refreshTimer > tickDelay) {
            turns++;
            // At most one turn runs per frame. The timer is zeroed rather than reduced, so a frame
            // whose delta spans several tick delays still advances only one turn and the surplus
            // is dropped.
            refreshTimer = 0;
            
            // update world
            updateInfluence();
            // Runs after updateInfluence, so units spawned by processFaction this turn already
            // act. updateCities runs last, after destroyed cities have been removed.
            updateAgents();
            updateCities();
        }

        // refresh graphics image
        refreshImage(delta);
        
        // final image draw
        g.drawImage(image, 0, 0, null);
    }

    /**
     * Draws each faction's army count, wealth and income, then the turn and tick delay. Every line
     * is drawn black and then yellow one pixel up and to the left, giving a drop shadow.
     */
    private void drawResources(Graphics2D g) {
        int xAt = 10;
        int yAt = 30;

        ArrayList<FactionAgent3> agents = worldState.agents;

        for (int x = 0; x < 2; x++) {
            FactionDetails3 faction = factionDetails[x];

            final int finalX = x;
            // Counts live agents whose factionId equals the slot index, which relies on slot x
            // holding faction id x as reset creates them.
            long armies = agents.stream().filter(s -> s.factionId == finalX).count();
            String text = faction.name;
            g.setFont(new Font("Arial", Font.BOLD, 14));
            g.setColor(Color.black);
            g.drawString(text, xAt, yAt);
            g.setColor(Color.yellow);
            g.drawString(text, xAt - 1, yAt - 1);

            yAt += 16;
            text = "Army " + armies + " | Wealth " + Utils.round(faction.wealth, 1) + " | Income " + Utils.round(faction.wealthGain, 2);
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
        // For the default 0.08 the label reads 80ms; the int cast drops fractions of a
        // millisecond.
        text = "Tick Delay " + ((int) (tickDelay*1000)) + "ms";
        g.setFont(new Font("Arial", Font.BOLD, 14));
        g.setColor(Color.black);
        g.drawString(text, xAt, yAt);
        g.setColor(Color.yellow);
        g.drawString(text, xAt - 1, yAt - 1);
    }

    /**
     * Counts each faction's fortTimeout down by one per turn, stopping at zero, then lets every
     * city update against the influence grid.
     */
    private void updateCities() {
        // count down fort timeouts
        for (int x = 0; x < 2; x++) {
            if (factionDetails[x].fortTimeout > 0) {
                factionDetails[x].fortTimeout--;
            }
        }
        
        ArrayList<FactionStructure3> cities = worldState.cities;
        FactionGrid3 factionGrid = worldState.factionGrid;
        
        for (FactionStructure3 structure : cities) {
            structure.update(factionGrid);
        }
    }

    private void updateAgents() {
        ArrayList<FactionAgent3> agents = worldState.agents;
        ArrayList<FactionStructure3> cities = worldState.cities;
        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean isBlocked[][] = worldState.isBlocked;
        
        // Fighting flags on agents and cities are cleared before any agent acts, so any flag still
        // set when drawing was set during the current turn.
        agents.forEach(x -> x.isFighting = false);
        cities.forEach(x -> x.isFighting = false);
        
        for (FactionAgent3 agent : agents) {
            agent.update(worldState, factionDetails[agent.factionId]);
        }
        
        // remove dead agents
        List<FactionAgent3> deadGuys = agents.stream().filter(x -> x.isDead).collect(Collectors.toList());
        // Dead agents are collected first and removed afterwards, because removing from agents
        // inside its own for-each loop would throw ConcurrentModificationException. Each freed
        // cell is unblocked so spawns can use it again.
        for (FactionAgent3 deadGuy : deadGuys) {
           agents.remove(deadGuy); 
           isBlocked[deadGuy.x][deadGuy.y] = false;
        }
        
        // remove dead structures
        List<FactionStructure3> deadCities = cities.stream().filter(x -> x.health <= 0).collect(Collectors.toList());
        // A destroyed city also drops its influence lock, so its tile then decays and takes
        // influence from neighbours like any other tile.
        for (FactionStructure3 city : deadCities) {
           cities.remove(city);
           isBlocked[city.x][city.y] = false;
           factionGrid.grid[city.x][city.y].isInfluenceLocked = false;
        }
    }
    
    // camera stuff
    private float xCamera = 0, yCamera = 0;

    /**
     * Applies held keys scaled by delta, then draws territory, cities, agents and the text overlay
     * in that order, so later layers sit on top.
     */
    private void refreshImage(double delta) {
        image = GraphicsUtility.getCompatibleImage(screenWidth, screenHeight, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // handle keypresses
        float panSpeed = 15 * tileSize;
        // W and A increase the camera offset, moving the map down or right on screen; S and D move
        // it the other way. The speed is 15 tiles' worth of pixels per unit of delta, so panning
        // scales with zoom.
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
        
        float zoomSpeed = 0.1f;
        // These keys change tickDelay: equals slows the simulation and minus speeds it up, clamped
        // to 0..10.
        if (keyHandler.isPressed(KeyEvent.VK_EQUALS)) {
            tickDelay += delta * zoomSpeed;
            if (tickDelay > 10) {
                tickDelay = 10;
            }
        }
        if (keyHandler.isPressed(KeyEvent.VK_MINUS)) {
            tickDelay -= delta * zoomSpeed;
            if (tickDelay < 0) {
                tickDelay = 0;
            }
        }

        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean isBlocked[][] = worldState.isBlocked;
        
        // map position
        int offsetX = (int) xCamera + (int) ((screenWidth - factionGrid.width * tileSize) / 2.0);
        int offsetY = (int) yCamera + (int) ((screenHeight - factionGrid.height * tileSize) / 2.0);

        FactionTile3[][] grid = factionGrid.grid;
        
        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                FactionTile3 tile = grid[x][y];
                int factionId = tile.getLeading();
                // Tiles where no faction leads are skipped and show the image background.
                if (factionId == -1) {
                    continue;
                }

                Color color = getColorMuted(factionId);

                // adjust for map
                int xPixel = offsetX + tileSize * x;
                int yPixel = offsetY + tileSize * y;

                g.setColor(color);
                g.fillRect(xPixel, yPixel, tileSize, tileSize);
                
                g.setColor(new Color(0x777777));
                g.drawRect(xPixel, yPixel, tileSize, tileSize);
            }
        }

        ArrayList<FactionStructure3> cities = worldState.cities;
        
        // draw structures
        for (FactionStructure3 city : new ArrayList<>(cities)) {
            Color color = getColor(city.factionId);
            int xPixel = offsetX + tileSize * city.x;
            int yPixel = offsetY + tileSize * city.y;

            drawCity(g, city, color, xPixel, yPixel, tileSize);
        }

        ArrayList<FactionAgent3> agents = worldState.agents;
        
        // draw agents
        for (FactionAgent3 agent : new ArrayList<>(agents)) {
            Color color = getColor(agent.factionId);
            int xPixel = offsetX + tileSize * agent.x;
            int yPixel = offsetY + tileSize * agent.y;

            drawArmy(g, agent, color, xPixel, yPixel, tileSize);
        }
        
        drawResources(g);
    }

    /**
     * Fills the tile, inset by 2 pixels, in a brighter faction colour. The outline is red while
     * fighting, otherwise gray for forts and black for other cities. A centred square a third of
     * the tile wide is gray for forts; at tileSize 22 it is 7 pixels wide, offset 7.
     */
    private void drawCity(Graphics2D imageGraphics, FactionStructure3 city, Color color, int xPixel, int yPixel, int tileSize) {
        imageGraphics.setColor(color.brighter());
        imageGraphics.fillRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);
        
        if (city.isFighting) {
            imageGraphics.setColor(Color.red);    
        }
        else if(city.isFort) {
            imageGraphics.setColor(Color.GRAY);
        }
        else {
            imageGraphics.setColor(Color.BLACK);
        }
        imageGraphics.drawRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);

        // center dot
        int innerSize = tileSize/3;
        int offset = (tileSize - innerSize) / 2;
        if(city.isFort) {
            imageGraphics.setColor(Color.GRAY);
        }
        else {
            imageGraphics.setColor(Color.BLACK);
        }
        imageGraphics.fillRect(xPixel + offset, yPixel + offset, innerSize, innerSize);
    }

    /**
     * Draws the unit as a circle about two thirds of the tile wide (14 pixels, inset 4, at
     * tileSize 22), outlined red while fighting and labelled with its state. A red line is drawn
     * to its target when it has one.
     */
    private void drawArmy(Graphics2D g, FactionAgent3 agent, Color color, int xPixel, int yPixel, int tileSize) {
        int radius = (int) (tileSize / 1.5);

        int offset = (tileSize - radius) / 2;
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
        
        // debug
        g.setColor(Color.red);
        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean isBlocked[][] = worldState.isBlocked;
        
        if (agent.target != null) {
                // Repeats refreshImage's offset formula so the target line matches the drawn grid;
                // both must change together.
                int offsetX = (int) xCamera + (int) ((screenWidth - factionGrid.width * tileSize) / 2.0);
                int offsetY = (int) yCamera + (int) ((screenHeight - factionGrid.height * tileSize) / 2.0);

                int targetXPixel = offsetX + tileSize * agent.target.x;
                int targetYPixel = offsetY + tileSize * agent.target.y;

                g.setColor(Color.red);
                int center = (int) (tileSize / 2f);

                g.drawLine(xPixel + center, yPixel + center, targetXPixel + center, targetYPixel + center);
        }
    }

    /**
     * Draws an inset square in a twice-brightened colour with a black cross from corner to corner.
     */
    private void drawOutpost(Graphics2D imageGraphics, Color color, int xPixel, int yPixel, int tileSize) {
        imageGraphics.setColor(color.brighter().brighter());
        imageGraphics.fillRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);
        imageGraphics.setColor(Color.BLACK);
        imageGraphics.drawRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);
        imageGraphics.setColor(Color.BLACK);
        imageGraphics.drawLine(xPixel + 4, yPixel + 4, xPixel + tileSize - 4, yPixel + tileSize - 4);
        imageGraphics.drawLine(xPixel + tileSize - 4, yPixel + 4, xPixel + 4, yPixel + tileSize - 4);
    }

    /**
     * Full-strength faction colours for cities and agents. Ids 0 to 5 have a colour; any other id
     * is dark gray.
     */
    private Color getColor(int factionId) {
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

    /**
     * Territory fill colours, slightly lighter than getColor's in the dim channels (0.15 instead
     * of 0.1), so units stand out on owned tiles.
     */
    private Color getColorMuted(int factionId) {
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
     * Spreads influence and recomputes each faction's income from its led tiles and structures. It
     * then credits that income to wealth and lets each faction pay upkeep and maybe recruit.
     */
    private void updateInfluence() {
        FactionTile3[][] grid = worldState.factionGrid.grid;
        boolean isBlocked[][] = worldState.isBlocked;
        int[] tilesControlled = new int[FactionTile3.MAX_FACTIONS];

        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                FactionTile3 tile = grid[x][y];

                // don't update every tick, skew randomly
                if (Utils.roll(4)) {
                    updateTileHandleInfluence(tile, x, y);
                }
                
                // add up territory
                int leading = tile.getLeading();
                if (leading >= 0) {
                    tilesControlled[leading]++;
                }
            }
        }
        
        // reset wealth gain
        for(int x = 0; x < 2; x++) {
            factionDetails[x].wealthGain = 0;
        }
        
        // handle income
        for(int x = 0; x < 2; x++) {
            // wealth gain
            double amount = tilesControlled[x] / 500.0;
            double wealthGain = Math.pow(amount, 0.8f);
            factionDetails[x].wealthGain += wealthGain;
            
            // add base gain for good measure
            factionDetails[x].wealthGain += 0.12;
        }
        
        // handle fort upkeep
        ArrayList<FactionStructure3> cities = worldState.cities;
        // Each non-fort city adds 0.025 and each fort costs 0.01. wealthGain then holds the net
        // per-turn income shown on the overlay.
        for(FactionStructure3 city : cities) {
            int factionId = city.factionId;
            if(factionId < 0) {
                return;
            }
            
            if(city.isFort) {
                factionDetails[factionId].wealthGain -= 0.01f;
            }
            else {
                factionDetails[factionId].wealthGain += 0.025f;
            }
        }
        
        // update wealth
        for(int x = 0; x < 2; x++) {
            factionDetails[x].wealth += factionDetails[x].wealthGain;
        }
        
        // process factions
        for(int x = 0; x < 2; x++) {
            // Runs after wealth is credited, so this turn's income can pay upkeep and a new unit.
            processFaction(factionDetails[x]);
        }
    }
    
    /**
     * Charges upkeep of 0.10 times the faction's unit count to the power 1.8, so 10 units cost
     * about 6.31 per turn. If that drives wealth below zero, it is clamped to 0 and nothing is
     * bought.
     */
    private void processFaction(FactionDetails3 faction) {
        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean isBlocked[][] = worldState.isBlocked;
        ArrayList<FactionAgent3> agents = worldState.agents;
        
        // count units and pay upkeep
        final long agentCount = agents.stream().filter(x -> x.factionId == faction.factionId).count();
        double scalingFactor = 1.8;
        double upkeep = Math.pow(agentCount, scalingFactor) * 0.10;
        
        faction.wealth -= upkeep;
        if(faction.wealth < 0) {
            faction.wealth = 0;
            // can't afford soldiers, starving
            return;
        }
        
        // create unit
        int unitCost = 30;
        // At most one unit is bought per faction per turn, costing 30, and only when a free cell
        // next to one of its cities exists.
        if(faction.wealth < unitCost) {
            return;
        }
        
        MapPosition spawnTile = getValidSpawnTile(faction);
        if(spawnTile == null) {
            return;
        }
        
        faction.wealth -= unitCost;
        
        // The cell is marked blocked before the agent is added, so the other faction's spawn
        // search this turn cannot pick it.
        isBlocked[spawnTile.x][spawnTile.y] = true;
        
        FactionAgent3 agent = new FactionAgent3(faction.factionId, spawnTile.x, spawnTile.y);
        agents.add(agent);
    }
    
    /**
     * Collects every in-bounds, unblocked cell among the eight neighbours of the faction's
     * non-fort cities, so forts never produce units, and picks one with Utils.randomItem. A cell
     * next to two cities is listed twice, doubling its chance. processFaction treats a null result
     * as no spawn.
     */
    private MapPosition getValidSpawnTile(FactionDetails3 faction) {
        ArrayList<FactionStructure3> cities = worldState.cities;
        
        // find valid spawn location near cities which belong to faction
        List<MapPosition> ownedCityTiles = cities.stream()
                .filter(x -> x.factionId == faction.factionId)
                .filter(x -> !x.isFort)
                .map(x -> new MapPosition(x.x, x.y)).collect(Collectors.toList());

        // add all valid spawn points
        ArrayList<MapPosition> ownedTiles = new ArrayList<>();
        ownedTiles.addAll(ownedCityTiles);
        
        ArrayList<MapPosition> allPotentialSpawns = new ArrayList<>();
        
        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean isBlocked[][] = worldState.isBlocked;
        int width = factionGrid.width;
        int height = factionGrid.height;
        
        for (MapPosition tile : ownedTiles) {
            // get surrounding
            for (int xd = -1; xd <= 1; xd++) {
                for (int yd = -1; yd <= 1; yd++) {
                    if (xd == 0 && yd == 0) {
                        continue;
                    }

                    int xAt = tile.x + xd;
                    if (xAt < 0 || xAt >= width) {
                        continue;
                    }

                    int yAt = tile.y + yd;
                    if (yAt < 0 || yAt >= height) {
                        continue;
                    }

                    if (isBlocked[xAt][yAt]) {
                        continue;
                    }

                    // add surrounding
                    allPotentialSpawns.add(new MapPosition(xAt, yAt));
                }
            }
        }

        // pick one at random
        return Utils.randomItem(allPotentialSpawns);
    }

    /**
     * Locked tiles, such as city tiles locked by reset, are left untouched. Otherwise the tile's
     * influence decays to 99 percent. If the neighbours hold influence, the tile then pulls 3
     * percent of each neighbour's influence per faction and subtracts it from that neighbour, so
     * spreading moves influence rather than creating it; a neighbour holding 50 gives 1.5.
     */
    private void updateTileHandleInfluence(FactionTile3 tile, int x, int y) {
        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean isBlocked[][] = worldState.isBlocked;
        
        int width = factionGrid.width;
        int height = factionGrid.height;
        
        float influenceTransferRate = 0.03f; // number between 0 and 1
        float influenceDecayRate = 0.99f;
        
        if(tile.isInfluenceLocked) {
            return;
        }

        ArrayList<FactionTile3> nearbyTiles = factionGrid.getSurroundingTiles(x, y);

        FactionTile3 totals = new FactionTile3(x, y);
        int combinedTotals = 0;

        for (FactionTile3 nearbyTile : nearbyTiles) {
            for (int id = 0; id < FactionTile3.MAX_FACTIONS; id++) {
                totals.factionInfluence[id] += nearbyTile.factionInfluence[id];
                // combinedTotals only serves the check below for whether any neighbour influence
                // exists.
                combinedTotals += totals.factionInfluence[id];
            }
        }
        
        for (int id = 0; id < FactionTile3.MAX_FACTIONS; id++) {
            tile.factionInfluence[id] *= influenceDecayRate;
        }

        if (combinedTotals <= 0) {
            // nothing
            return;
        }

        // calc transfer amount
        for (FactionTile3 nearbyTile : nearbyTiles) {
            for (int id = 0; id < FactionTile3.MAX_FACTIONS; id++) {

                float transferAmount = nearbyTile.factionInfluence[id] * influenceTransferRate;

                tile.factionInfluence[id] += transferAmount;
                nearbyTile.factionInfluence[id] -= transferAmount;
            }
        }

        // clamp all amounts to its max and min
        tile.clamp();
    }

    @Override
    public void windowResized() {
        
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // Shift-click rebuilds the world; reset explains what a click during the initial wait
        // does.
        if (e.isShiftDown()) {
            reset();
        }
    }

    /**
     * Builds a 60 by 39 grid with a matching isBlocked array, fresh faction details and starting
     * cities, and sets refreshTimer to -10000 to delay the first turn. While the timer is still
     * negative, another call only zeroes it, which starts turns sooner, and leaves the world
     * unchanged. The constructor's call sees a timer of 0 and builds.
     */
    private void reset() {
        if (refreshTimer < 0) {
            refreshTimer = 0;
            return;
        }

        worldState.factionGrid = new FactionGrid3(60, 39);
        worldState.isBlocked = new boolean[worldState.factionGrid.width][worldState.factionGrid.height];
        refreshTimer = -10000;
        turns = 0;
        
        worldState.cities.clear();
        worldState.agents.clear();

        // insert entities
        factionDetails[0] = new FactionDetails3(0, "Humans (Red)");
        factionDetails[1] = new FactionDetails3(1, "Gremlins (Green)");

        resetAgents();
        resetStructures();
    }
    
    private void resetAgents() {
        worldState.agents.clear();
    }

    /**
     * Places four faction-0 cities chosen from candidate spots near the grid centre, which is (30,
     * 19) on the 60 by 39 grid. Four faction-1 cities are placed in a band further out around that
     * centre. Each city locks its tile's influence and blocks its cell.
     */
    private void resetStructures() {
        FactionGrid3 factionGrid = worldState.factionGrid;
        boolean isBlocked[][] = worldState.isBlocked;
        
        worldState.cities.clear();
        
        // human cities around the map center
        MapPosition humanCenter = new MapPosition((int) (factionGrid.width / 2.0), (int) (factionGrid.height / 2.0));
        
        // unblock tiles near human center
        int humanRegionSize = 6;
        boolean[][] validTiles = new boolean[factionGrid.width][factionGrid.height];
        WorldMapUtil.unblockNearbySpace(validTiles, humanCenter, humanRegionSize);
        
        // pick city positions
        ArrayList<MapPosition> possibleTiles = MapUtil.getValidLocationsUsingGrid(validTiles, 4, 4);
        // randomItemsAndRemove takes 4 of the candidate positions at random.
        ArrayList<MapPosition> selectedPositions = Utils.randomItemsAndRemove(possibleTiles, 4);
        
        for (MapPosition position : selectedPositions) {
            worldState.cities.add(new FactionStructure3(0, position.x, position.y));
            factionGrid.grid[position.x][position.y].isInfluenceLocked = true;
            isBlocked[position.x][position.y] = true;
        }
        
        // add gremlin base far from humans
        boolean[][] outerTiles = new boolean[factionGrid.width][factionGrid.height];
        
        // Applies unblockNearbySpace with size 22 and then blockNearbySpace with size 14 to the
        // same array, so the inner region is excluded before candidates are taken.
        WorldMapUtil.unblockNearbySpace(outerTiles, humanCenter, humanRegionSize + 16);
        WorldMapUtil.blockNearbySpace(outerTiles, humanCenter, humanRegionSize + 8);
        
        ArrayList<MapPosition> outerPossibleTiles = MapUtil.getValidLocationsUsingGrid(outerTiles, 4, 4);
        ArrayList<MapPosition> outerSelectedPositions = Utils.randomItemsAndRemove(outerPossibleTiles, 4);
        
        for (MapPosition position : outerSelectedPositions) {
            FactionStructure3 city = new FactionStructure3(1, position.x, position.y);
            // Faction-1 cities are marked isTargetImmune; faction-0 cities are not.
            city.isTargetImmune = true;
            worldState.cities.add(city);
            
            factionGrid.grid[position.x][position.y].isInfluenceLocked = true;
            isBlocked[position.x][position.y] = true;
        }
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

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A negative rotation (wheel up) enlarges tiles by 2 pixels; otherwise they shrink by 2
        // but not below 2.
        int wheel = e.getWheelRotation();
        if (wheel < 0) {
            tileSize += 2;
        } else if (tileSize > 2) {
            tileSize -= 2;
        }
    }
}
