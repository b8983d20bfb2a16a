/*
 * Layer entry: a nested layer wins over an option; with neither, it yields an empty list.
 */
package dalrovel.selection;

import java.util.ArrayList;

public class SelectionLayerItem<T> {
    public SelectionLayer<T> layer;
    public SelectionOption<T> option;
    public double weight;

    public ArrayList<T> generate() {
        if (layer != null) return layer.generate();
        if (option != null) return option.generate();
        return new ArrayList<>();
    }
}
