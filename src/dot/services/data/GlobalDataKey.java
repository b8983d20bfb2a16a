/*
 * Shared key strings for entries in the global data store.
 */
package dot.services.data;

public class GlobalDataKey {

	public static final String IS_ROOTS_HEALED = "is_roots_healed";
	public static final String GLOBAL_STORAGE_ITEMS = "global_storage_items";
	
}
