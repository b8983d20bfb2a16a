package dot.render.lighting;

/**
 * The light the emissive materials spill onto their surroundings, computed on a coarse grid of
 * cells and added back onto the pixels around each emitter.
 *
 * <p>The spill is built from the pixels themselves. {@link SurfaceMask} marks which pixels are
 * self-lit material and keeps those areas as bounding boxes, and an emitter's colour is averaged
 * over the cell it sits in. That cell field is then blurred out over its neighbours and added back
 * to the surface.
 *
 * <p>Two layers are spread: the first blur of the field, and a second blur of that result, which
 * reaches further. Each is added to the glow with its own share.
 *
 * <p>Cells are four pixels wide.
 */
public class Bloom {

    /** Pixels to cells: a cell is four pixels across. */
    private static final int shift = 2;

    /** A cell is four pixels across. */
    private static final int cellSize = 4;

    private static final int reach = 5;

    /** One dimension of the separable kernel ({@code 1 4 6 4 1}/16). */
    private static final float[] weights = {1, 4, 6, 4, 1};

    /** Sum of {@link #weights}, so a blur leaves a flat area flat. */
    private static final float weightTotal = 16f;

    /** Share of the first, narrower blur in the glow. */
    private static final double coreShare = 0.55;

    /** Share of the second, wider blur in the glow. */
    private static final double haloShare = 0.45;

    /** Spill below this in every channel is skipped. */
    private static final double floor = 0.75;

    // The fields are held across frames and reallocated only when the area they describe changes, so
    // a frame that finds nothing to do touches none of them.
    private float[] red = new float[0];
    private float[] green = new float[0];
    private float[] blue = new float[0];
    private float[] glowRed = new float[0];
    private float[] glowGreen = new float[0];
    private float[] glowBlue = new float[0];
    private float[] scratch = new float[0];
    private int cellsWide;
    private int cellsHigh;
    /**
     * Merged regions, four ints each: min x, min y, max x, max y in pixels, with both ends
     * inclusive. The array grows but never shrinks, and only the first count returned by merge are
     * live.
     */
    private int[] boxes = new int[0];

    /**
     * Adds the spilled emitter light to the frame. Returns at once when there is no emissive
     * rectangle or the strength is not positive.
     */
    public void apply(int[] pixels, SurfaceMask mask, int width, int height, double strength) {
        int total = mask.emissiveRectCount();
        if (strength <= 0.0 || total <= 0) {
            return;
        }
        // This must run before merge and clear, since every cell index below is built from
        // cellsWide.
        fit(width, height);
        int active = merge(mask.emissiveRects(), total, width, height);
        for (int i = 0; i < active; i++) {
            int b = i * 4;
            int pxMinX = boxes[b];
            int pxMinY = boxes[b + 1];
            int pxMaxX = boxes[b + 2];
            int pxMaxY = boxes[b + 3];
            // Boxes are clipped to the frame, so the shift is a plain divide by four: pixels 8 to
            // 43 cover cells 2 to 10.
            int cx1 = pxMinX >> shift;
            int cy1 = pxMinY >> shift;
            int cx2 = pxMaxX >> shift;
            int cy2 = pxMaxY >> shift;
            // Gather and spread accumulate with +=, and the buffers keep values from earlier boxes
            // and frames, so the region is zeroed first. Overlapping boxes would add glow twice to
            // the pixels they share, which is why merge folds them together.
            clear(cx1, cy1, cx2, cy2);
            gather(pixels, mask.pixels(), width, pxMinX, pxMinY, pxMaxX, pxMaxY);
            // Order matters. Blur works in place, so the halo pass blurs the core result again and
            // reaches four cells out instead of two.
            spread(cx1, cy1, cx2, cy2, coreShare);
            spread(cx1, cy1, cx2, cy2, haloShare);
            add(pixels, width, pxMinX, pxMinY, pxMaxX, pxMaxY, strength);
        }
    }

    private void fit(int width, int height) {
        // Rounded up so a partial cell at the edge still has a slot: a width of 641 gives 161
        // cells.
        int w = (width + cellSize - 1) >> shift;
        int h = (height + cellSize - 1) >> shift;
        // Only the cell count decides reallocation. Widths 637 to 640 all share 160 cells and keep
        // the same buffers.
        if (w == cellsWide && h == cellsHigh) {
            return;
        }
        cellsWide = w;
        cellsHigh = h;
        int size = w * h;
        red = new float[size];
        green = new float[size];
        blue = new float[size];
        glowRed = new float[size];
        glowGreen = new float[size];
        glowBlue = new float[size];
        scratch = new float[size];
    }

