/*
 * Builds a `FloorTexture` from a floor XML document, registers it in `FloorTextureBank`, and fills
 * the shared `ImageCache.floorTiles` array with its tile images. Each cache slot is indexed by
 * zoom level, then tile slot, then variant, where variant 0 is the plain image and 1 the fogged
 * copy. Tile slots start at the floor id times 100. Tiles come from two sources. An optional grid
 * `loader` is cut into slots from base+40 upward by `newTileLoadMethod`. Explicit edge, fill and
 * transition tile lists are cached by their own ids in `prepareCache`, which runs after the
 * texture is put in the bank.
 */
package dot.loading.fileloader;

import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.sounds.SoundTableBank;
import dot.loading.filecache.CacheLoadUtil;
import dot.loading.xml.floors.FloorEdgeTilesXml;
import dot.loading.xml.floors.FloorFillTilesXml;
import dot.loading.xml.floors.FloorLoaderXml;
import dot.loading.xml.floors.FloorTransitionTilesXml;
import dot.loading.xml.floors.FloorXml;
import dot.loading.xml.floors.TileXml;
import dot.loading.xml.images.ImageTileXml;
import dot.render.ImageCache;
import dot.render.floors.FloorFootSteps;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.floors.FloorTextureTile;

import dalrovel.StringUtils;
import dalrovel.graphics.SpriteImage;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.Optional;

public class FloorsFileLoader implements IFileLoader {

    private final String file;
    /**
     * Passed to every `SpriteImage.Load` call to produce one scaled image per zoom level.
     */
    private final ZoomSettings zoomSettings;

    public FloorsFileLoader(String file, ZoomSettings zoomSettings) {
        this.file = file;
        this.zoomSettings = zoomSettings;
    }

    public String getFile() {
        return this.file;
    }

    public void load() {
        FloorXml data = null;
        if (GameSettings.outsideLoad) {
            data = StringUtils.readXmlOutside("modules/" + file, FloorXml.class);
        } else {
            data = CacheLoadUtil.loadXmlFile(file, FloorXml.class);
        }

        loadFloor(data);
    }

    /**
     * Cuts a sprite sheet into a grid of equally sized tiles in row-major order, stepping `width +
     * skip.x` across and `height + skip.y` down from `start`. Index 0 of the result is left null
     * and tiles start at 1. For example, `tileRows` 3 and `tileColumns` 2 give an array of length
     * 7 with tiles at indexes 1 to 6.
     */
    private BufferedImage[] loadTiles(FloorLoaderXml loader) {

        BufferedImage tileImage = ImageBank.instance.getImage(loader.image);
        int pixelX = loader.start.x, pixelY = loader.start.y;

        // Create an array big enough to hold all of the tiles
        int imageCount = 1;
        // The extra slot keeps tile numbering one-based, which `newTileLoadMethod` relies on by
        // starting at index 1.
        BufferedImage images[] = new BufferedImage[1 + (loader.tileRows * loader.tileColumns)];

        for (int y = 0; y < loader.tileColumns; y++) {
            // The horizontal position resets at the start of each row, while the vertical position
            // only grows.
            pixelX = loader.start.x;

            for (int x = 0; x < loader.tileRows; x++) {
                // Extract the image from the sprite sheet
                images[imageCount] = tileImage.getSubimage(pixelX, pixelY, loader.width, loader.height);

                pixelX += (loader.width + loader.skip.x);
                imageCount++;
            }

            pixelY += (loader.height + loader.skip.y);
        }

        return images;
    }

