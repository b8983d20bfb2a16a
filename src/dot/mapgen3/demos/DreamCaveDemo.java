/*
 * Produces a 250x250 grid of cavern tiles from two summed simplex noise fields, draws part of it
 * and rebuilds it after a mouse click. generate() fills a fresh byte array and marks 1 wherever
 * the sum of the two samples exceeds 0.6. update() paints 0 cells yellow and 1 cells red, then
 * rebuilds only after the frame is drawn.
 */
package dot.mapgen3.demos;

import dot.mapgen3.ForestGrid;

import dalrovel.GameManager;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class DreamCaveDemo extends GameManager implements MouseListener {
    public byte[][] tiles;
    private boolean shouldGenerate = false;
    private ForestGrid map2;
    public static void main(String[] args) {
        new DreamCaveDemo("Dream Cave Demo");
    }

    public DreamCaveDemo(String title) {
        super(title);

        addMouseListener(this);
        generate();
        loop();
    }

    private void generate() {
        // we start with a grid of size 250x250
        // we then use simplex noise to create dreamy caverns
        int size = 250;
        this.tiles = new byte[size][size];

        // Each field gets its own random seed, so every regeneration yields a new layout.
        SimplexNoise rockyAreas1 = new SimplexNoise(dalrovel.Utils.randLong());
        SimplexNoise rockyAreas2 = new SimplexNoise(dalrovel.Utils.randLong());
        SimplexNoise preferredAreaNoise = new SimplexNoise(dalrovel.Utils.randLong());

        double compare = .6;

        // y runs in the outer loop, but cells are still written as tiles[x][y], so the first index
        // is always the column.
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // create the rocky areas
                // varying these sets different densities of clear space between the solid
                double value = rockyAreas1.noise(x * .07, y * .07);
                double value2 = rockyAreas2.noise(x * .1, y * .1);

                // A cell stays 0 unless the combined value is strictly above 0.6.
                if (value + value2 > compare) {
                    tiles[x][y] = 1;
                }
            }
        }
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(new Color(0x222222));
        g.fillRect(0, 0, screenWidth, screenHeight);

        int scale = 6;
        // The offsets and loops use 150 rather than size, so only cells 0 to 149 in each direction
        // are drawn, as a 900 px square centered and lifted 20 px.
        int start_x = (int)Math.round(screenWidth / 2.0 - (150 * scale) / 2.0);
        int start_y = (int)Math.round(screenHeight / 2.0 - (150 * scale) / 2.0) - 20;
        // draw map
        for (int x = 0; x < 150; x++) {
            for (int y = 0; y < 150; y++) {
                if (tiles[x][y] == 0) {
                    g.setColor(Color.yellow);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale );
                } else if (tiles[x][y] == 1) {
                    g.setColor(Color.red);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
            }
        }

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
