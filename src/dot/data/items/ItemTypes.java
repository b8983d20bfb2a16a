/*
 * Registry of item types keyed by lowercased key and shared through the static instance. get
 * lowercases the key and throws on unknown types; put replaces any earlier entry.
 */
package dot.data.items;

import java.util.HashMap;

public class ItemTypes {
    public HashMap<String, ItemType> map;

    private ItemTypes() {
        map = new HashMap<>();
    }

    public ItemType get(String key) {
        key = key.toLowerCase();
        var item = map.get(key);
        if(item == null) {
            throw new RuntimeException("Unrecognized item type " + key);
        }
        return item;
    }

    public ItemType put(ItemType itemType) {
        return map.put(itemType.key.toLowerCase(), itemType);
    }

    public static ItemTypes instance = new ItemTypes();
}
