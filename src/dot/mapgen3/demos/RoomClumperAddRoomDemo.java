/*
 * Demonstrates packing 15 small rooms around a point, linking them with hallways and doors, then
 * adding one extra 9x9 room and joining it to the layout. generate builds the rooms, hallways and
 * doors lists that update draws. Rooms are drawn grey, the added room green, hallways translucent
 * blue and doors yellow, with red lines between linked room centres. Once a click sets
 * shouldGenerate, every update waits a second and regenerates. This continues until a hallway to
 * the added room cannot be built, which clears the flag.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.Logger;
import dot.camera.ZoomSettings;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.roomgrowth.RoomGrower;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;
import dot.tilemap.TileMap;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class RoomClumperAddRoomDemo extends GameManager implements MouseListener {
    private TileMap map;
    /**
     * Set by a click and cleared only when generate fails to join the added room, so the
     * one-second regeneration cycle keeps running until such a failure.
     */
    private boolean shouldGenerate = false;
    private BufferedImage mapImage = null;
    private ArrayList<MapRoom> rooms;
    private RoomGrower roomGrower;
    private ArrayList<MapRoom> hallways;
    private ArrayList<MapPosition> doors;

    public RoomClumperAddRoomDemo(String title) {
        super(title, 1200, 900);
        addMouseListener(this);
        // Created only for the setup they perform; the instances are not kept.
        new MapRegionService(100, 100);
        new EntityCreationService(null, null, new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

        generate();
        loop();
    }

    public static void main(String[] args) {
        new RoomClumperAddRoomDemo("Room Clumper Demo");
    }

    /**
     * Fixed three-room layout: room2 is joined to the room MapUtil.getConnectingRoom picks for it,
     * using a builder with argument 4. The resulting hallways and doors replace the fields, and
     * the flag is set so update keeps regenerating.
     */
    protected void generate2() {
        map = new TileMap(200, 200);
        rooms = new ArrayList<>();

        // Each fixed room gets spreadBuffer 2.
        MapRoom room1 = new MapRoom(50, 50, 4, 6);
        room1.spreadBuffer = 2;
        MapRoom room3 = new MapRoom(42, 47, 6, 6);
        room3.spreadBuffer = 2;
        MapRoom room2 = new MapRoom(41, 58, 10, 10);
        room2.spreadBuffer = 2;
        rooms.add(room3);
        rooms.add(room2);
        rooms.add(room1);

        MapRoom connectingRoom = MapUtil.getConnectingRoom(rooms, room2);
        StandardRoomConnectorBuilder roomConnectionService = new StandardRoomConnectorBuilder(4);
        roomConnectionService.addHallway(rooms, room2, connectingRoom);
        hallways = roomConnectionService.hallways;
        doors = roomConnectionService.doors;
        shouldGenerate = true;
    }

    protected void generate() {
        map = new TileMap(200, 200);
        rooms = new ArrayList<>();



        // The placing lambda clears rooms before adding 15 new ones, so running it more than once
        // rebuilds the list instead of letting it grow. Positions fall in 45 to 55 on each axis.
        MapUtil.placeAndSpread(() -> {
            rooms.clear();
            for (int x= 0; x < 15; x++) {
                MapRoom mapRoom = new MapRoom((45 + (10*Math.random())), 45 + (10*Math.random()), Utils.randInt(4, 6), Utils.randInt(4, 6));
                rooms.add(mapRoom);
            }


        }, () -> {
            MapUtil.spreadRooms(rooms);
        });
        // Rooms are pulled toward the centre of their own bounding box after spreading.
        MapArea bounding = MapUtil.getBoundingBox(rooms);
        MapUtil.pullRooms(bounding, bounding.getCenter(), rooms);
        // This call is given a builder that is not kept. The hallways and doors shown come from
        // the separate builder below.
        RoomConnectionFinderUtil.connect(rooms, new StandardRoomConnectorBuilder(4), 1);

        StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);
        connectionBuilder.connectRooms(rooms);
        hallways = connectionBuilder.hallways;
        doors = connectionBuilder.doors;


        // compareRooms gathers rooms, hallways and the new room itself, giving the spread and
        // hallway steps one list to check the new room against.
        ArrayList<MapRoom> compareRooms = new ArrayList<>();
        compareRooms.addAll(rooms);
        compareRooms.addAll(hallways);

        MapArea area = MapUtil.getBoundingBox(rooms);

        // Flag 40 marks the added room so update paints it green.
        final MapRoom singleRoom = new MapRoom();
        singleRoom.size = new MapSize(9, 9);
        singleRoom.flag = 40;

        compareRooms.add(singleRoom);
        // Subtracting 4 aims the 9x9 room at the bounding-box centre. Each placement then adds
        // randInt(-5, 5) per axis; with centre (50, 50) the x start is 46 plus a jitter, for
        // example 46 - 5 = 41.
        final int startX = area.getCenter().x - 4;
        final int startY = area.getCenter().y - 4;

        Runnable placeRoom = () -> {
            singleRoom.position.x =   startX + Utils.randInt(-5, 5);
            singleRoom.position.y = startY + Utils.randInt(-5, 5);
        };

        // spreadRoom moves only singleRoom against compareRooms, so the existing rooms and
        // hallways keep their places.
        MapUtil.placeAndSpread(placeRoom, () -> {
            MapUtil.spreadRoom(compareRooms, singleRoom);
        });

        // The new room has not yet been added to rooms, so this search over rooms is run without
        // it in the list.
        MapRoom connectingRoom  = MapUtil.getConnectingRoom(rooms, singleRoom);
        if(connectingRoom == null){
            Logger.warning("Unable to add single door room, no connecting room could be found");
        } else{
            // The link is recorded in both directions, and update draws a red line for each
            // direction.
            singleRoom.connectedRooms.add(connectingRoom);
            connectingRoom.connectedRooms.add(singleRoom);
            StandardRoomConnectorBuilder roomConnectionService2 = new StandardRoomConnectorBuilder(4);
            boolean success = roomConnectionService2.addHallway(compareRooms, singleRoom, connectingRoom);
            if(!success){
                // If the hallway to the chosen room fails, the search is repeated over the
                // hallways and a hallway to the nearest one is attempted instead.
                connectingRoom = MapUtil.getConnectingRoom(hallways, singleRoom);
                success = roomConnectionService2.addHallway(compareRooms, singleRoom, connectingRoom);
            }
            // After both attempts fail, the flag is cleared, which stops update's regeneration
            // cycle on this layout.
            if(!success){
                shouldGenerate = false;
                System.out.println("FAIL");
            }
            // From here the added room is drawn with the other rooms, and its doors and hallways
            // join the shared lists.
            rooms.add(singleRoom);

            doors.addAll(roomConnectionService2.doors);
            hallways.addAll(roomConnectionService2.hallways);
        }
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(Color.black);

        int scale = 8;
        // Centres the 200x200 map at 8 px per tile, plus a 350-pixel shift on both axes. For a
        // 1200-pixel-wide screen, round(600 - 800) = -200, so start_x = 150.
        final int start_x = (100 + 250) + (int) Math.round(screenWidth / 2.0 - map.width * scale / 2.0);
        final int start_y = (100 + 250) + (int) Math.round(screenHeight / 2.0 - map.height * scale / 2.0) - 20;
        g.setColor(Color.black);
        g.fillRect(0, 0, screenWidth, screenHeight);

        for (MapRoom room: rooms) {
            if(room.flag == 40) {
                g.setColor(Color.green);
            }
            else {
                g.setColor(Color.gray);
            }
            g.fillRect(start_x + ((int)room.x1()) * scale, start_y + ((int)room.y1()) * scale, room.size.width * scale, room.size.height * scale);
        }

        // Draw hallways.
        g.setColor(new Color(0.6f, 0.6f, 1f, 0.8f));
        for (MapRoom h : hallways) {
            g.fillRect(start_x + ((int) h.x1()) * scale, start_y + ((int) h.y1()) * scale, h.size.width * scale, h.size.height * scale);
        }

        g.setColor(Color.yellow);
        for (MapPosition room: doors) {
            g.fillRect(start_x + (room.x) * scale, start_y + (room.y) * scale, scale, scale);
        }


        g.setColor(new Color(1, 0, 0, 0.6f));


        // Each room's connectedRooms entries are drawn as lines from centre to centre, truncated
        // to whole tiles before scaling.
        for (MapRoom room : rooms) {
            for(MapRoom connect : room.connectedRooms) {
                Vector2D c1 = room.getCenter();
                Vector2D c2 = connect.getCenter();
                g.drawLine(start_x + (((int) c1.x) * scale), start_y + (((int) c1.y) * scale), start_x + (((int) c2.x) * scale), start_y + (((int) c2.y) * scale));

            }
        }

        // Regeneration sleeps a second first, so each layout stays on screen at least that long.
        if (shouldGenerate) {
            Utils.sleep(1000);
            generate();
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
