/*
 * Static name-to-Animation registry; adding an existing name replaces the earlier animation.
 */
package dalrovel.graphics;

import java.util.Hashtable;

public class AnimationManager {
	
	private static Hashtable<String, Animation> animations = new Hashtable<String, Animation>();
	
	public static void addAnimation(String name, Animation animation) {
		animations.put(name, animation);
	}
	
	public static Animation getAnimation(String name) {
		if(animations.containsKey(name)) {
			return animations.get(name);
		}else {
			// A missing name fails this assertion only when assertions are enabled; otherwise null
			// is returned.
			assert(false): "Animation not found: " + name;
		}
		return null;
	}
	
	private AnimationManager() {
		//Private so only the static methods can be used.
	}
}
