package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.camera.ZoomSettings;
import dot.loading.loaders.LoadModule;
import dot.loading.loaders.LoadingContext;
import dot.mapgen3.events.MapGenContext;
import dot.mapregion.MapRegionService;
import dot.render.floors.FloorTextureBank;
import dot.render.systems.SpriteBuilderService;

import dalrovel.GameManager;
import dalrovel.Params;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import modules.dungeon.mapEvents.PlaceTownMapEvent;
import modules.dungeon.mapEvents.PlaceTownPathsMapEvent;
import modules.floors.FloorsModule;
import modules.walls.WallsModule;

/**
 * Demo that builds a 100 by 100 town map and regenerates it on each click.
 */
public class TownDemo extends GameManager implements MouseListener {

    private volatile boolean shouldGenerate = false;
    private MapGenContext context;

    public static void main(String[] args) {
        new TownDemo("Town Demo");
    }

    public TownDemo(final String title) {
        super(title);

        addMouseListener(this);

        // Created ahead of the first generate(), which runs the map events. This class keeps no
        // reference to either instance.
        new MapRegionService(100, 100);
        new EntityCreationService(null, null, new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

        // The town's walls and floors are looked up by key, so their modules load first, as the
        // game loads them.
        final GameContextService service = new GameContextService();
        service.zoomSettings = new ZoomSettings();
        final LoadingContext loadingContext = new LoadingContext(service);
        new LoadModule(new FloorsModule()).start(loadingContext);
        new LoadModule(new WallsModule()).start(loadingContext);
        generate();

        loop();
    }

    private void generate() {
        final PlaceTownMapEvent placeTown = new PlaceTownMapEvent();
        final PlaceTownPathsMapEvent placeTownPaths = new PlaceTownPathsMapEvent();

        // Each call starts from a fresh context, so nothing carries over from the previous map.
        final MapGenContext context = new MapGenContext(100, 100);

        // Paths are placed after the town, on the same context.
        placeTown.create(new Params()).execute(new GameContextService(), context);
        placeTownPaths.create(new Params()).execute(new GameContextService(), context);

        // The field is replaced only after both events have run, so update always draws a finished
        // map.
        this.context = context;
    }

    @Override
    public void update(final Graphics2D g, final double delta) {
        //clear screen
        g.setColor(new Color(0x222222));
        g.fillRect(0, 0, screenWidth, screenHeight);

        //render map
        final int scale = 12;
        // PlaceTownMapEvent resizes the context, so the map is drawn at its own size. At 12
        // pixels a cell a 100-cell map is 1200 pixels, so a 1600-pixel-wide screen gives
        // start_x = 200.
        final int start_x = (int)Math.round(screenWidth/2.0-((context.width*scale)/2.0));
        final int start_y = (int)Math.round((screenHeight/2.0-((context.height*scale)/2.0)))-20;
        // The town event lays the floors it is given by key (its defaults: "house" indoors,
        // "cobblestone" for paths); the floor bank gives their ids.
        final byte houseFloor = FloorTextureBank.instance.get("house").id;
        final byte pathFloor = FloorTextureBank.instance.get("cobblestone").id;

        for (int x = 0 ; x < context.width ; x+=1) {
            for (int y = 0 ; y < context.height ; y+=1) {
                // Cells that are blocked or have any wall style draw black, and the house floor is
                // painted over them. Open cells use one colour for the path floor, one for the
                // house floor, and green for anything else.
                if (context.isBlocked[x][y] || context.wallStyle[x][y] > 0) {
                    g.setColor(Color.black);
                    g.fillRect(start_x+(x*scale), start_y+(y*scale), scale, scale);

                    if (context.floorStyle[x][y] == houseFloor) {
                        g.setColor(new Color(0.7F, 0.7F, 0.3F));
                        g.fillRect(start_x+(x*scale), start_y+(y*scale), scale, scale);
                    }
                } else {
                    if (context.floorStyle[x][y] == pathFloor) {
                        g.setColor(new Color(0.2F, 0.7F, 0.7F));
                        g.fillRect(start_x+(x*scale), start_y+(y*scale), scale, scale);
                    } else if (context.floorStyle[x][y] == houseFloor) {
                        g.setColor(new Color(0.7F, 0.7F, 0.3F));
                        g.fillRect(start_x+(x*scale), start_y+(y*scale), scale, scale);
                    } else {
                        g.setColor(new Color(0.2F, 0.5F, 0.2F));
                        g.fillRect(start_x+(x*scale), start_y+(y*scale), scale, scale);
                    }
                }
            }
        }

        // Regeneration runs after the current map is drawn, so the new map appears on the next
        // frame.
        if (shouldGenerate) {
            generate();
            shouldGenerate = false;
        } else {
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
