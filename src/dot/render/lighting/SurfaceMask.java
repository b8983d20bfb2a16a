/*
 * Builds a per-frame lighting mask: each wall face, wall top, sprite and glowing region is painted
 * as a flat colour code that keeps the art's alpha, so materialOf can later tell which surface
 * covers each pixel. beginFrame must run first in every frame. It sizes and clears the mask image,
 * a parallel normal image, a per-pixel sprite floor-row array and a contact-shade byte array, and
 * it resets the emissive rectangle list. The drawing methods crop each art image to a coded
 * stencil, cached statically per art image. Sprites also fill the floor-row and contact arrays
 * from a cached alpha coverage scan, and callers read all results through the accessors after
 * drawing.
 */
package dot.render.lighting;

import dot.data.debug.GameSettings;

import dalrovel.graphics.GraphicsUtility;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.Arrays;
import java.util.WeakHashMap;

public class SurfaceMask {    
    /**
     * Mask colour codes without alpha; stencil and glowStencil OR them onto each art pixel's own
     * alpha, and materialOf tells them apart by which channels are high.
     */
    private static final int frontCode = 0x00FF_0000;
    private static final int topCode = 0x00FF00;
    private static final int spriteCode = 0x0000_00FF;

    /**
     * Red plus blue; emissive art is painted with this after its sprite code, so it covers the
     * blue where its glow pixels are drawn.
     */
    private static final int emissiveCode = 0x00FF_00FF;
    
    /**
     * Static caches shared by every instance and keyed weakly, so an entry goes once its art image
     * is no longer referenced elsewhere. A null value marks art with nothing to draw so its scan
     * is not repeated; containsKey tells that cached null from a missing entry.
     */
    private static final WeakHashMap<BufferedImage, Stencil> frontStencils = new WeakHashMap<>();
    private static final WeakHashMap<BufferedImage, Stencil> topStencils = new WeakHashMap<>();
    private static final WeakHashMap<BufferedImage, Stencil> spriteStencils = new WeakHashMap<>();
    private static final WeakHashMap<BufferedImage, Stencil> emissiveStencils = new WeakHashMap<>();
    
    /**
     * Alpha coverage per art image, shared by recordBase and recordContact so each art is scanned
     * only once.
     */
    private static final WeakHashMap<BufferedImage, Coverage> coverage = new WeakHashMap<>();
    
    /**
     * How far the contact band reaches below (front) and above (back) a sprite's lowest solid
     * pixel, as fractions of tileSize.
     */
    private static final double contactReachFront = 0.30;
    private static final double contactReachBack = 0.12;
    
    /**
     * Solid height, in tiles, at which contact weight reaches zero; weight then grows linearly and
     * caps at 1 at twice this height.
     */
    private static final double contactStanding = 0.45;    
    
    /**
     * Capacity of emissiveRects in rectangles; any further ones are merged into the last.
     */
    private static final int emissiveRectLimit = 48;
    
    /**
     * glowCore is the luminance a pixel needs to join the glow by growth, glowChroma splits seed
     * pixels (at or above) from grown ones (below), and glowGrowth caps the growth passes.
     */
    private static final int glowCore = 215;
    private static final int glowChroma = 110;
    private static final int glowGrowth = 4;
    
    /**
     * Seed luminance threshold, copied from settings in beginFrame; static because cached glow
     * stencils depend on it, so changing it must clear emissiveStencils.
     */
    private static int glowLevel = 150;
    
    private BufferedImage image;
    private Graphics2D graphics;
    /**
     * Backed directly by image's raster, so these ints and drawing through graphics change the
     * same pixels.
     */
    private int[] pixels;
    
    private BufferedImage normalImage;
    private Graphics2D normalGraphics;
    private int[] normalPixels;
    /**
     * Setting snapshot for this frame; while false, drawNormal skips and normalPixels() returns
     * null.
     */
    private boolean normalsThisFrame;
    
    /**
     * One byte of contact shade per frame pixel, 0 to 255, holding the maximum over all sprites'
     * bands.
     */
    private byte[] contact;
    private double contactStrength;
    
    /**
     * Four ints per rectangle, x1, y1, x2, y2, inclusive and clipped to the frame; only the first
     * emissiveRectCount are valid.
     */
    private final int[] emissiveRects = new int[4 * emissiveRectLimit];
    private int emissiveRectCount;
    
