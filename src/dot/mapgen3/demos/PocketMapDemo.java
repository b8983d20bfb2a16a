/*
 * Shows a 500x500 tile map generated as three large sections, each holding a cluster of 20 smaller
 * rooms, drawn at two pixels per tile. The constructor builds the first map and enters the game
 * loop. Each update paints the floor cells. A mouse click raises a flag, and the next update
 * rebuilds the whole map through generate.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.data.MapZone;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;
import dot.tilemap.TileMap;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

/**
 * The frame acts as its own mouse listener, and only mouseClicked does anything.
 */
public class PocketMapDemo extends GameManager implements MouseListener {
    private final MapZone zone;
    private TileMap map;
    byte[][] tiles;
    /**
     * Written by mouseClicked on the AWT event thread and read by update in the game loop, so
     * volatile makes the click visible to the loop thread.
     */
    private volatile boolean shouldGenerate = false;

    public static void main(String[] args) {
        new PocketMapDemo("Pocket Map Demo");
    }

    public PocketMapDemo(String title) {
        super(title);
        addMouseListener(this);
        zone = new MapZone("none");

        // Created only for the setup they perform; the instances are not kept.
        new MapRegionService(100, 100);
        new EntityCreationService(null, null, new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);
        generate();
        loop();
    }

    private void generate() {
        // A fresh map is filled entirely with wall, and rooms are carved out of it afterwards.
        // Without the fill, areas outside the rooms would not start as wall.
        map = new TileMap(500, 500);
        map.setWall(0, 0, map.width, map.height);
        // The zone is pointed at each new map so it tracks the current one, not the map from the
        // previous click.
        zone.map = map;


        ArrayList<MapRoom> mapSections = new ArrayList<>();
        // Three 100x100 sections are spread from a 50x50 area at (200, 200). Their centres later
        // anchor the three room clusters.
        for (int x = 0; x < 3; x++) {
            mapSections.add(new MapRoom(100, 100));
        }

        MapArea area = new MapArea(200, 200, 50, 50);
        MapUtil.placeAndSpreadRooms(area, mapSections);

        ArrayList<MapRoom> rooms = new ArrayList<>();
        ArrayList<MapRoom> rooms2 = new ArrayList<>();
        ArrayList<MapRoom> rooms3 = new ArrayList<>();
        // Each pass adds one room to each of the three lists, giving 20 rooms per cluster. Widths
        // are randInt(10, 14) and heights randInt(8, 12).
        for (int x = 0; x < 20; x++) {
            rooms.add(new MapRoom(Utils.randInt(10, 14), Utils.randInt(8, 12)));
            rooms2.add(new MapRoom(Utils.randInt(10, 14), Utils.randInt(8, 12)));
            rooms3.add(new MapRoom(Utils.randInt(10, 14), Utils.randInt(8, 12)));
        }

        // The second cluster's 40x40 drop area is centred on the first section's centre, and the
        // next two clusters use sections 1 and 2 in the same way.
        Vector2D position = mapSections.get(0).getCenter();
        MapArea roomDropperArea = new MapArea(position.x, position.y, 40, 40);
        MapUtil.placeAndSpreadRooms(roomDropperArea, rooms);

        position = mapSections.get(1).getCenter();
        MapArea roomDropperArea2 = new MapArea(position.x, position.y, 40, 40);
        MapUtil.placeAndSpreadRooms(roomDropperArea2, rooms2);

        position = mapSections.get(2).getCenter();
        MapArea roomDropperArea3 = new MapArea(position.x, position.y, 40, 40);
        MapUtil.placeAndSpreadRooms(roomDropperArea3, rooms3);

        // All three clusters are cleared before any surround zone is made, so each surround zone
        // is built against a map where every room is already carved.
        MapUtil.clearRooms(map, rooms);
        MapUtil.clearRooms(map, rooms2);
        MapUtil.clearRooms(map, rooms3);
        MapUtil.createSurroundZone(map, rooms);
        MapUtil.createSurroundZone(map, rooms2);
        MapUtil.createSurroundZone(map, rooms3);
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(Color.black);
        g.fillRect(0, 0, screenWidth, screenHeight);

        int scale = 2;
        // Centres the scaled map with a 20-pixel lift. For a 1200x900 screen, 500 tiles at scale 2
        // span 1000 px, so start_x = round(600 - 500) = 100 and start_y = round(450 - 500) - 20 =
        // -70.
        final int start_x = (int) Math.round(screenWidth / 2.0 - map.width * scale / 2.0);
        final int start_y = (int) Math.round(screenHeight / 2.0 - map.height * scale / 2.0) - 20;
        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                // Only cells whose wallDisplayType is 0 are painted. Floor style 1, 2 and 3 map to
                // green, blue and orange, and any other style is white.
                if (map.wallDisplayType[x][y] == 0) {
                    if (map.floorStyle[x][y] == 1)
                        g.setColor(Color.GREEN);
                    else if (map.floorStyle[x][y] == 2)
                        g.setColor(Color.BLUE);
                    else if (map.floorStyle[x][y] == 3)
                        g.setColor(Color.ORANGE);
                    else
                        g.setColor(Color.WHITE);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
            }
        }

        if(shouldGenerate){
            // The flag is cleared before generate runs, so a click that lands during generation is
            // kept for the next frame rather than lost.
            shouldGenerate = false;
            generate();
        } else{
            // With no rebuild pending, the loop pauses 15 ms per frame.
            Utils.sleep(15);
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
}
