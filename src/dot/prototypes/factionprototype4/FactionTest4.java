/*
 * Runs a two-faction territory simulation on a 60 by 39 tile grid and draws it each frame. Each
 * tick spreads faction influence between neighboring tiles, turns controlled territory and cities
 * into wealth, spends wealth on armies spawned next to cities, then updates agents and structures
 * and removes the dead ones. All simulation state lives in the shared WorldState: grid,
 * blocked-tile array, city and agent lists, and the two faction records. The blocked-tile array is
 * kept in step with every city and agent position, and the agents' path finder is built on it. A
 * negative refreshTimer pauses the simulation. Shift+click alternates between starting it and
 * rebuilding a fresh, paused world.
 */
package dot.prototypes.factionprototype4;

import dot.WindowMode;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.mapgen3.MapUtil;
import dot.pathfinding.ValidTilesMapGridFlipped;

import dalrovel.GameManager;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.input.KeyHandler;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;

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

public class FactionTest4 extends GameManager implements MouseListener, MouseWheelListener {
    private final KeyHandler keyHandler;
    private final WorldState worldState;

    /**
     * Seconds to wait between simulation ticks, changed with the +/- keys and held between 0 and
     * 10.
     */
    private float tickDelay;
    /**
     * Time gathered since the last tick; reset() sets it to -10000 so the world stays paused until
     * the next shift+click.
     */
    private double refreshTimer;

    /**
     * Offscreen frame, rebuilt every frame by refreshImage and then copied to the screen.
     */
    private BufferedImage image;
    /**
     * Pixel size of one grid tile; the mouse wheel changes it in steps of 2, and layout and pan
     * speed scale with it.
     */
    private int tileSize;

    public static void main(String[] args) {
        // These Java2D pipeline properties are set before the window is built, because the
        // graphics pipeline reads them when it starts.
        System.setProperty("sun.java2d.transaccel", "True");
        System.setProperty("sun.java2d.opengl", "False");
        System.setProperty("sun.java2d.d3d", "True");
        System.setProperty("sun.java2d.ddforcevram", "True");

        FactionTest4 factionTest = new FactionTest4();
        factionTest.loop();
    }

    public FactionTest4() {
        super("Faction Test", WindowMode.Windowed);

        // The faction array must exist before reset(), which fills indexes 0 and 1; every faction
        // loop in this class runs over exactly those two.
        worldState = new WorldState();
        worldState.factionDetails = new FactionDetails4[2];

        addMouseListener(this);
        addMouseWheelListener(this);

        keyHandler = new KeyHandler();
        addKeyListener(keyHandler);

        tileSize = 22;
        tickDelay = 0.03f;

        // With refreshTimer still 0, this call builds the world and leaves it paused.
        reset();
    }

    @Override
    public void update(Graphics2D g, double delta) {
        GraphicsUtility.setRenderingTips(g);

        // Adding delta to -10000 leaves the timer negative for a long time, so only a shift+click
        // that sets it to 0 starts the ticks.
        refreshTimer += delta;

        if (refreshTimer < 0) {
            g.setFont(new Font("Arial", Font.PLAIN, 24));
            g.setColor(Color.YELLOW);
            GraphicsUtility.drawCenteredString(g, "Shift+click to start", 0, 80, screenWidth);
        }

        // The timer is set back to 0 rather than reduced, so at most one tick runs per frame; with
        // a tick delay of 0 a tick runs on every frame that has a positive delta.
        if (refreshTimer > tickDelay) {
            worldState.turnsPassed++;
            refreshTimer = 0;
            // Order matters: updateInfluence also pays income and spawns armies, agents then act
            // and the dead are removed, and only after that are timeouts counted down and
            // structures updated.
            updateInfluence();
            updateAgents();
            updateCities();
        }

        refreshImage(delta);
        g.drawImage(image, 0, 0, null);
    }

