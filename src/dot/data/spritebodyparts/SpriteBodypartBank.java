/*
 * Registry of sprite body parts that can also pick a fallback part for a type when no exact match
 * is wanted or available.
 */
package dot.data.spritebodyparts;

import dot.data.Bank;

public class SpriteBodypartBank extends Bank<String, SpriteBodypartData> {
	public static SpriteBodypartBank instance = new SpriteBodypartBank();
	private SpriteBodypartBank() { }

	public SpriteBodypartData getFallbackPart(SpriteBodypartType type, SpriteBodypartPhysique myPhysique) {
		// First looks for a part matching both the type and the physique, then for any part of the
		// type; returns null when no part of that type is registered at all.
		var fallBack = instance.items.values().stream().filter(x -> x.type == type).filter(x -> x.physique == myPhysique).findFirst().orElse(null);
		if (fallBack == null) {
			fallBack = instance.items.values().stream().filter(x -> x.type == type).findFirst().orElse(null);
		}
		return fallBack;
	}
}
