/*
 * Generates a 150x150 byte grid of noise-shaped islands and draws it, regenerating after a mouse
 * click. generate() runs two passes over the same array: createIslands sets tiles to 1 where a
 * simplex noise field exceeds a threshold, then removeSmallIslands clears any connected group of
 * 1s smaller than ten tiles. update() paints every cell, 0 as yellow and 1 as red, and swaps in a
 * new grid only after the frame is drawn.
 */
package dot.mapgen3.demos;

import dot.mapgen3.ForestGrid;
import dot.mapgen3.MapIsland;
import dot.mapgen3.MapUtil;

import dalrovel.GameManager;
import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class DesertBiomeDemo extends GameManager implements MouseListener {
    public byte[][] tiles;
    private boolean shouldGenerate = false;
    private ForestGrid map2;
    public static void main(String[] args) {
        new DesertBiomeDemo("Desert Biome Demo");
    }

    public DesertBiomeDemo(String title) {
        super(title);

        addMouseListener(this);
        generate();
        loop();
    }

    private void generate() {
        // Each call starts from a new zeroed array, so tiles from the previous map never carry
        // over.
        this.tiles = new byte[150][150];
        createIslands(tiles);
        removeSmallIslands(tiles);
    }

    /**
     * Counts cells equal to 1 by scanning the whole grid.
     */
    private int countIslandTiles(byte[][] tiles) {
        int count = 0;
        int width = tiles.length;
        int height = tiles[0].length;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                if (this.tiles[x][y] == 1) {
                    count++;
                }
            }
        }
        return count;
    }

    private void createIslands(byte[][] tiles) {
        // At a rate of 0.025, one noise unit spans 40 tiles, so the 150-tile side covers 3.75
        // units and neighbouring tiles get close samples.
        double preferredAreaRate = 0.025;
        double threshold = 0.62;
        // A fresh random seed on each call gives a different layout on every regeneration.
        SimplexNoise preferredAreaNoise = new SimplexNoise(dalrovel.Utils.randLong());
        int width = tiles.length;
        int height = tiles[0].length;
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                double value = preferredAreaNoise.noise(x * preferredAreaRate, y * preferredAreaRate);
                // Only samples strictly above 0.62 become land; every other cell stays 0.
                if (value > threshold) {
                    this.tiles[x][y] = 1;
                }
            }
        }
    }

    private void removeSmallIslands(byte[][] tiles) {
        int minimumSize = 10;
        int rows = tiles.length;
        int cols = tiles[0].length;
        boolean[][] visited = new boolean[rows][cols];

        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                // The visited check means each island is looked up once, starting from its first
                // tile in scan order.
                if (tiles[i][j] == 1 && !visited[i][j]) {
                    MapIsland islandTiles = MapUtil.getIslandTiles(tiles, (byte) 1, i, j);
                    // An island of 9 tiles is erased to 0; one of exactly 10 tiles is kept.
                    if (islandTiles.tiles.size() < minimumSize) {
                        for (MapPosition tile : islandTiles.tiles) {
                            tiles[tile.x][tile.y] = 0;
                        }
                    }
                    // Every tile of the island is marked, whether it was kept or erased, so later
                    // cells of the same island cannot start another lookup.
                    for (MapPosition tile : islandTiles.tiles) {
                        visited[tile.x][tile.y] = true;
                    }
                }
            }
        }
    }

    @Override
    public void update(Graphics2D g, double delta) {
        g.setColor(new Color(0x222222));
        g.fillRect(0, 0, screenWidth, screenHeight);

        int scale = 6;
        // 150 tiles at 6 px make 900 px, centered and lifted 20 px; a 1280 px screen gives start_x
        // = 640 - 450 = 190.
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

        // Regeneration happens after drawing, so each frame shows one complete grid.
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
