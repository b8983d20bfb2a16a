/*
 * Keeps every weapon category in one shared map keyed by category key. getSafe returns null for an
 * unknown name, get throws, and put registers a category, replacing any entry with the same key.
 */
package dot.data.items;

import dot.GameContextService;
import dot.Logger;

import java.util.HashMap;

public class WeaponCategoryBank {
	
	public static WeaponCategoryBank instance = new WeaponCategoryBank();
	
	public HashMap<String,WeaponCategory> items = new HashMap<String,WeaponCategory>();
	
	private WeaponCategoryBank() {}
	
	/**
	 * Lowercases and trims the name before the lookup, so a key stored with capitals never matches
	 * here; an unknown name gives null.
	 */
	public WeaponCategory getSafe(String name) {
		WeaponCategory it = items.get(name.toLowerCase().trim());
		if (it == null)
			return null;
		return it;  
	}

	/**
	 * Only trims, so a key stored as "Sword" is found here but not through getSafe.
	 */
	public WeaponCategory get(String name) {
		WeaponCategory it = items.get(name.trim());
		if (it == null)
			throw new RuntimeException("Unrecognized weapon category "+name);
		return it;
	}

	public WeaponCategory put(WeaponCategory item) {
		GameContextService serv = GameContextService.serviceLocator;
		String key = item.key;
		if (key == null)
			Logger.warning("Key for the weapon category "+item+" is null.");
		WeaponCategory it = items.put(key, item);
		// The entry has already been replaced at this point; the warning is only logged while the
		// new-game and load-game counts sum to zero or less, and later replacements are silent.
		if (it != null && it != item && serv.newGameCount + serv.loadGameCount <= 0)
			Logger.warning("Weapon category '" +key+"' exists: "+it+" / "+item);
		return item;
	}

}
