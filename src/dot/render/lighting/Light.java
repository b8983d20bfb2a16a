package dot.render.lighting;

import dot.tilemap.TileMap;

import java.util.Arrays;

/**
 * A light's position, radius and colour, plus a byte grid of the tiles its rays reach. castShadow
 * fills the grid and visibilityAt reads it.
 */
public class Light {

    // Rays cast around the light, and the length of each ray step in tiles.
    private static final int rayCount = 240;
    private static final double rayStep = 0.5;

    public double tileX;
    public double tileY;
    public double tileRadius;
    public double pixelX;
    public double pixelY;
    public double pixelRadius;
    public int boxX1;
    public int boxY1;
    public int boxX2;
    public int boxY2;
    public double pixelHeight;
    public double red;
    public double green;
    public double blue;

    // Origin and size of the visibility grid, in tiles.
    public int gridX;
    public int gridY;
    public int gridWidth;
    public int gridHeight;

    // One byte per tile of the grid: 255 where a ray reached, 0 elsewhere.
    private byte[] visibility = new byte[0];

    /** Marks every tile a ray from the light reaches before it hits a wall. */
    public void castShadow(TileMap map, double radiusTiles) {
        // The grid spans the radius plus one tile on each side. tileX 10.3 with radius 4 gives
        // gridX 5 and width 11, covering tiles 5 to 15.
        gridX = (int) Math.floor(tileX - radiusTiles) - 1;
        gridY = (int) Math.floor(tileY - radiusTiles) - 1;
        gridWidth = (int) Math.ceil(radiusTiles * 2) + 3;
        gridHeight = gridWidth;

        int size = gridWidth * gridHeight;
        // The buffer only grows, and only the first size bytes are cleared and used.
        if(visibility.length < size) visibility = new byte[size];
        Arrays.fill(visibility, 0, size, (byte) 0);

        // The last sample lies at least half a step past the radius: radius 4 gives 9 steps, so
        // the last of the ten samples is 4.5 tiles out.
        int steps = (int) (radiusTiles / rayStep) + 1;
        for(int ray = 0; ray < rayCount; ray++) {
            // 2*PI / rayCount radians between rays.
            final double angle = ray * 0.02617993877991494;
            final double stepX = Math.cos(angle) * rayStep;
            final double stepY = Math.sin(angle) * rayStep;
            double sampleX = tileX;
            double sampleY = tileY;

            for(int sample = 0; sample <= steps; sample++) {
                final int mapX = (int) Math.floor(sampleX);
                final int mapY = (int) Math.floor(sampleY);
                final int x = mapX - gridX;
                final int y = mapY - gridY;
                // The tile is marked before the wall test, so the wall a ray stops on is itself
                // lit.
                if(x >= 0 && y >= 0 && x < gridWidth && y < gridHeight) visibility[(y * gridWidth) + x] = (byte) 255;
                if(SurfaceMap.isWall(map, mapX, mapY)) break;
                sampleX += stepX;
                sampleY += stepY;
            }
        }
    }

    // Bilinear visibility between tile centres, from 0 (unlit) to 1 (lit).
    public double visibilityAt(double tileXAt, double tileYAt) {
        // Subtracting 0.5 places each grid value at its tile centre, so a point midway between two
        // centres blends them equally.
        final double x = tileXAt - 0.5 - gridX;
        final double y = tileYAt - 0.5 - gridY;
        final int left = (int) Math.floor(x);
        final int top = (int) Math.floor(y);

        // When the four taps cannot leave the grid, read them directly; otherwise go through the
        // bounds-checked sample. All four zero means unlit and all four 255 means lit, so both
        // return without blending.
        final int v00;
        final int v10;
        final int v01;
        final int v11;
        if(left >= 0 && top >= 0 && left + 1 < gridWidth && top + 1 < gridHeight) {
            final int base = top * gridWidth + left;
            v00 = visibility[base] & 255;
            v10 = visibility[base + 1] & 255;
            v01 = visibility[base + gridWidth] & 255;
            v11 = visibility[base + gridWidth + 1] & 255;
        }
        else {
            v00 = sample(left, top);
            v10 = sample(left + 1, top);
            v01 = sample(left, top + 1);
            v11 = sample(left + 1, top + 1);
        }
        if((v00 | v10 | v01 | v11) == 0) return 0.0;
        if((v00 & v10 & v01 & v11) == 255) return 1.0;

        final double xWeight = x - left;
        final double yWeight = y - top;
        final double top2 = v00 + ((v10 - v00) * xWeight);
        final double bottom = v01 + ((v11 - v01) * xWeight);
        return (top2 + ((bottom - top2) * yWeight)) * (1.0 / 255.0);
    }

    /**
     * Tiles outside the grid read as unlit.
     */
    private int sample(int x, int y) {
        if(x < 0 || y < 0 || x >= gridWidth || y >= gridHeight) return 0;
        return visibility[(y * gridWidth) + x] & 255;
    }
}
