/*
 * Sort choices for the player inventory, where a list of chosen types holds the most recent first
 * and Favorite means no choice. The helpers keep that list and build one comparator from it. The
 * Favorite comparator leads when present, and the listed ones act as tie-breakers in list order.
 */
package dot.items;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;

public enum PlayerInventorySortType
{
    Favorite,
    Type,
    Weight,
    Name,
    Price;

    public String toMenuText() {
        // Favorite shows as "None" since it stands for the empty-list state.
        if(this == Favorite) return "None";
        return this.toString();
    }

    public static ArrayList<PlayerInventorySortType> fromCurrent(PlayerInventorySortType current) {
        ArrayList<PlayerInventorySortType> sortTypes = new ArrayList<>();
        if(current != Favorite) sortTypes.add(current);
        return sortTypes;
    }

    public static PlayerInventorySortType getCurrent(ArrayList<PlayerInventorySortType> sortTypes) {
        if(sortTypes.isEmpty()) {
            return Favorite;
        }
        return sortTypes.get(0);
    }

    public static void setCurrent(ArrayList<PlayerInventorySortType> sortTypes, PlayerInventorySortType current) {
        if(current == Favorite) {
            sortTypes.clear();
            return;
        }
        sortTypes.remove(current);
        // Removes an earlier copy first, so the type appears once, at the front: [Weight, Name]
        // set to Name gives [Name, Weight].
        sortTypes.add(0, current);
    }

    public static <T> Comparator<T> comparator(ArrayList<PlayerInventorySortType> sortTypes,
                                               EnumMap<PlayerInventorySortType, Comparator<T>> comparatorMap) {
        if(sortTypes == null || comparatorMap == null) {
            return null;
        }

        Comparator<T> comparator = comparatorMap.get(PlayerInventorySortType.Favorite);
        for(PlayerInventorySortType sortType : sortTypes) {
            Comparator<T> next = comparatorMap.get(sortType);
            // Types with no comparator in the map are skipped; if none is found the result is null
            // and sortInPlace leaves the order unchanged.
            if(next == null) continue;
            if(comparator == null) comparator = next;
            else comparator = comparator.thenComparing(next);
        }
        return comparator;
    }

    public static <T> void sortInPlace(ArrayList<T> items, ArrayList<PlayerInventorySortType> sortTypes,
                                       EnumMap<PlayerInventorySortType, Comparator<T>> comparatorMap) {
        Comparator<T> comparator = comparator(sortTypes, comparatorMap);
        if(comparator != null) items.sort(comparator);
    }
}
