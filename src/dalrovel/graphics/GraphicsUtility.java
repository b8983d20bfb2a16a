/*
 * Static helpers for the game's drawing code, in five groups. The first group caches the local
 * display's GraphicsConfiguration and creates images that match it. The second group transforms
 * and recolours sprite images pixel by pixel. The third measures and draws text: coloured runs,
 * wrapping, paragraphs, markup, truncation. The fourth draws boxes, borders and pane backgrounds.
 * The fifth prints or draws a developer HUD built from game timers and JVM memory figures. Shared
 * static state includes the cached configuration (refreshed by refreshConfiguration), a per-type
 * transparency map used by getCompatibleImage, one lazily built RenderingHints set, a
 * corner-transparency cache keyed by caller ids, and the dev HUD timestamps and memory strings.
 * Most SpriteImage operations copy the image array and each frame before changing them, so other
 * holders of the old array keep the original pixels.
 */
package dalrovel.graphics;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.data.map.ZoneCache;
import dot.engine.EntityManager;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.Entity;
import dot.engine.component.ImageRenderComponent;
import dot.engine.component.SpriteDirectionComponent;
import dot.engine.component.StatsComponent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hud.HotbarIconPosition;
import dot.interaction.playerstate.PlayerStateService;
import dot.mapgen3.PlacedRoom;
import dot.tilemap.TileMap;
import dot.visibility.PlayerVisionService;

import dalrovel.IncrementalValue;
import dalrovel.Logger;
import dalrovel.PerformanceValues;
import dalrovel.SimpleDecimalFormat;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;
import dalrovel.map.MapPosition;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MemoryUsage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * All members are static and the class keeps no per-instance state, so every piece of cached state
 * below is shared by all callers in the process.
 */
public class GraphicsUtility {
    /**
     * Get the graphics configuration for the local display. Used to create compatible render buffers with the local
     * display.
     */
    private static GraphicsConfiguration _graphicsConfiguration;

    /**
     * Fetches the default screen device's default configuration on the first call and returns the
     * same object afterwards, until refreshConfiguration replaces it. Code that may run without a
     * display checks GameSettings.headless before reaching this, as toCompatibleImage and
     * getCompatibleImage do.
     */
    public static GraphicsConfiguration getConfiguration() {
        if (_graphicsConfiguration == null) {
            _graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
        }
        return _graphicsConfiguration;
    }

    /**
     * Time accumulated since the last refresh, in the same units as the delta passed to
     * refreshConfiguration; it is reset to 0 each time the configuration is fetched again.
     */
    private static double _graphicsConfigurationElapsed = 0;

    /**
     * This is required in order to handle configuration changes. The cached configuration is refreshed once the
     * accumulated time exceeds 1.
     *
     * @param delta elapsed time since the last call
     */
    public static void refreshConfiguration(double delta) {
        // Called with per-frame deltas, this fetches the configuration again about once per unit
        // of time: with delta 0.016 per call, the 63rd call brings the sum to 1.008 and triggers a
        // refresh.
        _graphicsConfigurationElapsed += delta;
        if (_graphicsConfigurationElapsed > 1) {
            _graphicsConfiguration = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
            _graphicsConfigurationElapsed = 0;
        }
    }

    /**
     * Convert to a optimized image.
     *
     * @param image source to be converted.
     * @return image of best compatible type
     */
    public static BufferedImage toCompatibleImage(BufferedImage image) {
        // In headless mode the input is returned as is, so no GraphicsConfiguration is ever looked
        // up there.
        if (GameSettings.headless) {
            return image;
        }

        // obtain the current system graphical settings
        GraphicsConfiguration gfxConfig = getConfiguration();

        /*
         * if image is already compatible and optimized for current system settings, simply return it
         */
        ColorModel imageColorModel = image.getColorModel();
        int transparency = image.getTransparency();
        // The configuration's colour model for the same transparency mode is the target; when it
        // equals the image's own model, the same instance is returned, not a copy, so later edits
        // to the result also change the caller's image.
        ColorModel configColorModel = gfxConfig.getColorModel(transparency);

        if (imageColorModel.equals(configColorModel)) {
            return image;
        }

        /*
         * image is not optimized, due to difference in the color model
         */
        int width = Math.max(image.getWidth(), 1);
        int height = Math.max(image.getHeight(), 1);

        // The new image keeps the source's transparency mode; drawing the old image onto it
        // converts every pixel into the device colour model.
        BufferedImage newImage = gfxConfig.createCompatibleImage(width, height, image.getTransparency());

        // get the graphics context of the new image to draw the old image on
        Graphics2D g2d = newImage.createGraphics();

        // actually draw the image and dispose of context no longer needed
        g2d.drawImage(image, 0, 0, null);
        g2d.dispose();

        // return the new optimized image
        return newImage;
    }

    /**
     * Rotates by an angle in radians with bilinear filtering into an image whose width and height
     * are swapped, so the output matches the source only for quarter turns. The first translation
     * moves to the centre of the swapped output: for a 200x100 source the output is 100x200, the
     * transform translates by (50, 100), rotates, then translates by (-100, -50). Integer division
     * truncates the half sizes of odd dimensions.
     */
    public static BufferedImage rotateImage(BufferedImage originalImage, double rotation) {
        AffineTransform tx = new AffineTransform();

        tx.translate(originalImage.getHeight() / 2, originalImage.getWidth() / 2);
        tx.rotate(rotation);
        tx.translate(-originalImage.getWidth() / 2, -originalImage.getHeight() / 2);

        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_BILINEAR);
        // The target uses the source's image type and is created through getCompatibleImage, so it
        // may be converted to the device format unless running headless.
        BufferedImage newImage = getCompatibleImage(originalImage.getHeight(), originalImage.getWidth(), originalImage.getType());

        op.filter(originalImage, newImage);

