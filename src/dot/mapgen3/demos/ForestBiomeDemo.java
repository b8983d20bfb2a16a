/*
 * Displays a 150x150 forest layout from MapUtil.createForest, drawing tree and bush cells as
 * colored squares and building a new layout after a mouse click. The constructor creates the
 * region and entity services before the first generate(), then enters the loop. update() draws the
 * current ForestGrid and regenerates only after the frame is finished.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.mapgen3.ForestGrid;
import dot.mapgen3.MapUtil;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;

import dalrovel.GameManager;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class ForestBiomeDemo extends GameManager implements MouseListener {
    private ForestGrid map;
    public byte[][] tiles;
    private boolean shouldGenerate = false;
    private ForestGrid map2;

    public static void main(String[] args) {
        new ForestBiomeDemo("Forest Biome Demo");
    }

    public ForestBiomeDemo(String title) {
        super(title);

        addMouseListener(this);

        // Both services are constructed only for their effects; the demo keeps no reference to
        // them.
        new MapRegionService(100, 100);
        new EntityCreationService(null, null,
                new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

        generate();
        loop();
    }

    private void generate() {
        ForestGrid forest = MapUtil.createForest(150, 150);
        this.map = forest;
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(new Color(0x222222));
        g.fillRect(0, 0, screenWidth, screenHeight);

        int scale = 12;
        // At 12 px per cell the map is 1800 px across; on a 1280 px screen start_x = 640 - 900 =
        // -260, so the outer columns fall off-screen.
        int start_x = (int)Math.round(screenWidth / 2.0 - (map.width * scale) / 2.0);
        int start_y = (int)Math.round(screenHeight / 2.0 - (map.height * scale) / 2.0) - 20;

        // draw map
        for (int x = 0; x < map.width; x++) {
            for (int y = 0; y < map.height; y++) {
                // Cells that are neither Tree nor Bush are not painted and show the 0x222222
                // background.
                if (map.map[x][y] == ForestGrid.Tree) {
                    g.setColor(Color.green);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale );
                } else if (map.map[x][y] == ForestGrid.Bush) {
                    g.setColor(new Color(0.3f, 0.4f, 0.3f));
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
            }
        }

        // generate() replaces map with a new grid between frames.
        if (shouldGenerate) {
            generate();
            shouldGenerate = false;
        } else {
            dalrovel.Utils.sleep(15);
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
