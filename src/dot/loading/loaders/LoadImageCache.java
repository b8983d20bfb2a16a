/*
 * Copies the frames of seven sprite animations from ImageBank into two-dimensional arrays held on
 * ImageCache, with one row per zoom level and one column per frame.
 */
package dot.loading.loaders;

import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.deployment.localization.JavaScanner;
import dot.loading.Loadable;
import dot.render.ImageCache;

import dalrovel.graphics.SpriteImage;

import java.awt.image.BufferedImage;

public class LoadImageCache implements Loadable {

    @Override
    public String getDescription() {
        return JavaScanner.M("Loading imagecache");
    }

    @Override
    public void start(LoadingContext context) {
        // Each local is an alias of the static array, so writes in loadFrames land in ImageCache
        // itself.
        BufferedImage[][] playerTilePath = ImageCache.playerTilePath;
        loadFrames(playerTilePath, "movedot", 4);
        
        BufferedImage[][] playerTilePathForced = ImageCache.playerTilePathForced;
        loadFrames(playerTilePathForced, "movedotforced", 4);        
        
        BufferedImage[][] playerTilePathTrap = ImageCache.playerTilePathTrap;
        loadFrames(playerTilePathTrap, "movedottrap", 4);
        
        BufferedImage[][] playerTilePathFree = ImageCache.playerTilePathFree;
        loadFrames(playerTilePathFree, "movedotfree", 4);        

        BufferedImage[][] playerTileSelect = ImageCache.playerTileSelect;
        loadFrames(playerTileSelect, "target_blue", 6);
        
        BufferedImage[][] playerTileSelectHighlight = ImageCache.playerTileSelectHighlight;
        loadFrames(playerTileSelectHighlight, "target_red", 6);
        
        BufferedImage[][] playerTileSelectOption = ImageCache.playerTileSelectOption;
        loadFrames(playerTileSelectOption, "target_blue_option", 1);
    }
    
    /**
     * Sprite keys use a 1-based suffix while columns are 0-based: "target_blue" with 6 frames
     * reads target_blue_1 through target_blue_6 into columns 0 through 5. The array needs
     * ZoomSettings.ZoomLevelCount rows, each at least frames long, and every sprite needs that
     * many images; otherwise an ArrayIndexOutOfBoundsException is thrown.
     */
    private void loadFrames(BufferedImage[][] imageCache, String imageKey, int frames) {
        for (int frame = 0; frame < frames; frame++) {
            int imageId = frame + 1;
            String spriteKey = imageKey + "_" + imageId;
            SpriteImage sprite = ImageBank.instance.getSpriteImage(spriteKey);
            for (int zoomLevel = 0; zoomLevel < ZoomSettings.ZoomLevelCount; zoomLevel++) {
                imageCache[zoomLevel][frame] = sprite.images[zoomLevel];
            }
        }
    }
}
