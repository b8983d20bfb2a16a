/*
 * Fixed set of body physiques, looked up by key, that keeps the same instances across
 * serialization. Each constructor call adds itself to a static list, get throws on an unknown key,
 * and getSafe falls back to HumanMale instead.
 */
package dot.data.spritebodyparts;

import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;

public class SpriteBodypartPhysique implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Declared before the constants because static fields initialize in source order; the
	 * constructors add to this list and would otherwise find it null.
	 */
	private static final ArrayList<SpriteBodypartPhysique> all = new ArrayList<>();
	public static final SpriteBodypartPhysique HumanMale = new SpriteBodypartPhysique("human_male");
	public static final SpriteBodypartPhysique HumanFemale = new SpriteBodypartPhysique("human_female");

	@NotNull public final String key;

	private SpriteBodypartPhysique(@NotNull String key) {
		this.key = key;
		all.add(this);
	}

	@NotNull
	public static SpriteBodypartPhysique get(String key) {
		return get(key, false);
	}

	@NotNull
	public static SpriteBodypartPhysique getSafe(String key) {
		return get(key, true);
	}

	/**
	 * Scans in registration order; a null key matches nothing because equals on a registered key
	 * returns false for it.
	 */
	@NotNull
	private static SpriteBodypartPhysique get(String key, boolean isSafe) {
		for (var type : all) {
			if (type.key.equals(key)) {
				return type;
			}
		}
		if (!isSafe) {
			throw new RuntimeException("Unrecognized sprite bodypart physique '" + key + "'.");
		}
		return HumanMale;
	}

	/**
	 * Replaces a deserialized copy with the registered constant of the same key, so identity
	 * checks such as the bank's == filter on physique keep working; an unknown key becomes
	 * HumanMale.
	 */
	private Object readResolve() {
		return getSafe(this.key);
	}
}