    /**
     * Copies the emissive rectangles out of the mask, grown and clipped to the frame, and folds
     * together the ones that overlap. The mask's own list is left untouched.
     */
    private int merge(int[] rects, int count, int width, int height) {
        if (boxes.length < count * 4) {
            boxes = new int[count * 4];
        }
        // Pixels each rectangle is grown by on every side before merging.
        int prox = 20;
        int n = 0;
        for (int i = 0; i < count; i++) {
            int r = i * 4;
            // Rects are read as min x, min y, max x, max y. Growing each one by 20 pixels leaves
            // room for the spill, and the clip keeps every box inside the frame.
            boxes[n * 4] = Math.max(0, rects[r] - prox);
            boxes[n * 4 + 1] = Math.max(0, rects[r + 1] - prox);
            boxes[n * 4 + 2] = Math.min(width - 1, rects[r + 2] + prox);
            boxes[n * 4 + 3] = Math.min(height - 1, rects[r + 3] + prox);
            n++;
        }
        // Folding two boxes can make the wider one overlap a box already checked, so the scan
        // restarts after every join. Each join removes one box, so there are at most count - 1
        // joins.
        boolean joined = true;
        while (joined) {
            joined = false;
            for (int i = 0; i < n && !joined; i++) {
                for (int j = i + 1; j < n; j++) {
                    int ib = i * 4;
                    int jb = j * 4;
                    // Bounds are inclusive, so boxes that only share an edge count as overlapping
                    // and are joined.
                    boolean apart = boxes[ib] > boxes[jb + 2] || boxes[jb] > boxes[ib + 2]
                            || boxes[ib + 1] > boxes[jb + 3] || boxes[jb + 1] > boxes[ib + 3];
                    if (apart) {
                        continue;
                    }
                    boxes[ib] = Math.min(boxes[ib], boxes[jb]);
                    boxes[ib + 1] = Math.min(boxes[ib + 1], boxes[jb + 1]);
                    boxes[ib + 2] = Math.max(boxes[ib + 2], boxes[jb + 2]);
                    boxes[ib + 3] = Math.max(boxes[ib + 3], boxes[jb + 3]);
                    // Box j is overwritten by the last box, which keeps the live boxes packed at
                    // the front. Box order is not kept.
                    int last = (n - 1) * 4;
                    boxes[jb] = boxes[last];
                    boxes[jb + 1] = boxes[last + 1];
                    boxes[jb + 2] = boxes[last + 2];
                    boxes[jb + 3] = boxes[last + 3];
                    n--;
                    joined = true;
                    break;
                }
            }
        }
        return n;
    }

    /** Zeroes the cell and glow buffers over the region, edges included. */
    private void clear(int cx1, int cy1, int cx2, int cy2) {
        for (int cy = cy1; cy <= cy2; cy++) {
            int base = cy * cellsWide;
            for (int cx = cx1; cx <= cx2; cx++) {
                int idx = base + cx;
                red[idx] = 0f;
                green[idx] = 0f;
                blue[idx] = 0f;
                glowRed[idx] = 0f;
                glowGreen[idx] = 0f;
                glowBlue[idx] = 0f;
            }
        }
    }

    /**
     * Sums the emissive pixels into their cells, as linear light, each pixel weighted by one over
     * the number of pixels in a cell.
     */
    private void gather(int[] pixels, int[] maskPixels, int width, int pxMinX, int pxMinY, int pxMaxX, int pxMaxY) {
        // This is one over sixteen. A cell whose sixteen pixels are all emissive gets their
        // average colour, and a cell with four emissive pixels gets a quarter of it.
        float share = 1f / ((1 << shift) * (1 << shift));
        for (int y = pxMinY; y <= pxMaxY; y++) {
            int row = y * width;
            int cellRow = (y >> shift) * cellsWide;
            for (int x = pxMinX; x <= pxMaxX; x++) {
                int index = row + x;
                // Material 4 is the emissive one.
                if (SurfaceMask.materialOf(maskPixels[index]) != 4) {
                    continue;
                }
                int argb = pixels[index];
                int idx = cellRow + (x >> shift);
                red[idx] += Srgb.linear((argb >>> 16) & 0xff) * share;
                green[idx] += Srgb.linear((argb >>> 8) & 0xff) * share;
                blue[idx] += Srgb.linear(argb & 0xff) * share;
            }
        }
    }

    /**
     * Blurs the emitter field in place and adds it, weighted by {@code share}, into the glow
     * accumulator. Reads go only as far as the region's rim.
     */
    private void spread(int cx1, int cy1, int cx2, int cy2, double share) {
        blur(red, cx1, cy1, cx2, cy2);
        blur(green, cx1, cy1, cx2, cy2);
        blur(blue, cx1, cy1, cx2, cy2);
        float s = (float) share;
        for (int cy = cy1; cy <= cy2; cy++) {
            int base = cy * cellsWide;
            for (int cx = cx1; cx <= cx2; cx++) {
                int idx = base + cx;
                glowRed[idx] += red[idx] * s;
                glowGreen[idx] += green[idx] * s;
                glowBlue[idx] += blue[idx] * s;
            }
        }
    }

