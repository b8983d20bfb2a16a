/*
 * Damage types that a death from a status effect can be attributed to, each with a display name
 * marked through JavaScanner.M and turned into localizable text by nameText.
 */
package dot.data.statuseffects;

import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

public enum DeathByStatusEffectDamageType {
	NotSpecified(JavaScanner.M("Not specified")),
	Bleed(JavaScanner.M("Bleed")),
	Poison(JavaScanner.M("Poison")),
	EssenceConduit(JavaScanner.M("Essence conduit")),

	;

	public String name;

	/**
	 * A constant declared without an argument would use its enum name as its display name.
	 */
	private DeathByStatusEffectDamageType() {
		this.name = name();
	}

	private DeathByStatusEffectDamageType(String name) {
		this.name = name;
	}

	public LocalizableText nameText() {
		return LocalizableText.T(name);
	}
}
