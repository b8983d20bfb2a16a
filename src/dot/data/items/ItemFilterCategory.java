/*
 * Categories used to filter items.
 */
package dot.data.items;

public enum ItemFilterCategory {
    None,
    Weapons,
    Equipment,
    Consumables,
    Materials,
    Scroll,
    Loot,
    All;

    /**
     * Matches names without regard to case, so "weapons" gives Weapons. A null input or an unknown
     * name returns null.
     */
    public static ItemFilterCategory getFromValue(String _value) {
        if (_value == null) {
            return null;
        }

        ItemFilterCategory item = null;
        _value = _value.toUpperCase();

        for (ItemFilterCategory node : ItemFilterCategory.values()) {
            if (node.toString().toUpperCase().equals(_value)) {
                return node;
            }
        }

        return null;
    }

}