    /** One separable pass of {@link #weights} over the region, two cells to each side. */
    private void blur(float[] values, int cx1, int cy1, int cx2, int cy2) {
        for (int cy = cy1; cy <= cy2; cy++) {
            int base = cy * cellsWide;
            for (int cx = cx1; cx <= cx2; cx++) {
                float sum = 0f;
                for (int o = -2; o <= 2; o++) {
                    int x = cx + o;
                    // Taps outside the region are dropped, but the sum is still divided by 16, so
                    // the field fades at the rim. At the edge cell a flat field keeps 11/16 after
                    // one direction.
                    if (x < cx1 || x > cx2) {
                        continue;
                    }
                    sum += values[base + x] * weights[o + 2];
                }
                scratch[base + cx] = sum / weightTotal;
            }
        }
        // The vertical pass reads scratch only in region cells that the horizontal pass has just
        // written.
        for (int cy = cy1; cy <= cy2; cy++) {
            int base = cy * cellsWide;
            for (int cx = cx1; cx <= cx2; cx++) {
                float sum = 0f;
                for (int o = -2; o <= 2; o++) {
                    int y = cy + o;
                    if (y < cy1 || y > cy2) {
                        continue;
                    }
                    sum += scratch[y * cellsWide + cx] * weights[o + 2];
                }
                values[base + cx] = sum / weightTotal;
            }
        }
    }

    /**
     * Adds the glow to the pixels of the region. The glow is sampled bilinearly between
     * neighbouring cells and added in linear light, so there is no staircase at the seams.
     */
    private void add(int[] pixels, int width, int pxMinX, int pxMinY, int pxMaxX, int pxMaxY, double strength) {
        for (int y = pxMinY; y <= pxMaxY; y++) {
            // Pixel position in cell units, shifted back by one pixel.
            float sy = (y - 1) * 0.25f;
            // Floor is used rather than a cast, so pixel 0 gives cell -1 and both taps clamp to
            // cell 0. A cast would give cell 0 with a negative weight and extrapolate.
            int cy0 = (int) Math.floor(sy);
            float wy = sy - cy0;
            int row0 = clamp(cy0, pxMinY >> shift, pxMaxY >> shift) * cellsWide;
            int row1 = clamp(cy0 + 1, pxMinY >> shift, pxMaxY >> shift) * cellsWide;
            int row = y * width;
            for (int x = pxMinX; x <= pxMaxX; x++) {
                float sx = (x - 1) * 0.25f;
                int cx0 = (int) Math.floor(sx);
                float wx = sx - cx0;
                int x0 = clamp(cx0, pxMinX >> shift, pxMaxX >> shift);
                int x1 = clamp(cx0 + 1, pxMinX >> shift, pxMaxX >> shift);
                double addRed = sample(glowRed, row0, row1, x0, x1, wx, wy) * strength;
                double addGreen = sample(glowGreen, row0, row1, x0, x1, wx, wy) * strength;
                double addBlue = sample(glowBlue, row0, row1, x0, x1, wx, wy) * strength;
                // Pixels whose glow is under the floor in all three channels are left exactly as
                // they were.
                if (addRed < floor && addGreen < floor && addBlue < floor) {
                    continue;
                }
                int index = row + x;
                int argb = pixels[index];
                // The dither is added before the four-bit shift, so it decides how the dropped low
                // bits round. The alpha byte is carried over unchanged.
                int noise = Tone.dither(x, y);
                int r = (Tone.srgb16((int) (Srgb.linear((argb >>> 16) & 0xff) + addRed)) + noise) >> 4;
                int g = (Tone.srgb16((int) (Srgb.linear((argb >>> 8) & 0xff) + addGreen)) + noise) >> 4;
                int bl = (Tone.srgb16((int) (Srgb.linear(argb & 0xff) + addBlue)) + noise) >> 4;
                pixels[index] = (argb & 0xff000000)
                        | (clamp(r, 0, 255) << 16) | (clamp(g, 0, 255) << 8) | clamp(bl, 0, 255);
            }
        }
    }

    private static double sample(float[] values, int row0, int row1,
                                 int x0, int x1, float wx, float wy) {
        float top = values[row0 + x0] + (values[row0 + x1] - values[row0 + x0]) * wx;
        float bottom = values[row1 + x0] + (values[row1 + x1] - values[row1 + x0]) * wx;
        return top + (bottom - top) * wy;
    }

    private static int clamp(int v, int lo, int hi) {
        if (v < lo) {
            return lo;
        }
        if (v > hi) {
            return hi;
        }
        return v;
    }
}
