/*
 * Shared registry of stat interceptors keyed by lowercased key; put and get both lowercase, so
 * lookups ignore case.
 */
package dot.data.statinterceptors;

import java.util.HashMap;

public class ItemStatInterceptors {

	public static ItemStatInterceptors instance = new ItemStatInterceptors();

	public HashMap<String, ItemStatInterceptor> map = new HashMap<>();

	private ItemStatInterceptors() {
	}

	public ItemStatInterceptor get(String key) {
		key = key.toLowerCase();

		var item = map.get(key);
		// An unknown key throws instead of returning null.
		if (item == null)
			throw new RuntimeException("Unrecognized stat interceptor " + key);

		return item;
	}

	public ItemStatInterceptor put(ItemStatInterceptor itemStatInterceptor) {
		// Returns the interceptor already stored under the same lowercased key, or null; a
		// duplicate key replaces the older entry.
		return map.put(itemStatInterceptor.key.toLowerCase(), itemStatInterceptor);
	}
}
