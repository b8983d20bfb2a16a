/*
 * Pairs one image with how long it stays shown, a value SimpleAnimationHandler compares against
 * elapsed delta × 1000.
 */
package dalrovel.graphics.simpleAnimation;

import java.awt.image.BufferedImage;

public class SimpleAnimationFrame
{
	public BufferedImage image;
	public int sleep;

	public SimpleAnimationFrame(BufferedImage image, int sleep)
	{
		this.image = image;
		this.sleep = sleep;
	}


	public SimpleAnimationFrame()
	{
	}


}
