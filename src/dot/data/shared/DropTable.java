package dot.data.shared;

import java.util.ArrayList;

/**
 * Represents a single container to store drops.
 * Combines several drop-generating layers into one table.
 */
public abstract class DropTable<T> implements IGeneratesDrop<T> {

    public String key;

    public ArrayList<IGeneratesDrop<T>> layers = new ArrayList<>();

    public DropTable() {
    }

    /**
     * Concatenates every layer's drops in layer order. No layers gives an empty list, never null.
     */
    public ArrayList<T> generateDrop() {
        var items = new ArrayList<T>();
        for (var dropLayer: layers) {
            var layerDrops = dropLayer.generateDrop();
            items.addAll(layerDrops);
        }
        return items;
    }
}
