/*
 * Holds flat stat modifier totals keyed by StatModifierType.key, with overwrite, accumulate, copy
 * and merge operations.
 */
package dot.data.abilities;

import dot.data.StatModifierType;

import java.util.HashMap;
import java.util.Map;

public class AbilityModifiersFlat
{
	public HashMap<String, Double> modifiers = new HashMap<String, Double>();
	
	public void clear()
	{
		this.modifiers.clear();
	}
	
	public double get(StatModifierType type)
	{
		if (type == null)
		{
			return 0;
		}
		
		// A missing key is stored as 0.0 on read, so get also adds entries; a null type returns 0
		// without touching the map.
		return this.modifiers.computeIfAbsent(type.key, k -> 0.0);
	}
	
	public void set(StatModifierType type, double amount)
	{
		this.modifiers.put(type.key, amount);
	}
	
	public void add(StatModifierType type, double amount)
	{
		Double item = this.modifiers.get(type.key);
		if (item == null)
		{
			item = 0.0;
		}
		
		double newAmount = item + amount;
		
		this.modifiers.put(type.key, newAmount);
	}
	
	public AbilityModifiersFlat copy()
	{
		AbilityModifiersFlat copy = new AbilityModifiersFlat();
		copy.modifiers.putAll(this.modifiers);
		
		return copy;
	}
	
	public void copyInto(AbilityModifiersFlat newModifiers)
	{
		// Merges the argument's entries into this map, overwriting shared keys and keeping the
		// rest; resetTo clears first so the result matches the argument exactly.
		for (Map.Entry<String, Double> pair : newModifiers.modifiers.entrySet())
		{
			this.modifiers.put(pair.getKey(), pair.getValue());
		}
	}
	
	public void resetTo(AbilityModifiersFlat newModifiers)
	{
		this.clear();
		this.copyInto(newModifiers);
	}
}
