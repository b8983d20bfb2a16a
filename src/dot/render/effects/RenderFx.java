/*
 * Per-frame image effect: takes a frame and a time, and returns the image to display.
 */
package dot.render.effects;

import java.awt.image.BufferedImage;

public interface RenderFx {
    BufferedImage apply(BufferedImage frame, double tSec);
}