    /**
     * Draws the HUD: two lines per faction, then the turn count and tick delay. Each string is
     * drawn in black and then in yellow one pixel up and left, which gives it a shadow.
     */
    private void drawResources(Graphics2D g) {
        int xAt = 10;
        int yAt = 30;

        ArrayList<FactionAgent4> agents = worldState.agents;
        for (int x = 0; x < 2; x++) {
            FactionDetails4 faction = worldState.factionDetails[x];

            final int finalX = x;
            // Army count is recounted from the agent list on every frame, not stored on the
            // faction.
            long armies = agents.stream().filter(t -> t.factionId == finalX).count();
            String text = faction.name;
            g.setFont(new Font("Arial", Font.BOLD, 14));
            g.setColor(Color.black);
            g.drawString(text, xAt, yAt);
            g.setColor(Color.yellow);
            g.drawString(text, xAt - 1, yAt - 1);

            yAt += 16;

            String textStats = "Army "  + armies
                    + " | Wealth " + Utils.round(faction.wealth, 1)
                    + " | Income " + Utils.round(faction.wealthGain, 2)
                    + " | CityTimeout " + faction.cityAttackTimeout;
            g.setFont(new Font("Arial", Font.BOLD, 12));
            g.setColor(Color.black);
            g.drawString(textStats, xAt, yAt);
            g.setColor(Color.yellow);
            g.drawString(textStats, xAt - 1, yAt - 1);
            yAt += 26;
        }

        yAt += 16;
        String textStats = "Turn " + StringUtils.displayCommas(worldState.turnsPassed);
        g.setFont(new Font("Arial", Font.BOLD, 14));
        g.setColor(Color.black);
        g.drawString(textStats, xAt, yAt);
        g.setColor(Color.yellow);
        g.drawString(textStats, xAt - 1, yAt - 1);
        yAt += 26;

        // Example: a tickDelay of 0.03 seconds shows as "Tick Delay 30ms".
        textStats = "Tick Delay " + (int)(tickDelay * 1000) + "ms";
        g.setFont(new Font("Arial", Font.BOLD, 14));
        g.setColor(Color.black);
        g.drawString(textStats, xAt, yAt);
        g.setColor(Color.yellow);
        g.drawString(textStats, xAt - 1, yAt - 1);
    }

    /**
     * Timeouts count down by one per tick and stop at 0, so they never go negative.
     */
    private void updateCities() {
        //Count down the faction fort and city attack timeouts.
        for (int x = 0; x < 2; x++) {
            if (worldState.factionDetails[x].fortTimeout > 0) {
                worldState.factionDetails[x].fortTimeout--;
            }

            if (worldState.factionDetails[x].cityAttackTimeout > 0) {
                worldState.factionDetails[x].cityAttackTimeout--;
            }
        }

        ArrayList<FactionStructure4> cities = worldState.cities;
        FactionGrid4 factionGrid = worldState.factionGrid;

        for (FactionStructure4 structure : cities) {
            structure.update(factionGrid);
        }
    }

    private void updateAgents() {
        ArrayList<FactionAgent4> agents = worldState.agents;
        ArrayList<FactionStructure4> cities = worldState.cities;
        FactionGrid4 factionGrid = worldState.factionGrid;
        boolean[][] isBlocked = worldState.isBlocked;

        // Flags are cleared first so each tick's agent updates set them fresh; the renderer uses
        // them for the red outlines.
        agents.forEach(x -> x.isFighting = false);
        cities.forEach(x -> x.isFighting = false);

        {
            for (FactionAgent4 agent:agents) {
                agent.update(worldState);
            }
        }

        {
            // Dead agents are gathered into a separate list before removal, so the agent list is
            // never changed while it is being iterated.
            List<FactionAgent4> deadGuys = agents.stream().filter(x -> x.isDead).collect(Collectors.toList());

            for (FactionAgent4 deadGuy:deadGuys) {
                agents.remove(deadGuy);
                // Freeing the tile lets spawning and path finding use it again.
                isBlocked[deadGuy.x][deadGuy.y] = false;
            }
        }

        {
            List<FactionStructure4> deadCities = cities.stream().filter(x -> x.health <= 0).collect(Collectors.toList());

            for (FactionStructure4 city:deadCities) {
                cities.remove(city);
                isBlocked[city.x][city.y] = false;
                // Unlocking lets the emptied city tile take part in influence spreading again.
                factionGrid.grid[city.x][city.y].isInfluenceLocked = false;
            }
        }
    }