    private int tileSize;
    /**
     * Per frame pixel, the frame row just past the bottom of the last sprite drawn there; 0 means
     * no sprite, as any recorded value is at least 1.
     */
    private int[] spriteBase;
    
    public int[] pixels() {
        return pixels;
    }
    
    public int[] spriteBase() {
        return spriteBase;
    }
    
    /**
     * Null when normals are off, because normalPixels is then neither cleared nor drawn into and
     * may still hold an older frame.
     */
    public int[] normalPixels() {
        return normalsThisFrame ? normalPixels : null;
    }
    
    /**
     * Null when contact is off, for the same reason: contact is not cleared then.
     */
    public byte[] contact() {
        return contactStrength > 0.0 ? contact : null;
    }
    
    public double contactStrength() {
        return contactStrength;
    }
    
    public int[] emissiveRects() {
        return emissiveRects;
    }
    
    public int emissiveRectCount() {
        return emissiveRectCount;
    }
    
    /**
     * Buffers are reallocated only when the size changes, so across frames of equal size the
     * accessors keep returning the same arrays.
     */
    public void beginFrame(int width, int height, int tileSize) {
        this.tileSize = tileSize;
        this.contactStrength = GameSettings.lightingContact;
        this.normalsThisFrame = GameSettings.lightingNormals;
        
        NormalMaps.configure(GameSettings.lightingBevel);
        
        // Cached glow stencils were cut with the old threshold, so they are dropped and rebuilt on
        // next use.
        if (glowLevel != GameSettings.lightingGlowLevel) {
            glowLevel = GameSettings.lightingGlowLevel;
            emissiveStencils.clear();
        }
        
        if (image == null || image.getWidth() != width || image.getHeight() != height) {
            if (graphics != null) {
                graphics.dispose();
            }
            
            if (normalGraphics != null) {
                normalGraphics.dispose();
            }
            
            image = GraphicsUtility.getCompatibleImage(width, height, 2);
            graphics = image.createGraphics();
            // Relies on the compatible image being backed by an int buffer; the cast throws
            // otherwise.
            pixels = ((DataBufferInt) image.getRaster().getDataBuffer()).getData();
            spriteBase = new int[width * height];
            contact = new byte[width * height];
            
            normalImage = GraphicsUtility.getCompatibleImage(width, height, 2);
            normalGraphics = normalImage.createGraphics();
            normalPixels = ((DataBufferInt) normalImage.getRaster().getDataBuffer()).getData();
        }
        
        Arrays.fill(pixels, 0);
        Arrays.fill(spriteBase, 0);
        emissiveRectCount = 0;
        
        // Contact and normal buffers are cleared only when used this frame; their accessors return
        // null otherwise, so stale contents are never handed out.
        if (contactStrength > 0.0) {
            Arrays.fill(contact, (byte) 0);
        }
        
        if (normalsThisFrame) {
            Arrays.fill(normalPixels, 0);
        }
    }
    
    /**
     * True once beginFrame has run at least once.
     */
    public boolean isReady() {
        return pixels != null;
    }
    
    public void wallFront(BufferedImage art, int x, int y) {
        draw(stencil(frontStencils, art, frontCode), x, y);
        drawNormal(NormalMaps.wall(art), x, y);
    }
    
    public void wallTop(BufferedImage art, int x, int y) {
        draw(stencil(topStencils, art, topCode), x, y);
        drawNormal(NormalMaps.wall(art), x, y);
    }
    
    /**
     * Beyond mask and normal, sprites feed the floor-row and contact arrays, both read from the
     * same cached coverage of art.
     */
    public void sprite(BufferedImage art, int x, int y) {
        draw(stencil(spriteStencils, art, spriteCode), x, y);
        drawNormal(NormalMaps.sprite(art), x, y);
        recordBase(art, x, y);
        recordContact(art, x, y);
    }
    
