/*
 * One item potency: stat modifiers, starting as an empty list, plus an optional status effect,
 * starting null.
 */
package dot.data.enchantments;

import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;

import java.util.ArrayList;

public class EnchantmentItemPotency {
	public ArrayList<StatModifier> modifiers;
	public StatusEffectDefinition statusEffect;
	{
		modifiers = new ArrayList<StatModifier>();
		statusEffect = null;
	}
}
