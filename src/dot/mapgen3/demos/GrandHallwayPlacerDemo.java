/*
 * Runs GrandHallwayPlacer on a fixed area and renders its junction rooms and hallways into a
 * cached 1000x1000 image, rebuilding after a mouse click. generate() does all the drawing
 * off-screen at one pixel per tile: junctions first in blue, then hallways over them in
 * translucent colors chosen by each hallway's flag. update() only copies the finished image to the
 * screen.
 */
package dot.mapgen3.demos;

import dot.WindowMode;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomFlag;
import dot.mapgen3.tools.GrandHallwayPlacer;
import dot.mapgen3.tools.GrandHallwayResults;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.map.MapArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class GrandHallwayPlacerDemo extends GameManager implements MouseListener {
    private ArrayList<MapRoom> grandHallwayRooms;
    private boolean shouldGenerate = false;
    private BufferedImage mapImage = null;
    private ArrayList<MapRoom> grandHallways;

    public static void main(String[] args) {
        new GrandHallwayPlacerDemo("GrandHallwayPlacer");
    }

    public GrandHallwayPlacerDemo(String title) {
        super(title, WindowMode.Windowed);
        addMouseListener(this);

        generate();
        loop();
    }

    protected void generate() {
        GrandHallwayPlacer grandHallwayPlacer = new GrandHallwayPlacer();
        // most likely there should be about 4 grand halls
        GrandHallwayResults results = grandHallwayPlacer.execute(new MapArea(50,50, 150,300), 4);
        this.grandHallwayRooms = results.junctions;
        this.grandHallways = results.hallways;

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(1000, 1000, Transparency.BITMASK);
        Graphics2D g = newImage.createGraphics();
        g.setColor(Color.black);
        g.fillRect(0, 0, 1000, 1000);
        int size = 1;
        // Positions are measured from a bounding box of the junctions only, so hallways are drawn
        // in the same frame as the junctions.
        MapArea box = MapUtil.getBoundingBox(grandHallwayRooms);
        box.position.shift(50, 50);

        g.setColor(new Color(0.1f, 0.5f, 1, 1));
        for (MapRoom r : grandHallwayRooms) {
            double x = r.x1() - box.x1();
            double y = r.y1() - box.y1();
            // The cast applies to x before the multiply; with size 1, each tile maps to one pixel.
            g.fillRect((int) x * size, (int) y * size, r.size.width * size, r.size.height * size);
        }

        g.setColor(new Color(1, 1, 1, 0.2f));
        // Hallways are drawn after the junctions, so where they overlap, the translucent hallway
        // color tints the blue beneath.
        for (MapRoom r : grandHallways) {
            if (r.flag == RoomFlag.Red) {
                g.setColor(new Color(1, 0, 0, 0.5f));
            } else if (r.flag == RoomFlag.Blue) {
                g.setColor(new Color(0, 0, 1, 0.5f));
            } else {
                g.setColor(new Color(1, 1, 1, 0.2f));
            }
            double x = r.x1() - box.x1();
            double y = r.y1() - box.y1();
            g.fillRect((int) x * size, (int) y * size, r.size.width * size, r.size.height * size);
        }

        g.setColor(Color.red);
        g.dispose();
        // mapImage is assigned only after drawing and dispose(), so update() never shows a
        // half-drawn image.
        mapImage = newImage;
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(Color.black);
        if (mapImage != null) {
            g.drawImage(mapImage, 0, 0, null);
        }
        // Between clicks the loop only redraws the cached image and sleeps 100 ms.
        if (shouldGenerate) {
            generate();
            shouldGenerate = false;
        } else {
            dalrovel.Utils.sleep(100);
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
