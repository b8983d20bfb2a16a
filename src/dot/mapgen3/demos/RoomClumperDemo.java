/*
 * Shows 15 rooms placed near one point, spread apart and pulled back toward the centre of their
 * bounding box, drawn as grey rectangles at three pixels per tile. A click sets a flag, and the
 * next update replaces the layout through generate.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.roomgrowth.RoomGrower;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;
import dot.tilemap.TileMap;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class RoomClumperDemo extends GameManager implements MouseListener {
    private TileMap map;
    private boolean shouldGenerate = false;
    private BufferedImage mapImage = null;
    private ArrayList<MapRoom> rooms;
    private RoomGrower roomGrower;

    public RoomClumperDemo(String title) {
        super(title, 1200, 900);
        addMouseListener(this);
        // Created only for the setup they perform; the instances are not kept.
        new MapRegionService(100, 100);
        new EntityCreationService(null, null, new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

        generate();
        loop();
    }

    public static void main(String[] args) {
        new RoomClumperDemo("Room Clumper Demo");
    }

    protected void generate() {
        map = new TileMap(200, 200);
        rooms = new ArrayList<>();


        // Each placement builds 15 rooms at positions 45 to 55 with sides of 10 to 19, since
        // (int)(10 * random) is 0 to 9. Clearing first keeps repeated placements from stacking
        // rooms.
        MapUtil.placeAndSpread(() -> {
            rooms.clear();
            for (int x= 0; x < 15; x++) {
                MapRoom mapRoom = new MapRoom((45 + (10*Math.random())), 45 + (10*Math.random()), 10 + (int)(10 * Math.random()), 10 + (int)(10 * Math.random()));
                rooms.add(mapRoom);
            }
        }, () -> {
            MapUtil.spreadRooms(rooms);
        });
        // After spreading, the rooms are pulled toward their bounding-box centre.
        MapArea bounding = MapUtil.getBoundingBox(rooms);
        MapUtil.pullRooms(bounding, bounding.getCenter(), rooms);
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(Color.black);
        int scale = 3;
        // At scale 3 the 200-tile map spans 600 px. With a 1200x900 screen, start_x = 50 +
        // round(600 - 300) = 350 and start_y = 50 + round(450 - 300) - 20 = 180.
        final int start_x = 50 + (int) Math.round(screenWidth / 2.0 - map.width * scale / 2.0);
        final int start_y = 50 + (int) Math.round(screenHeight / 2.0 - map.height * scale / 2.0) - 20;
        g.setColor(Color.black);
        g.fillRect(0, 0, screenWidth, screenHeight);

        for (MapRoom room: rooms) {
            g.setColor(Color.gray);
            g.fillRect(start_x + ((int)room.x1()) * scale, start_y + ((int)room.y1()) * scale, room.size.width * scale, room.size.height * scale);
        }

        if (shouldGenerate) {
            // The layout is rebuilt before the flag is cleared, so a click during generate is
            // dropped. Otherwise update waits 100 ms.
            generate();
            shouldGenerate = false;
        } else {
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
}
