package dot.render.lighting;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.debug.GameSettings;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapSpatialComponent;
import dot.mapgen3.Feature;
import dot.tilemap.TileMap;

import dalrovel.camera.CameraManager;
import dalrovel.map.MapArea;
import dalrovel.physics.Vector2D;

import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * Lighting for the tile map, painted in place over the composed frame.
 *
 * <ul>
 *   <li>each emitter casts shadows through the surface map;</li>
 *   <li>floor, wall tops, wall faces and sprites answer differently, and a
 *       painted normal or the frame's luminance gradient tilts the response
 *       toward or away from each light;</li>
 *   <li>ambient light is a fill field: the direct floor light is blurred,
 *       bounced off the sampled albedo, added to a tinted ambient and darkened
 *       where the cell is enclosed;</li>
 *   <li>bloom runs last (see {@link Bloom}).</li>
 * </ul>
 *
 * <p>Pipeline: collect lights &rarr; per-row spans &rarr; shade (direct light
 * per pixel) &rarr; fill field &rarr; compose (tone and contact shadow)
 * &rarr; bloom. Shade and compose run row-parallel through {@link #rows}.</p>
 *
 * <p>The buffer must be {@code TYPE_INT_ARGB} or {@code TYPE_INT_ARGB_PRE}.</p>
 */
public class LightingRenderer {

    private static final double bounceAmount = 0.40;
    /** Distance in tiles under which wall facing blends toward full response. */
    private static final double nearLight = 0.60;
    private static final double floorResponse  = 0.90;
    private static final double wallFrontResponse   = 1.30;
    private static final double wallTopResponse     = 0.25;
    private static final double spriteResponse       = 1.15;
    /** Extra relief gain for pixels with a painted normal. */
    private static final double paintedRelief = 3.00;
    /** Clamp range of the relief factor for pixels with a painted normal. */
    private static final double paintedFloor   = 0.05;
    private static final double paintedCeiling = 2.50;

    /**
     * Per-thread row buffers for the shade and compose passes, resized when the
     * frame width or the fill cell count changes.
     */
    private static final class RowScratch {
        private byte[] material       = new byte[0];
        private double[] surfaceOf     = new double[0];
        private double[] sampleOf      = new double[0];
        private double[] floorHere     = new double[0];
        private double[] normalX      = new double[0];
        private double[] normalY      = new double[0];
        private boolean[] painted      = new boolean[0];

        /** One row of the interpolated fill field. */
        private double[] fillRed       = new double[0];
        private double[] fillGreen     = new double[0];
        private double[] fillBlue      = new double[0];

        /** Resizes the row buffers to the frame width. */
        private void fitRow(final int width) {
            if (material.length != width) {
                material   = new byte[width];
                surfaceOf   = new double[width];
                sampleOf    = new double[width];
                floorHere   = new double[width];
                normalX    = new double[width];
                normalY    = new double[width];
                painted    = new boolean[width];
            }
        }

        /** Resizes the fill row to the surface map width. */
        private void fitFill(final int size) {
            if (fillRed.length != size) {
                fillRed   = new double[size];
                fillGreen = new double[size];
                fillBlue  = new double[size];
            }
        }
    }

    /** Row-range body for the parallel passes. */
    private interface RowBand { void run(int y1, int y2); }

    /**
     * Each parallel worker gets its own row buffers, reused whenever the same thread runs later
     * bands.
     */
    private static final ThreadLocal<RowScratch> scratch = ThreadLocal.withInitial(RowScratch::new);

    private final GameContextService gsm;
    private final SurfaceMap surfaces = new SurfaceMap();
    private final Bloom bloom = new Bloom();

    private final ArrayList<Light> pool   = new ArrayList<>();
    private final ArrayList<Light> active = new ArrayList<>();

    /** Per-cell ambient plus bounce fill (r,g,b). */
    private double[] fillRed = new double[0];
    private double[] fillGreen = new double[0];
    private double[] fillBlue = new double[0];

    /** Per-cell albedo sampled from the frame (r,g,b). */
    private double[] albedoRed = new double[0];
    private double[] albedoGreen = new double[0];
    private double[] albedoBlue = new double[0];

    /** Per-floor-cell direct emitter sum (r,g,b), pre-bounce. */
    private double[] directRed = new double[0];
    private double[] directGreen = new double[0];
    private double[] directBlue = new double[0];

    /** Scratch for the separable blur. */
    private double[] blurScratch = new double[0];

    /** Per-pixel luminance slope (x, y) for relief shading. */
    private float[] relief = new float[0];
    /** Per-pixel accumulated light (r,g,b), reused across frames; valid only over the current frame's spans. */
    private float[] accumulated = new float[0];

    private int[] cellOfX = new int[0];
    private int[] cellOfY = new int[0];
    /** Continuous tile coordinate per screen column and row. */
    private double[] tileOfX = new double[0];
    private double[] tileOfY = new double[0];

    /** Bilinear neighbours and weights into the fill field, per column and row. */
    private int[] fillLeftOfX = new int[0];
    private int[] fillRightOfX = new int[0];
    private double[] fillWeightOfX = new double[0];
    private int[] fillTopOfY = new int[0];
    private int[] fillBottomOfY = new int[0];
    private double[] fillWeightOfY = new double[0];

    /** This frame's lit span per screen row (union of emitter boxes). */
    private int[] spanMinX = new int[0];
    private int[] spanMaxX = new int[0];

    /** Last frame's spans, so stale light in the accumulator gets cleared. */
    private int[] lastMinX = new int[0];
    private int[] lastMaxX = new int[0];

    /** Screen pixel of the surface map's origin tile. */
    private double originPixelX;
    private double originPixelY;
    private int tileSize;

    public LightingRenderer(final GameContextService gsm) { this.gsm = gsm; }

    /**
     * Lights the frame in place. {@code seconds} drives flickering emitters.
     */
    public void apply(final BufferedImage buffer, final SurfaceMask mask, final double seconds) {
        final int type = buffer.getType();
        if (type != BufferedImage.TYPE_INT_ARGB && type != BufferedImage.TYPE_INT_ARGB_PRE) {
            Logger.warningOnce("Lighting needs TYPE_INT_ARGB or TYPE_INT_ARGB_PRE.");
            return;
        }
        final TileMap map = gsm.activeMap;
        final CameraManager cm = gsm.cameraManager;
        // Any missing input leaves the frame untouched.
        if (map == null || cm == null || cm.tileSize <= 0 || mask == null || !mask.isReady()) return;

        tileSize = cm.tileSize;
        final int width  = buffer.getWidth();
        final int height = buffer.getHeight();
        // Only the two int-packed ARGB types reach this cast; both are backed by a DataBufferInt.
        final int[] argb = ((DataBufferInt) buffer.getRaster().getDataBuffer()).getData();
        Tone.configure(GameSettings.lightingKnee);

        buildSurfaces(map, cm);
        buildScreenMapping(cm, width, height);

        collectLights(map, seconds);
        buildSpans(width, height);
        // Order matters. buildFill samples albedo from the frame before compose rewrites it.
        // compose reads the accumulator from shade and the fill from buildFill. addLight needs the
        // origin set by buildScreenMapping, which needs the surface map.
        shade(argb, mask, width, height);
        buildFill(argb, width, height);
        compose(argb, mask, width, height);
        bloom.apply(argb, mask, width, height, GameSettings.lightingBloom);
    }

    /* --------------------------------------------------------------------- */
    /* occupancy + screen mapping                                            */
    /* --------------------------------------------------------------------- */

    private void buildSurfaces(final TileMap map, final CameraManager cm) {
        final MapArea visible = cm.getVisibleTiles();
        // Pad the visible window so surfaces just off screen still count.
        surfaces.build(map, visible.x1() - 1, visible.y1() - 1,
                visible.x2() - visible.x1() + 3, visible.y2() - visible.y1() + 5);
    }

    private void buildScreenMapping(final CameraManager cm, final int width, final int height) {
        // Map every screen pixel's centre back to the tile cell it lands in, so
        // the camera transform is paid once per column/row here instead of per
        // pixel per light.
        originPixelX = cm.convertTileToPixelX(surfaces.originTileX);
        originPixelY = cm.convertTileToPixelY(surfaces.originTileY);

        if (cellOfX.length != width) {
            cellOfX = new int[width];
            tileOfX = new double[width];
            fillLeftOfX = new int[width];
            fillRightOfX = new int[width];
            fillWeightOfX = new double[width];
        }
        if (cellOfY.length != height) {
            cellOfY = new int[height];
            tileOfY = new double[height];
            fillTopOfY = new int[height];
            fillBottomOfY = new int[height];
            fillWeightOfY = new double[height];
        }
        for (int x = 0; x < width; x++) {
            final double tx = (x + 0.5 - originPixelX) / tileSize;
            // Pixels outside the surface map read its edge cell.
            cellOfX[x] = clamp((int) Math.floor(tx), 0, surfaces.width - 1);
            tileOfX[x] = surfaces.originTileX + tx;
            // Fill neighbours: the same mapping, but onto cell centres.
            final double fx = tx - 0.5;
            final int fillCell = (int) Math.floor(fx);
            fillLeftOfX[x] = clamp(fillCell, 0, surfaces.width - 1);
            fillRightOfX[x] = clamp(fillCell + 1, 0, surfaces.width - 1);
            // The weight comes from the unclamped cell, so it stays in [0,1). Where both
            // neighbours clamp to the same edge cell, the weight has no effect. Example: tileSize
            // 32, origin 0, x = 47 gives tx ≈ 1.48, cell 1, fill cells 0 and 1, weight ≈ 0.98.
            fillWeightOfX[x] = fx - fillCell;
        }
        for (int y = 0; y < height; y++) {
            final double ty = (y + 0.5 - originPixelY) / tileSize;
            cellOfY[y] = clamp((int) Math.floor(ty), 0, surfaces.height - 1);
            tileOfY[y] = surfaces.originTileY + ty;
            final double fy = ty - 0.5;
            final int fillCell = (int) Math.floor(fy);
            fillTopOfY[y] = clamp(fillCell, 0, surfaces.height - 1);
            fillBottomOfY[y] = clamp(fillCell + 1, 0, surfaces.height - 1);
            fillWeightOfY[y] = fy - fillCell;
        }
    }

    /* --------------------------------------------------------------------- */
    /* light gathering                                                       */
    /* --------------------------------------------------------------------- */

    private void collectLights(final TileMap map, final double seconds) {
        active.clear();
        final double master = GameSettings.lightingStrength;
        // Skip emitters more than 12 tiles outside the surface map.
        final int minX = surfaces.originTileX - 12;
        final int minY = surfaces.originTileY - 12;
        final int maxX = surfaces.originTileX + surfaces.width + 12;
        final int maxY = surfaces.originTileY + surfaces.height + 12;

        for (final Entity e : EntityManager.instance.getEntities()) {
            final FeatureComponent fc = e.featureComponent;
            if (fc == null || fc.feature == null) continue;
            final MapSpatialComponent m = e.mapSpatialComponent;
            if (m == null || m.position == null) continue;
            final double baseX = m.position.x;
            final double baseY = m.position.y;
            if (baseX < minX || baseX > maxX || baseY < minY || baseY > maxY) continue;
            final LightProfile profile = LightProfiles.forFeatureKey(fc.feature.key);
            if (profile == null) continue;

            // Without a size, the emitter sits at its tile's centre.
            final double cx = baseX + (m.size == null ? 0.5 : m.size.x / 2.0);
            final double cy = baseY + (m.size == null ? 0.5 : m.size.y / 2.0);
            final double lx, ly;
            if (SurfaceMap.isWall(map, (int) Math.floor(cx), (int) Math.floor(cy))) {
                // Inside a wall: move the emitter to an open neighbouring tile.
                final double[] into = openNeighbour(map, cx, cy, facing(fc.feature));
                // If the preferred tile and all four neighbours are walls, the feature emits
                // nothing.
                if (into == null) continue;
                lx = cx + into[0]; ly = cy + into[1];
            } else {
                lx = cx; ly = cy;
            }

            addLight(map, lx, ly, profile, profile.radius, master, e.Id, seconds);
        }

        if (GameSettings.lightingPlayerTorch) addPlayerLight(map, seconds, master);

        // The count includes the player torch.
        GameSettings.lightingLightCount = active.size();
    }

    /** The player's own light, reaching as far as their Light stat. */
    private void addPlayerLight(final TileMap map, final double seconds, final double master) {
        final Entity player = gsm.player;
        if (player == null || player.mapSpatialComponent == null || player.statsComponent == null) return;
        // Radius is in tiles; a Light total of zero or less adds no torch.
        final double radius = player.statsComponent.getTotal(DefinedStatModifiers.Light);
        if (radius <= 0) return;
        final Vector2D position = player.mapSpatialComponent.position;
        addLight(map, position.x + 0.5, position.y + 0.5,
                LightProfiles.playerTorch, radius, master, player.Id, seconds);
    }

    /**
     * Activates a pooled emitter, unless it has no strength or no reach.
     *
     * @param seed flicker-phase disambiguator &mdash; the entity id for
     *             features, the player's own id for the torch
     */
    private void addLight(final TileMap map, final double tileX, final double tileY,
                          final LightProfile profile, final double radius,
                          final double master, final int seed, final double seconds) {
        final double gate = profile.intensity * master * flicker(seconds, profile, seed);
        // The check comes before borrow, so a dropped light uses no pool entry.
        if (gate <= 0 || radius <= 0) return;

        final Light light = borrow();
        light.tileX = tileX; light.tileY = tileY;
        // Uses the same origin-plus-tileSize mapping as buildScreenMapping, so lights line up with
        // the per-pixel tile coordinates.
        light.pixelX = originPixelX + (tileX - surfaces.originTileX) * tileSize;
        light.pixelY = originPixelY + (tileY - surfaces.originTileY) * tileSize;
        light.tileRadius = radius;
        light.pixelRadius = radius * tileSize;
        // Height is floored at 0.15 tiles, so height2 is never zero and the height term stays
        // defined at distance zero.
        light.pixelHeight = Math.max(0.15, profile.height) * tileSize;
        light.red   = gate * Srgb.linear(profile.red)   / 4095.0;
        light.green = gate * Srgb.linear(profile.green) / 4095.0;
        light.blue  = gate * Srgb.linear(profile.blue)  / 4095.0;
        light.castShadow(map, radius);
        active.add(light);
    }

    private Light borrow() {
        // Entries are handed out in index order, so active is always a prefix of pool. The
        // active.clear() in collectLights returns every entry at once, and each entry is fully
        // rewritten by addLight before use.
        if (active.size() < pool.size()) return pool.get(active.size());
        final Light light = new Light();
        pool.add(light);
        return light;
    }

    /** Per-row lit span = union of the screen-space boxes of emitters touching it. */
    private void buildSpans(final int width, final int height) {
        if (spanMinX.length != height) {
            spanMinX = new int[height]; spanMaxX = new int[height];
            lastMinX = new int[height]; lastMaxX = new int[height];
            // An empty previous span (MAX_VALUE..-1) makes the first frame, or a frame after a
            // height change, clear only its own spans.
            Arrays.fill(lastMinX, Integer.MAX_VALUE);
            Arrays.fill(lastMaxX, -1);
        } else {
            // Roll this frame's spans into last, reusing the old arrays.
            final int[] t1 = lastMinX; lastMinX = spanMinX; spanMinX = t1;
            final int[] t2 = lastMaxX; lastMaxX = spanMaxX; spanMaxX = t2;
        }
        Arrays.fill(spanMinX, Integer.MAX_VALUE);
        Arrays.fill(spanMaxX, -1);

        for (final Light light : active) {
            light.boxX1 = clamp((int) Math.floor(light.pixelX - light.pixelRadius), 0, width - 1);
            light.boxX2 = clamp((int) Math.ceil (light.pixelX + light.pixelRadius), 0, width - 1);
            light.boxY1 = clamp((int) Math.floor(light.pixelY - light.pixelRadius), 0, height - 1);
            light.boxY2 = clamp((int) Math.ceil (light.pixelY + light.pixelRadius), 0, height - 1);
            for (int y = light.boxY1; y <= light.boxY2; y++) {
                if (light.boxX1 < spanMinX[y]) spanMinX[y] = light.boxX1;
                if (light.boxX2 > spanMaxX[y]) spanMaxX[y] = light.boxX2;
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /* relief shading                                                        */
    /* --------------------------------------------------------------------- */

    /**
     * Accumulates direct light per pixel, tilted by the painted normal's slope
     * where present, else by the luminance-gradient relief.
     */
    private void shade(final int[] argb, final SurfaceMask mask, final int width, final int height) {
        final int pixels = width * height;
        // relief is sized with the accumulator, since both depend on the pixel count.
        if (accumulated.length != 3 * pixels) {
            accumulated = new float[3 * pixels];
            relief      = new float[2 * pixels];
        }
        final int[] cell = mask.pixels();
        final int[] sprites = mask.spriteBase();
        final int[] paintedNormals = mask.normalPixels();
        final double relief = GameSettings.lightingRelief;
        rows(0, height - 1, (y1, y2) -> shadeRows(argb, cell, sprites, paintedNormals, width, height, y1, y2, relief));
    }

    private void shadeRows(final int[] argb, final int[] cell, final int[] sprites, final int[] paintedNormals,
                           final int width, final int height, final int y1, final int y2, final double reliefGain) {
        final ArrayList<Light> lights = active;
        final int lightCount = lights.size();
        // Per-thread scratch, sized to the frame width.
        final RowScratch scratch = LightingRenderer.scratch.get();
        scratch.fitRow(width);
        final byte[] material = scratch.material; final double[] surfaceOf = scratch.surfaceOf;
        final double[] sampleOf = scratch.sampleOf; final double[] floorHere = scratch.floorHere;
        final double[] normalX = scratch.normalX; final double[] normalY = scratch.normalY; final boolean[] painted = scratch.painted;

        for (int y = y1; y <= y2; y++) {
            final int row = y * width;
            final int spanX1 = spanMinX[y], spanX2 = spanMaxX[y];

            // Recycle the accumulator cleanly: zero the union of this row's OLD
            // and NEW spans so stale light never ghosts, and the per-light loop
            // below never adds onto an old value.
            final int clearX1 = Math.max(0, Math.min(spanX1, lastMinX[y]));
            final int clearX2 = Math.min(width - 1, Math.max(spanX2, lastMaxX[y]));
            if (clearX1 <= clearX2) {
                // Three interleaved floats (r,g,b) per pixel.
                Arrays.fill(accumulated, (row + clearX1) * 3, (row + clearX2 + 1) * 3, 0f);
            }
            if (spanX1 > spanX2) continue;

            // With no relief gain, normalX, normalY and painted are left unfilled; addLightRow
            // reads them only when the same gain is above zero.
            if (reliefGain > 0) {
                reliefRow(argb, paintedNormals, width, height, y, spanX1, spanX2);
                normalRow(paintedNormals, width, y, spanX1, spanX2, normalX, normalY, painted);
            }
            classifyRow(cell, sprites, width, y, spanX1, spanX2, material, surfaceOf, sampleOf, floorHere);

            for (int i = 0; i < lightCount; i++) {
                final Light light = lights.get(i);
                // Row scratch is filled only within this row's span. Every light box that covers
                // the row lies inside that span, so addLightRow never reads an unfilled slot.
                if (y < light.boxY1 || y > light.boxY2) continue;
                addLightRow(light, width, y, reliefGain, material, surfaceOf, sampleOf, floorHere, normalX, normalY, painted);
            }
        }
    }

    /**
     * Luminance slope of the frame over a row span, for pixels not covered by a
     * painted normal; edge rows and columns get zero slope.
     */
    private void reliefRow(final int[] argb, final int[] cell, final int width, final int height,
                           final int y, final int spanX1, final int spanX2) {
        // Edge rows have no vertical neighbours.
        final int row = y * width;
        if (y == 0 || y == height - 1) {
            for (int x = spanX1; x <= spanX2; x++) {
                final int k = (row + x) * 2; relief[k] = 0; relief[k + 1] = 0;
            }
            return;
        }
        for (int x = spanX1; x <= spanX2; x++) {
            final int texel = row + x; final int k = texel * 2;
            // A painted normal supplies its own slope.
            if (cell != null && cell[texel] >>> 24 >= 100) continue;
            // Edge columns have no horizontal neighbours.
            if (x == 0 || x == width - 1) { relief[k] = 0; relief[k + 1] = 0; continue; }
            final int n1 = Srgb.luminance(argb[texel - 1]), n2 = Srgb.luminance(argb[texel + 1]);
            final int hA = Srgb.luminance(argb[texel - width]), hB = Srgb.luminance(argb[texel + width]);
            // Central difference scaled by 1/255 and not halved. Example: left luminance 40, right
            // 91 gives (91-40)/255 = 0.2.
            relief[k] = (n2 - n1) * 0.003921569F; relief[k + 1] = (hB - hA) * 0.003921569F;
        }
    }

    /**
     * Per-pixel slope: the painted normal where present, else the luminance
     * relief that {@link #reliefRow} built.
     */
    private void normalRow(final int[] cell, final int width, final int y,
                           final int spanX1, final int spanX2,
                           final double[] normalX, final double[] normalY, final boolean[] painted) {
        final int row = y * width;
        for (int x = spanX1; x <= spanX2; x++) {
            final int texel = row + x;
            if (cell != null && cell[texel] >>> 24 >= 100) {
                final int n = cell[texel];
                normalX[x] = NormalMaps.slopeX(n); normalY[x] = NormalMaps.slopeY(n); painted[x] = NormalMaps.painted(n);
            } else {
                final int k = texel * 2;
                normalX[x] = relief[k]; normalY[x] = relief[k + 1]; painted[x] = false;
            }
        }
    }

    /** Per-texel class + the surface it shades with, resolved once per row. */
    private void classifyRow(final int[] cell, final int[] sprites, final int width, final int y,
                             final int spanX1, final int spanX2,
                             final byte[] material, final double[] surfaceOf, final double[] sampleOf, final double[] floorHere) {
        final int row = y * width;
        final int column = cellOfY[y]; final double floorPlane = tileOfY[y];
        for (int x = spanX1; x <= spanX2; x++) {
            final int texel = row + x;
            final byte klass = SurfaceMask.materialOf(cell[texel]);
            material[x] = klass;
            floorHere[x] = 0;

            if (klass == 3) {
                // Sprite: a footprint owns many rows, so shade it at its base
                // row rather than here.
                final int spriteBase = sprites[texel];
                final int floorRow; final double onPlane;
                // spriteBase stores the base row plus one, and zero or less means no base. With a
                // base, the sprite shades and samples shadow on the plane half a tile above the
                // base row's tile coordinate.
                if (spriteBase <= 0) { floorRow = y; onPlane = floorPlane; }
                else { floorRow = clamp(spriteBase - 1, 0, tileOfY.length - 1); onPlane = tileOfY[floorRow] - 0.5; }
                surfaceOf[x] = onPlane; sampleOf[x] = onPlane;
                // 0 at the base row, rising to 1 a tile or more above it. Example: tileSize 32,
                // base 16 rows below gives 0.5.
                floorHere[x] = Math.min(1.0, Math.max(0.0, (floorRow - y) / (double) tileSize));
                continue;
            }
            if (klass == 0) {
                // Floor.
                surfaceOf[x] = floorPlane; sampleOf[x] = floorPlane; continue;
            }

            // surfaceOf and sampleOf are tile-space y values. Facing is measured against
            // light.tileY, and visibility is read at (tileOfX, sampleOf).
            final double hi = surfaces.ownerAt(cellOfX[x], column) + 1;
            surfaceOf[x] = hi;               // wall face plane
            sampleOf[x]= hi + 0.5; // shadows sampled half a tile past it
        }
    }

    /** Adds one light's contribution across its row slice. */
    private void addLightRow(final Light light, final int width, final int y, final double relief,
                             final byte[] material, final double[] surfaceOf, final double[] sampleOf, final double[] floorHere,
                             final double[] normalX, final double[] normalY, final boolean[] painted) {
        final double radius2 = light.pixelRadius * light.pixelRadius;
        final double height2 = light.pixelHeight * light.pixelHeight;
        final double dy = y + 0.5 - light.pixelY;
        final double dy2 = dy * dy;
        final int row = y * width;

        for (int x = light.boxX1; x <= light.boxX2; x++) {
            final double dx = x + 0.5 - light.pixelX;
            final double distance2 = dx * dx + dy2;
            if (distance2 >= radius2) continue;
            final byte klass = material[x];
            if (klass == 4) continue; // hole
            final double visible = light.visibilityAt(tileOfX[x], sampleOf[x]);
            if (visible <= 0) continue;

            // Floor response, flattening out as the light's height dominates.
            final double lying = floorResponse * (0.55 + 0.45 * height2 / (distance2 + height2));
            double signal;
            if (klass == 0) {
                signal = lying;
            } else if (klass == 2) {
                signal = wallTopResponse;
            } else {
                // Wall faces and sprites answer by how directly they face the
                // light; close to the light the facing blends toward full.
                final double lightDx = light.tileX - tileOfX[x];
                final double lightDy = light.tileY - surfaceOf[x];
                final double lightDistance = Math.sqrt(lightDx * lightDx + lightDy * lightDy);
                // face is +1 when the light lies straight toward larger tile y from the surface
                // and -1 when it lies straight behind; a zero distance counts as full facing.
                double face = lightDistance > 1e-6 ? lightDy / lightDistance : 1.0;
                // Example: at 0.3 tiles, u = 0.5, so face becomes half its value plus 0.5.
                if (lightDistance < nearLight) { final double u = lightDistance / nearLight; face = face * u + (1 - u); }
                if (klass == 3) {
                    // Sprites blend from the floor response at their base to an
                    // upright response higher up.
                    final double upward = spriteResponse * Math.max(0.0, 0.5 + 0.5 * face);
                    // floorHere 0 gives the floor response and 1 the upright one, with linear
                    // blending between.
                    signal = lying + (upward - lying) * floorHere[x];
                } else {
                    // Wrapped Lambert, cut off below a facing of -0.15.
                    final double wrapped = (face + 0.15) / 1.15;
                    if (wrapped <= 0) continue;
                    signal = wallFrontResponse * wrapped;
                }
            }

            final int index = row + x;
            // Tilt the response by the surface slope toward the light: the
            // painted normal, or the luminance gradient.
            if (relief > 0.0) {
                final double invDistance = 1.0 / Math.sqrt(distance2);
                // Unit ray from the pixel toward the light in screen space; the dot product is
                // positive where the slope faces the light.
                final double rayX = -dx * invDistance, rayY = -dy * invDistance;
                final double dot = normalX[x] * rayX + normalY[x] * rayY;
                double scale;
                if (painted[x]) {
                    scale = 1.0 + dot * relief * paintedRelief;
                    if (scale < paintedFloor) scale = paintedFloor; else if (scale > paintedCeiling) scale = paintedCeiling;
                } else {
                    // Unpainted relief can change the response by -35% to +55% at most; painted
                    // normals get wider bounds and a larger gain.
                    scale = 1.0 + dot * relief;
                    if (scale < 0.65) scale = 0.65; else if (scale > 1.55) scale = 1.55;
                }
                signal *= scale;
            }

            final double contribute = attenuation(distance2, radius2) * signal * visible;
            if (contribute <= 0) continue;
            final int k = index * 3;
            accumulated[k]     += (float) (light.red   * contribute);
            accumulated[k + 1] += (float) (light.green * contribute);
            accumulated[k + 2] += (float) (light.blue  * contribute);
        }
    }

    /* --------------------------------------------------------------------- */
    /* floor field: light the floor, bounce it for ambient                   */
    /* --------------------------------------------------------------------- */

    /**
     * Builds the fill field in four steps: sample the albedo under each cell,
     * sum each emitter's direct floor light, blur that light, then blend a
     * tinted ambient with the albedo-weighted bounce
     * ({@code fill = (ambient*tint + direct*albedo*bounce) * openness}).
     */
    private void buildFill(final int[] argb, final int width, final int height) {
        final int cells = surfaces.width * surfaces.height;
        if (fillRed.length != cells) {
            fillRed = new double[cells];   fillGreen = new double[cells];   fillBlue = new double[cells];
            directRed = new double[cells]; directGreen = new double[cells]; directBlue = new double[cells];
            albedoRed = new double[cells]; albedoGreen = new double[cells]; albedoBlue = new double[cells];
            blurScratch = new double[cells];
        }
        sampleAlbedo(argb, width, height);
        Arrays.fill(directRed, 0); Arrays.fill(directGreen, 0); Arrays.fill(directBlue, 0);

        for (final Light light : active) {
            final double radius2 = light.pixelRadius * light.pixelRadius;
            final double height2 = light.pixelHeight * light.pixelHeight;
            // The one-cell pad on each side also absorbs (int) truncating toward zero for negative
            // offsets; the distance test below drops the extra cells.
            final int x1 = clamp((int) (light.tileX - light.tileRadius - surfaces.originTileX) - 1, 0, surfaces.width - 1);
            final int x2 = clamp((int) (light.tileX + light.tileRadius - surfaces.originTileX) + 1, 0, surfaces.width - 1);
            final int y1 = clamp((int) (light.tileY - light.tileRadius - surfaces.originTileY) - 1, 0, surfaces.height - 1);
            final int y2 = clamp((int) (light.tileY + light.tileRadius - surfaces.originTileY) + 1, 0, surfaces.height - 1);
            for (int fy = y1; fy <= y2; fy++) {
                // Cell centres, matching the fill mapping, which interpolates between centres (fx
                // = tx - 0.5).
                final double tileY = surfaces.originTileY + fy + 0.5;
                final double dy = (tileY - light.tileY) * tileSize;
                for (int fx = x1; fx <= x2; fx++) {
                    final double tileX = surfaces.originTileX + fx + 0.5;
                    final double dx = (tileX - light.tileX) * tileSize;
                    final double distance2 = dx * dx + dy * dy;
                    if (distance2 >= radius2) continue;
                    final double visible = light.visibilityAt(tileX, tileY);
                    if (visible <= 0) continue;
                    final double contribute = attenuation(distance2, radius2) * visible
                            * (0.55 + 0.45 * height2 / (distance2 + height2));
                    final int k = fy * surfaces.width + fx;
                    directRed[k]   += light.red   * contribute;
                    directGreen[k] += light.green * contribute;
                    directBlue[k]  += light.blue  * contribute;
                }
            }
        }

        blur(directRed); blur(directGreen); blur(directBlue);

        final double ambient = GameSettings.lightingAmbient;
        final double bounce  = GameSettings.lightingBounce;
        // Blue is weighted above 1 and red and green below, so plain ambient is not grey.
        final double coolRed   = ambient * 0.86;   // cool blue tint
        final double coolGreen = ambient * 0.94;
        final double coolBlue  = ambient * 1.25;
        for (int fy = 0; fy < surfaces.height; fy++) {
            for (int fx = 0; fx < surfaces.width; fx++) {
                final int k = fy * surfaces.width + fx;
                final int enclosure = surfaces.enclosureAt(fx, fy);
                // Example: enclosure 0 gives 1.0 and 4 gives 0.64. From 8 upward, 1 - 0.72 = 0.28
                // is floored to 0.35.
                final double openness = Math.max(0.35, 1.0 - 0.09 * enclosure);
                final double albedoGateRed = directRed[k] * albedoRed[k] * bounce;
                final double albedoGateGreen = directGreen[k] * albedoGreen[k] * bounce;
                final double albedoGateBlue = directBlue[k] * albedoBlue[k] * bounce;
                fillRed[k]   = (coolRed   + albedoGateRed) * openness;
                fillGreen[k] = (coolGreen + albedoGateGreen) * openness;
                fillBlue[k]  = (coolBlue  + albedoGateBlue) * openness;
            }
        }
    }

    /** Smooth falloff that reaches zero at {@code radius2}. */
    private static double attenuation(final double distance2, final double radius2) {
        // Example: t = 0 gives 1, t = 0.25 gives 0.5625/2 ≈ 0.28, and t = 1 gives 0. Callers skip
        // distance2 >= radius2, so t stays below 1.
        final double t = distance2 / radius2;
        final double relit = 1.0 - t;
        return relit * relit / (1.0 + 4.0 * t);
    }

    /** Samples the frame's colour at each cell centre as albedo, floored at 0.1. */
    private void sampleAlbedo(final int[] argb, final int width, final int height) {
        for (int fy = 0; fy < surfaces.height; fy++) {
            // Cells off screen sample the nearest edge pixel.
            final int centerPixelY = clamp((int) (originPixelY + (fy + 0.5) * tileSize), 0, height - 1);
            for (int fx = 0; fx < surfaces.width; fx++) {
                final int centerPixelX = clamp((int) (originPixelX + (fx + 0.5) * tileSize), 0, width - 1);
                final int texel = argb[centerPixelY * width + centerPixelX];
                final int k = fy * surfaces.width + fx;
                // Albedo never drops below 0.1: a black texel still bounces a tenth of the light.
                albedoRed[k]   = 0.10 + 0.90 * Srgb.linear((texel >>> 16) & 0xFF) / 4095.0;
                albedoGreen[k] = 0.10 + 0.90 * Srgb.linear((texel >>>  8) & 0xFF) / 4095.0;
                albedoBlue[k]  = 0.10 + 0.90 * Srgb.linear((texel       ) & 0xFF) / 4095.0;
            }
        }
    }

    /** Two passes of a separable 5-tap (1,4,6,4,1) blur over the cell grid. */
    private void blur(final double[] source) {
        final int w = surfaces.width, h = surfaces.height;
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < h; y++) {
                final int row = y * w;
                for (int x = 0; x < w; x++) {
                    double sum = 0, weight = 0;
                    for (int d = -2; d <= 2; d++) {
                        final int i = x + d;
                        // Taps past the grid edge are dropped and the weight renormalised, so a
                        // uniform field stays uniform at the borders.
                        if (i < 0 || i >= w) continue;
                        final int kernel = (d == 0) ? 6 : (Math.abs(d) == 1 ? 4 : 1);
                        sum += source[row + i] * kernel; weight += kernel;
                    }
                    // blurScratch holds one channel at a time; the vertical pass writes the result
                    // back into source.
                    blurScratch[row + x] = sum / weight;
                }
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    double sum = 0, weight = 0;
                    for (int d = -2; d <= 2; d++) {
                        final int j = y + d;
                        if (j < 0 || j >= h) continue;
                        final int kernel = (d == 0) ? 6 : (Math.abs(d) == 1 ? 4 : 1);
                        sum += blurScratch[j * w + x] * kernel; weight += kernel;
                    }
                    source[y * w + x] = sum / weight;
                }
            }
        }
    }

    /* --------------------------------------------------------------------- */
    /* tone-mapped composition                                               */
    /* --------------------------------------------------------------------- */

    /**
     * Relights every non-hole pixel with its accumulated light plus the
     * interpolated fill, applies contact shadow and tones it back to 8 bits.
     */
    private void compose(final int[] argb, final SurfaceMask mask, final int width, final int height) {
        final int[] cell = mask.pixels();
        final int[] sprites = mask.spriteBase();
        final byte[] contact = mask.contact();
        final double contactWeight = mask.contactStrength();
        rows(0, height - 1,
                (y1, y2) -> composeRows(argb, cell, sprites, contact, contactWeight, width, y1, y2));
    }

    private void composeRows(final int[] argb, final int[] cell, final int[] sprites,
                             final byte[] contact, final double contactWeight,
                             final int width, final int y1, final int y2) {
        final int cells = surfaces.width;
        final RowScratch scratch = LightingRenderer.scratch.get();
        scratch.fitFill(cells);
        final double[] fillX = scratch.fillRed, fillY = scratch.fillGreen, fillZ = scratch.fillBlue;
        for (int y = y1; y <= y2; y++) {
            final int top = fillTopOfY[y] * cells, bottom = fillBottomOfY[y] * cells;
            final double yWeight = fillWeightOfY[y];
            for (int x = 0; x < cells; x++) {
                // Bilinear fill in two stages: the vertical blend once per cell per row here, and
                // the horizontal blend per pixel below.
                fillX[x] = fillRed[top + x]   + (fillRed[bottom + x]   - fillRed[top + x])   * yWeight;
                fillY[x] = fillGreen[top + x] + (fillGreen[bottom + x] - fillGreen[top + x]) * yWeight;
                fillZ[x] = fillBlue[top + x]  + (fillBlue[bottom + x]  - fillBlue[top + x])  * yWeight;
            }
            final int row = y * width;
            for (int x = 0; x < width; x++) {
                final int texel = row + x;
                final byte klass = SurfaceMask.materialOf(cell[texel]);
                // Holes keep their original colour and get no direct light in shade.
                if (klass == 4) continue; // hole

                final int left = fillLeftOfX[x], right = fillRightOfX[x];
                final double xWeight = fillWeightOfX[x];
                final int k = texel * 3;
                // Outside this frame's spans the accumulator is zero: writes only land inside the
                // spans, and each span is cleared on the frame after it was lit. So pixels no
                // emitter reaches get the fill alone.
                double lightX = accumulated[k]   + fillX[left] + (fillX[right] - fillX[left]) * xWeight;
                double lightY = accumulated[k + 1] + fillY[left] + (fillY[right] - fillY[left]) * xWeight;
                double lightZ = accumulated[k + 2] + fillZ[left] + (fillZ[right] - fillZ[left]) * xWeight;

                // Contact shadow darkens surfaces lying on the ground.
                if (contact != null) {
                    final int occlusion = contact[texel] & 0xFF;
                    if (occlusion != 0 && lies(klass, sprites, texel, y)) {
                        // Example: occlusion 255 at weight 1 gives 0, and occlusion 128 at weight
                        // 0.5 leaves about 0.75 of the light.
                        final double clear = 1.0 - contactWeight * occlusion * 0.00392156862745098;
                        lightX *= clear; lightY *= clear; lightZ *= clear;
                    }
                }

                final int pixel = argb[texel];
                // Dithered tone mapping back to 8-bit channels; alpha is kept.
                final int dither = Tone.dither(x, y);
                // Addition binds tighter than the shift, so the dither is added before dividing by
                // 16 and acts as a rounding offset. The clamp below keeps the result in 0..255.
                final int tonedX = Tone.srgb16((int) (Srgb.linear((pixel >>> 16) & 0xFF) * lightX)) + dither >> 4;
                final int tonedY = Tone.srgb16((int) (Srgb.linear((pixel >>>  8) & 0xFF) * lightY)) + dither >> 4;
                final int tonedZ = Tone.srgb16((int) (Srgb.linear((pixel       ) & 0xFF) * lightZ)) + dither >> 4;
                // Alpha is copied unchanged.
                argb[texel] = (pixel & 0xFF000000)
                        | (clamp(tonedX, 0, 255) << 16)
                        | (clamp(tonedY, 0, 255) << 8)
                        | clamp(tonedZ, 0, 255);
            }
        }
    }

    /**
     * Whether a pixel lies on the ground for contact shadowing: floor always,
     * a sprite pixel only without a base row or within a quarter tile of it.
     */
    private boolean lies(final byte kind, final int[] sprites, final int index, final int y) {
        if (kind == 0) return true;
        if (kind != 3) return false;
        final int sprite = sprites[index];
        // A base row of 0 or less counts as lying. Otherwise, rows at or below the base, and rows
        // less than a quarter tile above it, qualify. Example: tileSize 32 admits up to 7 rows
        // above (28 < 32).
        return sprite <= 0 || (sprite - 1 - y) * 4 < tileSize;
    }

    /**
     * Preferred offset toward open floor for a feature set into a wall, read
     * from the direction suffix of its key.
     */
    private static int[] facing(final Feature feature) {
        final String key = feature.key;
        if (key != null) {
            // A _north key moves the light toward larger y. The default is the same offset.
            if (key.endsWith("_north")) return new int[]{0, 1};
            if (key.endsWith("_south")) return new int[]{0, -1};
            if (key.endsWith("_east"))  return new int[]{-1, 0};
            if (key.endsWith("_west"))  return new int[]{1, 0};
        }
        return new int[]{0, 1};
    }

    /** First non-wall offset among the preferred one and the four neighbours, or null. */
    private static double[] openNeighbour(final TileMap map, final double x, final double y, final int[] hint) {
        final int cx = (int) Math.floor(x), cy = (int) Math.floor(y);
        // The hint is tried first and may repeat one of the four fixed offsets.
        final int[][] order = {hint, {0, 1}, {0, -1}, {1, 0}, {-1, 0}};
        for (final int[] d : order) {
            if (!SurfaceMap.isWall(map, cx + d[0], cy + d[1])) return new double[]{d[0], d[1]};
        }
        return null;
    }

    /** Per-light deterministic flicker in {@code [1-k, 1+k]}. */
    private static double flicker(final double seconds, final LightProfile profile, final int seed) {
        if (profile.flicker <= 0) return 1.0;
        // Only the low 8 bits of the seed set the phase, so ids that differ by 256 flicker in
        // step.
        final double phase = (seed & 0xFF) * 0.37;
        final double wave = 0.6 * Math.sin(seconds * 7.3 + phase) + 0.4 * Math.sin(seconds * 3.1 + phase * 1.7);
        // The two sines weigh at most 1 together, so the result stays within [1-k, 1+k]. With k of
        // 1 or more, the gate can reach zero and addLight drops the light for that frame.
        return 1.0 + wave * profile.flicker;
    }

    /** Splits the rows into bands of at least 16 rows and runs them in parallel. */
    private static void rows(final int y1, final int y2, final RowBand band) {
        if (y2 < y1) return;
        final int rowCount = y2 - y1 + 1;
        final int cpuCount = Runtime.getRuntime().availableProcessors();
        // Bands hold at least 16 rows, with at most four per processor. Example: 1080 rows on 8
        // processors gives 32 bands with a stride of 34. Under 32 rows, everything runs on the
        // calling thread.
        final int fromMinSplit = Math.min(cpuCount * 4, Math.max(1, rowCount / 16));
        final int workerCount = fromMinSplit;
        if (workerCount <= 1) { band.run(y1, y2); return; }
        final int stride = (rowCount + workerCount - 1) / workerCount;
        // Bands write disjoint rows. shade reads neighbouring rows of argb, which stays unchanged
        // until compose; compose reads only its own texel.
        IntStream.range(0, workerCount).parallel().forEach(worker -> {
            final int start = y1 + worker * stride;
            final int end = Math.min(y2, start + stride - 1);
            // Rounding up the stride can leave trailing bands starting past y2; they do nothing.
            if (start <= end) band.run(start, end);
        });
    }

    private static int clamp(final int value, final int min, final int max) {
        if (value < min) return min;
        return value > max ? max : value;
    }

}