    /**
     * Camera pan in pixels, added to the offset that centers the grid on screen.
     */
    private float xCamera = 0;
    private float yCamera = 0;

    private void refreshImage(double delta) {
        image = GraphicsUtility.getCompatibleImage(screenWidth, screenHeight, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // Example: at tileSize 22, holding a pan key moves the view 330 pixels per unit of delta,
        // which is 15 tiles.
        float panSpeed = 15 * tileSize;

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

        // Despite the name, this rate changes the tick delay by 0.1 per unit of delta while +/- is
        // held.
        float zoomSpeed = .1f;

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

        FactionGrid4 factionGrid = worldState.factionGrid;
        boolean[][] isBlocked = worldState.isBlocked;
        // Centers the grid on screen and then adds the pan. Example: on a 1400 pixel wide screen,
        // 60 tiles of 22 pixels take 1320 pixels, so the offset is (1400-1320)/2 = 40 plus
        // xCamera.
        int offsetX = (int)xCamera + (screenWidth - factionGrid.width * tileSize) / 2;
        int offsetY = (int)yCamera + (screenHeight - factionGrid.height * tileSize) / 2;

        FactionTile4[][] grid = factionGrid.grid;

        // The grid is indexed [x][y], so its first length is the width and grid[0].length is the
        // height.
        for (int x = 0;x < grid.length;x++) {
            for (int y = 0;y < grid[0].length;y++) {
                FactionTile4 tile = grid[x][y];
                final int factionId = tile.getLeading();
                // Tiles with no leading faction are left undrawn and show the empty background.
                if (factionId != -1) { //Render leading faction's influence only.
                    Color color = getColorMuted(factionId);
                    int xPixel = offsetX + tileSize * x;
                    int yPixel = offsetY + tileSize * y;
                    g.setColor(color);
                    g.fillRect(xPixel, yPixel, tileSize, tileSize);

                    if (isBlocked[x][y]) {
                        g.setColor(new Color(0x777777));
                    } else {
                        g.setColor(new Color(0x777777));
                    }
                    g.drawRect(xPixel, yPixel, tileSize, tileSize);
                }
            }
        }

        ArrayList<FactionStructure4> cities = worldState.cities;

        // Cities and agents are drawn from copies of their lists.
        for (FactionStructure4 city:new ArrayList<>(cities)) {
            Color color = getColor(city.factionId);

            int xPixel = offsetX + tileSize * city.x;
            int yPixel = offsetY + tileSize * city.y;

            drawCity(g, city, color, xPixel, yPixel, tileSize);
        }

        ArrayList<FactionAgent4> agents = worldState.agents;

        for (FactionAgent4 agent:new ArrayList<>(agents)) {
            Color color = getColor(agent.factionId);

            int xPixel = offsetX + tileSize * agent.x;
            int yPixel = offsetY + tileSize * agent.y;

            drawArmy(g, agent, color, xPixel, yPixel, tileSize);
        }

        drawResources(g);
    }

    /**
     * Draws a city as an inset square in the brightened faction color. The outline shows its
     * state: red when fighting, gray for a fort, black otherwise. The inner square is a third of
     * the tile, and green marks an attackable city whatever its type.
     */
    private void drawCity(Graphics2D imageGraphics, FactionStructure4 city, Color color, int xPixel, int yPixel, int tileSize) {
        imageGraphics.setColor(color.brighter());
        imageGraphics.fillRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);

        if (city.isFighting) {
            imageGraphics.setColor(Color.RED);
        } else if (city.isFort){
            imageGraphics.setColor(Color.GRAY);
        } else {
            imageGraphics.setColor(Color.BLACK);
        }
        imageGraphics.drawRect(xPixel + 2, yPixel + 2, tileSize - 4, tileSize - 4);

        // Example: at tileSize 22 the inner square is 7 pixels wide, drawn 7 pixels in from the
        // tile's left and top edges.
        int innerSize = tileSize / 3;
        int offset = (tileSize - innerSize) / 2;
        if (city.isFort) {
            imageGraphics.setColor(Color.GRAY);
        } else {
            imageGraphics.setColor(Color.BLACK);
        }
        if (city.isAttackable) {
            imageGraphics.setColor(Color.GREEN);
        }
        imageGraphics.fillRect(xPixel + offset, yPixel + offset, innerSize, innerSize);
    }

