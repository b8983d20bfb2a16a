/*
 * Fixed set of body part types indexed by key, with a lookup that fails on unknown keys.
 */
package dot.data.spritebodyparts;

import dalrovel.annotations.NotNull;

import java.util.HashMap;

public class SpriteBodypartType {

	/**
	 * Must stay above the constants, because static fields initialize in source order and each
	 * constructor registers itself in this map.
	 */
	private final static HashMap<String, @NotNull SpriteBodypartType> byKey = new HashMap<>();

	public static final SpriteBodypartType Head = new SpriteBodypartType("head", "Head");
	public static final SpriteBodypartType Chest = new SpriteBodypartType("chest", "Chest");
	public static final SpriteBodypartType Legs = new SpriteBodypartType("legs", "Legs");
	public static final SpriteBodypartType Arms = new SpriteBodypartType("arms", "Arms");
	public static final SpriteBodypartType Hair = new SpriteBodypartType("hair", "Hair");
	public static final SpriteBodypartType Beard = new SpriteBodypartType("beard", "Beard");

	@NotNull public final String key;
	@NotNull public final String name;

	private SpriteBodypartType(@NotNull String key, @NotNull String name) {
		this.key = key;
		this.name = name;
		// putIfAbsent keeps the first type registered for a key, so a later duplicate key would
		// not replace it.
		byKey.putIfAbsent(key, this);
	}

	@NotNull
	public static SpriteBodypartType get(String key) {
		// HashMap.get accepts null and returns null, so a null key also ends in the exception.
		var type = byKey.get(key);
		if (type != null) {
			return type;
		}
		throw new RuntimeException("Unrecognized sprite bodypart type " + key);
	}
}
