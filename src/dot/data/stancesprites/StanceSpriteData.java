/*
 * Stance sprite record: a key plus a map from names to left/right sprite pairs.
 */
package dot.data.stancesprites;

import dot.data.LeftRightSprite;

import java.util.HashMap;

public class StanceSpriteData {
	public String key;
	public HashMap<String, LeftRightSprite> items = new HashMap<>();
}