    // Stores, for every solid sprite pixel, the frame row on which the sprite stands.
    private void recordBase(BufferedImage art, int x, int y) {
        if (spriteBase == null || art == null) {
            return;
        }
        
        int artWidth = art.getWidth();
        int artHeight = art.getHeight();
        
        Coverage cover = coverage(art);
        
        if (cover.x2 < cover.x1) {
            return;
        }
        
        boolean[] solid = cover.solid;
        
        int frameWidth = image.getWidth();
        int frameHeight = image.getHeight();
        
        // Row just past the bottom of the art image, not of its solid pixels, so every solid pixel
        // of one sprite gets the same value; art 32 high at y 100 gives 132.
        int floorRow = y + artHeight;
        
        // Clip the solid box to the frame: with y = -5, art rows 0 to 4 lie above the frame, so
        // fromY is at least 5.
        int fromY = Math.max(cover.y1, -y);
        int toY = Math.min(cover.y2 + 1, frameHeight - y);
        int fromX = Math.max(cover.x1, -x);
        int toX = Math.min(cover.x2 + 1, frameWidth - x);
        
        for (int artY = fromY; artY < toY; ++artY) {
            int artRow = artY * artWidth;
            int row = (y + artY) * frameWidth + x;
            
            for (int artX = fromX; artX < toX; ++artX) {
                // Later sprites overwrite earlier ones, so each pixel keeps the value of the last
                // sprite drawn over it.
                if (solid[artRow + artX]) {
                    spriteBase[row + artX] = floorRow;
                }
            }
        }
    }
    
    // Paints a fading contact band around the lowest solid pixel of each sprite column.
    private void recordContact(BufferedImage art, int x, int y) {
        if (contactStrength <= 0.0 || art == null || tileSize <= 0) {
            return;
        }
        
        Coverage cover = coverage(art);
        
        if (cover.x2 < cover.x1) {
            return;
        }
        
        // Solid height in tiles. With tileSize 32 and solid rows 4 to 27, standing is 24/32 = 0.75
        // and weight (0.75 - 0.45) / 0.45 ≈ 0.67; sprites at most 0.45 tile tall get no band.
        double standing = (double) (cover.y2 - cover.y1 + 1) / tileSize;
        
        double weight = Math.min(1.0, (standing - contactStanding) / contactStanding);
        
        if (weight <= 0.0) {
            return;
        }
        
        int frameWidth = image.getWidth();
        int frameHeight = image.getHeight();
        
        // With tileSize 32, front = max(3, 9) = 9 rows below the lowest solid pixel and back =
        // max(1, 3) = 3 rows above it; the minimums keep a band on small tiles.
        int front = Math.max(3, (int) (tileSize * contactReachFront));
        int back = Math.max(1, (int) (tileSize * contactReachBack));
        
        int fromX = Math.max(cover.x1, -x);
        int toX = Math.min(cover.x2 + 1, frameWidth - x);
        
        if (fromX >= toX) {
            return;
        }
        
        int[] bottom = cover.bottom;
        
        // Negative steps move up into the sprite and use back, positive ones move down past it and
        // use front. Fade is linear in the step and then squared: at weight 1, step 0 gives 255,
        // step 9 gives (int) 2.55 = 2, and step -3 gives 255 · 0.0625 = 15.
        for (int step = -back; step <= front; ++step) {
            int reach = step < 0 ? back : front;
            double fade = 1.0 - (double) Math.abs(step) / (reach + 1);
            int amount = (int) (255.0 * weight * fade * fade);
            
            // Rows where truncation leaves no shade are skipped.
            if (amount <= 0) {
                continue;
            }
            
            for (int artX = fromX; artX < toX; ++artX) {
                // bottom is -1 for columns with no solid pixel; those columns get no band.
                int floorRow = bottom[artX];
                
                if (floorRow < 0) {
                    continue;
                }
                
                int row = y + floorRow + step;
                
                if (row < 0 || row >= frameHeight) {
                    continue;
                }
                
                int index = row * frameWidth + x + artX;
                
                // Where bands of several sprites overlap, the stronger value is kept.
                if ((contact[index] & 0xFF) < amount) {
                    contact[index] = (byte) amount;
                }
            }
        }
    }
    
    /**
     * Alpha scan of one art image: solid marks pixels with alpha at least 100, bottom holds each
     * column's lowest solid row or -1, and x1 to y2 are the inclusive solid bounds, with x2 < x1
     * meaning no solid pixel.
     */
    private static final class Coverage {
        private final boolean[] solid;
        
        private final int[] bottom;
        