    /**
     * Draws an army as a circle with a red outline while fighting. It labels the circle with the
     * ruleset's current state and draws lines from it: green to its target, red to the enemy it
     * has seen.
     */
    private void drawArmy(Graphics2D g, FactionAgent4 agent, Color color, int xPixel, int yPixel, int tileSize) {
        // This value is used as the circle's diameter. Example: at tileSize 22 it is 14, so offset
        // (22-14)/2 = 4 centers the circle in the tile.
        int radius = (int)(tileSize / 1.5);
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
        g.drawString(agent.ruleSet.getCurrentState().toString(), xPixel + 2, yPixel + 16);

        g.setColor(Color.red);

        FactionGrid4 factionGrid = worldState.factionGrid;
        boolean[][] isBlocked = worldState.isBlocked;

        if (agent.target != null) {
            // Same centering and pan offset as in refreshImage, used here so the target tile lines
            // up with the drawn grid.
            int offsetX = (int)xCamera + (screenWidth - factionGrid.width * tileSize) / 2;
            int offsetY = (int)yCamera + (screenHeight - factionGrid.height * tileSize) / 2;
            int xPixel2 = offsetX + tileSize * agent.target.x;
            int yPixel2 = offsetY + tileSize * agent.target.y;

            g.setColor(Color.GREEN);
            int center = (int)(tileSize / 2f);
            g.drawLine(xPixel + center, yPixel + center, xPixel2 + center, yPixel2 + center);
        }

        if (agent.seenEnemy != null) {
            MapPosition tile = agent.seenEnemy.getPosition();
            int offsetX = (int)xCamera + (screenWidth - factionGrid.width * tileSize) / 2;
            int offsetY = (int)yCamera + (screenHeight - factionGrid.height * tileSize) / 2;
            int xPixel2 = offsetX + tileSize * tile.x;
            int yPixel2 = offsetY + tileSize * tile.y;

            g.setColor(Color.RED);
            int center = (int)(tileSize / 2f);
            g.drawLine(xPixel + center, yPixel + center, xPixel2 + center, yPixel2 + center);
        }
    }

    /**
     * Draws a doubly brightened square crossed by two diagonal lines.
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
     * Full faction colors for ids 0 to 5; any other id gets dark gray.
     */
    private Color getColor(int factionId) {
        switch (factionId) {
            case 0:
                return new Color(.4f, .1f, .1f);
            case 1:
                return new Color(.1f, .4f, .1f);
            case 2:
                return new Color(.13f, .13f, .4f);
            case 3:
                return new Color(.4f, .4f, .1f);
            case 4:
                return new Color(.4f, .1f, .4f);
            case 5:
                return new Color(.1f, .4f, .4f);
            default:
                return Color.DARK_GRAY;
        }
    }

    /**
     * Softer colors for tile influence, so cities and armies drawn on top stay visible.
     */
    private Color getColorMuted(int factionId) {
        switch (factionId) {
            case 0:
                return new Color(.4f, .15f, .15f);
            case 1:
                return new Color(.15f, .4f, .1f);
            case 2:
                return new Color(.19f, .19f, .4f);
            case 3:
                return new Color(.4f, .4f, .15f);
            case 4:
                return new Color(.4f, .15f, .4f);
            case 5:
                return new Color(.15f, .4f, .4f);
            default:
                return Color.DARK_GRAY;
        }
    }

