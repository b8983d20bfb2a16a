/*
 * Builds a cave map at startup and again after each mouse click, then draws its blocked cells as
 * squares every frame. The constructor sets up the services that generation uses, runs generate()
 * once and then enters the GameManager loop. mouseClicked only raises a flag. update() does the
 * regeneration after it finishes drawing the current frame, so map and rooms are replaced between
 * frames rather than partway through one.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.camera.ZoomSettings;
import dot.data.dungeonRoomPlacements.CaveRoomsAlgorithmInstructions;
import dot.mapgen3.MapRoom;
import dot.mapgen3.caves.CaveService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.floorlayout.CaveRoomsAlgorithm;
import dot.mapregion.MapRegionService;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.systems.SpriteBuilderService;
import dot.render.walls.WallTexture;
import dot.render.walls.WallTextureBank;

import dalrovel.GameManager;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

public class CaveDemo extends GameManager implements MouseListener {
    private MapGenContext map;
    /**
     * Written by mouseClicked and read by update(); volatile makes a write from the mouse
     * listener's thread visible to whichever thread runs update().
     */
    private volatile boolean shouldGenerate = false;
    private MapRoom caveRoom;
    private ArrayList<MapRoom> rooms;
    private CaveService caveService;

    public static void main(String[] args) {
        new CaveDemo("Cave Demo");
    }

    public CaveDemo(String title) {
        super(title);

        addMouseListener(this);

        // These services are built only for the effects of their constructors; the demo keeps no
        // reference to them.
        new MapRegionService(100, 100);
        new EntityCreationService(null, null,
                    new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

        // WallTextureBank.set reads the context that this constructor publishes.
        new GameContextService();

        // The first map is built before loop() starts, so map is set by the time drawing begins.
        generate();
        loop();
    }

    /**
     * Each call registers both textures under id 1 again, then replaces map and rooms with those
     * of a new 100x100 context.
     */
    private void generate() {
        // to be able to generate a cave we need to have a wall type to retrieve
        // the texture for the room walls
        WallTexture wallTexture = new WallTexture();
        wallTexture.id = 1;
        wallTexture.key = "cavebrown";
        WallTextureBank.instance.set(wallTexture);
        // same for the floor texture
        FloorTexture floorTexture = new FloorTexture();
        floorTexture.id = 1;
        floorTexture.key = "cave";
        FloorTextureBank.instance.put(floorTexture.key, floorTexture);

        CaveRoomsAlgorithmInstructions instructions = new CaveRoomsAlgorithmInstructions();
        CaveRoomsAlgorithm algorithm = new CaveRoomsAlgorithm(instructions);
        MapGenContext map = new MapGenContext(100, 100);
        algorithm.generate(map, map.getArea());
        this.map = map;
        this.rooms = map.rooms;
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(Color.black);
        g.fillRect(0, 0, screenWidth, screenHeight);

        int scale = 8;
        // Centers the map horizontally and lifts it 20 px; on a 1280 px wide screen with 100
        // columns at 8 px, start_x = 640 - 400 = 240.
        int start_x = (int)Math.round(screenWidth / 2.0 - (map.width * scale) / 2.0);
        int start_y = (int)Math.round(screenHeight / 2.0 - (map.height * scale) / 2.0) - 20;
        // draw map
        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                // Only blocked cells are painted; open cells keep the black background filled
                // above.
                if (map.isBlocked[x][y]) {
                    g.setColor(new Color(7371376));
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
            }
        }

        if (caveService != null) {
            if (caveService.tunneler != null) {
                g.setColor(Color.green);
                g.fillRect(start_x + caveService.tunneler.x * scale, start_y + caveService.tunneler.y * scale, scale, scale);
            }
        }

        // Regenerating after the draw loop keeps the map fixed for the whole frame; when idle,
        // sleeping 15 ms caps how often the loop runs.
        if (shouldGenerate) {
            shouldGenerate = false;
            generate();
        } else {
            Utils.sleep(15);
        }
    }

    @Override
    public void windowResized() {}

    @Override
    public void containerLostFocus() {}

    @Override
    public void containerGainedFocus() {}

    @Override
    public void mouseClicked(MouseEvent e) {
        shouldGenerate = true;
    }

    @Override
    public void mousePressed(MouseEvent e) {}

    @Override
    public void mouseReleased(MouseEvent e) {}

    @Override
    public void mouseEntered(MouseEvent e) {}

    @Override
    public void mouseExited(MouseEvent e) {}
}