    public void loadFloor(FloorXml floorXml) {

        // Copy over the floor properties
        FloorTexture floorTexture = new FloorTexture();
        floorTexture.key = floorXml.key;
        // The id is narrowed to a byte, so values outside -128 to 127 wrap, and the wrapped value
        // drives every cache index below.
        floorTexture.id = (byte) floorXml.id;
        floorTexture.defaultEdgeTile = floorXml.defaultEdgeTile;
        // `fillColor` is written in hex without a prefix; for example, `FF8800` becomes
        // `Color.decode("0xFF8800")`.
        floorTexture.fillColor = Color.decode("0x" + floorXml.fillColor);

        if (floorXml.loader != null) {
            newTileLoadMethod(floorTexture, floorXml);
        }

        // Copy over the edge tiles
        FloorEdgeTilesXml edgeTilesXml = floorXml.edgeTiles;
        if (edgeTilesXml != null) {
            BufferedImage edgeTilesImage = ImageBank.instance.getImage(edgeTilesXml.image);
            for (TileXml edgeTileXml : edgeTilesXml.edgeTiles) {
                FloorTextureTile edgeTile = new FloorTextureTile();
                edgeTile.id = edgeTileXml.id;

                ImageTileXml tileXml = edgeTileXml.tile;
                // Each edge tile is an explicit rectangle inside the shared edge sheet; the fill
                // and transition blocks below follow the same pattern with their own sheets.
                BufferedImage image = edgeTilesImage.getSubimage(tileXml.x, tileXml.y, tileXml.width, tileXml.height);
                edgeTile.image = SpriteImage.Load(image, this.zoomSettings, 1f, 1f);

                floorTexture.edgeTiles.add(edgeTile);
            }
        }

        // Copy over the fill tiles
        FloorFillTilesXml fillTilesXml = floorXml.fillTiles;
        if (fillTilesXml != null) {
            BufferedImage fillTilesImage = ImageBank.instance.getImage(fillTilesXml.image);
            for (TileXml fillTileXml : fillTilesXml.fillTiles) {
                FloorTextureTile fillTile = new FloorTextureTile();
                fillTile.id = fillTileXml.id;

                ImageTileXml tileXml = fillTileXml.tile;
                BufferedImage image = fillTilesImage.getSubimage(tileXml.x, tileXml.y, tileXml.width, tileXml.height);
                fillTile.image = SpriteImage.Load(image, this.zoomSettings, 1f, 1f);

                floorTexture.fillTiles.add(fillTile);
            }
        }

        // Copy over the transition tiles
        FloorTransitionTilesXml transitionTilesXml = floorXml.transitionTiles;
        if (transitionTilesXml != null) {
            BufferedImage transitionTilesImage = ImageBank.instance.getImage(transitionTilesXml.image);
            for (TileXml transitionTileXml : transitionTilesXml.transitionTiles) {
                FloorTextureTile transitionTile = new FloorTextureTile();
                transitionTile.id = transitionTileXml.id;

                ImageTileXml tileXml = transitionTileXml.tile;
                BufferedImage image = transitionTilesImage.getSubimage(tileXml.x, tileXml.y, tileXml.width, tileXml.height);
                transitionTile.image = SpriteImage.Load(image, this.zoomSettings, 1f, 1f);

                floorTexture.transitionTiles.add(transitionTile);
            }

            // The flag is raised only when at least one transition tile is listed, though
            // `newTileLoadMethod` has already set it for any floor with a grid loader.
            if (transitionTilesXml.transitionTiles.length > 0)
                floorTexture.hasTransitionTiles = true;
        }

        if (floorXml.footSteps != null) {
            floorTexture.footSteps = new FloorFootSteps();
            // Light and heavy footstep sounds are looked up by key in `SoundTableBank`.
            floorTexture.footSteps.light = SoundTableBank.instance.get(floorXml.footSteps.light);
            floorTexture.footSteps.heavy = SoundTableBank.instance.get(floorXml.footSteps.heavy);
        }

        FloorTextureBank.instance.put(floorTexture.key, floorTexture);
        // Runs after all tile lists are filled, because `prepareCache` reads them to populate
        // `ImageCache`.
        prepareCache(floorTexture);
    }

    /**
     * Writes grid tile `x` to slot `39 + x + id*100`, so the first grid tile lands at base+40. For
     * example, floor id 2 with six tiles fills slots 240 to 245.
     */
    private void newTileLoadMethod(FloorTexture floorTexture, FloorXml floorXml) {
        floorTexture.hasTransitionTiles = true;

        BufferedImage[] tiles = loadTiles(floorXml.loader);

        int textureIdBase = floorTexture.id * 100;

        BufferedImage[][][] floorCache = ImageCache.floorTiles;
        // The loop starts at 1 to skip the null entry at index 0 of `loadTiles`' result.
        for (int x = 1; x < tiles.length; x++) {

            BufferedImage tile = tiles[x];
            SpriteImage zooms = SpriteImage.Load(tile, this.zoomSettings, 1f, 1f);

            for (int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
                floorCache[zoomLevel][39 + x + textureIdBase][0] = zooms.images[zoomLevel];
                floorCache[zoomLevel][39 + x + textureIdBase][1] = applyFog(zooms.images[zoomLevel]);
            }
        }
    }