    /**
     * Runs one economy tick. It spreads influence on some tiles, counts the tiles each faction
     * leads, rebuilds each faction's wealthGain from scratch, adds it to wealth, and lets each
     * faction try to buy one army.
     */
    private void updateInfluence() {
        FactionTile4[][] grid = worldState.factionGrid.grid;
        boolean[][] isBlocked = worldState.isBlocked;

        // Indexed by faction id, so getLeading must return only -1, 0 or 1 here.
        int[] tilesControlled = new int[2];
        for (int x = 0;x < grid.length;x++) {
            for (int y = 0;y < grid[0].length;y++) {
                FactionTile4 tile = grid[x][y];
                // Only tiles for which Utils.roll(4) succeeds are updated this tick, so spreading
                // is uneven from tile to tile.
                if (Utils.roll(4)) {
                    updateTileHandleInfluence(tile, x, y);
                }

                // Each tile is counted after its possible update, so the count reflects this
                // tick's influence.
                int leading = tile.getLeading();
                if (leading >= 0) {
                    tilesControlled[leading]++;
                }
            }
        }

        //Reset wealth gain before recalculating it.
        for (int x = 0; x < 2; x++) {
            worldState.factionDetails[x].wealthGain = 0f;
        }

        // Example: the gremlin bonus of 0.001 adds (600-100)*0.001 = 0.5 income at turn 600; the
        // human bonus of 0 adds nothing.
        int minTurnsForBonus = 100;
        //Factional wealth increase per turn, growing with each turn past the minimum.
        if (worldState.turnsPassed > minTurnsForBonus) {
            for (int x = 0;x < 2;x++) {
                float turnBonus = worldState.factionDetails[x].turnWealthGainBonus;
                worldState.factionDetails[x].wealthGain += (worldState.turnsPassed - minTurnsForBonus) * turnBonus;
            }
        }

        //Factional wealth increased by controlling territory.
        for (int x = 0; x < 2; x++) {
            // The 0.8 power grows more slowly than the land held. Example: 500 tiles give 1.0 and
            // 250 tiles give about 0.57.
            double amount = tilesControlled[x] / 500.0;
            double wealthGain = Math.pow(amount, 0.80f);
            worldState.factionDetails[x].wealthGain += wealthGain;
        }

        //Passive faction wealth gain.
        for (int x = 0; x < 2; x++) {
            worldState.factionDetails[x].wealthGain += 0.12;
        }

        //Reward for holding cities; forts cost upkeep.
        ArrayList<FactionStructure4> cities = worldState.cities;
        // Cities add 0.025 each and forts cost 0.01 each.
        for (FactionStructure4 city:cities) {
            int factionId = city.factionId;

            if (factionId < 0) {
                return;
            }

            if (city.isFort) {
                worldState.factionDetails[factionId].wealthGain -= 0.01f; //fort upkeep costs wealth.
            } else {
                worldState.factionDetails[factionId].wealthGain += 0.025f;
            }
        }

        //Army upkeep costs wealth, growing faster than the army size to discourage massive armies.
        //The first few soldiers come relatively cheap but if there is a lot it starts costing a lot.
        for (int x = 0; x < 2; x++) {
            FactionDetails4 faction = worldState.factionDetails[x];
            int factionId = x;
            final long agentCount = worldState.agents.stream().filter(t -> t.factionId == factionId).count();
            double scalingFactor = 1.8;
            // Example: 5 armies cost 5^1.8*0.1, about 1.81 per tick, and 10 armies cost about
            // 6.31.
            double upkeep = Math.pow(agentCount, scalingFactor) * 0.1;
            faction.wealthGain -= upkeep;

            // Income is floored at 0, so upkeep can hold wealth still but never lower it.
            if (faction.wealthGain < 0) {
                faction.wealthGain = 0;
            }
        }

        //Increase faction's wealth.
        for (int x = 0; x < 2; x++) {
            worldState.factionDetails[x].wealth += worldState.factionDetails[x].wealthGain;
        }

        // Each faction can spawn at most one army per tick, and only after this tick's income has
        // been added.
        for (int x = 0; x < 2; x++) {
            spawnAgents(worldState.factionDetails[x]);
        }
    }