        private final int x1;
        private final int y1;
        private final int x2;
        private final int y2;
        
        private Coverage(boolean[] solid, int[] bottom, int x1, int y1, int x2, int y2) {
            this.solid = solid;
            this.bottom = bottom;
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }
    }
    
    /**
     * Rows are scanned top to bottom, so the last solid row met in a column, or overall, is the
     * lowest; that is why bottom and y2 are plain assignments. Solid here needs alpha 100, while
     * stencil crops on any nonzero alpha.
     */
    private static Coverage coverage(BufferedImage art) {
        Coverage cover = coverage.get(art);
        
        if (cover != null) {
            return cover;
        }
        
        int width = art.getWidth();
        int height = art.getHeight();
        int[] source = art.getRGB(0, 0, width, height, null, 0, width);
        boolean[] solid = new boolean[source.length];
        int[] bottom = new int[width];
        Arrays.fill(bottom, -1);
        
        int x1 = width;
        int y1 = height;
        int x2 = -1;
        int y2 = -1;
        
        for (int y = 0; y < height; ++y) {
            int row = y * width;
            
            for (int x = 0; x < width; ++x) {
                if ((source[row + x] >>> 24) < 100) {
                    continue;
                }
                
                solid[row + x] = true;
                bottom[x] = y;
                
                if (x < x1) {
                    x1 = x;
                }
                
                if (x > x2) {
                    x2 = x;
                }
                
                if (y < y1) {
                    y1 = y;
                }
                
                y2 = y;
            }
        }
        
        cover = new Coverage(solid, bottom, x1, y1, x2, y2);
        coverage.put(art, cover);
        
        return cover;
    }
    
    /**
     * Draws art as a sprite first so it also gets normal, floor-row and contact data, then paints
     * its glow stencil over that with the default source-over compositing, so opaque glow pixels
     * replace the sprite code.
     */
    public void emissive(BufferedImage art, int x, int y) {
        sprite(art, x, y);
        
        Stencil stencil = glowStencil(art);
        draw(stencil, x, y);
        
        // No rectangle is recorded when the art has no glow pixels.
        if (stencil != null) {
            recordEmissive(x + stencil.offsetX, y + stencil.offsetY, stencil.image.getWidth(), stencil.image.getHeight());
        }
    }
    
    // Once the list is full, further rectangles are merged into the last slot.
    private void recordEmissive(int x, int y, int width, int height) {
        // Clip to the frame in inclusive coordinates; a stencil 10 wide at x = -4 becomes x1 0, x2
        // 5.
        int x1 = Math.max(0, x);
        int y1 = Math.max(0, y);
        int x2 = Math.min(image.getWidth() - 1, x + width - 1);
        int y2 = Math.min(image.getHeight() - 1, y + height - 1);
        
        if (x2 < x1 || y2 < y1) {
            return;
        }
        
        // The count stays at the limit, so slot 47 grows into the union of itself and every later
        // rectangle.
        if (emissiveRectCount >= emissiveRectLimit) {
            int last = 4 * (emissiveRectLimit - 1);
            
            emissiveRects[last] = Math.min(emissiveRects[last], x1);
            emissiveRects[last + 1] = Math.min(emissiveRects[last + 1], y1);
            emissiveRects[last + 2] = Math.max(emissiveRects[last + 2], x2);
            emissiveRects[last + 3] = Math.max(emissiveRects[last + 3], y2);
            
            return;
        }
        
        int slot = 4 * emissiveRectCount;
        
        emissiveRects[slot] = x1;
        emissiveRects[slot + 1] = y1;
        emissiveRects[slot + 2] = x2;
        emissiveRects[slot + 3] = y2;
        ++emissiveRectCount;
    }
    
    /**
     * Fills an opaque front-coded rectangle with no stencil or normal; the colour is frontCode
     * with full alpha.
     */
    public void wallFrontFill(int x, int y, int width, int height) {
        if (graphics == null) {
            return;
        }
        
        graphics.setColor(new Color(0xFFFF0000, true));
        graphics.fillRect(x, y, width, height);
    }
    
    /**
     * Offsets put the cropped stencil where its pixels sat in the uncropped art.
     */
    private void draw(Stencil stencil, int x, int y) {
        if (graphics == null || stencil == null) {
            return;
        }
        
        graphics.drawImage(stencil.image, x + stencil.offsetX, y + stencil.offsetY, null);
    }
    