        return newImage;
    }

    /**
     * Rotates by quarter turns (multiples of 90 degrees) with nearest-neighbour sampling, so pixel
     * art keeps hard edges. Odd turn counts swap width and height; Math.floorMod makes negative
     * counts work, so -1 is treated as odd just like 1 and 3.
     */
    public static BufferedImage quadrantRotateImage(BufferedImage originalImage, int quadrantRotation) {
        int width = originalImage.getWidth();
        int height = originalImage.getHeight();
        int newWidth = width, newHeight = height;

        if (Math.floorMod(quadrantRotation, 2) == 1) {
            newWidth = height;
            newHeight = width;
        }

        // The transform maps the source centre onto the output centre: for a 32x16 source and one
        // quarter turn the output is 16x32, and the transform translates by (8, 16), rotates, then
        // translates by (-16, -8).
        AffineTransform transform = new AffineTransform();
        // rotate around the center
        transform.translate(newWidth / 2.0, newHeight / 2.0);
        transform.quadrantRotate(quadrantRotation);
        transform.translate(-width / 2.0, -height / 2.0);

        AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

        BufferedImage newImage = getCompatibleImage(newWidth, newHeight, originalImage.getType());
        op.filter(originalImage, newImage);

        return newImage;
    }

    /**
     * Unlike getConfiguration this queries the environment on every call and never uses or updates
     * the cached configuration.
     */
    public static GraphicsConfiguration getGraphicsConfiguration() {
        return GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration();
    }

    /**
     * Produces an opaque image, so any alpha drawn into it is lost; non-positive sizes are raised
     * to 1.
     */
    public static BufferedImage createCompatibleImage(int width, int height) {
        width = Math.max(width, 1);
        height = Math.max(height, 1);

        return getGraphicsConfiguration().createCompatibleImage(width, height, Transparency.OPAQUE);
    }

    /**
     * Same as the two-argument form but with the caller's transparency mode.
     */
    public static BufferedImage createCompatibleImage(int width, int height, int transparency) {
        width = Math.max(width, 1);
        height = Math.max(height, 1);

        BufferedImage image = getGraphicsConfiguration().createCompatibleImage(width, height, transparency);
        // coerceData(true) turns the raster into premultiplied-alpha form, so colour channels are
        // stored already multiplied by alpha.
        image.coerceData(true);
        return image;
    }

    /**
     * Sets eight quality-oriented hints one key at a time; hints for other keys already on the
     * graphics remain as they were.
     */
    public static void applyQualityRenderingHints(Graphics2D g2d) {

        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);

    }

    /**
     * Builds a silhouette of the source in one colour. The source is drawn first so its alpha
     * fills the mask, then a SRC_IN fill keeps the colour only where that alpha exists, scaled by
     * the alpha argument. With alpha 0.5 an opaque source pixel becomes the colour at about half
     * opacity, and transparent source pixels stay transparent.
     */
    public static BufferedImage generateMask(BufferedImage imgSource, Color color, float alpha) {
        // This is a mask image
        int imgWidth = imgSource.getWidth();
        int imgHeight = imgSource.getHeight();
        BufferedImage imgMask = createCompatibleImage(imgWidth, imgHeight, Transparency.TRANSLUCENT);
        Graphics2D g2 = imgMask.createGraphics();
        applyQualityRenderingHints(g2);

        g2.drawImage(imgSource, 0, 0, null);
        // The composite must be set after the source is drawn: drawing the source under SRC_IN
        // would paint it only where the empty mask already had alpha, which is nowhere.
        g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_IN, alpha));
        g2.setColor(color);
        g2.fillRect(0, 0, imgSource.getWidth(), imgSource.getHeight());
        g2.dispose();

        return imgMask;
    }

    /**
     * Recolours every frame of a sprite with fixed settings (saturation mix 0.8, contrast 0.8). A
     * null sprite or null image array returns with nothing changed, and null entries stay null.
     */
    public static void recolorAroundMean(SpriteImage spriteImage, Color color) {
        if (spriteImage == null) {
            return;
        }

        BufferedImage[] images = spriteImage.images;
        if (images == null) {
            return;
        }

        // defensive copy so we never touch shared bank arrays
        images = Arrays.copyOf(images, images.length);

        // Each non-null frame is cloned before recolouring, so the images referenced by the old
        // array are never written to.
        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                // deep copy (don't modify the original's raster in place)
                images[i] = deepCloneBufferedImage(images[i]);

                images[i] = recolorAroundMean(
                        images[i],
                        color,
                        0.8f, // satMix: move 80% toward target saturation
                        0.8f // contrast: 80% (slightly flatter than mean-centered)
                );
            }
        }

        // The sprite gets the new array only after all frames are done; other holders of the
        // previous array keep the unmodified frames.
        spriteImage.images = images;
    }

    /**
     * Recolors pixels to match a target tint color while preserving contrast around the mean brightness of the image.
     *
     * @param src      Source image
     * @param tint     Target hue/saturation color (e.g. Color.CYAN)
     * @param satMix   0..1 how strongly to move each pixel's saturation toward tint saturation
     * @param contrast 1.0 = keep around-mean contrast, <1 flattens a bit, >1 pumps a bit
     * @return new recolored BufferedImage (TYPE_INT_ARGB)
     */
    public static BufferedImage recolorAroundMean(BufferedImage src, Color tint, float satMix, float contrast) {
        // Works in two passes over the pixels: first it finds the mean HSB brightness of every
        // pixel with nonzero alpha, then it rebuilds each pixel with the tint's hue, a blended
        // saturation and a brightness scaled relative to that mean. The output is always a new
        // TYPE_INT_ARGB image of the source size.
        final int w = src.getWidth();
        final int h = src.getHeight();
        final BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        // --- 1) Target HSB from tint ---
        float[] tHSB = Color.RGBtoHSB(tint.getRed(), tint.getGreen(), tint.getBlue(), null);
        float th = tHSB[0];
        float ts = tHSB[1];
        float tv = tHSB[2];

        // --- 2) Compute average visible brightness (mean V over non-transparent pixels) ---
        double sumV = 0.0;
        int count = 0;

        // getRGB returns each pixel in default ARGB form whatever the source's storage type, so
        // the shifts below work for any image type.
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = src.getRGB(x, y);
                int a = (argb >>> 24) & 0xFF;
                if (a == 0)
                    continue; // ignore fully transparent pixels
                int r = (argb >>> 16) & 0xFF;
                int g = (argb >>> 8) & 0xFF;
                int b = argb & 0xFF;
                float v = Color.RGBtoHSB(r, g, b, null)[2];
                sumV += v;
                count++;
            }
        }

        // An image with no visible pixels gets a neutral mean of 0.5 instead of dividing by a zero
        // count.
        float meanV = (count == 0) ? 0.5f : (float) (sumV / count);
        // A black image has mean 0; the floor of 0.001 keeps the later ratio v / meanV finite.
        if (meanV < 1e-3f)
            meanV = 1e-3f; // avoid divide-by-zero

        // --- 3) Recolor per pixel, preserving contrast around meanV ---
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = src.getRGB(x, y);
                int a = (argb >>> 24) & 0xFF;
                // Fully transparent pixels are written as 0, so their hidden RGB values are
                // dropped rather than recoloured.
                if (a == 0) {
                    out.setRGB(x, y, 0); // keep transparent pixels transparent
                    continue;
                }

                int r = (argb >>> 16) & 0xFF;
                int g = (argb >>> 8) & 0xFF;
                int b = (argb) & 0xFF;

                // The hue is replaced outright by the tint's hue. Saturation moves satMix of the
                // way toward the tint's saturation: a pixel with saturation 0.2, a tint saturation
                // of 1.0 and satMix 0.8 ends at 0.2 + 0.8 * 0.8 = 0.84.
                float[] hsb = Color.RGBtoHSB(r, g, b, null);
                float v = hsb[2];

                // Map brightness to (approximately) the tint's brightness by ratio to mean
                // This preserves highlights/shadow relationships around the image's average.
                float ratio = v / meanV;
                // Brightness is the tint's brightness times the pixel's ratio to the mean, raised
                // to the contrast power. With tint brightness 1.0, meanV 0.5 and contrast 0.8, a
                // pixel at v 0.25 has ratio 0.5 and 0.5^0.8 ≈ 0.574, so nv ≈ 0.574.
                float nv = tv * (float) Math.pow(ratio, contrast); // 'contrast' controls how wide the range is
                // Brighter-than-mean pixels can exceed 1. A pixel at v 0.75 gives ratio 1.5 and
                // 1.5^0.8 ≈ 1.38, which this clamp cuts to 1, so highlights saturate at full
                // brightness.
                nv = Math.max(0f, Math.min(1f, nv));

                // Blend saturation toward the tint's saturation (or go fully if satMix=1)
                float ns = hsb[1] + satMix * (ts - hsb[1]);

                // final RGB (HSB->RGB); Java returns opaque 0xFFRRGGBB; the alpha is replaced below
                int rgb = Color.HSBtoRGB(th, ns, nv) & 0x00FFFFFF;

                // Preserve ORIGINAL alpha
                out.setRGB(x, y, (a << 24) | rgb);
            }
        }

        return out;
    }

    /**
     * Applies the per-image colorizeHSB to every frame with the given mix, using the same
     * copy-then-replace pattern as recolorAroundMean so the original frames and the old array stay
     * untouched.
     */
    public static void colorizeHSB(SpriteImage spriteImage, Color color, float mix) {
        if (spriteImage == null) return;

        BufferedImage[] images = spriteImage.images;
        if (images == null) return;

        images = Arrays.copyOf(images, images.length);

        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                // deep copy to avoid updating other images that use this image
                images[i] = deepCloneBufferedImage(images[i]);

                images[i] = colorizeHSB(images[i], color, mix);
            }
        }
        spriteImage.images = images;
    }

    /**
     * Shifts each pixel part of the way toward the tint colour. Hue moves a fraction mix along the
     * shorter way round the hue circle. Saturation moves mix of the way toward the tint's
     * saturation, capped at 0.55. Brightness is capped at 0.85. Alpha is copied unchanged, and
     * pixels with zero alpha are processed too: their RGB changes but they stay invisible.
     */
    public static BufferedImage colorizeHSB(BufferedImage src, Color tint, float mix) {
        int w = src.getWidth(), h = src.getHeight();
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        // Target hue/sat from tint
        float[] tHSB = Color.RGBtoHSB(tint.getRed(), tint.getGreen(), tint.getBlue(), null);
        float th = tHSB[0], ts = tHSB[1];
        // Capping the target saturation means even a fully saturated tint pulls pixels only up to
        // 0.55.
        float targetS = Math.min(ts, 0.55f); // slight desat to keep detail

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int argb = src.getRGB(x, y);
                int a = (argb >>> 24) & 0xFF;
                int r = (argb >>> 16) & 0xFF, g = (argb >>> 8) & 0xFF, b = argb & 0xFF;

                float[] sHSB = Color.RGBtoHSB(r, g, b, null);
                float sh = sHSB[0], ss = sHSB[1], sv = sHSB[2];

                // Shortest-arc hue delta toward target
                float dh = (((th - sh + 1f) % 1f) + 1f) % 1f;
                // Worked example: target hue th 0.9, source hue sh 0.1. The wrapped difference is
                // 0.8, and since that is over 0.5 it becomes -0.2. The hue therefore moves
                // backwards through 0 instead of forwards through 0.5.
                if (dh > 0.5f) dh -= 1f;

                // Move a *fraction* of the hue delta
                float nh = sh + mix * dh;
                // Continuing the example with mix 1: nh = 0.1 - 0.2 = -0.1, which this wraps to
                // 0.9, the target hue.
                if (nh < 0f) nh += 1f;
                else if (nh > 1f) nh -= 1f;

                // Example: source saturation 0.9, tint saturation 1.0 (so the target is 0.55) and
                // mix 0.5 give 0.9 + 0.5 * (0.55 - 0.9) = 0.725.
                float ns = ss + mix * (targetS - ss);
                // Only bright pixels change here: a value of 0.95 becomes 0.85 while 0.6 stays
                // 0.6, which lowers the top of the brightness range.
                float nv = Math.min(sv, 0.85f);

                // HSBtoRGB always returns an opaque colour, so its alpha byte is masked off and
                // replaced by the source pixel's alpha.
                int crgb = Color.HSBtoRGB(nh, ns, nv);
                out.setRGB(x, y, (a << 24) | (crgb & 0x00FFFFFF));
            }
        }
        return out;
    }

    /**
     * Returns a copy of master in which every drawn pixel becomes the given colour, using the XOR
     * trick described below.
     */
    public static BufferedImage tint(BufferedImage master, Color color) {
        int imgWidth = master.getWidth();
        int imgHeight = master.getHeight();

        // A BITMASK image holds only fully opaque or fully transparent pixels, so partial alpha in
        // the master does not survive into the result.
        BufferedImage tinted = createCompatibleImage(imgWidth, imgHeight, Transparency.BITMASK);
        Graphics2D g = tinted.createGraphics();
        applyQualityRenderingHints(g);

        // XOR mode keeps the alpha of the destination, so the master is copied first; drawing it
        // again in XOR mode over that copy turns each drawn pixel into the colour.
        g.drawImage(master, 0, 0, null);
        // In XOR mode each drawn pixel becomes destination XOR source XOR colour. Because the
        // destination already equals the source here, the two cancel and the colour remains.
        g.setXORMode(color);
        g.drawImage(master, 0, 0, null);

        g.dispose();

        return tinted;
    }

    /**
     * Overlays a second image on a copy of master using the default source-over blending. The
     * result has master's size, and the overlay is drawn unscaled at the origin, so any part
     * beyond that size is cut off.
     */
    public static BufferedImage tint(BufferedImage master, BufferedImage tint) {
        int imgWidth = master.getWidth();
        int imgHeight = master.getHeight();

        BufferedImage tinted = createCompatibleImage(imgWidth, imgHeight, Transparency.TRANSLUCENT);
        Graphics2D g2 = tinted.createGraphics();
        applyQualityRenderingHints(g2);

        // Order matters: master is drawn first so the overlay's translucent pixels blend over it.
        g2.drawImage(master, 0, 0, null);
        g2.drawImage(tint, 0, 0, null);

        g2.dispose();

        return tinted;
    }

    /**
     * Resizes with bilinear filtering. When the size already matches, the input itself is
     * returned, cast to BufferedImage, so callers must pass a BufferedImage whenever the sizes can
     * match. Null input gives null.
     */
    public static BufferedImage scaleImageAlias(Image srcImg, int w, int h) {
        if (srcImg == null) {
            return null;
        }

        if (srcImg.getHeight(null) == h && srcImg.getWidth(null) == w) {
            return (BufferedImage) srcImg;
        }

        // getCompatibleImage may already produce a device-compatible image; toCompatibleImage then
        // returns that same instance without copying.
        BufferedImage temp = getCompatibleImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);

        BufferedImage resizedImg = toCompatibleImage(temp);

        Graphics2D g2 = resizedImg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // drawImage with a target width and height stretches the source to exactly w by h,
        // ignoring its aspect ratio.
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }

    /**
     * Shrinks to fit within the limits while keeping the aspect ratio, and never enlarges. Height
     * is checked first, then width against the already reduced size. Example: 400x200 into at most
     * 100x150 becomes 300x150, then 100x50. Very thin sources can truncate a side to 0, which the
     * BufferedImage constructor rejects with IllegalArgumentException.
     */
    public static BufferedImage scaleImageToFit(BufferedImage srcImg, int maxWidth, int maxHeight) {
        if (srcImg == null) {
            return null;
        }

        int width = srcImg.getWidth();
        int height = srcImg.getHeight();

        // The cast to int truncates, so the scaled width can be up to one pixel short of the exact
        // ratio.
        if (height > maxHeight) {
            int newHeight = maxHeight;
            double scaledAmount = ((double) newHeight) / ((double) height);
            int newWidth = (int) (width * scaledAmount);
            width = newWidth;
            height = newHeight;
        }

        if (width > maxWidth) {
            int newWidth = maxWidth;
            double scaledAmount = ((double) newWidth) / ((double) width);
            int newHeight = (int) (height * scaledAmount);
            width = newWidth;
            height = newHeight;
        }

        // This result is a plain premultiplied ARGB image and is not converted to the device
        // format, unlike the other scale methods.
        BufferedImage resizedImg = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics2D g2 = resizedImg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);

        g2.drawImage(srcImg, 0, 0, width, height, null);
        g2.dispose();

        return resizedImg;
    }

    /**
     * This will stretch an image.
     *
     * @param srcImg image to stretch
     * @param w      width
     * @param h      height
     * @return a managed visible image
     */
    public static BufferedImage scaleImage(Image srcImg, int w, int h) {
        // Stretches to exactly w by h with bilinear filtering and no aspect-ratio handling. The
        // result goes through getCompatibleImage and toCompatibleImage like scaleImageAlias, but
        // no same-size shortcut is taken, so a new image is always made.
        if (srcImg == null) {
            return null;
        }

        BufferedImage temp = getCompatibleImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);

        BufferedImage resizedImg = toCompatibleImage(temp);

        Graphics2D g2 = resizedImg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }

    /**
     * Same path as scaleImage, but with nearest-neighbour sampling, so pixel art is enlarged into
     * solid blocks without blurred edges.
     */
    public static BufferedImage scaleImageNearestNeighbor(Image srcImg, int w, int h) {
        if (srcImg == null) {
            return null;
        }

        BufferedImage temp = getCompatibleImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);

        BufferedImage resizedImg = toCompatibleImage(temp);

        Graphics2D g2 = resizedImg.createGraphics();
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return resizedImg;
    }

    /**
     * Scale an image with bicubic interpolation.
     *
     * @param srcImg source image
     * @param w      width
     * @param h      height
     * @return new image
     */
    public static BufferedImage scaleImageNice(Image srcImg, int w, int h) {
        // Scales with bicubic interpolation into a new image. The result skips the
        // toCompatibleImage step the other scale methods take.
        if (srcImg == null) {
            return null;
        }

        BufferedImage temp = getCompatibleImage(w, h, BufferedImage.TYPE_INT_ARGB_PRE);

        Graphics2D g2 = temp.createGraphics();

        // setRenderingTips replaces the whole hint set, so it must run before the specific hints
        // below; calling it afterwards would discard the bicubic and quality settings.
        setRenderingTips(g2);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

        g2.drawImage(srcImg, 0, 0, w, h, null);
        g2.dispose();

        return temp;
    }

    /**
     * Adds text antialiasing, antialiasing, fractional metrics, quality alpha interpolation,
     * quality rendering and bicubic interpolation one key at a time. Unlike setRenderingTips, this
     * leaves hints for other keys in place.
     */
    public static void setRenderingTipsNice(Graphics2D g2) {
        g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
        g2.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);

        g2.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);

    }

    /**
     * Built on the first setRenderingTips call and reused for every later call; it holds
     * antialiasing, text antialiasing and fractional metrics.
     */
    private static RenderingHints renderingTips = null;

    /**
     * Set the quality of the rendering to the best available
     *
     * @param g A graphics object to apply the settings to.
     */
    public static void setRenderingTips(Graphics2D g) {
        // The set is built once from three hints merged together with add.
        if (renderingTips == null) {
            RenderingHints renderingHints = new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            renderingHints.add(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON));
            renderingHints.add(new RenderingHints(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON));
            renderingTips = renderingHints;
        }

        // setRenderingHints replaces every hint on the graphics with this set, so hints set
        // earlier for other keys (interpolation, rendering quality) go back to their defaults.
        g.setRenderingHints(renderingTips);
    }

    /**
     * Get the width of a string rendered with the graphics
     *
     * @param g     graphics object with the correct font loaded.
     * @param value value of the string
     * @return the length of the value.
     */
    public static int getWidth(Graphics2D g, String value) {
        // Measures the string's advance width in whole pixels using the font currently set on the
        // graphics, so callers must set the font they will draw with before measuring.
        FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
        return fontMetrics.stringWidth(value);
    }

    /**
     * Get half of the line height of the current font.
     */
    public static int getHalfHeight(Graphics2D g) {
        // Uses the full line height of the current font (ascent, descent and leading).
        FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
        int height = fontMetrics.getHeight();
        // Math.round rounds halves up, so a line height of 15 gives 8 and 14 gives 7.
        return (int) Math.round(height / 2.0);
    }

    /**
     * Get the string bounds height for specific text and the current font.
     *
     * @param g    graphics object, which current text size or font will not be affected
     * @param text value to measure
     * @return string bounds value
     */
    public static double getBoundsHeight(Graphics2D g, String text) {
        // getStringBounds measures through the graphics' font render context, so hints such as
        // fractional metrics change the result slightly compared with plain FontMetrics widths.
        FontMetrics metrics = g.getFontMetrics(g.getFont());
        Rectangle2D bounds = metrics.getStringBounds(text, g);
        return bounds.getHeight();
    }

    /**
     * Full line height of the current font: ascent plus descent plus leading.
     */
    public static int getHeight(Graphics2D g) {
        FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
        return fontMetrics.getHeight();
    }

    /**
     * Get the value of the string rendered as a fraction of the rendering size, for centering.
     *
     * @param value value of the string to render
     * @return the distance of the offset start.
     */
    public static int getHalfWidth(Graphics2D g, String value) {
        // Same rounding as getHalfHeight: a 25-pixel-wide string gives 13, which callers subtract
        // from a centre x to start the text.
        FontMetrics fontMetrics = g.getFontMetrics(g.getFont());
        int width = fontMetrics.stringWidth(value);
        return (int) Math.round(width / 2.0);
    }

    /* Flip the image horizontally */
    public static BufferedImage flipHorizontal(BufferedImage image) {
        // The transform is a scale of -1 on x followed by a shift of -width, which maps an x
        // coordinate to width - x and so mirrors the image inside its own bounds.
        AffineTransform tx = AffineTransform.getScaleInstance(-1, 1);
        tx.translate(-image.getWidth(null), 0);
        AffineTransformOp op = new AffineTransformOp(tx, AffineTransformOp.TYPE_NEAREST_NEIGHBOR);

        // With a null destination, filter creates a new image for the result, so the source is
        // left unchanged.
        return op.filter(image, null);
    }

    /**
     * Draw a nice border encircling a box.
     */
    public static void drawBorder(Graphics2D g, Color borderColor, int x, int y, int width, int height, int borderThickness) {
        // Draws only the frame, not the interior. Thicknesses above 3 use four filled strips; 3 or
        // less uses nested outlines. A thickness of 0 or less draws nothing.
        g.setColor(borderColor);

        // Top and bottom strips span the full width, while the side strips fit between them, so no
        // pixel in the corners is painted twice.
        if (borderThickness > 3) {
            g.fillRect(x, y, width, borderThickness);
            g.fillRect(x, y + height - borderThickness, width, borderThickness);

            g.fillRect(x, y + borderThickness, borderThickness, height - (borderThickness * 2));
            g.fillRect(x + width - borderThickness, y + borderThickness, borderThickness, height - (borderThickness * 2));
        } else {
            // drawRect covers width + 1 pixels, hence the -1. With thickness 2 on a 10x10 box at
            // the origin, the outlines are (0,0,9,9) covering columns 0 to 9 and (1,1,7,7)
            // covering 1 to 8.
            for (int i = 0; i < borderThickness; i++) {
                g.drawRect(x + i, y + i, width - 1 - (i * 2), height - 1 - (i * 2));
            }
        }
    }

    /**
     * Fills the whole area with one fixed colour, then fills an inner rectangle with a second
     * fixed colour. This leaves a three-pixel frame: 10 / 3 is integer division and gives 3.
     */
    public static void drawBorderArea(Graphics2D g, int x, int y, int width, int height) {
        g.setColor(new Color(0x323C3F));

        int outerBorder = 0;
        g.fillRect(x, y, width, height);

        // outerBorder is 0, so the inner fill starts exactly 3 pixels in from each edge; for a
        // 100x50 area it covers (3,3,94,44).
        int innerBorder = 10 / 3;
        g.setColor(new Color(0x3C4548));
        g.fillRect(x + outerBorder + innerBorder, y + outerBorder + innerBorder, width - (innerBorder * 2),
                height - (innerBorder * 2));
    }

    /**
     * The background is filled only inside the border band, and the frame is then drawn over the
     * band by drawBorder, so the two colours never overlap.
     */
    public static void drawBorderArea(Graphics2D g, Color backgroundColor, Color borderColor, int x, int y, int width, int height,
                                      int borderThickness) {
        g.setColor(backgroundColor);
        g.fillRect(x + borderThickness, y + borderThickness, width - (borderThickness * 2),
                height - (borderThickness * 2));

        drawBorder(g, borderColor, x, y, width, height, borderThickness);
    }

    /**
     * The border colour fills the whole rounded shape, then the background fills a smaller rounded
     * shape inset by borderSize. Both use the same corner radius, so the visible border band is
     * narrowest along the straight sides.
     */
    public static void drawBorderAreaWithRoundedCorners(Graphics2D g, Color backgroundColor, int x, int y, int width, int height, Color borderColor, int borderSize, int borderRadius) {
        // Draw the outer border (rounded rectangle)
        g.setColor(borderColor);
        g.fillRoundRect(x, y, width, height, borderRadius, borderRadius);

        // Draw the inner background area (rounded rectangle)
        g.setColor(backgroundColor);
        g.fillRoundRect(
                x + borderSize,
                y + borderSize,
                width - borderSize * 2,
                height - borderSize * 2,
                borderRadius,
                borderRadius
        );
    }


    /**
     * Like drawBorderArea, but everything is first inset by 8 pixels, leaving an 8-pixel margin
     * untouched. For a 100x50 area at the origin, the outer fill is (8,8,84,34) and the inner fill
     * is (11,11,78,28).
     */
    public static void drawBoxArea(Graphics2D g, int x, int y, int width, int height) {
        g.setColor(new Color(0x323C3F));

        int outerBorder = 8;
        g.fillRect(x + outerBorder, y + outerBorder, width - (outerBorder * 2), height - (outerBorder * 2));

        int innerBorder = 10 / 3;
        g.setColor(new Color(0x3C4548));
        g.fillRect(x + outerBorder + innerBorder, y + outerBorder + innerBorder,
                width - (outerBorder * 2) - (innerBorder * 2), height - (outerBorder * 2) - (innerBorder * 2));
    }

    /**
     * Width of the text in the graphics' current font, in whole pixels.
     */
    public static int stringLength(Graphics g, String text) {
        FontMetrics metrics = g.getFontMetrics();
        return metrics.stringWidth(text);
    }

    /**
     * Treats x as the right end of the text: the string is drawn so that it finishes at x.
     */
    public static void drawLeftString(Graphics g, String text, int x, int y) {
        FontMetrics metrics = g.getFontMetrics();
        int xC = x - metrics.stringWidth(text);
        g.drawString(text, xC, y);
    }

    /**
     * The black copy is drawn first, one pixel down and right, so the coloured text lies on top
     * with its shadow to the lower right. The graphics is left set to the given colour.
     */
    public static void drawLeftStringShadow(Graphics g, String text, Color color, int x, int y) {
        FontMetrics metrics = g.getFontMetrics();
        int xC = x - metrics.stringWidth(text);
        g.setColor(Color.BLACK);
        g.drawString(text, xC + 1, y + 1);
        g.setColor(color);
        g.drawString(text, xC, y);
    }

    /**
     * Right-aligns the text inside the span from x to x + width: the text ends at x + width.
     */
    public static void drawLeftString(Graphics g, String text, int x, int y, int width) {
        FontMetrics metrics = g.getFontMetrics();
        int xC = x + width - metrics.stringWidth(text);
        g.drawString(text, xC, y);
    }

    /**
     * Returns the left x that centres the text in width. Example: width 100 and text width 41 give
     * (int) 29.5 = 29, so the start is x + 29. The y argument is not used in the calculation.
     */
    public static int getCenteredStringStart(Graphics g, String text, int x, int y, int width) {
        FontMetrics metrics = g.getFontMetrics();
        return x + (int) ((width - metrics.stringWidth(text)) / 2.0);
    }

    /**
     * Draws the text centred horizontally in the span from x to x + width, using the same centring
     * as getCenteredStringStart.
     */
    public static void drawCenteredString(Graphics g, String text, int x, int y, int width) {
        FontMetrics metrics = g.getFontMetrics();
        int xC = x + (int) ((width - metrics.stringWidth(text)) / 2.0);
        g.drawString(text, xC, y);
    }

    /**
     * The black shadow sits at the centred position and the coloured text one pixel up and left of
     * it. The colour that was current on entry is used for the text and is the one left set
     * afterwards.
     */
    public static void drawCenteredStringShadow(Graphics g, String text, int x, int y, int width) {
        Color color = g.getColor();
        FontMetrics metrics = g.getFontMetrics();
        int xC = x + (int) ((width - metrics.stringWidth(text)) / 2.0);
        g.setColor(Color.black);
        g.drawString(text, xC, y);
        g.setColor(color);
        g.drawString(text, xC - 1, y - 1);
    }

    /**
     * Measures with the given font before setting it, and leaves that font set on the graphics
     * after drawing.
     */
    public static void drawCenteredString(Graphics g, String text, int x, int y, int width, Font font) {
        FontMetrics metrics = g.getFontMetrics(font);
        int xC = x + (int) ((width - metrics.stringWidth(text)) / 2.0);
        g.setFont(font);
        g.drawString(text, xC, y);
    }

    /**
     * Draws a row of coloured runs left to right, applying the UI scale to each run's font. A null
     * colour or font keeps whatever the graphics already has. A run with null text is skipped, but
     * its colour and font still take effect for the runs after it.
     */
    public static void drawStringScaled(Graphics2D g, ArrayList<ColoredString> texts, int x, int y) {
        float xAt = x;
        float yAt = y;
        for (ColoredString text : texts) {
            if (text.color != null) {
                g.setColor(text.color);
            }
            if (text.font != null) {
                g.setFont(Utils.uiScale(text.font));
            }
            if (text.text == null)
                continue;

            g.drawString(text.text, xAt, yAt);
            FontMetrics metrics = g.getFontMetrics();
            // x advances by the fractional bounds width rather than a rounded pixel width, so
            // rounding errors do not build up along a long row.
            xAt += metrics.getStringBounds(text.text, g).getWidth();

        }
    }

    /**
     * Forwards the line's run list to the scaled run drawer.
     */
    public static void drawStringScaled(Graphics2D g, ColoredStringLine texts, int x, int y) {
        drawStringScaled(g, texts.strings, x, y);
    }

    /**
     * Draws runs one after another and moves a whole run to the next line when it would pass the
     * width limit. That limit is an absolute x coordinate, not a width measured from the starting
     * x. After a wrap, x restarts at 0, not at the original x. A single run wider than the limit
     * is still drawn, alone on its line. Returns the baseline y of the last line used.
     */
    public static int drawStringScaledLineWrapped(Graphics2D g, ArrayList<ColoredString> texts, int x, int y,
            int width, int lineHeight) {
        Font lastFont = null;
        FontMetrics metrics = g.getFontMetrics();
        for (ColoredString text : texts) {
            if (text.color != null) {
                g.setColor(text.color);
            }
            if (text.font != null) {
                // Font metrics are fetched again only when the font changes, since every following
                // measurement depends on them.
                if (text.font != lastFont) {
                    lastFont = Utils.uiScale(text.font);
                    g.setFont(lastFont);
                    metrics = g.getFontMetrics();
                }
            }
            if (text.text == null)
                continue;

            int textWidth = (int) metrics.getStringBounds(text.text, g).getWidth();

            // The check runs before drawing, so even the first run can wrap if the start x plus
            // its width already passes the limit.
            if (x + textWidth > width) {
                x = 0;
                y += lineHeight;

            }

            g.drawString(text.text, x, y);
            x += textWidth;

        }
        return y;
    }

    /**
     * Same as drawStringScaled but uses each run's font unscaled.
     */
    public static void drawString(Graphics2D g, ArrayList<ColoredString> texts, int x, int y) {
        float xAt = x;
        float yAt = y;
        for (ColoredString text : texts) {
            if (text.color != null) {
                g.setColor(text.color);
            }
            if (text.font != null) {
                g.setFont(text.font);
            }
            if (text.text == null)
                continue;

            g.drawString(text.text, xAt, yAt);
            FontMetrics metrics = g.getFontMetrics();
            xAt += metrics.getStringBounds(text.text, g).getWidth();

        }
    }

    /**
     * Forwards the line's run list to the unscaled run drawer.
     */
    public static void drawString(Graphics2D g, ColoredStringLine texts, int x, int y) {
        drawString(g, texts.strings, x, y);
    }

    /**
     * Draws a title centred in width in the UI-scaled pane title font: a black copy at the
     * baseline and a white copy one pixel up and left.
     */
    public static void drawTitleNoLine(Graphics2D g, String text, int x, int y, int width) {
        // The pattern is a plain "&", so replaceAll swaps every ampersand for the word "and"
        // before the text is measured.
        text = text.replaceAll("&", "and");
        g.setFont(Utils.uiScale(DefinedFonts.PaneTitle));
        int offset = GraphicsUtility.getHalfWidth(g, text);
        int halfWidth = (int) Math.round(width / 2.0);

        g.setColor(Color.BLACK);
        g.drawString(text, x + halfWidth - offset, y);
        g.setColor(Color.WHITE);
        g.drawString(text, x + halfWidth - offset - 1, y - 1);
    }

    /**
     * Measures wrapped text without a caller's graphics, using a 1x1 scratch image. No font is set
     * on the scratch graphics, so wrapping uses that graphics' default font rather than any game
     * font.
     */
    public static int getTextHeight(String text, int width, int lineHeight, int paragraphHeight) {
        BufferedImage newImage = getCompatibleImage(1, 1, BufferedImage.TYPE_4BYTE_ABGR);
        Graphics2D g = newImage.createGraphics();

        setRenderingTips(g);

        return getTextHeight(g, text, width, lineHeight, paragraphHeight);

    }

    /**
     * Gives the height of the text as drawTextArea would lay it out without indent. Each wrapped
     * line adds lineHeight, and paragraphHeight is added between non-blank paragraphs. Example:
     * paragraphs of 2 and 3 lines with lineHeight 20 and paragraphHeight 10 give -10 + 10 + 40 +
     * 10 + 60 = 110. Null or empty text, or text that becomes empty after replacement, gives 0.
     */
    public static int getTextHeight(Graphics2D g, String text, int width, int lineHeight, int paragraphHeight) {
        int yAt = 0;
        if (text == null)
            return yAt;
        if (text.isEmpty())
            return yAt;

        // Dynamic values are replaced before measuring because the drawing methods replace them
        // too, and the replaced text can wrap differently.
        DynamicValueReplacer replacer = new DynamicValueReplacer(GameContextService.serviceLocator);
        text = replacer.execute(text);
        if (text.isEmpty())
            return yAt;

        String[] paragraphs = StringUtils.splitByParagraphTags(text);

        // Starting at minus one paragraph gap cancels the gap added for the first paragraph. If
        // every paragraph is blank, the result is therefore -paragraphHeight, not 0.
        yAt -= paragraphHeight;
        for (String paragraph : paragraphs) {
            if (!paragraph.isBlank()) {
                yAt += paragraphHeight;

                ArrayList<String> lines = StringUtils.wrap(g, paragraph, width);
                for (String line : lines) {
                    yAt += lineHeight;
                }
            }
        }

        return yAt;
    }

    /**
     * Wraps text into lines for the given width, with no dynamic-value replacement. Blank
     * paragraphs are dropped. Each kept paragraph is followed by one empty string, including the
     * last, so callers can show paragraph breaks as empty rows.
     */
    public static ArrayList<String> getParagraphLines(Graphics2D g, String text, int width) {
        ArrayList<String> allLines = new ArrayList<>();
        if (text == null)
            return allLines;
        if (text.isEmpty())
            return allLines;

        String[] paragraphs = StringUtils.splitByParagraphTags(text);

        for (String paragraph : paragraphs) {
            if (!paragraph.isBlank()) {
                ArrayList<String> lines = StringUtils.wrap(g, paragraph, width);
                allLines.addAll(lines);
                allLines.add("");
            }
        }

        return allLines;
    }

    /**
     * Same as the six-argument form with no corner padding.
     */
    public static void drawBorders(Graphics2D g, BufferedImage[] border, int width, int height, int yPush) {
        drawBorders(g, border, width, height, 0, yPush);
    }

    /**
     * Draw a border from pieces. The border pieces are defined by a collection of images. These are the top, bottom,
     * left and right images, followed by the NW, NE, SW and SE corner images.
     *
     * @param border     image pieces, in the order top, bottom, left, right, NW, NE, SW, SE
     * @param cornerPush the padding needed to account for non-square corner images
     */
    public static void drawBorders(Graphics2D g, BufferedImage[] border, int width, int height, int cornerPush,
                                   int yPush) {

        // Tiles eight border pieces around a width by height box. The array must hold them in the
        // order given by the index constants below. Each side strip is clipped to its band and
        // tiled at the piece's own size, so a last partial tile is cut off. Corners are drawn
        // last, over the ends of the strips. Setting the clip to null at the end leaves the
        // graphics with no clip, and any clip the caller had is not restored.
        int xStart = 0;
        int yStart = yPush;
        // yPush moves the top edge down and shrinks the height by the same amount, so the bottom
        // edge stays at the original height.
        height -= yPush;
        int xAt = 0;
        int yAt = 0;

        int Top = 0;
        int Bottom = 1;
        int Left = 2;
        int Right = 3;
        int Corner_NW = 4;
        int Corner_NE = 5;
        int Corner_SW = 6;
        int Corner_SE = 7;

        int shift = 0;
        int offset = 0;

        shift = border[Top].getWidth();
        xAt = xStart;
        yAt = yStart;
        g.setClip(new Rectangle(xAt + cornerPush, yAt, width - (cornerPush), border[Top].getHeight()));
        // Example: width 100, cornerPush 8 and a 16-pixel tile draw at x = 8, 24, 40, 56, 72 and
        // 88; the tile at 88 reaches 104 and the clip stops it at 100.
        for (int x = cornerPush; x < (width - (cornerPush)); x += shift) {
            g.drawImage(border[Top], xAt + x, yAt, null);
        }

        shift = border[Bottom].getWidth();
        offset = border[Bottom].getHeight();
        xAt = xStart;
        // The bottom strip's top is the box bottom minus the piece height, so the piece lies
        // inside the box.
        yAt = yStart + height - offset;
        g.setClip(new Rectangle(xAt + cornerPush, yAt, width - (cornerPush), border[Bottom].getHeight()));
        for (int x = cornerPush; x < (width - (cornerPush)); x += shift) {
            g.drawImage(border[Bottom], xAt + x, yAt, null);
        }

        shift = border[Left].getHeight();
        xAt = xStart;
        yAt = yStart;
        g.setClip(new Rectangle(xAt, yAt + cornerPush, border[Left].getWidth(), height - (cornerPush)));
        for (int y = cornerPush; y < (height - (cornerPush)); y += shift) {
            g.drawImage(border[Left], xAt, yAt + y, null);
        }

        shift = border[Right].getHeight();
        offset = border[Right].getWidth();
        // The right strip's x is the box width minus the piece width, which keeps the strip inside
        // the box.
        xAt = xStart + width - offset;
        yAt = yStart;
        g.setClip(new Rectangle(xAt, yAt + cornerPush, border[Right].getWidth(), height - (cornerPush)));
        for (int y = cornerPush; y < (height - (cornerPush)); y += shift) {
            g.drawImage(border[Right], xAt, yAt + y, null);
        }

        g.setClip(null);

        // Corners are drawn with the clip removed, over the strip ends. The far corners are placed
        // using their own widths and heights, so they may differ in size from the side pieces.
        g.drawImage(border[Corner_NW], xStart, yStart, null);
        g.drawImage(border[Corner_NE], xStart + width - border[Corner_NE].getWidth(), yStart, null);

        g.drawImage(border[Corner_SW], xStart, yStart + height - border[Corner_SW].getHeight(), null);
        g.drawImage(border[Corner_SE], xStart + width - border[Corner_SE].getWidth(),
                yStart + height - border[Corner_SE].getHeight(), null);
    }

    /**
     * Puts the fonts and spacing into a TextRenderer and returns the y that its execute call gives
     * back.
     */
    public static int drawTextArea2(Graphics2D g, String text, Font defaultFont, Font boldFont, Font italicFont, int x,
                                    int width, int yAt, int lineHeight, int paragraphHeight) {
        TextRenderer textRenderer = new TextRenderer();
        textRenderer.fontBold = boldFont;
        textRenderer.fontItalic = italicFont;
        textRenderer.fontDefault = defaultFont;
        textRenderer.heightLine = lineHeight;
        textRenderer.heightParagraph = paragraphHeight;
        yAt = textRenderer.execute(g, text, x, yAt, width);
        return yAt;
    }

    /**
     * Draws paragraph-wrapped text and returns the baseline of the last line. The first line of
     * each paragraph starts at x and the rest at x + hangIndent. Lines beginning with "|" become
     * headings: the colour switches to white and the font to the unscaled Text16, every "|" in the
     * line is removed, and the step after the line totals the scaled value of 21 instead of
     * lineHeight. That colour and font stay set for the lines that follow.
     */
    public static int drawTextArea(Graphics2D g, String text, int x, int width, int yAt, int lineHeight,
                                   int paragraphHeight, int hangIndent, boolean left) {
        if (text == null)
            return yAt;
        if (text.isEmpty())
            return yAt;

        DynamicValueReplacer replacer = new DynamicValueReplacer(GameContextService.serviceLocator);
        text = replacer.execute(text);

        String[] paragraphs = StringUtils.splitByParagraphTags(text);

        yAt -= paragraphHeight;
        // Total vertical step after a heading line, in UI-scaled pixels.
        int amount = Utils.uiScale(21);

        for (String paragraph : paragraphs) {
            if (!paragraph.isBlank()) {
                yAt += paragraphHeight;

                // Wrapping is given the hang indent so lines after the first are wrapped to fit
                // the narrower space.
                ArrayList<String> lines = StringUtils.wrap(g, paragraph, width, hangIndent);

                boolean isFirstLine = true;
                int xAt = x;
                for (String line : lines) {
                    boolean specialLine = false;
                    if (line.startsWith("|")) {
                        specialLine = true;
                        g.setColor(Color.white);
                        g.setFont(DefinedFonts.Text16);
                        line = line.replace("|", "");
                    }
                    // strip leading whitespace, preventing intentional newlines from wrapping to the next line
                    line = line.stripLeading().replaceAll("\\\\(.)", "$1");

                    // Before this point the line has had backslash escapes removed, so a backslash
                    // followed by any character becomes just that character; for example a line
                    // reading a\|b is drawn as a|b. With left set, each line ends at xAt instead
                    // of starting there. Either way, y advances by lineHeight before the line is
                    // drawn.
                    if (left)
                        drawLeftString(g, line, xAt, yAt += lineHeight);
                    else
                        g.drawString(line, xAt, yAt += lineHeight);

                    // The indent is added once, after the first line. xAt is declared per
                    // paragraph, so the next paragraph starts back at x.
                    if (isFirstLine) {
                        isFirstLine = false;
                        xAt += hangIndent;
                    }
                    // The line already added lineHeight, so this adds the rest of the heading
                    // step: with lineHeight 18 and a scaled amount of 21, it adds 3 more pixels.
                    if (specialLine)
                        yAt += amount - lineHeight;
                }

            }
        }

        return yAt;
    }

    /**
     * Same as the full form with right alignment turned off.
     */
    public static int drawTextArea(Graphics2D g, String text, int x, int width, int yAt, int lineHeight,
                                   int paragraphHeight, int hangIndent) {
        return drawTextArea(g, text, x, width, yAt, lineHeight, paragraphHeight, hangIndent, false);
    }

    /**
     * No hang indent and no right alignment.
     */
    public static int drawTextArea(Graphics2D g, String text, int x, int width, int yAt, int lineHeight,
                                   int paragraphHeight) {
        return drawTextArea(g, text, x, width, yAt, lineHeight, paragraphHeight, 0, false);
    }

    /**
     * No hang indent, with each line right-aligned so that it ends at x.
     */
    public static int drawLeftTextArea(Graphics2D g, String text, int x, int width, int yAt, int lineHeight,
                                       int paragraphHeight) {
        return drawTextArea(g, text, x, width, yAt, lineHeight, paragraphHeight, 0, true);
    }

    /**
     * Draw text area with highlights. Use ` on either side of a text to highlight it.
     *
     * @return yAt after the text is printed.
     */
    public static int drawTextAreaWithHighlights(Graphics2D g, String text, Font boldFont, Font italicFont, int x,
                                                 int width, int yAt, int lineHeight, int paragraphHeight,
                                                 Font highlightFont) {
        // Draws wrapped text in which backtick-delimited spans use the highlight colour and font,
        // and [b], [i], [/b] and [/i] switch to the bold or italic font. A highlight can span line
        // breaks, while bold, italic and highlight states all reset at each new paragraph. Returns
        // the baseline of the last line.
        if (text == null)
            return yAt;
        if (text.isEmpty())
            return yAt;

        DynamicValueReplacer replacer = new DynamicValueReplacer(GameContextService.serviceLocator);
        text = replacer.execute(text);

        String[] paragraphs = StringUtils.splitByParagraphTags(text);

        // The colour and font present on entry are the base style that every part is reset to;
        // they are not put back on the graphics at the end.
        Color currentColor = g.getColor();
        Font currentFont = g.getFont();

        // Same paragraph spacing as drawTextArea: the first paragraph adds no gap.
        yAt -= paragraphHeight;
        for (String paragraph : paragraphs) {
            if (!paragraph.isBlank()) {
                yAt += paragraphHeight;

                ArrayList<String> lines = StringUtils.wrap(g, paragraph, width);

                // These states live only within one paragraph, so an unclosed backtick or tag
                // never carries into the next paragraph.
                boolean isHighlight = false;
                boolean isBold = false;
                boolean isItalic = false;
                for (String line : lines) {
                    yAt += lineHeight;
                    // split drops trailing empty strings but keeps leading ones, so text after an
                    // opening backtick is always the second part, even when the line starts with
                    // the backtick.
                    String[] parts = line.split("\\`");

                    ArrayList<String> bbParts = new ArrayList<>();
                    for (String part : parts) {
                        ArrayList<String> bbPartsToAdd = StringUtils.splitBBCode(part);
                        bbParts.addAll(bbPartsToAdd);
                    }

                    // A line with no backtick and no tag parts is drawn whole in the base style.
                    // If it ends with a backtick, the highlight is switched on for the next line.
                    if (bbParts.size() == 1) {
                        g.setColor(currentColor);
                        g.setFont(currentFont);
                        g.drawString(bbParts.get(0), x, yAt);
                        // Splitting "text`" gives a single part, so the trailing backtick is
                        // detected here rather than by counting parts.
                        if (line.endsWith("`"))
                            isHighlight = true;

                        if (!isHighlight) {
                            if (isBold)
                                g.setFont(boldFont);
                            else if (isItalic) {
                                g.setFont(italicFont);
                            }
                        }

                    } else {
                        // Horizontal offset from x for the next part, grown by each drawn part's
                        // width in the font it was drawn with.
                        int addAmount = 0;
                        for (String part : bbParts) {
                            g.setColor(currentColor);
                            g.setFont(currentFont);
                            if (isHighlight) {
                                g.setColor(DefinedColors.AbilityUpgrade);
                                g.setFont(highlightFont);
                            }

                            // Tag parts change bold or italic and are skipped before the toggle
                            // below, so they never flip the highlight state.
                            if (part.equals("[b]")) {
                                isBold = true;
                                continue;
                            } else if (part.equals("[i]")) {
                                isItalic = true;
                                continue;
                            } else if (part.equals("[/b]")) {
                                isBold = false;
                                continue;

                            } else if (part.equals("[/i]")) {
                                isItalic = false;
                                continue;
                            }

                            // A highlighted part keeps the highlight font even inside [b] or [i];
                            // otherwise bold takes priority over italic.
                            if (!isHighlight) {
                                if (isBold)
                                    g.setFont(boldFont);
                                else if (isItalic) {
                                    g.setFont(italicFont);
                                }
                            }

                            g.drawString(part, x + addAmount, yAt);
                            addAmount += GraphicsUtility.getWidth(g, part);
                            // Each drawn text part flips the state, because text parts alternate
                            // between outside and inside backticks.
                            isHighlight = !isHighlight;
                        }

                        // Splitting "a `b`" gives only "a " and "b", one part short of "a ", "b",
                        // "" for a closing backtick, so this flip stands in for the missing empty
                        // part.
                        if (line.endsWith("`"))
                            isHighlight = !isHighlight;

                        // Undoes the flip made after the last part. Trace "a `b` c": the flips go
                        // false, true, false, true, and this flip brings the state back to false.
                        // For "a `b" the state ends true, so the highlight continues on the next
                        // line.
                        isHighlight = !isHighlight;
                    }
                }
            }
        }

        return yAt;
    }

    /**
     * Draw a triangle pointing down.
     */
    public static void drawTriangle(Graphics2D g, int x, int y, int size) {
        // Fills a downward triangle whose flat top runs from x to x + size, with its tip size
        // pixels lower at the floored midpoint; size 9 puts the tip at x + 4.
        int x2 = x + size;

        int x3 = x + (int) Math.floor(size / 2.0);
        int y3 = y + size;

        int xPoints[] = {x, x2, x3};
        int yPoints[] = {y, y, y3};

        g.fillPolygon(xPoints, yPoints, 3);
    }

    /**
     * Fills a right-pointing triangle with its flat left side from y to y + size and its tip at x
     * + size, halfway down (floored).
     */
    public static void drawTriangleToRight(Graphics2D g, int x, int y, int size) {
        int x3 = x + size;

        int y2 = y + size;
        int y3 = y + (int) Math.floor(size / 2.0);

        int xPoints[] = {x, x, x3};
        int yPoints[] = {y, y2, y3};

        g.fillPolygon(xPoints, yPoints, 3);
    }

    /**
     * Fills the rectangle in the border colour, then an inset rectangle in the inner colour.
     * Example: area (0,0,50,30) with border 2 gets an inner fill of (2,2,46,26).
     */
    public static void drawWithBorder(Graphics2D g, Rectangle area, int borderWidth, Color borderColor, Color innerColor) {
        // Working on a clone leaves the caller's rectangle unchanged by the inset arithmetic.
        Rectangle area2 = (Rectangle) area.clone();

        g.setColor(borderColor);
        g.fill(area2);

        area2.x += borderWidth;
        area2.y += borderWidth;

        area2.width -= (borderWidth * 2);
        area2.height -= (borderWidth * 2);
        g.setColor(innerColor);
        g.fill(area2);
    }

    /**
     * Returns the first font in list order whose text width fits, so the list must be ordered
     * largest first for the largest fitting font to win. If none fits, the last font is used. The
     * list must not be empty, or get(-1) throws IndexOutOfBoundsException.
     */
    public static Font selectLargestFittingFont(Graphics2D g, ArrayList<Font> fonts, String text, int maxWidth) {
        for (Font font : fonts) {
            FontMetrics fontMetrics = g.getFontMetrics(font);
            int width = fontMetrics.stringWidth(text);
            if (width <= maxWidth) {
                return font;
            }
        }

        return fonts.get(fonts.size() - 1);
    }

    /**
     * Tries the UI-scaled sizes 20, 18, 17, 16, 15 and 14 in that order and returns the first that
     * fits. Null text gets size 20 without any measuring, and text that fits none gets size 14.
     */
    public static Font selectLargestFittingFont(Graphics2D g, String text, int maxWidth) {
        ArrayList<Font> fonts = new ArrayList<>();

        if (text == null)
            return Utils.uiScale(DefinedFonts.Text20);
        fonts.add(Utils.uiScale(DefinedFonts.Text20));
        fonts.add(Utils.uiScale(DefinedFonts.Text18));
        fonts.add(Utils.uiScale(DefinedFonts.Text17));
        fonts.add(Utils.uiScale(DefinedFonts.Text16));
        fonts.add(Utils.uiScale(DefinedFonts.Text15));
        fonts.add(Utils.uiScale(DefinedFonts.Text14));

        for (Font font : fonts) {
            FontMetrics fontMetrics = g.getFontMetrics(font);
            int width = fontMetrics.stringWidth(text);
            if (width <= maxWidth) {
                return font;
            }
        }

        return Utils.uiScale(DefinedFonts.Text14);
    }

    /**
     * Create a new color at different fade level of a color.
     *
     * @param startColor source color
     * @param percent    alpha from 0..1
     * @return faded color
     */
    public static Color fadeColor(Color startColor, float percent) {
        // Clamps the fraction to 0..1; for example 1.5 becomes fully opaque. The colour's own
        // alpha is replaced, not multiplied.
        percent = Math.min(percent, 1);
        percent = Math.max(percent, 0);
        return new Color(startColor.getRed() / 255f, startColor.getGreen() / 255f, startColor.getBlue() / 255f,
                percent);
    }


    /**
     * Maps a BufferedImage type constant to the transparency mode that the device-compatible
     * version of that type ended up with. It is filled on the first request for each type and read
     * on later requests.
     */
    private static final HashMap<Integer, Integer> imageTypeToTransparencyMap = new HashMap<>();

    /**
     * Creates an image of at least 1x1 for the given type. Headless mode gets a plain
     * BufferedImage. Otherwise, the first request for each type builds a plain image and converts
     * it once to learn the matching transparency. Later requests go straight to the cached
     * configuration's createCompatibleImage with that transparency.
     */
    public static BufferedImage getCompatibleImage(int width, int height, int type) {
        width = Math.max(width, 1);
        height = Math.max(height, 1);

        if (GameSettings.headless) {
            return new BufferedImage(width, height, type);
        }

        // The lookup keys on type alone, so the cached transparency is reused for every size
        // requested with that type.
        Integer transparency = imageTypeToTransparencyMap.get(type);
        if (transparency == null) {
            //wasteful, but necessary.
            BufferedImage image = new BufferedImage(width, height, type);
            image = toCompatibleImage(image);
            int compatibleTransparency = image.getTransparency();
            imageTypeToTransparencyMap.put(type, compatibleTransparency);
            return image;
        } else {
            // Uses the cached configuration, so images made after a display change follow whatever
            // refreshConfiguration last stored.
            GraphicsConfiguration gfxConfig = getConfiguration();

            return gfxConfig.createCompatibleImage(width, height, transparency);
        }
    }

    /**
     * Reuses the given image when it already has the requested size, passing it through
     * toCompatibleImage: the same instance if compatible, otherwise a converted copy. Any other
     * case, including null, creates a new image; the type argument matters only then.
     */
    public static BufferedImage getCompatibleImage(int width, int height, int type, BufferedImage image) {
        if (image != null) {
            if (image.getWidth() == width && image.getHeight() == height) {
                return toCompatibleImage(image);
            }
        }
        return getCompatibleImage(width, height, type);
    }

    /**
     * Scales the image to fit inside width by height, keeping its aspect ratio. The result is
     * exactly the fitted size, with the background colour filled in first, so transparent source
     * pixels show that colour. Null input gives null.
     */
    public static BufferedImage scaleImage(BufferedImage img, int width, int height, Color background) {
        if (img == null) {
            return null;
        }

        int imgWidth = img.getWidth();
        int imgHeight = img.getHeight();

        // Comparing cross products avoids floating-point division. Example: a 200x100 image into
        // 50x50 gives 200*50 = 10000, which is not less than 100*50 = 5000, so height becomes
        // 100*50/200 = 25 and the result is 50x25.
        if (imgWidth * height < imgHeight * width) {
            width = imgWidth * height / imgHeight;
        } else {
            height = imgHeight * width / imgWidth;
        }

        BufferedImage newImage = getCompatibleImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);

        Graphics2D g = newImage.createGraphics();

        try {
            if (GameSettings.antiAliasing) {
                applyQualityRenderingHints(g);
            }

            // clearRect fills with the graphics' background colour, which is why the background is
            // set first.
            g.setBackground(background);
            g.clearRect(0, 0, width, height);
            g.drawImage(img, 0, 0, width, height, null);
        } finally {
            g.dispose();
        }

        return newImage;
    }

    /**
     * Right-aligns a row of runs inside width by summing each run's width in its own font, then
     * drawing from xAt + width - total. Every run needs non-null text here, since all of them are
     * measured.
     */
    public static void drawLeftString(Graphics2D g, ArrayList<ColoredString> texts, int xAt, int yAt,
            int width) {
        int textWidth = 0;
        for (ColoredString text : texts) {
            g.setFont(text.font);
            FontMetrics fontMetrics = g.getFontMetrics();
            textWidth += fontMetrics.stringWidth(text.text);
        }
        // Example: width 200 and a measured total of 140 start the row at xAt + 60.
        int x = xAt + Math.round(width - textWidth);
        drawString(g, texts, x, yAt);

    }

    /**
     * Centres a row of runs. The widths are summed as fractional bounds, matching how drawString
     * advances between runs.
     */
    public static void drawCenteredString(Graphics2D g, ArrayList<ColoredString> texts, int xAt, int yAt,
            int width) {
        float textWidth = 0;
        for (ColoredString text : texts) {
            g.setFont(text.font);
            FontMetrics fontMetrics = g.getFontMetrics();
            textWidth += fontMetrics.getStringBounds(text.text, g).getWidth();
        }
        // Example: width 200 and a total of 150.4 give round(24.8) = 25, so the row starts at xAt
        // + 25.
        int xStart = xAt + (int) Math.round((width - textWidth) / 2.0);
        drawString(g, texts, xStart, yAt);
    }

    public static void drawCenteredString(Graphics2D g, ColoredStringLine texts, int xAt, int yAt,
                                          int width) {
        drawCenteredString(g, texts.strings, xAt, yAt, width);
    }

    /**
     * Same as drawCenteredString, but measures with UI-scaled fonts, matching the scaled drawing
     * in drawStringScaled.
     */
    public static void drawCenteredStringScaled(Graphics2D g, ArrayList<ColoredString> texts, int xAt, int yAt,
                                                int width) {
        float textWidth = 0;
        for (ColoredString text : texts) {
            g.setFont(Utils.uiScale(text.font));
            FontMetrics fontMetrics = g.getFontMetrics();
            textWidth += fontMetrics.getStringBounds(text.text, g).getWidth();
        }
        int xStart = xAt + (int) Math.round((width - textWidth) / 2.0);
        drawStringScaled(g, texts, xStart, yAt);
    }

    public static void drawCenteredStringScaled(Graphics2D g, ColoredStringLine texts, int xAt, int yAt,
                                                int width) {
        drawCenteredStringScaled(g, texts.strings, xAt, yAt, width);
    }
    /**
     * Applies the per-image mutation tint to every frame, with the same copy-then-replace pattern
     * as colorizeHSB. Null sprites and null arrays are ignored.
     */
    public static void mutateImage(SpriteImage spriteImage) {
        if (spriteImage == null) return;

        BufferedImage[] images = spriteImage.images;
        if (images == null) return;

        // Copying the array first keeps the sprite's previous array, which other holders may
        // share, unchanged.
        images = Arrays.copyOf(images, images.length);

        for (int i = 0; i < images.length; i++) {
            if (images[i] != null) {
                // deep copy to avoid updating other images that use this image
                images[i] = deepCloneBufferedImage(images[i]);

                images[i] = mutateImage(images[i], i);
            }
        }
        spriteImage.images = images;
    }

    /**
     * Copies pixels into a new image of the same size and type, so edits to the clone leave the
     * original's raster alone. The type must not be TYPE_CUSTOM, which the BufferedImage
     * constructor rejects.
     */
    private static BufferedImage deepCloneBufferedImage(BufferedImage original) {
        BufferedImage clone = new BufferedImage(original.getWidth(), original.getHeight(), original.getType());
        Graphics2D g = clone.createGraphics();
        g.drawImage(original, 0, 0, null);
        g.dispose();
        return clone;
    }

    /**
     * Adds a green tint to fully opaque pixels: 0.2 on edge pixels and 0.1 inside the shape.
     * Pixels with any transparency are copied unchanged. Around each edge pixel, the non-opaque
     * neighbours to the left, upper left and above also receive the edge colour, which thickens
     * the outline toward the top-left. The result is a new ARGB image of the same size.
     */
    public static BufferedImage mutateImage(BufferedImage image, int pixelIncrease) {
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);

        float centerTint = 0.1f;
        float edgeTint = 0.2f;

        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int pixel = image.getRGB(x, y);

                // Extract alpha and skip transparent pixels
                int alpha = (pixel >> 24) & 0xFF;
                // Alpha below 255 counts as transparent here, so soft anti-aliased edges are
                // copied unchanged and never tinted.
                if (alpha < 255) {
                    result.setRGB(x, y, pixel); // no border for transparent pixels
                    continue;
                }
                // Determine if the pixel is an edge pixel
                boolean isEdge = isEdgePixel(image, x, y);
                if (isEdge) {
                    // Apply a green tint to the border
                    result.setRGB(x, y, applyGreenTint(pixel, edgeTint));

                    // apply extra duplicate to accentuate the border
                    if (isTransparent(image, x - 1, y)) {
                        // Pixels are visited row by row, left to right, so these neighbours were
                        // already written earlier. Writing them now replaces their copied values
                        // with the tinted edge colour.
                        result.setRGB(x - 1, y, applyGreenTint(pixel, edgeTint));
                    }
                    if (isTransparent(image, x - 1, y - 1)) {
                        result.setRGB(x - 1, y - 1, applyGreenTint(pixel, edgeTint));
                    }
                    if (isTransparent(image, x, y - 1)) {

                        result.setRGB(x, y - 1, applyGreenTint(pixel, edgeTint));
                    }
                } else {
                    // Apply a light green tint to the overall sprite
                    result.setRGB(x, y, applyGreenTint(pixel, centerTint));
                }
            }
        }

        return result;
    }

    /**
     * Reports alpha below 255 as transparent. Coordinates outside the image return false, so
     * mutateImage never tries to write past the image bounds, which setRGB would reject.
     */
    private static boolean isTransparent(BufferedImage image, int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Check if the pixel is within bounds
        if (x < 0 || x >= width || y < 0 || y >= height) {
            return false;
        }
        // Check if the current pixel is transparent
        int currentPixel = image.getRGB(x, y);
        int currentAlpha = (currentPixel >> 24) & 0xFF;
        if (currentAlpha < 255) {
            return true;
        }
        return false;
    }

    /**
     * An opaque pixel counts as an edge if it lies on the image border or if any of its eight
     * neighbours has alpha below 255.
     */
    private static boolean isEdgePixel(BufferedImage image, int x, int y) {
        int width = image.getWidth();
        int height = image.getHeight();

        // Check if the current pixel is transparent
        if (isTransparent(image, x, y)) {
            return false;
        }

        // Check if the pixel is on the border of the image
        if (x == 0 || x == width - 1 || y == 0 || y == height - 1) {
            // Returning here for border pixels guarantees that every neighbour read below is
            // inside the image.
            return true;
        }

        // Check neighboring pixels for transparency
        int[][] neighbors = {{x - 1, y},     // Left
                {x + 1, y},     // Right
                {x, y - 1},     // Top
                {x, y + 1},     // Bottom
                {x - 1, y - 1}, // Top-left
                {x + 1, y - 1}, // Top-right
                {x - 1, y + 1}, // Bottom-left
                {x + 1, y + 1}  // Bottom-right
        };

        for (int[] neighbor : neighbors) {
            int nx = neighbor[0];
            int ny = neighbor[1];
            int neighborPixel = image.getRGB(nx, ny);
            int alpha = (neighborPixel >> 24) & 0xFF; // Extract alpha value

            if (alpha < 255) { // If alpha < 255, the pixel is partially or fully transparent
                return true; // Found an adjacent transparent pixel, so it's an edge pixel
            }
        }

        return false;
    }

    /**
     * Moves only the green channel tintFactor of the way toward 255. Example: green 100 with
     * factor 0.2 gives 100 + 155 * 0.2 = 131, while alpha, red and blue are unchanged.
     */
    private static int applyGreenTint(int pixel, float tintFactor) {
        int alpha = (pixel >> 24) & 0xFF;
        int red = (pixel >> 16) & 0xFF;
        int green = (pixel >> 8) & 0xFF;
        int blue = pixel & 0xFF;

        // Increase green intensity
        green = Math.min(255, (int) (green + (255 - green) * tintFactor));

        // Combine components back into a single pixel
        return (alpha << 24) | (red << 16) | (green << 8) | blue;
    }

    /**
     * Returns a new ARGB copy whose alpha is multiplied by value. For example, an opaque pixel
     * with value 0.25 ends near alpha 64. AlphaComposite.getInstance throws
     * IllegalArgumentException when value is outside 0..1.
     */
    public static BufferedImage fadeImage(BufferedImage image, float value) {
        BufferedImage tmpImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = (Graphics2D) tmpImg.getGraphics();
        AlphaComposite composite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, value);
        g2d.setComposite(composite);
        g2d.drawImage(image, 0, 0, null);
        return tmpImg;
    }

    /**
     * getSubimage returns a view that shares pixel data with the source, so drawing into the crop
     * also changes the source. The rectangle must lie inside the image, or getSubimage throws a
     * RasterFormatException. Null input gives null.
     */
    public static BufferedImage cropImage(BufferedImage src, Rectangle rect) {
        if (src == null) return null;

        return src.getSubimage(rect.x, rect.y, rect.width, rect.height);
    }

    /**
     * Moves each pixel toward a weighted grey by desaturationLevel: 0 keeps the colour and 1 gives
     * full grey. Alpha is kept, and the result is a new ARGB image.
     */
    public static BufferedImage desaturateImage(BufferedImage image, float desaturationLevel) {
        BufferedImage desaturatedImg = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = (Graphics2D) desaturatedImg.getGraphics();
        g2d.drawImage(image, 0, 0, null);

        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                // Example: r 200, g 100, b 0 give grey (int)(42 + 72 + 0) = 114. With level 0.5
                // the channels become 157, 107 and 57.
                int p = image.getRGB(x, y);
                int a = (p >> 24) & 0xff;
                int r = (p >> 16) & 0xff;
                int g = (p >> 8) & 0xff;
                int b = p & 0xff;

                // Calculate brightness (grayscale value)
                int l = (int) (0.21 * r + 0.72 * g + 0.07 * b);

                // Interpolate between the original color and grayscale
                r = (int) (r + (l - r) * desaturationLevel);
                g = (int) (g + (l - g) * desaturationLevel);
                b = (int) (b + (l - b) * desaturationLevel);

                // Recompose the color
                p = (a << 24) | (r << 16) | (g << 8) | b;

                desaturatedImg.setRGB(x, y, p);
            }
        }

        return desaturatedImg;
    }

    /** shared color for icon position display. */
    public static final Color iconKeyBindingColor = new Color(0xFAFAFA);

    /**
     * Draws the icon's key label at its top-left corner, offset by the scaled values 3 and 15, in
     * a fixed near-white colour with a shadow. An icon without a position draws nothing.
     */
    public static void drawIconKeyBinding(HotbarIcon icon, Graphics2D g, int zeroPosition) {
        Rectangle shape = icon.shape;
        HotbarIconPosition position = icon.position;
        if (position == null) {
            return;
        }

        int xCo = shape.x;
        int yCo = shape.y;
        // Any zeroPosition other than Integer.MIN_VALUE replaces both x and y with that single
        // value.
        if (zeroPosition > Integer.MIN_VALUE) {
            xCo = zeroPosition;
            yCo = zeroPosition;
        }

        // A dragged icon uses its drag start point, which takes priority over both the shape and
        // zeroPosition.
        if (icon.isBeingDragged()) {
            xCo = icon.dragStart.x;
            yCo = icon.dragStart.y;
        }
        GraphicsUtility.drawShadowText(g, position.display, xCo + Utils.uiScale(3), yCo + Utils.uiScale(15),
                iconKeyBindingColor,
                Utils.uiScale(DefinedFonts.Text16));

    }

    /**
     * Integer.MIN_VALUE is the marker for using the icon's own shape position.
     */
    public static void drawIconKeyBinding(HotbarIcon icon, Graphics2D g) {
        drawIconKeyBinding(icon, g, Integer.MIN_VALUE);
    }

    /**
     * Draws the black copy first, offset down and right by one UI-scaled pixel, then the text on
     * top. A null font keeps the graphics' current font.
     */
    public static void drawShadowText(Graphics2D g, String text, int x, int y, Color fontColor, Font font) {
        if (font != null) {
            g.setFont(font);
        }
        // The shadow offset scales with the UI, so it stays visible at larger UI scales.
        int shift = Utils.uiScale(1);
        g.setColor(Color.BLACK);
        g.drawString(text, x + shift, y + shift);
        g.setColor(fontColor);
        g.drawString(text, x, y);
    }

    public static void drawShadowText(Graphics2D g, String text, int x, int y, Color fontColor) {
        drawShadowText(g, text, x, y, fontColor, null);
    }

    /**
     * Parses RRGGBB or RRGGBBAA hex, with the alpha last. Other lengths return null, and non-hex
     * characters throw NumberFormatException. Example: "#ff000080" gives red at alpha 128.
     */
    public static Color readColor(@NotNull String hexColor) {
        // Every "#" is removed, not only a leading one, before the length is checked.
        String hex = hexColor.replace("#", "");
        Color color = null;
        switch (hex.length()) {
            case 6:
                color = new Color(Integer.valueOf(hex.substring(0, 2), 16), Integer.valueOf(hex.substring(2, 4), 16),
                        Integer.valueOf(hex.substring(4, 6), 16));
                break;
            case 8:
                color = new Color(Integer.valueOf(hex.substring(0, 2), 16), Integer.valueOf(hex.substring(2, 4), 16),
                        Integer.valueOf(hex.substring(4, 6), 16), Integer.valueOf(hex.substring(6, 8), 16));
                break;
        }
        return color;
    }

    /**
     * Inverse of readColor: lower-case hex with a leading "#", and an alpha pair appended only
     * when alpha is below 255. Example: red at alpha 128 gives "#ff000080", and opaque red gives
     * "#ff0000".
     */
    public static String writeColor(@NotNull Color color) {
        int rgbValue = color.getRGB() & 0xFFFFFF; // Extract RGB without alpha
        int alpha = color.getAlpha();

        String hexString;
        if (alpha < 255) {
            hexString = String.format("#%06x%02x", rgbValue, alpha);
        } else {
            hexString = String.format("#%06x", rgbValue);
        }

        return hexString;
    }


    /** Read a hex string as a java color. */
    public static Color fromHexRGB(@NotNull String hexString) {
        // Parse as a long and narrow to int, so ARGB values with the high alpha bit set still fit
        int argbValue = Long.decode(hexString).intValue();
        Color color;
        // Long.decode accepts the 0x, 0X and # prefixes, and the total length decides whether
        // alpha is used. Example: "0x80ff0000" has 10 characters, so the top byte is read as alpha
        // 128. "0xff0000" has 8 characters, so the colour is opaque.
        if (hexString.length() > 8) {
            color = new Color(argbValue, true);
        } else {
            color = new Color(argbValue);
        }

        return color;
    }

    /** Write a java color to a hex string. */
    public static String toHexRGB(@NotNull Color color) {
        // Alpha comes first here (0xAARRGGBB), unlike writeColor, which puts it last. Example: red
        // at alpha 128 gives "0x80ff0000", which fromHexRGB reads back with alpha because the
        // string has 10 characters.
        int argbValue = color.getRGB();

        String hexString;
        // Opaque colours drop the alpha byte, giving the 8-character form that fromHexRGB treats
        // as opaque.
        if (color.getAlpha() < 255) {
            hexString = String.format("0x%08x", argbValue);
        } else {
            hexString = String.format("0x%06x", (argbValue & 0xFFFFFF));
        }

        return hexString;
    }

    /**
     * Swaps one exact colour for another in a new ARGB copy. The match compares the full ARGB
     * value, so a pixel with the same RGB but a different alpha is left alone.
     */
    public static BufferedImage replaceColor(BufferedImage sprite, Color color, Color replaceColor) {
        int width = sprite.getWidth();
        int height = sprite.getHeight();
        BufferedImage newImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int pixel = sprite.getRGB(x, y);

                Color currentColor = new Color(pixel, true);

                // Fully transparent pixels are never replaced, even if the target colour itself
                // has alpha 0.
                if (currentColor.getAlpha() > 0 && currentColor.equals(color)) {
                    newImage.setRGB(x, y, replaceColor.getRGB());
                } else {
                    newImage.setRGB(x, y, pixel);
                }
            }
        }

        return newImage;
    }

    /**
     * Returns a new ARGB copy with each colour channel multiplied by (1 - amount). Every partly
     * transparent pixel becomes fully opaque, and fully transparent pixels stay transparent.
     */
    public static BufferedImage darkenImage(BufferedImage sprite, float amount) {
        BufferedImage darkenedImg = new BufferedImage(sprite.getWidth(), sprite.getHeight(),
                BufferedImage.TYPE_INT_ARGB);

        Graphics2D g2d = (Graphics2D) darkenedImg.getGraphics();

        for (int x = 0; x < sprite.getWidth(); x++) {
            for (int y = 0; y < sprite.getHeight(); y++) {
                // Example: amount 0.25 turns a red channel of 200 into 150. Amounts above 1 make
                // the product negative, which Math.max clamps to 0.
                int p = sprite.getRGB(x, y);
                int alpha = (p >> 24) & 0xFF;
                int red = (p >> 16) & 0xFF;
                int green = (p >> 8) & 0xFF;
                int blue = p & 0xFF;

                // Darken the colors
                red = (int) Math.max(0, red * (1 - amount));
                green = (int) Math.max(0, green * (1 - amount));
                blue = (int) Math.max(0, blue * (1 - amount));

                // Create the new pixel with full opacity
                if (alpha > 0 && alpha < 255) {
                    // Partly transparent pixels are made fully opaque; only alpha 0 is kept as it
                    // was.
                    alpha = 255;
                } else if (alpha == 0) {
                    alpha = 0;
                }

                int darkenedPixel = (alpha << 24) | (red << 16) | (green << 8) | blue;

                darkenedImg.setRGB(x, y, darkenedPixel);
            }
        }

        g2d.dispose();
        return darkenedImg;
    }

    /**
     * Darken a color by a certain amount.
     *
     * @param color  original source
     * @param amount amount from 0..1 to darken the color
     */
    public static Color darken(Color color, float amount) {

        // Scales each channel by (1 - amount) and keeps alpha: amount 0.2 on (100, 150, 200) gives
        // (80, 120, 160).
        int red = (int) Math.max(0, color.getRed() * (1 - amount));
        int green = (int) Math.max(0, color.getGreen() * (1 - amount));
        int blue = (int) Math.max(0, color.getBlue() * (1 - amount));
        int alpha = color.getAlpha();

        return new Color(red, green, blue, alpha);
    }

    /**
     * Lighten a color by a certain amount.
     *
     * @param color  original source
     * @param amount amount from 0..1 to lighten the color
     */
    public static Color lighten(Color color, float amount) {

        // Adds the same absolute step, 255 * amount, to every channel rather than scaling it.
        // Alpha is unchanged.
        int beforeRed = color.getRed();
        int beforeGreen = color.getGreen();
        int beforeBlue = color.getBlue();

        // Example: amount 0.1 adds 25.5, so 100 becomes (int) 125.5 = 125; any channel that would
        // pass 255 is clamped to 255.
        int afterRed = (int) Math.min(255, beforeRed + (255 * amount));
        int afterGreen = (int) Math.min(255, beforeGreen + (255 * amount));
        int afterBlue = (int) Math.min(255, beforeBlue + (255 * amount));

        int alpha = color.getAlpha();

        return new Color(afterRed, afterGreen, afterBlue, alpha);
    }

    /**
     * Measures text in the given font on a 1x1 scratch image, for use when no on-screen graphics
     * is available.
     */
    public static int getWidth(String text, Font textFont) {

        BufferedImage tmpImg = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = (Graphics2D) tmpImg.getGraphics();

        // The scratch graphics gets the shared hint set, including fractional metrics, which can
        // make this width differ slightly from one measured on a graphics without those hints.
        setRenderingTips(g);

        g.setFont(textFont);

        return getWidth(g, text);

    }

    /**
     * Time of the last console print of the HUD, in milliseconds; -1 means nothing has been
     * printed yet.
     */
    private static long lastDevHudPrint = -1;
    /**
     * The memory strings below are recomputed at most once per this many milliseconds; between
     * fetches the cached strings are shown.
     */
    private static final int heapMemoryRefreshRateMS = 1000;
    private static long lastHeapMemoryFetch = -1;
    private static String lastHeapMemory;
    private static String lastNonHeapMemory;
    private static String lastHeapMemoryMax;
    private static String lastNonHeapMemoryMax;

    /**
     * Gathers timing, entity, map and memory figures on every call. It then prints them to
     * standard output when printing is enabled and the print interval has passed, and draws them
     * on screen when the on-screen HUD is enabled. The service's player, map, player state and
     * vision services must all be present, since they are read without null checks.
     */
    public static void showDevHud(GameContextService service, Graphics2D g) {
        TileMap activeMap = service.activeMap;
        Entity player = service.player;
        PlayerStateService playerStateService = service.playerStateService;
        PlayerVisionService playerVisionService = service.playerVisionService;

        // The timers are created on first use, so the HUD also works before any other code has
        // initialised them.
        if (GameSettings.fpsTimer == null)
            GameSettings.initializeTimers();

        String state = playerStateService.getState().name();

        double frameTime = GameSettings.fpsTimer.getAverage();
        // Frames per second come from the average frame time in milliseconds: 16.7 ms gives about
        // 59.9.
        String fps = SimpleDecimalFormat.formatDecimal(1000 / frameTime, 1);
        String frame = GameSettings.fpsTimer.format(frameTime);

        String sleep = GameSettings.sleepTimer.getAverageFormatted();

        boolean isGoodFps = service.gameStateManager.isGoodFps;
        String goodFps = isGoodFps ? "yes" : "no";

        // Takes the last frame's total time and subtracts the last time of each measured phase, so
        // the result shows time not covered by those phases. Example: a 16 ms frame whose phases
        // sum to 14 ms gives a difference of 2 ms.
        double total = GameSettings.fpsTimer.getLastMs();
        total -= GameSettings.prepAvg.getLastMs();
        total -= GameSettings.steamTimerAvg.getLastMs();
        total -= GameSettings.lastGuiAvg.getLastMs();
        total -= GameSettings.lastEventAvg.getLastMs();
        total -= GameSettings.lastSystemAvg.getLastMs();
        total -= GameSettings.outerLoopAvg.getLastMs();
        // The absolute value means that phase times summing to more than the frame time still show
        // as a positive difference.
        total = Math.abs(total);

        String diff = GameSettings.fpsTimer.format(total);

        String outer = GameSettings.outerLoopAvg.getAverageFormatted();

        String prep = GameSettings.prepAvg.getAverageFormatted();
        String steam = GameSettings.steamTimerAvg.getAverageFormatted();
        String gui = GameSettings.lastGuiAvg.getAverageFormatted();
        String event = GameSettings.lastEventAvg.getAverageFormatted();
        String system = GameSettings.lastSystemAvg.getAverageFormatted();

        String render = GameSettings.lastRenderAvg.getAverageFormatted();
        String ground = GameSettings.drawGround.getAverageFormatted();
        String walls = GameSettings.drawWall.getAverageFormatted();
        String entities = GameSettings.drawEntity.getAverageFormatted();
        String over = GameSettings.drawEntityOverTop.getAverageFormatted();
        String hover = GameSettings.drawHoverTile.getAverageFormatted();
        String special = GameSettings.drawSpecialEffects.getAverageFormatted();
        // Lighting timing with the number of lights, or "off"
        String lighting = GameSettings.lightingEnabled
                ? (GameSettings.drawLighting.getAverageFormatted() +
                " (" + GameSettings.lightingLightCount + " lights)")
                : "off";

        int entity = EntityManager.instance.getEntityCount();
        int eventGroups = EventBus.consumers.size();
        int eventListeners = EventBus.consumerSize;

        MapPosition playerPosition = player.getMapPosition();
        String roomString = null;
        // Local coordinates are shown only when the player is inside a placed room.
        PlacedRoom room = activeMap.getRoom(playerPosition.x, playerPosition.y);
        if (room != null) {
            // The local position is the map position minus the room origin: a player at (45, 30)
            // in a room at (40, 25) is shown as (5, 5).
            roomString = (playerPosition.shift(-room.position.x, -room.position.y)).toString();
        }

        int elements = GuiManager.Instance.items.size();
        int visible = playerVisionService.visibleEntities.size();
        int zones = ZoneCache.instance.items.size();

        // Record the current time in milliseconds.
        long currentTime = System.currentTimeMillis();

        // lastHeapMemoryFetch starts at -1, so the first call always fetches, and later calls
        // fetch again only after more than 1000 ms.
        if (currentTime - lastHeapMemoryFetch > heapMemoryRefreshRateMS) {

            MemoryMXBean memoryMXBean = ManagementFactory.getMemoryMXBean();
            MemoryUsage heapMemoryUsage = memoryMXBean.getHeapMemoryUsage();
            MemoryUsage nonHeapMemoryUsage = memoryMXBean.getNonHeapMemoryUsage();

            lastHeapMemory = Utils.formatBytesDev(heapMemoryUsage.getUsed());
            lastHeapMemoryMax = Utils.formatBytesDev(heapMemoryUsage.getMax());

            lastNonHeapMemory = Utils.formatBytesDev(nonHeapMemoryUsage.getUsed());
            // The non-heap maximum is -1 when no limit is defined, which is shown as the word
            // "unlimited".
            lastNonHeapMemoryMax = (nonHeapMemoryUsage.getMax() == -1) ? "unlimited"
                    : Utils.formatBytesDev(nonHeapMemoryUsage.getMax());

            lastHeapMemoryFetch = currentTime;
        }

        String heap = "Heap Memory: " + lastHeapMemory + " / " + lastHeapMemoryMax;
        String nonHeap = "Non-Heap Memory: " + lastNonHeapMemory + " / " + lastNonHeapMemoryMax;

        // Print statistics for the current game state.
        PerformanceValues gsPerformance = GameSettings.gameStatePerformance;

        // Time in seconds
        double gsElapsed = gsPerformance.frameTime.total;
        // Total elapsed time of the current game state, in seconds.
        String gsTime = SimpleDecimalFormat.formatDecimal(gsElapsed, 3) + "s";

        // Frame info
        int gsFrames = gsPerformance.frameCount;
        // Average frame rate over the whole game state: 600 frames in 10 seconds gives 60. With
        // zero elapsed time these double divisions give Infinity or NaN rather than throwing.
        String gsFPS = SimpleDecimalFormat.formatDecimal(gsFrames / gsElapsed, 3);
        // The mean frame time is in seconds, so it is multiplied by 1000 to match the millisecond
        // format of the other timers.
        String gsFrameTime = GameSettings.fpsTimer.format(gsPerformance.frameTime.mean * 1000);

        // Garbage collection info
        double gsGCElapsed = gsPerformance.gcDuration.total;
        String gsGCTime = SimpleDecimalFormat.formatDecimal(gsGCElapsed, 3) + "s";
        // Share of the game state's time spent in garbage collection: 0.05 s out of 10 s shows
        // 0.5%.
        String gsGCTimePercent = SimpleDecimalFormat.formatDecimal(gsGCElapsed * 100 / gsElapsed, 4) + "%";

        IncrementalValue gcRate = gsPerformance.gcRate;
        String gsGCVolume = Utils.formatBytesDev((long) gcRate.total);

        // The mean rate is multiplied by 60 to give a per-minute figure.
        String gsGCRate = Utils.formatBytesDev((long) (gsPerformance.gcRate.mean * 60)) + " per minute";

        // Next print time: the previous print time plus the interval, converted from seconds to
        // milliseconds. With lastDevHudPrint at -1, this is already in the past, so the first
        // eligible call prints.
        long nextDevHudPrint = lastDevHudPrint + (GameSettings.printDevHudInterval * 1000);

        // Only print the Dev Hud if the property is set and at least X seconds have passed.
        if (GameSettings.printDevHud && (currentTime >= nextDevHudPrint)) { // seconds
            // Build the complete report string
            StringBuilder stringBuilder = new StringBuilder(1024);
            String lineSeparator = System.lineSeparator();
            stringBuilder.append("FPS: ").append(fps).append(lineSeparator)
                    .append("Sleep: ").append(sleep).append(lineSeparator)
                    .append("Good fps?: ").append(goodFps).append(lineSeparator)
                    .append("Total ms: ").append(frame).append(lineSeparator)
                    .append("Diff ms: ").append(diff).append(lineSeparator)
                    .append(lineSeparator)
                    .append("OuterLoop: ").append(outer).append(lineSeparator)
                    .append("Prep: ").append(prep).append(lineSeparator)
                    .append("Steam: ").append(steam).append(lineSeparator)
                    .append("GUI: ").append(gui).append(lineSeparator)
                    .append("Events: ").append(event).append(lineSeparator)
                    .append("System: ").append(system).append(lineSeparator)
                    .append(" Render: ").append(render).append(lineSeparator)
                    .append("  Ground: ").append(ground).append(lineSeparator)
                    .append("  Walls: ").append(walls).append(lineSeparator)
                    .append("  Entities: ").append(entities).append(lineSeparator)
                    .append("  Entities (over): ").append(over).append(lineSeparator)
                    .append("  TileHover: ").append(hover).append(lineSeparator)
                    .append("  Special Effects: ").append(special).append(lineSeparator)
                    .append("   Lighting: ").append(lighting).append(lineSeparator)
                    .append(lineSeparator)
                    .append("Entity: ").append(entity).append(lineSeparator)
                    .append("Event Groups: ").append(eventGroups).append(lineSeparator)
                    .append("Event Listeners: ").append(eventListeners).append(lineSeparator)
                    .append("Map: ").append(playerPosition).append(lineSeparator);

            if (room != null) {
                stringBuilder.append("Local: ").append(roomString).append(lineSeparator);
            }

            stringBuilder.append(lineSeparator)
                    .append("State: ").append(state).append(lineSeparator)
                    .append("UI Elements: ").append(elements).append(lineSeparator)
                    .append("Visible Entities: ").append(visible).append(lineSeparator)
                    .append("Zones Loaded: ").append(zones).append(lineSeparator)
                    .append(lineSeparator)
                    .append(heap).append(lineSeparator)
                    .append(nonHeap).append(lineSeparator)
                    .append(lineSeparator)
                    .append("Current game state:").append(lineSeparator)
                    .append(" Time: ").append(gsTime).append(lineSeparator)
                    .append(" Frames: ").append(gsFrames).append(lineSeparator)
                    .append(" Average FPS: ").append(gsFPS).append(" (").append(gsFrameTime).append(")")
                    .append(lineSeparator)
                    .append(" GC time: ").append(gsGCTime).append(" (").append(gsGCTimePercent).append(")")
                    .append(lineSeparator)
                    .append(" GC volume: ").append(gsGCVolume).append(lineSeparator)
                    .append(" GC rate: ").append(gsGCRate).append(lineSeparator)
                    .append(lineSeparator);

            // Printing happens before the on-screen check, so the console report runs even while
            // the on-screen HUD is hidden.
            System.out.print(stringBuilder);

            // Update the lastPrintTime to the current time.
            if (lastDevHudPrint < 0) {
                // The first print sets the schedule to the current time.
                lastDevHudPrint = currentTime;
            } else {
                // Later prints move the schedule forward by exactly one interval, not to the
                // current time. After a long gap, each call prints again until the schedule
                // catches up with the clock.
                lastDevHudPrint = nextDevHudPrint;
            }
        }

        // Draw the Dev Hud onto the screen if it is enabled.
        if (!GameSettings.showDevHud) {
            // The figures above are still gathered, and possibly printed, before this check, so
            // turning off the on-screen HUD does not skip that work.
            return;
        }

        // UI for the dev hud. This could be better formatted.
        g.setColor(Color.red);
        // Positions, line heights and the font are fixed pixel values that are not UI-scaled,
        // unlike most other drawing in this class.
        g.setFont(DefinedFonts.Text15);
        int y = 100;
        int x = 200;

        // Line height in pixels
        int lineHeight = 16;
        int spacingHeight = 10;

        // Tab width for alignment
        int tabWidth = 100;

        // Calculate offset for tab
        int xTab = x + tabWidth;

        // General performance metrics with tabs
        y += lineHeight;
        g.drawString("FPS", x, y);
        g.drawString(fps, xTab, y);

        y += lineHeight;
        g.drawString("Sleep", x, y);
        g.drawString(sleep, xTab, y);

        y += lineHeight;
        g.drawString("Good fps?", x, y);
        // Only a "yes" is green, and the colour is set back to red so the following rows stay red.
        if (isGoodFps) {
            g.setColor(Color.green);
            g.drawString("yes", xTab, y);
            g.setColor(Color.red);
        } else {
            g.drawString("no", xTab, y);
        }

        y += lineHeight;
        g.drawString("Total MS", x, y);
        g.drawString(frame, xTab, y);

        y += lineHeight;
        g.drawString("Diff MS", x, y);
        g.drawString(diff, xTab, y);

        // Spacing
        y += spacingHeight;

        // Display Performance
        y += lineHeight;
        g.drawString("OuterLoop", x, y);
        g.drawString(outer, xTab, y);

        y += lineHeight;
        g.drawString("Prep", x, y);
        g.drawString(prep, xTab, y);

        y += lineHeight;
        g.drawString("Steam", x, y);
        g.drawString(steam, xTab, y);

        y += lineHeight;
        g.drawString("GUI", x, y);
        g.drawString(gui, xTab, y);

        y += lineHeight;
        g.drawString("Events", x, y);
        g.drawString(event, xTab, y);

        y += lineHeight;
        g.drawString("System", x, y);
        g.drawString(system, xTab, y);

        // * 2 with tab
        int indent = 16;
        // Indent steps of 16 pixels show nesting: the render row uses one step, its sub-timers
        // two, and lighting three.
        int indentTwo = indent * 2;
        int xIndent = x + indent;

        y += lineHeight;
        g.drawString("Render", xIndent, y);
        g.drawString(render, xTab + indent, y);

        int xTabIndent = xTab + indent;
        int xTabIndentTwo = xTab + indentTwo;

        y += lineHeight;
        g.drawString("Ground", x + indentTwo, y);
        g.drawString(ground, xTabIndentTwo, y);

        y += lineHeight;
        g.drawString("Walls", x + indentTwo, y);
        g.drawString(walls, xTabIndentTwo, y);

        y += lineHeight;
        g.drawString("Entities", x + indentTwo, y);
        g.drawString(entities, xTabIndentTwo, y);

        y += lineHeight;
        g.drawString("Entities (over)", x + indentTwo, y);
        g.drawString(over, xTabIndentTwo, y);

        y += lineHeight;
        g.drawString("TileHover", x + indentTwo, y);
        g.drawString(hover, xTabIndentTwo, y);

        y += lineHeight;
        g.drawString("Special Effects", x + indentTwo, y);
        g.drawString(special, xTabIndentTwo, y);

        // * 3 with tab
        int indentThree = indent * 3;

        y += lineHeight;
        g.drawString("Lighting", x + indentThree, y);
        g.drawString(lighting, xTab + indentThree, y);

        // Spacing
        y += spacingHeight;

        // Game stats
        y += lineHeight;
        g.drawString("Entity: " + entity, x, y);

        y += lineHeight;
        g.drawString("Event Groups: " + eventGroups, x, y);

        y += lineHeight;
        g.drawString("Event Listeners: " + eventListeners, x, y);

        y += lineHeight;
        g.drawString("Map: " + playerPosition, x, y);
        // The local row appears only inside a room, so every row below it moves down one line when
        // it is present.
        if (roomString != null) {
            y += lineHeight;
            g.drawString("Local: " + roomString, x, y);
        }

        // Spacing
        y += spacingHeight;

        y += lineHeight;
        g.drawString("State: " + state, x, y);

        y += lineHeight;
        g.drawString("UI Elements: " + elements, x, y);

        // Number of entities visible to the player
        y += lineHeight;
        g.drawString("Visible Entities: " + visible, x, y);

        // Number of map zones currently cached
        y += lineHeight;
        g.drawString("Zones Loaded: " + zones, x, y);

        // Spacing
        y += spacingHeight;
        y += lineHeight;
        g.drawString(heap, x, y);

        y += lineHeight;
        g.drawString(nonHeap, x, y);

        // The spacing
        y += spacingHeight;

        y += lineHeight;
        g.drawString("Current game state:", x, y);

        y += lineHeight;
        g.drawString("Time", xIndent, y);
        g.drawString(gsTime, xTabIndent, y);

        y += lineHeight;
        g.drawString("Frames", xIndent, y);
        g.drawString("" + gsFrames, xTabIndent, y);

        y += lineHeight;
        g.drawString("Average FPS", xIndent, y);
        g.drawString(gsFPS + " (" + gsFrameTime + ")", xTabIndent, y);

        y += lineHeight;
        g.drawString("GC time", xIndent, y);
        g.drawString(gsGCTime + " (" + gsGCTimePercent + ")", xTabIndent, y);

        y += lineHeight;
        g.drawString("GC volume", xIndent, y);
        g.drawString(gsGCVolume, xTabIndent, y);

        y += lineHeight;
        g.drawString("GC rate", xIndent, y);
        g.drawString(gsGCRate, xTabIndent, y);
    }

    /**
     * Reads each screen's refresh rate and returns a value that is never below defaultFps. Any
     * exception, such as running without a display, is logged to standard output and gives
     * defaultFps.
     */
    public static int getRefreshRate(int defaultFps) {
        int amount = defaultFps;
        try {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice[] gs = ge.getScreenDevices();
            // Loop through all available screens
            for (int i = 0; i < gs.length; i++) {
                DisplayMode dm = gs[i].getDisplayMode();
                int refreshRate = dm.getRefreshRate();

                // Screens whose rate is unknown are skipped. Each screen with a known rate
                // replaces the result with the larger of its rate and defaultFps, so the value
                // comes from the last such screen in device order.
                if (refreshRate != DisplayMode.REFRESH_RATE_UNKNOWN) {
                    // Prevent returning a lower value, game should always run at this fps
                    // or higher.
                    amount = Math.max(refreshRate, defaultFps);
                }
            }
            return amount;
        } catch (Exception e) {
            System.out.println("getRefreshRate Failed" + e.getMessage());
            return defaultFps;
        }
    }

    /**
     * Tiles the scaled pane background down the shape's height at a scaled step of 730. The tiles
     * are drawn at x and y 0, not at the shape's own position.
     */
    public static void drawPaneBackgroundNoBorder(Graphics2D g, Rectangle shape) {
        BufferedImage paneBackground = Utils.uiScale(ImageBank.instance.getImage("ui_sidepane_background"));

        int maxY = shape.height;
        int yAt;

        int xAt = 0;
        for (yAt = 0; yAt < maxY; yAt += Utils.uiScale(730)) {
            g.drawImage(paneBackground, xAt, yAt, null);
        }

        // The loop stops at the first y at or beyond the height, and this extra tile is drawn
        // there. With height 1000 and scale 1, tiles land at 0 and 730, then this one at 1460.
        g.drawImage(paneBackground, xAt, yAt, null);
    }

    /**
     * Draws the pane background, a top border piece, middle border strips every scaled 63 pixels,
     * a bottom piece 32 scaled pixels above the bottom, and, when subtitlePosition is positive, a
     * header piece at that y. Every piece is fetched from the image bank and UI-scaled on each
     * call.
     */
    public static void drawPaneBackground(Graphics2D g, Rectangle shape, int subtitlePosition) {
        BufferedImage paneBackground = Utils.uiScale(ImageBank.instance.getImage("ui_sidepane_background"));

        BufferedImage paneBorderTop = Utils.uiScale(ImageBank.instance.getImage("ui_sidepane_top"));
        BufferedImage paneBorderMiddle = Utils.uiScale(ImageBank.instance.getImage("ui_sidepane_middle"));
        BufferedImage paneBorderBottom = Utils.uiScale(ImageBank.instance.getImage("ui_sidepane_bottom"));

        BufferedImage paneHeader = Utils.uiScale(ImageBank.instance.getImage("ui_sidepane_header"));

        int maxY = shape.height;
        int xAt;
        int yAt;

        // Same background tiling as drawPaneBackgroundNoBorder, including the extra tile at the y
        // where the loop stops.
        for (yAt = 0, xAt = 0; yAt < maxY; yAt += Utils.uiScale(730)) {
            g.drawImage(paneBackground, xAt, yAt, null);
        }
        g.drawImage(paneBackground, xAt, yAt, null);

        yAt = Utils.uiScale(0);
        g.drawImage(paneBorderTop, xAt, yAt, null);

        // Middle strips start just below the top piece and repeat until passing the height; one
        // more is drawn where the loop stops, and the bottom piece is drawn over the end.
        for (yAt += Utils.uiScale(63); yAt < maxY; yAt += Utils.uiScale(63)) {
            g.drawImage(paneBorderMiddle, xAt, yAt, null);
        }
        g.drawImage(paneBorderMiddle, xAt, yAt, null);

        g.drawImage(paneBorderBottom, xAt, maxY - Utils.uiScale(32), null);

        // A subtitlePosition of 0 or less means no header is drawn.
        if (subtitlePosition > 0)
            g.drawImage(paneHeader, xAt, subtitlePosition, null);
    }

    /**
     * Keeps the RGB values and sets a new alpha, which must be in 0..255 or the Color constructor
     * throws IllegalArgumentException.
     */
    public static Color setAlpha(Color color, int alpha) {
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();
        return new Color(red, green, blue, alpha);
    }

    public static Color setAlpha(Color color, double alpha) {
        // The fraction is truncated, not rounded: 0.5 gives 127.
        int alphaInt = (int) (alpha * 255);
        return setAlpha(color, alphaInt);
    }

    /**
     * Unlike the other SpriteImage operations, this writes darkened frames back into the sprite's
     * existing array, so every holder of that array sees the change. Every entry must be non-null,
     * since darkenImage reads each one's size.
     */
    public static void darkenImage(SpriteImage spriteImage, float amount) {
        if (spriteImage == null) return;
        BufferedImage[] images = spriteImage.images;
        if (images == null) return;
        for (int i = 0; i < images.length; i++) {
            images[i] = darkenImage(images[i], amount);
        }
    }


    public static void mutateImage(ImageRenderComponent imageRenderComponent) {
        if (imageRenderComponent == null) return;
        SpriteImage drawImage = imageRenderComponent.drawImage;
        if (drawImage == null) return;
        // Make an instance specific copy of the original images
        drawImage = drawImage.copy();
        // The render component is pointed at its own copy before mutating, so other entities that
        // share the original SpriteImage keep the plain sprite.
        imageRenderComponent.drawImage = drawImage;
        mutateImage(drawImage);
    }

    /**
     * Replaces each frame's sprite with a mutated copy. Every frame must have a non-null sprite.
     */
    public static void mutateImage(Animation animation) {
        if (animation == null) return;
        ArrayList<AnimationFrame> frames = animation.getFrames();
        for (AnimationFrame frame : frames) {
            // Make an instance specific copy of the original images
            SpriteImage copy = frame.sprite.copy();
            // mutateImage then swaps the copy's image array for a new one, and the frame takes the
            // copy only afterwards.
            mutateImage(copy);
            frame.sprite = copy;
        }
    }

    /**
     * Mutates only when the entity's IsMutated stat total is above zero; null entities and
     * entities without stats are ignored.
     */
    public static void updateSpriteIfMutated(Entity entity) {
        if (entity == null) return;
        StatsComponent statsComponent = entity.statsComponent;
        if (statsComponent == null) return;
        if (statsComponent.getTotal(DefinedStatModifiers.IsMutated) <= 0) return;
        mutateSprite(entity);
    }

    /**
     * Applies the mutation tint to the active animation, both direction images and the image
     * render component, each on its own copy.
     */
    public static void mutateSprite(Entity entity) {
        AnimationRenderComponent animationRenderComponent = entity.animationRenderComponent;
        if (animationRenderComponent != null) {
            // Only the animation active at the time of the call is changed; other animations owned
            // by the handler keep their original frames.
            Animation activeAnimation = animationRenderComponent.animationHandler.getActiveAnimation();
            mutateImage(activeAnimation);
        }
        SpriteDirectionComponent spriteDirectionComponent = entity.spriteDirectionComponent;
        if (spriteDirectionComponent != null) {
            if (spriteDirectionComponent.rightImage != null) {
                // Copying before mutating follows the same ownership rule as the image render
                // component.
                spriteDirectionComponent.rightImage = spriteDirectionComponent.rightImage.copy();
                mutateImage(spriteDirectionComponent.rightImage);
            }
            if (spriteDirectionComponent.leftImage != null) {
                spriteDirectionComponent.leftImage = spriteDirectionComponent.leftImage.copy();
                mutateImage(spriteDirectionComponent.leftImage);
            }
        }
        // The overload checks for null itself, so entities without an image render component are
        // handled there.
        ImageRenderComponent imageRenderComponent = entity.imageRenderComponent;
        mutateImage(imageRenderComponent);
    }

    /**
     * Returns the baseline offset that centres the current font's glyph box vertically within a
     * shape: half the shape height plus the text height, minus the descent.
     */
    public static int getTextCenteredYOffset(Graphics2D g, int shapeHeight) {
        FontMetrics metrics = g.getFontMetrics();
        int ascent = metrics.getAscent();
        int descent = metrics.getDescent();
        int textHeight = ascent + descent;
        return Utils.half(shapeHeight + textHeight) - descent;
    }

    /**
     * Crop an image from the right side by removing a specified number of pixels.
     *
     * @param image The original BufferedImage to crop.
     * @param cropAmount The number of pixels to remove from the right side.
     * @return A new BufferedImage cropped from the original image.
     */
    public static BufferedImage cropRightPixels(BufferedImage image, int cropAmount) {
        // Keeps the left part of the image; a request that would leave less than one column keeps
        // one and logs a warning. A negative cropAmount makes the requested width larger than the
        // image, which getSubimage rejects.
        int width = image.getWidth();
        int height = image.getHeight();
        // Ensure the crop doesn't make the new width negative or zero
        int widthCropped = width - cropAmount;
        if (widthCropped < 1) {
            Logger.warning("Attempt to crop image with negative width.");
            widthCropped = 1; // Ensure at least one column is kept.
        }

        // The cropped width is reduced; we keep the left side.
        Rectangle cropSize = new Rectangle(0, 0, widthCropped, height);
        BufferedImage croppedImage = cropImage(image, cropSize);

        return croppedImage;
    }

    /**
     * Keeps the right part of the image. Example: width 32 with cropAmount 5 keeps columns 5 to
     * 31, a 27-pixel-wide view that, like every crop here, shares pixels with the source.
     */
    public static BufferedImage cropLeftPixels(BufferedImage image, int cropAmount) {
        int width = image.getWidth();
        int height = image.getHeight();
        int widthCropped = width - cropAmount;
        if (widthCropped < 1) {
            Logger.warning("Attempt to crop image with negative width.");
            widthCropped = 1;
        }

        // Starting the subimage at width - widthCropped skips the left cropAmount columns, keeping at least one.
        int x = width - widthCropped;
        int y = 0;
        Rectangle cropSize = new Rectangle(x, y, widthCropped, height);
        return cropImage(image, cropSize);
    }

    /**
     * Builds a BufferedImage of the specified width and height with:
     *  - A pink background
     *  - A black X drawn in the center
     *
     * @param width  the desired image width
     * @param height the desired image height
     * @return a BufferedImage of size width x height
     */
    public static BufferedImage errorImage(int width, int height) {
        // Create an ARGB image
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

        // Width and height must be positive, or the BufferedImage constructor above throws.
        Graphics2D g = image.createGraphics();
        // 1) Fill background with pink
        g.setColor(new java.awt.Color(255, 105, 180));
        g.fillRect(0, 0, width, height);

        // 2) Set up text style (bold)
        g.setColor(Color.BLACK);
        g.setFont(new Font("SansSerif", Font.BOLD, 12));

        // 3) Compute center position for "X"
        FontMetrics fm = g.getFontMetrics();
        String text = "X";
        int textWidth = fm.stringWidth(text);
        int textHeight = fm.getAscent();

        // The X is centred horizontally by its advance width and vertically by its ascent, then
        // raised 2 pixels: a 32x32 image with ascent 12 puts the baseline at (32 + 12) / 2 - 2 =
        // 20.
        int x = (width - textWidth) / 2;
        int y = (height + textHeight) / 2 - 2;  // small adjust for baseline

        // 4) Draw the "X"
        g.drawString(text, x, y);
        g.dispose();

        return image;
    }

    /**
     * Shorten text to fit in the given width, adding an ellipsis when there is room for some visible text before it.
     */
    public static String getTruncatedString(Graphics2D g, String text, int maxWidth) {
        // Returns the text unchanged when it fits, otherwise the longest prefix that fits, with an
        // ellipsis when there is room. Null and empty text are returned as they are. All widths
        // use the graphics' current font.
        if (text == null || text.isEmpty()) {
            return text;
        }

        String ellipsis = "\u2026";
        int minVisibleAfterTruncPx = 10;

        int fullWidth = getWidth(g, text);
        if (fullWidth <= maxWidth) {
            return text;
        }

        int ellipsisWidth = getWidth(g, ellipsis);
        // An ellipsis is used only if at least 10 pixels remain for text beside it. Example: with
        // maxWidth 60 and an 8-pixel ellipsis, 52 pixels remain, so the ellipsis is used. With
        // maxWidth 15, only 7 remain, so plain truncation is used.
        boolean canUseEllipsis = maxWidth - ellipsisWidth >= minVisibleAfterTruncPx;
        if (canUseEllipsis) {
            // The character limit of length - 1 ensures at least one character is removed before
            // the ellipsis is added.
            int len = maxLenThatFits(g, text, maxWidth - ellipsisWidth, text.length() - 1);
            if (len > 0) {
                return safeSubstr(text, 0, len) + ellipsis;
            }
        }

        // The fallback tries the whole budget without an ellipsis and can return an empty string
        // when not even one character fits.
        int lenNoEllipsis = maxLenThatFits(g, text, maxWidth, text.length());
        return lenNoEllipsis > 0 ? safeSubstr(text, 0, lenNoEllipsis) : "";
    }

    // binary search for the longest prefix (up to maxChars) whose width fits in the budget
    private static int maxLenThatFits(Graphics2D g, String text, int widthBudget, int maxChars) {
        // Finds the longest prefix that fits by binary search over its length, which assumes a
        // prefix never grows narrower as characters are added.
        int low = 0;
        // The upper bound is clamped to both maxChars and the text length, and never goes below 0.
        int high = Math.max(0, Math.min(maxChars, text.length()));
        int best = 0;

        // Example: for 10 characters where prefixes of up to 6 fit, the search tries 5 (fits), 8
        // (too wide), 6 (fits), then 7 (too wide), and returns 6.
        while (low <= high) {
            int mid = (low + high) >>> 1;
            int w = getWidth(g, text.substring(0, mid));
            if (w <= widthBudget) {
                best = mid;
                low = mid + 1;
            } else {
                high = mid - 1;
            }
        }

        return best;
    }

    /**
     * Clamps begin and end to the string, and moves end back one character if it would fall
     * between the two halves of a surrogate pair. For "a" followed by one supplementary character,
     * an end of 2 becomes 1, giving "a" rather than half a character.
     */
    private static String safeSubstr(String s, int begin, int end) {
        begin = Math.max(0, begin);
        end = Math.min(s.length(), Math.max(begin, end));
        // avoid splitting surrogate pair: if end lands between high/low surrogate, move left
        if (end > begin && end < s.length() && Character.isHighSurrogate(s.charAt(end - 1))
                && Character.isLowSurrogate(s.charAt(end))) {
            end--;
        }
        return s.substring(begin, end);
    }

    /**
     * Cached results are keyed by the caller's id, not by the image, so a later image passed with
     * an id already in the map gets the earlier result.
     */
    private static final HashMap<Integer, Boolean> hasTransparentCornerCache = new HashMap<>();
    /**
     * Reports whether any of the four corner pixels has alpha below 255. Only TYPE_INT_ARGB and
     * TYPE_INT_ARGB_PRE images are examined. Other types return false without storing anything in
     * the cache, so they are checked again on each call.
     */
    public static boolean hasTransparentCorner(BufferedImage image, int cacheId) {
        if (hasTransparentCornerCache.containsKey(cacheId)) {
            return hasTransparentCornerCache.get(cacheId);
        }

        int w = image.getWidth();
        int h = image.getHeight();

        int type = image.getType();

        if (type != BufferedImage.TYPE_INT_ARGB && type != BufferedImage.TYPE_INT_ARGB_PRE) {
            // Only ARGB types have usable alpha channels
            return false;
        }

        // Direct access to raster for performance
        int[] pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
        // Corner indices are computed from the raster's row width. For an image of width 16 and
        // height 8, the bottom-right corner is at index 7 * 16 + 15 = 127.
        int scan = image.getRaster().getWidth();

        // The int array holds packed ARGB for these two types, so the alpha byte can be read
        // directly without going through getRGB.
        int topLeft = pixels[0];
        int topRight = pixels[w - 1];
        int bottomLeft = pixels[(h - 1) * scan];
        int bottomRight = pixels[(h - 1) * scan + (w - 1)];

        // Alpha is the top 8 bits (0xAARRGGBB)
        boolean value = (topLeft >>> 24) != 255 ||
                (topRight >>> 24) != 255 ||
                (bottomLeft >>> 24) != 255 ||
                (bottomRight >>> 24) != 255;

        // Only results for the ARGB types reach the cache.
        hasTransparentCornerCache.put(cacheId, value);

        return value;
    }

    /**
     * Create a scratch graphics context that can be used to fetch font metrics without an on-screen component.
     *
     * @return a graphics context backed by a 1x1 image.
     */
    public static Graphics2D getFakeGraphics() {
        // The caller owns the returned graphics and can dispose it. It carries the shared hint set
        // but no explicit font, so metrics come from its default font until a font is set.
        BufferedImage scratch = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D fakeGraphics = scratch.createGraphics();

        setRenderingTips(fakeGraphics);
        return fakeGraphics;
    }

    /**
     * Turns an entity whose IsShadow stat total is above zero into a faded, greyed shadow: its
     * sprites become desaturated copies, and its image render alpha is set to 0.6. Entities with a
     * sprite body are left untouched. The entity itself must be non-null, since its stats are read
     * right away.
     */
    public static void updateSpriteIfShadow(Entity entity) {
        StatsComponent statsComponent = entity.statsComponent;
        if (statsComponent == null) return;
        // Any positive total of the stat counts as a shadow entity.
        boolean isShadowEntity = statsComponent.getTotal(DefinedStatModifiers.IsShadow) > 0;
        if (!isShadowEntity) return;
        // Entities built with sprite bodies are not supported as shadows
        if (entity.spriteBodyComponent != null) return;

        // The draw image is copied before desaturating so the sprite object shared with other
        // entities is not modified.
        if (entity.imageRenderComponent != null) {
            SpriteImage drawImage = entity.imageRenderComponent.drawImage;
            // These calls desaturate entity-specific copies, so shared sprites keep their colours.
            if (drawImage != null) {
                drawImage = drawImage.copy();
                entity.imageRenderComponent.drawImage = drawImage;
            }
            // desaturateImage returns at once on a null sprite, so a component with no draw image
            // gets only the alpha change.
            desaturateImage(drawImage, 0.9f);
            entity.imageRenderComponent.alpha = 0.6f;
        }

        // Both direction images are copied first, then desaturated; either may be null, which the
        // desaturation helper skips.
        if (entity.spriteDirectionComponent != null) {
            if (entity.spriteDirectionComponent.leftImage != null) {
                entity.spriteDirectionComponent.leftImage = entity.spriteDirectionComponent.leftImage.copy();
            }
            if (entity.spriteDirectionComponent.rightImage != null) {
                entity.spriteDirectionComponent.rightImage = entity.spriteDirectionComponent.rightImage.copy();
            }
            desaturateImage(entity.spriteDirectionComponent.leftImage, 0.9f);
            desaturateImage(entity.spriteDirectionComponent.rightImage, 0.9f);

        }
        // Sets the component's disableAlphaReset flag, so the 0.6 alpha assigned above is not
        // reset.
        if (entity.mapSpatialComponent != null) {
            entity.mapSpatialComponent.disableAlphaReset = true;
        }
    }

    /**
     * Replaces the sprite's image array with a new array of desaturated copies, so holders of the
     * old array keep the original colours. Null sprites and null arrays are ignored.
     */
    private static void desaturateImage(SpriteImage drawImage, float desaturationLevel) {
        if (drawImage == null || drawImage.images == null) return;
        // The array is copied before each entry is replaced, so the writes below never touch an
        // array the sprite may share with others.
        BufferedImage[] images = Arrays.copyOf(drawImage.images, drawImage.images.length);
        for (int x = 0; x < images.length; x++) {
            images[x] = desaturateImage(images[x], desaturationLevel);
        }
        drawImage.images = images;
    }
}
