/*
 * Plays a timed main-menu animation on a background thread: a maze grows step by step, extra
 * openings appear one at a time, rooms are dropped, spread and clumped, thinned out, carved into
 * the maze and faded away before isDone is set. Room coordinates use a grid mazeScale times finer
 * than the maze, so room tile (x, y) maps to maze cell (floor(x/3), floor(y/3)). update draws at
 * the same time, reading isBlocked, rooms, extraConnections and roomColor while the thread changes
 * them. The thread checks quit between stages, and _stop sets the generator's quit so a maze still
 * being carved stops too.
 */
package dot.gamestate.state.mainmenu.maze;

import dot.GameContextService;
import dot.gamestate.state.mainmenu.MainMenuGrower;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.tools.RoomClumper;
import dot.mapgen3.tools.RoomDropper;
import dot.mapgen3.tools.RoomForceSpreader;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class MainMenuMazeGrower extends MainMenuGrower {

    private final GameContextService service;
    private DemoMazeGeneratorAlgorithm mazeGenerator;
    private ArrayList<MapRoom> rooms;
    private int mazeScale = 3;
    private Color roomColor;
    private ArrayList<MapPosition> extraConnections;

    public MainMenuMazeGrower(GameContextService service)
    {
        this.service = service;
    }

    @Override
    public void generate(){

        // Red stays low while green and blue get a higher floor, giving a half-transparent tint
        // whose alpha the thread later fades.
        float r = Utils.randFloat() * 0.2f;
        float g = 0.15f + Utils.randFloat() * 0.35f;
        float b = 0.05f + Utils.randFloat() * 0.35f;
        roomColor = new Color(r, g, b, 0.5f);

        int mazeHeight1 = Utils.randInt(60,120);
        int mazeWidth1 = 15 + Utils.randInt(60,120);

        int borderSize = 1;
        // Converts the fine size to maze cells minus a one-cell border on each side: a fine height
        // of 90 gives floor(90/3) - 2 = 28 cells, and a fine width of 105 gives 33.
        int mazeWidth = (int) Math.floor(mazeWidth1/ (double) mazeScale) - (borderSize*2);
        int mazeHeight = (int) Math.floor(mazeHeight1/ (double) mazeScale) - (borderSize*2);

        mazeGenerator = new DemoMazeGeneratorAlgorithm();
        // Each maze step sleeps so the growth is visible, and padding 5 keeps carving away from
        // all four edges of the grid.
        mazeGenerator.goSlow = true;
        mazeGenerator.padding = 5;
        mazeGenerator.extraConnectionsPercentage = 0.05;

        rooms = new ArrayList<>();
        extraConnections = new ArrayList<>();

        Thread thread1 = new Thread(() -> {

            if (quit)
                return;

            if (quit)
                return;
            extraConnections.clear();
            mazeGenerator.generate(mazeWidth,mazeHeight);

            // The candidates are opened only here, ordered by row and then column so they sweep
            // from top to bottom, one every 90 ms.
            List<MapPosition> sorted = mazeGenerator.extraConnections.stream()
                    .sorted(Comparator.comparingInt((MapPosition p) -> p.y)
                            .thenComparingInt(p -> p.x))
                    .collect(Collectors.toList());

            for (MapPosition item : sorted) {
                mazeGenerator.isBlocked[item.x][item.y] = false;
                extraConnections.add(item);
                Utils.sleep(90);

                if (quit)
                    return;
            }

            Utils.sleep(200);
            if (quit)
                return;

            // Clearing the list removes the highlight update draws on the latest opening.
            extraConnections.clear();

            Utils.sleep(1000);
            if (quit)
                return;

            for (int x = 0; x < Utils.randInt(22,35); x++) {
                MapRoom room = new MapRoom(Utils.randInt(5,10), Utils.randInt(5,10));
                room.spreadBuffer = Utils.randInt(7,14);
                rooms.add(room);
            }

            RoomDropper roomDropper = new RoomDropper();
            roomDropper.goSlow = true;
            // Rooms are placed over the full fine-grid extent, not the maze's cell grid.
            roomDropper.radiusPlacement(new MapArea(0,0,mazeWidth1,mazeHeight1), 10, rooms);

            Utils.sleep(200);
            if (quit)
                return;

            RoomForceSpreader roomSpreader = new RoomForceSpreader();
            roomSpreader.goSlow = true;
            roomSpreader.minSpread =  true;
            // A timeout from the spreader is swallowed so the animation goes on with the rooms
            // wherever they stand.
            try {
                roomSpreader.execute(rooms);
            } catch (RoomForceSpreader.TimeOutException e) {

            }

            Utils.sleep(200);
            if (quit)
                return;

            MapArea bounding = MapUtil.getBoundingBox(rooms);

            RoomClumper roomClumper = new RoomClumper();
            roomClumper.goSlow = true;
            roomClumper.clumpRooms(rooms, bounding, bounding.getCenter());

            Utils.sleep(200);
            if (quit)
                return;

            MapUtil.removeOutOfBounds(new MapArea(0,0,mazeWidth1,mazeHeight1),rooms);

            // Records which maze cells were already carved, so the 10 ms pause happens only the
            // first time a cell opens, even where rooms overlap.
            boolean[][] clearedTiles = new boolean[mazeWidth+1][mazeHeight+1];

            // Removes the rooms picked by Utils.randomItems with a share of 0.4, pausing 40 ms
            // after each so the removals are visible.
            ArrayList<MapRoom> selected = Utils.randomItems(rooms, 0.4);

            for (MapRoom select : selected) {
                rooms.remove(select);
                Utils.sleep(40);

                if (quit)
                    return;
            }

            // Iterates a copy because rooms changes inside the loop; rooms over no open maze cell
            // are dropped.
            ArrayList<MapRoom> remainingRooms = new ArrayList<>(rooms);

            for (MapRoom room : remainingRooms) {
                if (!touchesMaze(room, mazeGenerator)) {
                    rooms.remove(room);
                    Utils.sleep(40);
                }
            }

            Utils.sleep(1000);
            if (quit)
                return;

            for (MapRoom room : rooms) {
                // The copy keeps the room's extent from before shrinkMe(1), and that earlier
                // extent is what gets carved.
                MapRoom clone = room.copy();
                room.shrinkMe(1);

                for (int x = (int)clone.x1() ; x <= clone.x2() ; x++) {
                    for (int y = (int)clone.y1(); y <= clone.y2(); y++) {
                        // With mazeScale 3, fine tile 10 falls in maze cell 3; tiles past the
                        // maze's right or bottom edge are skipped.
                        int mazeX =  (int) Math.floor(x/(double)mazeScale);
                        int mazeY =  (int) Math.floor(y/(double)mazeScale);

                        if (mazeX > mazeGenerator.isBlocked.length-1)
                            continue;

                        if (mazeY > mazeGenerator.isBlocked[0].length-1)
                            continue;

                        mazeGenerator.isBlocked[mazeX][mazeY] = false;

                        if (!clearedTiles[mazeX][mazeY]) {
                            Utils.sleep(10);
                            clearedTiles[mazeX][mazeY] = true;
                        }
                    }
                }

                Utils.sleep(50);
                if (quit)
                    return;
            }

            Utils.sleep(100);
            if (quit)
                return;

            // Rebuilds the colour with the same RGB and alpha lowered by 0.01 every 10 ms, about
            // fifty steps from 0.5 towards 0.
            for (float fade = 0; fade < 0.5; fade+=0.01f) {
                roomColor = new Color(roomColor.getRed()/255f, roomColor.getGreen()/255f, roomColor.getBlue()/255f, 0.5f - fade);
                Utils.sleep(10);
                if (quit)
                    return;

            }

            // Removing each room in turn leaves rooms empty, which ends their drawing.
            ArrayList<MapRoom> roomsToRemove = new ArrayList<>(rooms);
            for (MapRoom room : roomsToRemove) {
                rooms.remove(room);
            }

            Utils.sleep(3000);
            if (quit)
                return;

            // Reached only after the full sequence; any return on quit leaves it unset.
            isDone = true;

        });

        thread = thread1;
        thread1.start();
    }

    /**
     * Returns true at the first open maze cell under the room's footprint, using the same
     * fine-to-maze mapping and edge skipping as the carving loop.
     */
    private boolean touchesMaze(MapRoom room, DemoMazeGeneratorAlgorithm mazeGenerator) {

        MapRoom clone = room.copy();

        for (int x = (int)clone.x1() ; x <= clone.x2() ; x++) {
            for (int y = (int)clone.y1(); y <= clone.y2(); y++) {
                int mazeX =  (int) Math.floor(x/(double)mazeScale);
                int mazeY =  (int) Math.floor(y/(double)mazeScale);

                if (mazeX > mazeGenerator.isBlocked.length-1)
                    continue;

                if (mazeY > mazeGenerator.isBlocked[0].length-1)
                    continue;

                if (!mazeGenerator.isBlocked[mazeX][mazeY]) {
                    return true;
                }

            }
        }

        return false;
    }

    @Override
    protected void _stop() {
        thread = null;

        if (mazeGenerator == null)
            return;

        // Makes generate return null at its next step if the maze is still being carved.
        mazeGenerator.quit = true;
    }

    @Override
    public void update(Graphics2D g, double delta)
    {
        g.setColor(new Color(0x111111));

        // Pixels per fine tile: 8 on screens wider than 1400 and taller than 810, otherwise 6.
        int scale = 6;
        int screen_width = service.gameStateManager.getScreenWidth();
        int screen_height = service.gameStateManager.getScreenHeight();
        if (screen_width > 1400 && screen_height > 810) {
            scale = 8;
        }

        // Nothing is drawn until the thread has created the generator and its grid.
        if (mazeGenerator == null) return;
        boolean[][] isBlocked = mazeGenerator.isBlocked;
        if (isBlocked == null) return;

        int width = isBlocked.length * mazeScale;
        int height = isBlocked[0].length * mazeScale;

        // Centres the fine-grid extent on screen, shifted 30 px right and 20 px up.
        int start_x = (30 + (int)Math.round(screen_width / 2.0 - width * scale / 2.0));
        int start_y = (int)Math.round(screen_height / 2.0 - height * scale / 2.0) - 20;

        // One maze cell spans mazeScale fine tiles, so it is drawn relScale pixels wide: 3 × 8 =
        // 24 at the larger scale.
        int relScale = scale*mazeScale;

        for (int x=0; x<isBlocked.length; x++)
        {
            for (int y=0; y<isBlocked[0].length; y++)
            {
                if (!isBlocked[x][y])
                    g.setColor(new Color(0x656565));
                else
                    g.setColor(new Color(0x111111));


                g.fillRect(start_x + x * relScale, start_y + y * relScale, relScale, relScale);
            }
        }

        // Copied before reading because the thread adds to and clears this list while drawing
        // runs.
        ArrayList<MapPosition> copy = null;

        if (extraConnections != null) {
            copy = new ArrayList<>(extraConnections);
        }

        if (copy != null && copy.size() > 0) {
            // Only the most recently opened extra connection is highlighted.
            MapPosition extra = copy.get(copy.size()-1);

            int x =  extra.x;
            int y =   extra.y;

            g.setColor(new Color(0x9B892D));
            g.setColor(new Color(0xB0B0B0));
            g.fillRect(start_x + x * relScale, start_y + y * relScale, relScale, relScale);
        }

        // Copied for the same reason; null entries and rooms whose position is exactly (0,0) are
        // not drawn.
        ArrayList<MapRoom> roomsCopy = new ArrayList<>(rooms);
        for (MapRoom room : roomsCopy) {

            if (room == null)
                continue;

            if (room.position.x == 0 && room.position.y == 0)
                continue;

            g.setColor(roomColor);
            g.fillRect(start_x+(int)room.x1()*scale, start_y+(int)room.y1()*scale, room.size.width*scale, room.size.height*scale);
        }


    }

}