    private void drawNormal(NormalMaps.Twin twin, int x, int y) {
        if (!normalsThisFrame || normalGraphics == null || twin == null) {
            return;
        }
        
        normalGraphics.drawImage(twin.image, x + twin.offsetX, y + twin.offsetY, null);
    }
    
    /**
     * Cropped, colour-coded copy of an art image, with the crop's position inside the original.
     */
    private static final class Stencil {
        private final BufferedImage image;
        
        private final int offsetX;
        private final int offsetY;
        
        private Stencil(BufferedImage image, int offsetX, int offsetY) {
            this.image = image;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }
    
    /**
     * Works like stencil but keeps only pixels chosen by glowMask, cropped to their bounds and
     * cached in emissiveStencils, with null stored when nothing glows. Pixels outside the mask
     * stay fully transparent.
     */
    private static Stencil glowStencil(BufferedImage art) {
        if (art == null) {
            return null;
        }
        
        Stencil stencil = emissiveStencils.get(art);
        
        if (stencil != null || emissiveStencils.containsKey(art)) {
            return stencil;
        }
        
        int width = art.getWidth();
        int height = art.getHeight();
        int[] source = art.getRGB(0, 0, width, height, null, 0, width);
        
        boolean[] glow = glowMask(source, width, height);
        
        int x1 = width;
        int y1 = height;
        int x2 = -1;
        int y2 = -1;
        
        for (int y = 0; y < height; ++y) {
            int row = y * width;
            
            for (int x = 0; x < width; ++x) {
                if (!glow[row + x]) {
                    continue;
                }
                
                if (x < x1) {
                    x1 = x;
                }
                
                if (x > x2) {
                    x2 = x;
                }
                
                if (y < y1) {
                    y1 = y;
                }
                
                y2 = y;
            }
        }
        
        if (x2 < x1) {
            emissiveStencils.put(art, null);
            return null;
        }
        
        int cutWidth = x2 - x1 + 1;
        int cutHeight = y2 - y1 + 1;
        int[] target = new int[cutWidth * cutHeight];
        
        for (int y = y1; y <= y2; ++y) {
            int from = y * width;
            // to is shifted by -x1 so that target[to + x] lands on column x - x1 of the crop; with
            // x1 = 3, x = 3 fills column 0 of each row.
            int to = (y - y1) * cutWidth - x1;
            
            for (int x = x1; x <= x2; ++x) {
                if (glow[from + x]) {
                    target[to + x] = source[from + x] & 0xFF000000 | emissiveCode;
                }
            }
        }
        
        BufferedImage image = new BufferedImage(cutWidth, cutHeight, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, cutWidth, cutHeight, target, 0, cutWidth);
        
        stencil = new Stencil(image, x1, y1);
        emissiveStencils.put(art, stencil);
        
        return stencil;
    }
    
    // Seeds on bright, saturated pixels, then grows into adjacent bright, unsaturated ones.
    private static boolean[] glowMask(int[] source, int width, int height) {
        boolean[] glow = new boolean[source.length];
        
        int level = glowLevel;
        boolean seeded = false;
        
        for (int index = 0; index < source.length; ++index) {
            int pixel = source[index];
            
            // Pixels below alpha 100 count as empty, matching coverage and materialOf.
            if ((pixel >>> 24) < 100) {
                continue;
            }
            
            if (Srgb.luminance(pixel) >= level && chroma(pixel) >= glowChroma) {
                glow[index] = true;
                seeded = true;
            }
        }
        
        if (!seeded) {
            return glow;
        }
        
        // Each pass adds only pixels touching the glow as it stood at the start of the pass. These
        // are collected in grown and merged afterwards, so glow spreads one pixel per pass and at
        // most glowGrowth pixels from a seed. Growth stops early once a pass adds nothing.
        for (int pass = 0; pass < glowGrowth; ++pass) {
            boolean added = false;
            
            boolean[] grown = new boolean[source.length];
            
            for (int y = 0; y < height; ++y) {
                int row = y * width;
                
                for (int x = 0; x < width; ++x) {
                    int index = row + x;
                    int pixel = source[index];
                    
                    if (glow[index] || (pixel >>> 24) < 100) {
                        continue;
                    }
                    
                    // Grown pixels must reach glowCore and have chroma below glowChroma, so bright
                    // near-white areas beside a coloured seed join, while coloured pixels join
                    // only as seeds.
                    if (Srgb.luminance(pixel) < glowCore || chroma(pixel) >= glowChroma) {
                        continue;
                    }
                    
                    boolean beside = x > 0 && glow[index - 1]
                        || x < width - 1 && glow[index + 1]
                        || y > 0 && glow[index - width]
                        || y < height - 1 && glow[index + width];
                    
                    if (beside) {
                        grown[index] = true;
                        added = true;
                    }
                }
            }
            
            if (!added) {
                break;
            }
            
            for (int index = 0; index < glow.length; ++index) {
                glow[index] |= grown[index];
            }
        }
        
        return glow;
    }
    
