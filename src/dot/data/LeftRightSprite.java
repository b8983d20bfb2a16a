/*
 * Holds a pair of sprite images, one for facing right and one for facing left.
 */
package dot.data;

import dalrovel.graphics.SpriteImage;

public class LeftRightSprite
{
	public SpriteImage rightSprite;
	public SpriteImage leftSprite;
}
