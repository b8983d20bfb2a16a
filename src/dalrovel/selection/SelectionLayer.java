/*
 * Builds a list of T from a tree of layers: each layer combines its items by its type, and each
 * item delegates to a nested layer or a leaf option. None takes the first item, And concatenates
 * all items, and Or picks one item by weight.
 */
package dalrovel.selection;

import dalrovel.Utils;

import java.util.ArrayList;

public class SelectionLayer<T> {
    public SelectionLayerType type;
    public ArrayList<SelectionLayerItem<T>> items = new ArrayList<>();

    public ArrayList<T> generate() {
        ArrayList<T> selected = new ArrayList<>();
        if (this.items == null) return selected;
        if (this.items.isEmpty()) return selected;
        if (this.type == SelectionLayerType.None) {
            // Generate only the first item
            var sublayer = this.items.get(0).generate();
            selected.addAll(sublayer);
            return selected;
        }
        if (this.type == SelectionLayerType.And) {
            // Generate every item
            for (var item : items) {
                var sublayer = item.generate();
                selected.addAll(sublayer);
            }
            return selected;
        }
        // A null type matches no branch and yields an empty list.
        if (this.type == SelectionLayerType.Or) {
            // Select a random weighted item
            var sublayer = generateWeighted();
            selected.addAll(sublayer);
        }
        return selected;
    }

    private ArrayList<T> generateWeighted() {
        var totalWeight = items.stream().mapToDouble(i -> i.weight).sum();
        var roll = Utils.randDouble() * totalWeight;

        var generatedItems = new ArrayList<T>();
        var currentWeight = 0.0;
        // Walks the cumulative weights until the roll falls under one: with weights 1 and 3 (total
        // 4), a roll of 2.5 passes 1 and stops at 4, choosing the second item.
        for (var item : items) {
            currentWeight += item.weight;
            if (roll <= currentWeight) {
                var generated = item.generate();
                if (generated != null) generatedItems.addAll(generated);
                break;
            }
        }
        return generatedItems;
    }
}