    /**
     * Spread between the highest and lowest channel; (255, 200, 40) gives 215, and any grey gives
     * 0.
     */
    private static int chroma(int colour) {
        int red = colour >>> 16 & 0xFF;
        int green = colour >>> 8 & 0xFF;
        int blue = colour & 0xFF;
        
        int high = Math.max(red, Math.max(green, blue));
        int low = Math.min(red, Math.min(green, blue));
        
        return high - low;
    }
    
    /**
     * Crops art to the bounds of all pixels with nonzero alpha and recolours every pixel in the
     * crop to code while keeping its alpha, so transparent pixels inside the box stay transparent.
     */
    private static Stencil stencil(WeakHashMap<BufferedImage, Stencil> cache, BufferedImage art, int code) {
        if (art == null) {
            return null;
        }
        
        Stencil stencil = cache.get(art);
        
        if (stencil != null || cache.containsKey(art)) {
            return stencil;
        }
        
        int width = art.getWidth();
        int height = art.getHeight();
        int[] source = art.getRGB(0, 0, width, height, null, 0, width);
        
        int x1 = width;
        int y1 = height;
        int x2 = -1;
        int y2 = -1;
        
        for (int y = 0; y < height; ++y) {
            int row = y * width;
            
            for (int x = 0; x < width; ++x) {
                if ((source[row + x] & 0xFF000000) == 0) {
                    continue;
                }
                
                if (x < x1) {
                    x1 = x;
                }
                
                if (x > x2) {
                    x2 = x;
                }
                
                if (y < y1) {
                    y1 = y;
                }
                
                y2 = y;
            }
        }
        
        if (x2 < x1) {
            cache.put(art, null);
            return null;
        }
        
        int cutWidth = x2 - x1 + 1;
        int cutHeight = y2 - y1 + 1;
        int[] target = new int[cutWidth * cutHeight];
        
        for (int y = 0; y < cutHeight; ++y) {
            int from = (y + y1) * width + x1;
            int to = y * cutWidth;
            
            for (int x = 0; x < cutWidth; ++x) {
                target[to + x] = source[from + x] & 0xFF000000 | code;
            }
        }
        
        BufferedImage image = new BufferedImage(cutWidth, cutHeight, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, cutWidth, cutHeight, target, 0, cutWidth);
        
        stencil = new Stencil(image, x1, y1);
        cache.put(art, stencil);
        
        return stencil;
    }
    
    // Maps a mask pixel colour back to its surface kind: 0 none, 1 front, 2 top, 3 sprite, 4 emissive.
    public static byte materialOf(int maskPixel) {
        int alpha = maskPixel >>> 24;
        
        // Faint blended edges below alpha 100 count as empty.
        if (alpha < 100) {
            return 0;
        }
        
        int red = maskPixel >>> 16 & 0xFF;
        int green = maskPixel >>> 8 & 0xFF;
        int blue = maskPixel & 0xFF;
        
        // Tested before blue dominance: pure magenta has blue equal to red, so the later tests
        // would return 1.
        if (red > 150 && blue > 150) {
            return 4;
        }
        
        // A pure sprite pixel gives 3; a pure top pixel fails here because its blue does not
        // exceed red, and then gives 2.
        if (blue > red && blue > green) {
            return 3;
        }
        
        if (green > red) {
            return 2;
        }
        
        return 1;
    }
}