    /**
     * Buys one army if the faction can afford one and a free tile exists next to one of its
     * non-fort cities. It blocks that tile and copies the faction's army stats onto the new agent.
     */
    private void spawnAgents(FactionDetails4 faction) {
        FactionGrid4 factionGrid = worldState.factionGrid;
        boolean[][] isBlocked = worldState.isBlocked;
        ArrayList<FactionAgent4> agents = worldState.agents;

        if (faction.wealth < faction.armyWealthCost) {
            return;
        }

        // Looked up only after the cost check passes, so poor factions skip the neighbor scan.
        MapPosition spawnTile = getValidSpawnTile(faction);

        // With no free tile, the faction keeps its wealth and tries again next tick.
        if (spawnTile == null) {
            return;
        }

        // The army cost is taken from wealth only once a spawn tile is found.
        faction.wealth -= faction.armyWealthCost;

        // Blocking the tile keeps later spawns and path finding off it until the agent dies and
        // updateAgents frees it.
        isBlocked[spawnTile.x][spawnTile.y] = true;
        FactionAgent4 agent = new FactionAgent4(faction, faction.factionId, spawnTile.x, spawnTile.y);
        agent.health = faction.armyMaxHealth;
        agent.maxHealth = faction.armyMaxHealth;
        agent.minDamage = faction.armyMinDamage;
        agent.maxDamage = faction.armyMaxDamage;
        agents.add(agent);
    }

