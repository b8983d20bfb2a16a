/*
 * Plain data for one weapon bonus: stat modifiers, an optional status effect, name and description
 * as localizable and plain text, and the key AppliedWeaponBonus serializes in its place.
 */
package dot.data.weaponbonuses;

import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class WeaponBonus {
	public ArrayList<StatModifier> modifiers = new ArrayList<StatModifier>();
	public StatusEffectDefinition statusEffect;
	public LocalizableText nameText;
	public LocalizableText descriptionText;
	public String name;
	public String description;
	public String key;
}
