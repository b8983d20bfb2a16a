/*
 * Draws a random count between minimum and maximum, then takes that many entries from a copy of
 * options without replacement, stopping early once the copy is empty.
 */
package dalrovel.selection;

import dalrovel.Utils;

import java.util.ArrayList;

public class SelectionOption<T> {
    public ArrayList<T> options = new ArrayList<>();
    public int minimumSelection;
    public int maximumSelection = 1;

    public SelectionOption() {
        this.minimumSelection = 1;
    }

    public ArrayList<T> generate() {
        var items = new ArrayList<T>();
        var clonedList = new ArrayList<>(options);
        var itemsToSelect = Utils.randInt(minimumSelection, maximumSelection);
        for (int x = 0; x < itemsToSelect; x++) {
            if (clonedList.isEmpty()) return items;
            T item = Utils.randomItem(clonedList);
            items.add(item);
            // remove drops only the first equal entry, so repeated option values can be drawn more
            // than once.
            clonedList.remove(item);
        }
        return items;
    }
}