    /**
     * Lists the in-bounds, unblocked tiles among the eight neighbors of each non-fort city the
     * faction owns, then picks one at random. A tile next to two such cities is listed twice and
     * so is twice as likely to be picked.
     */
    private MapPosition getValidSpawnTile(FactionDetails4 faction) {
        ArrayList<FactionStructure4> cities = worldState.cities;

        //First collect the tiles of the faction's cities that are not forts.
        List<MapPosition> ownedCityTiles = cities.stream()
                .filter(x -> x.factionId == faction.factionId)
                .filter(x -> !x.isFort)
                .map(x -> new MapPosition(x.x, x.y)).collect(Collectors.toList());

        ArrayList<MapPosition> ownedTiles = new ArrayList<>();
        ownedTiles.addAll(ownedCityTiles);

        //Then find a tile free of structures and units.
        ArrayList<MapPosition> allPotentialSpawns = new ArrayList<>();

        FactionGrid4 factionGrid = worldState.factionGrid;
        boolean[][] isBlocked = worldState.isBlocked;
        final int WIDTH = factionGrid.width;
        final int HEIGHT = factionGrid.height;

        for (MapPosition tile : ownedTiles) {
            for (int xd = -1; xd <= 1; xd++) {
                for (int yd = -1; yd <= 1; yd++) {
                    if (xd == 0 && yd == 0) {
                        continue; // We should not check self.
                    }

                    int xAt = tile.x + xd;
                    if (xAt < 0 || xAt >= WIDTH) {
                        continue;
                    }

                    int yAt = tile.y + yd;
                    if (yAt < 0 || yAt >= HEIGHT) {
                        continue;
                    }

                    // Cities and agents both block tiles, so this one check keeps spawns off both.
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
     * Pulls influence into one tile from its neighbors. The tile's own influence first decays by
     * 1%; then, for each faction holding more than 1 on a neighbor, it takes 6% of that value.
     * Locked tiles (city tiles) are skipped, but neighbors still pull from them.
     */
    private void updateTileHandleInfluence(FactionTile4 tile, int x, int y) {
        FactionGrid4 factionGrid = worldState.factionGrid;

        final float INFLUENCE_TRANSFER_RATE = 0.06f; // Share of a neighboring tile's influence pulled into this tile per update.
        final float INFLUENCE_DECAY_RATE = 0.99f;

        if (tile.isInfluenceLocked) {
            return;
        }

        ArrayList<FactionTile4> surroundingTiles = factionGrid.getSurroundingTiles(x, y);
        FactionTile4 aggregateSurrounding = new FactionTile4(x, y);

        // Update influence based on transfers with neighboring tiles
        for (int id = 0; id < 2; id++) {
            // Decay runs before the transfers, so influence pulled in this call is not reduced.
            tile.factionInfluence[id] *= INFLUENCE_DECAY_RATE; //Decay faction influence over time.
        }

        for (FactionTile4 nearbyTile : surroundingTiles) {
            // Leader and runner-up are read once per neighbor, before any transfer, so the cap
            // below is based on the neighbor's values at that moment.
            final int leading = nearbyTile.getLeading();
            final int secondLeading = nearbyTile.getSecondLeading();

            for (int id = 0; id < 2; id++) {
                // A neighbor with 1 or less for a faction gives none of that faction's influence.
                if (nearbyTile.factionInfluence[id] <= 1) {
                    continue;
                }

                float transferAmount = nearbyTile.factionInfluence[id] * INFLUENCE_TRANSFER_RATE;
                transferAmount = Math.min(nearbyTile.factionInfluence[id] - 1, transferAmount); // Never drain the neighbor below 1

                if (leading != -1 && leading == id) { //Keep the neighbor's leading faction ahead of the second leading one.
                    // Example: a neighbor at [5, 4.9] would give 0.3 of faction 0, but the cap
                    // 5-4.9-0.01 = 0.09 limits it to 0.09, so the neighbor's leader does not
                    // change. At [10, 4] the cap is 5.99 and the full 0.6 moves.
                    final float max = nearbyTile.factionInfluence[leading] - nearbyTile.factionInfluence[secondLeading] - .01f;

                    if (transferAmount > max) {
                        transferAmount = max;
                    }
                }

                // A gap already under 0.01 makes the cap negative, and this check stops a reverse
                // transfer.
                if (transferAmount <= 0) {
                    continue;
                }

                // The amount moves from the neighbor to this tile, so the two tiles' combined
                // influence stays the same; only the decay above reduces the total.
                tile.factionInfluence[id] += transferAmount;
                nearbyTile.factionInfluence[id] -= transferAmount;
            }
        }

        // Clamping runs once after all neighbors, so values are kept in range only at the end of
        // the update.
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
        // Shift+click calls reset(), which either starts a paused world or rebuilds a running one.
        if (e.isShiftDown()) {
            reset();
        }
    }

    /**
     * Acts as a two-step toggle. If paused (negative timer), it sets the timer to 0 and starts the
     * simulation. Otherwise it builds a new grid, blocked array, factions, cities and path finder,
     * and pauses again.
     */
    private void reset() {
        if (refreshTimer < 0) {
            refreshTimer = 0;
            return;
        }

        worldState.factionGrid = new FactionGrid4(60, 39);
        // The blocked array matches the grid's width and height and is indexed [x][y] like the
        // grid.
        worldState.isBlocked = new boolean[worldState.factionGrid.width][worldState.factionGrid.height];
        refreshTimer = -10000;
        worldState.turnsPassed = 0;
        worldState.cities.clear();
        worldState.agents.clear();

        FactionDetails4 humanFaction = new FactionDetails4(0, "Humans (Red)");
        humanFaction.turnWealthGainBonus = 0f;
        humanFaction.defendChance = 5f / 100;
        humanFaction.patrolChance = 5f / 100;
        // Humans are set with a zero invade chance; gremlins have a higher invade chance, cheaper
        // but weaker armies, and a per-turn income bonus.
        humanFaction.invadeChance = 0f / 100;
        humanFaction.armyMaxHealth = 100;
        humanFaction.armyWealthCost = 30;
        humanFaction.armyMinDamage = 4;
        humanFaction.armyMaxDamage = 6;

        FactionDetails4 gremlinFaction = new FactionDetails4(1, "Gremlins (Green)");
        gremlinFaction.turnWealthGainBonus = 0.001f;
        gremlinFaction.defendChance = 2f / 100;
        gremlinFaction.patrolChance = 5f / 100;
        gremlinFaction.invadeChance = 5f / 100;
        gremlinFaction.armyMaxHealth = 85;
        gremlinFaction.armyWealthCost = 22;
        gremlinFaction.armyMinDamage = 3;
        gremlinFaction.armyMaxDamage = 5;

        worldState.factionDetails[0] = humanFaction;
        worldState.factionDetails[1] = gremlinFaction;

        // Factions must be stored first, because the structures built next take their ids.
        resetAgents();
        resetStructures();

        //Shared path finder for all agents.
        ValidTilesMapGridFlipped tileValidation = new ValidTilesMapGridFlipped(worldState.isBlocked);
        // Built after the new blocked array is created, so the path finder is handed the current
        // array and not the one from the last world.
        FactionAgent4.pathFinder = new AStarPathFinder(tileValidation, 30, true);
    }

    private void resetAgents() {
        worldState.agents.clear();
    }

    /**
     * Places four human cities near the map center and four gremlin cities in a band further out.
     * Each city locks its tile's influence and blocks the tile.
     */
    private void resetStructures() {
        FactionGrid4 factionGrid = worldState.factionGrid;
        boolean[][] isBlocked = worldState.isBlocked;

        worldState.cities.clear();

        // Example: on a 60 by 39 grid the center is (30, 19).
        MapPosition humanCenter = new MapPosition((int)(factionGrid.width / 2f), (int)(factionGrid.height / 2f));
        int humanRegionSize = 6;

        {
            boolean[][] validTiles = new boolean[factionGrid.width][factionGrid.height];
            WorldMapUtil.unblockNearbySpace(validTiles, humanCenter, humanRegionSize);
            ArrayList<MapPosition> possibleTiles = MapUtil.getValidLocationsUsingGrid(validTiles, 4, 4);
            // Picks 4 of the candidate positions that MapUtil returns for the area within
            // humanRegionSize of the center.
            ArrayList<MapPosition> selectedPositions = Utils.randomItemsAndRemove(possibleTiles, 4);

            for (MapPosition position : selectedPositions) {
                worldState.cities.add(new FactionStructure4(0, position.x, position.y));
                factionGrid.grid[position.x][position.y].isInfluenceLocked = true;
                isBlocked[position.x][position.y] = true;
            }
        }

        {
            boolean[][] validTiles = new boolean[factionGrid.width][factionGrid.height];
            WorldMapUtil.unblockNearbySpace(validTiles, humanCenter, humanRegionSize + 16);
            // The inner area within humanRegionSize + 8 is blocked again after the outer area
            // within humanRegionSize + 16 is opened, so gremlin cities can only land between the
            // two.
            WorldMapUtil.blockNearbySpace(validTiles, humanCenter, humanRegionSize + 8);
            ArrayList<MapPosition> possibleTiles = MapUtil.getValidLocationsUsingGrid(validTiles, 4, 4);
            ArrayList<MapPosition> selectedPositions = Utils.randomItemsAndRemove(possibleTiles, 4);

            for (MapPosition position : selectedPositions) {
                FactionStructure4 city = new FactionStructure4(1, position.x, position.y);
                // Only gremlin cities get this flag.
                city.isTargetImmune = true;
                worldState.cities.add(city);
                factionGrid.grid[position.x][position.y].isInfluenceLocked = true;
                isBlocked[position.x][position.y] = true;
            }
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
        final int wheel = e.getWheelRotation();

        // Scrolling up (negative rotation) grows tiles by 2. Scrolling down shrinks them only
        // while they are above 2, so starting from 22 the smallest size is 2.
        if (wheel < 0) {
            tileSize += 2;
        } else if (tileSize > 2) {
            tileSize -= 2;
        }
    }
}