    /**
     * Returns a new ARGB image in which every non-transparent pixel is blended 80% original colour
     * and 20% a dark red fog colour, with alpha kept. For example, (200,100,50) becomes
     * (165,80,40): red is 200*0.8 + 0.1*255*0.2 = 165.1, truncated.
     */
    private BufferedImage applyFog(BufferedImage image) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Create a new ARGB image with the same dimensions as the input image
        BufferedImage fogImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // Fog properties
        float fogR = 0.1f;  // Fog color red component (ranges from 0 to 1)
        float fogG = 0f;  // Fog color green component
        float fogB = 0f;  // Fog color blue component
        float fogA = 0.2f;  // Fog alpha (intensity)

        // Apply the fog effect to each pixel
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = image.getRGB(x, y);

                // Get the alpha component of the pixel
                int alpha = (pixel >>> 24) & 0xFF;

                // If the alpha is 0, keep the pixel transparent (don't change it)
                if (alpha == 0) {
                    fogImage.setRGB(x, y, pixel);
                } else {
                    // Get the original color components
                    Color originalColor = new Color(pixel, true);

                    // Apply the fog effect by blending with the fog color
                    int r = (int) (originalColor.getRed() * (1 - fogA) + fogR * 255 * fogA);
                    int g = (int) (originalColor.getGreen() * (1 - fogA) + fogG * 255 * fogA);
                    int b = (int) (originalColor.getBlue() * (1 - fogA) + fogB * 255 * fogA);

                    // Create the new fogged pixel with the same alpha
                    Color foggedColor = new Color(r, g, b, originalColor.getAlpha());

                    // Set the new pixel value in the output image
                    fogImage.setRGB(x, y, foggedColor.getRGB());
                }
            }
        }

        return fogImage;
    }

    /**
     * Writes the plain and fogged image of every tile at each zoom level into `ImageCache`, at
     * slot `id*100 + tile id` cast to short.
     */
    private void prepareCache(FloorTexture floorTexture) {
        BufferedImage[][][] floorCache = ImageCache.floorTiles;

        int textureIdBase = floorTexture.id * 100;

        // Find the edge tile based on the defaultEdgeTile tile id
        if (floorTexture.defaultEdgeTile > 0) {
            Optional<FloorTextureTile> edgeTile = floorTexture.edgeTiles.stream().filter(x -> x.id == floorTexture.defaultEdgeTile).findFirst();
            if (edgeTile.isPresent()) {

                FloorTextureTile defaultTile = edgeTile.get();
                // Fill ids 1 through 26 with the default edge tile
                for (int x = 1; x <= 26; x++) {
                    short id = (short)(textureIdBase + x);

                    for (int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
                        floorCache[zoomLevel][id][0] = defaultTile.image.images[zoomLevel];
                        floorCache[zoomLevel][id][1] = applyFog(defaultTile.image.images[zoomLevel]);
                    }
                }
            }
        }

        // Cache the plain and the fogged image of every tile at each zoom level
        for (FloorTextureTile edgeTile : floorTexture.edgeTiles) {
            short id = (short)(textureIdBase + edgeTile.id);

            for (int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
                floorCache[zoomLevel][id][0] = edgeTile.image.images[zoomLevel];
                floorCache[zoomLevel][id][1] = applyFog(edgeTile.image.images[zoomLevel]);
            }
        }

        // Fill tiles are written after edge tiles, and transition tiles after both, so on a shared
        // id the later list's image is the one left in the cache.
        for (FloorTextureTile fillTile : floorTexture.fillTiles) {
            short id = (short)(textureIdBase + fillTile.id);

            for (int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
                floorCache[zoomLevel][id][0] = fillTile.image.images[zoomLevel];
                floorCache[zoomLevel][id][1] = applyFog(fillTile.image.images[zoomLevel]);
            }
        }

        for (FloorTextureTile transitionTile : floorTexture.transitionTiles) {
            short id = (short)(textureIdBase + transitionTile.id);

            for (int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
                floorCache[zoomLevel][id][0] = transitionTile.image.images[zoomLevel];
                floorCache[zoomLevel][id][1] = applyFog(transitionTile.image.images[zoomLevel]);
            }
        }
    }
}
