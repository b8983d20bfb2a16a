/*
 * Demonstrates room growth: a hallway layout is placed in a 90x90 area, and then a RoomGrower
 * grows rooms around it on a background thread. update draws the hallways, coloured by their
 * decorator key and flag, then draws the grower's current seeds on top, so the growth can be
 * watched live. Nothing is generated until the first click. Each later click replaces the map,
 * hallways and grower.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.data.MapZone;
import dot.mapgen3.MapRoom;
import dot.mapgen3.caves.CaveService;
import dot.mapgen3.hallways.HallwayPlacer;
import dot.mapgen3.hallways.HallwayPlacerResult;
import dot.mapgen3.roomgrowth.GrowerMapRoom;
import dot.mapgen3.roomgrowth.RoomGrower;
import dot.mapregion.MapRegionService;
import dot.render.floors.FloorTexture;
import dot.render.systems.SpriteBuilderService;
import dot.render.walls.WallTexture;
import dot.tilemap.TileMap;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class RoomGrowerDemo extends GameManager implements MouseListener {
    private TileMap map;
    private boolean shouldGenerate = false;
    private BufferedImage mapImage = null;
    private ArrayList<MapRoom> hallways;
    private RoomGrower roomGrower;

    public RoomGrowerDemo(String title) {
        super(title, 1200, 900);
        addMouseListener(this);
        // Created only for the setup they perform; the instances are not kept.
        new MapRegionService(100, 100);
        new EntityCreationService(null, null, new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

        // The constructor only prepares a walled 250x250 map and a zone. hallways and roomGrower
        // stay null until a click, and update checks for that.
        map = new TileMap(250, 250);
        map.setWall(0,0, map.width, map.height);
        MapZone zone = new MapZone("none");
        zone.map = map;

        loop();
    }

    public static void main(String[] args) {
        new RoomGrowerDemo("Room Grower Demo");
    }

    protected void generate() {
        map = new TileMap(250, 250);
        map.setWall(0,0, map.width, map.height);
        MapZone zone = new MapZone("none");
        zone.map = map;



        // The wall and floor textures get id 2 and are handed to a new CaveService, whose instance
        // is not kept.
        final WallTexture wallTexture = new WallTexture();
        wallTexture.id = 2;
        FloorTexture floorTexture = new FloorTexture();
        floorTexture.id = 2;
        FloorTexture pathFloorTexture = new FloorTexture();
        floorTexture.id = 2;
        new CaveService(wallTexture, floorTexture);

        System.out.println("[Generation RoomGrower]");

        // All hallways and grown rooms are confined to a 90x90 area at (20, 20).
        final MapArea area = new MapArea(20, 20, 90, 90);


        HallwayPlacer hallwayPlacer = new HallwayPlacer();
        // The hallway placer uses grid size 30 and is executed with argument 7. Its hallways are
        // stored for drawing and also passed to the grower.
        hallwayPlacer.setGridSize(30);
        final HallwayPlacerResult results = hallwayPlacer.execute(area, 7);
        hallways = results.hallways;

        // The grower is capped at 50 rooms, with a small-room percentage of 0.2, and its sleep
        // flag is on.
        roomGrower = new RoomGrower();
        roomGrower.setMaxRooms(50);
        roomGrower.setSmallRoomPercentage(0.2);
        roomGrower.sleep = true;

        // Growth runs on its own thread, so update keeps painting frames while seeds are added.
        new Thread(){
            @Override
            public void run() {
                roomGrower.execute(area, results.hallways);
            }
        }.start();

    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(Color.black);
        int scale = 3;
        final int start_x = 150 + (int) Math.round(screenWidth / 2.0 - map.width * scale / 2.0);
        final int start_y = 150 + (int) Math.round(screenHeight / 2.0 - map.height * scale / 2.0) - 20;
        g.setColor(Color.black);
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Hallways without a decorator are grey. Decorated ones are cyan for keys starting with
        // "loot" and translucent yellow for "stairsup", ignoring case. Other keys get no fill of
        // their own.
        if(hallways != null){
            for (MapRoom room : hallways) {
                if(room.getDecorator() == null){
                    g.setColor(Color.GRAY);
                    g.fillRect(start_x + ((int) room.x1()) * scale, start_y + ((int) room.y1()) * scale, room.size.width * scale, room.size.height * scale);

                } else {
                    if (room.getDecorator().key.toLowerCase().startsWith("loot")) {
                        g.setColor(Color.CYAN);
                        g.fillRect(start_x + ((int) room.x1()) * scale, start_y + ((int) room.y1()) * scale, room.size.width * scale, room.size.height * scale);
                    } else if (room.getDecorator().key.toLowerCase().startsWith("stairsup")) {
                        g.setColor(new Color(1f, 1f, 0f, 0.7f));
                        g.fillRect(start_x + ((int) room.x1()) * scale, start_y + ((int) room.y1()) * scale, room.size.width * scale, room.size.height * scale);
                    }

                    // Flag 5 adds a translucent magenta layer over whatever fill the decorated
                    // hallway already has.
                    if (room.flag == 5) {
                        g.setColor(new Color(1f, 0f, 1f, 0.7f));
                        g.fillRect(start_x + ((int) room.x1()) * scale, start_y + ((int) room.y1()) * scale, room.size.width * scale, room.size.height * scale);
                    }
                    g.setColor(Color.black);
                    // The key's first letter is drawn in black, then in white one pixel up and
                    // left, giving a shadowed label. substring(0, 1) needs a key of at least one
                    // character.
                    g.drawString(room.getDecorator().key.substring(0, 1), 5 + start_x + ((int) room.x1()) * scale, 15 + start_y + ((int) room.y1()) * scale);
                    g.setColor(Color.white);
                    g.drawString(room.getDecorator().key.substring(0, 1), 4 + start_x + ((int) room.x1()) * scale, 14 + start_y + ((int) room.y1()) * scale);
                }
            }
        }


        // The seed count is shown at the top left while the grower runs.
        if(roomGrower != null && roomGrower.seeds != null){
            g.setColor(Color.white);
            g.drawString("Rooms: " + roomGrower.seeds.size(), 10, 30);
            // The seeds are copied before iterating, so the drawing loop walks a snapshot rather
            // than the list the grower thread adds to.
            ArrayList<GrowerMapRoom> seeds = new ArrayList<>(roomGrower.seeds);
            for(GrowerMapRoom room: seeds){
                g.setColor(room.color);
                g.fillRect(start_x + ((int) room.x1()) * scale, start_y + ((int) room.y1()) * scale, room.size.width * scale, room.size.height * scale);
            }
        }

        if (shouldGenerate) {
            // generate only starts the grower thread and returns quickly. Without a pending click,
            // the frame pauses 100 ms.
            generate();
            shouldGenerate = false;
        } else{
            Utils.sleep(100);
        }
    }

    @Override
    public void windowResized() {

    }

    @Override
    public void mouseClicked(MouseEvent e) {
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

    /**
     * Holds a circle centre and two rooms, on top of a Vector2D built with its no-argument
     * constructor.
     */
    private class TempThing extends Vector2D {
        private static final long serialVersionUID = 4866447432019613093L;
        public final Vector2D circle;
        public final MapRoom room1;
        public final MapRoom room2;

        public TempThing(Vector2D circleCenter, MapRoom r1, MapRoom r2){
            super();
            this.circle = circleCenter;
            this.room1 = r1;
            this.room2 = r2;
        }
    }
}
