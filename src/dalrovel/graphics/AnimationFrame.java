/*
 * Pairs a sprite with its sleep, the milliseconds AnimationHandler holds it before moving on.
 */
package dalrovel.graphics;

public class AnimationFrame {
	public SpriteImage sprite;
	public int sleep;
	
	public AnimationFrame(SpriteImage sprite, int sleep) {
		this.sprite = sprite;
		this.sleep = sleep;
	}

    public AnimationFrame() {
        
    }
}
