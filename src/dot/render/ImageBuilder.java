/*
 * Produces a BufferedImage for a given sprite direction on each call.
 */
package dot.render;

import java.awt.image.BufferedImage;

public interface ImageBuilder {
	BufferedImage execute(float directionOfSprite);
}
