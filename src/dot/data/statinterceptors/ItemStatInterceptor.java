/*
 * Base for hooks that rewrite an item stat value: update receives the item, the modifier type and
 * the running value, and returns the value to use instead. The type field names the stat family it
 * targets, and key identifies it in a registry.
 */
package dot.data.statinterceptors;

import dot.data.StatModifierType;
import dot.data.items.ItemData;

public abstract class ItemStatInterceptor {

	public final ItemStatInterceptorType type;
	public final StatModifierType statModifierType;
	
	public String key;

	public ItemStatInterceptor(String key, StatModifierType statModifierType, ItemStatInterceptorType type) {
		this.statModifierType = statModifierType;
		this.type = type;
		this.key = key;
	}
	
	public ItemStatInterceptor(String key, ItemStatInterceptorType type) {
		// With this constructor statModifierType is always null.
		this.statModifierType = null;
		this.type = type;
		this.key = key;
	}

	/**
	 * @return the new value
	 */
	public abstract double update(ItemData item, StatModifierType statModifierType, double current);

}
