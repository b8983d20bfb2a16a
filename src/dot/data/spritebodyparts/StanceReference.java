/*
 * Links a stance to a sprite key and the loaded sprite image, which getSprite requires to be
 * non-null.
 */
package dot.data.spritebodyparts;

import dot.data.stances.StanceData;

import dalrovel.graphics.SpriteImage;

public class StanceReference {
	public SpriteImage sprite;
	public StanceData stance;
	public String spriteKey;
}
