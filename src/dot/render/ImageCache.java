/*
 * Static arrays that hold prebuilt images so they are not recalculated on every draw. The first
 * index of every array is the zoom level. The static block only allocates the slots, so each one
 * starts as null until other code stores an image there.
 */
package dot.render;

import dot.camera.ZoomSettings;

import java.awt.image.BufferedImage;

/**
 * Used as a cache lookup for images that are expensive to repeatedly calculate.
 *
 */
public class ImageCache {

    public static BufferedImage[][] wallTops;
    public static BufferedImage[][] wallFronts;
    /**
     * Floor tiles keep two images per tile index at each zoom level.
     */
    public static BufferedImage[][][] floorTiles;

    public static BufferedImage[][] playerTilePath; //normal tile
    public static BufferedImage[][] playerTilePathForced;
    public static BufferedImage[][] playerTilePathTrap;
    public static BufferedImage[][] playerTilePathFree;
    public static BufferedImage[][] playerTileSelect;
    public static BufferedImage[][] playerTileSelectHighlight;

    public static BufferedImage[][] playerTileSelectOption;

    static{
        // Wall arrays reserve Short.MAX_VALUE (32767) slots per zoom level, so valid indexes run
        // from 0 to 32766. Readers must check for null before drawing.
        wallTops = new BufferedImage[ZoomSettings.ZoomLevelCount][Short.MAX_VALUE];

        wallFronts = new BufferedImage[ZoomSettings.ZoomLevelCount][Short.MAX_VALUE];

        floorTiles = new BufferedImage[ZoomSettings.ZoomLevelCount][Short.MAX_VALUE][2];

        // Path arrays hold four images per zoom level, select arrays hold six, and the option
        // array holds one.
        playerTilePath = new BufferedImage[ZoomSettings.ZoomLevelCount][4];
        playerTilePathForced = new BufferedImage[ZoomSettings.ZoomLevelCount][4];
        playerTilePathTrap = new BufferedImage[ZoomSettings.ZoomLevelCount][4];
        playerTilePathFree = new BufferedImage[ZoomSettings.ZoomLevelCount][4];
        playerTileSelect = new BufferedImage[ZoomSettings.ZoomLevelCount][6];
        playerTileSelectHighlight = new BufferedImage[ZoomSettings.ZoomLevelCount][6];

        playerTileSelectOption = new BufferedImage[ZoomSettings.ZoomLevelCount][1];
    }
}
