/*
 * One grid entry: the data handed to the callback, its button icon, and its filter text. An item
 * without filterText is hidden whenever a filter is typed.
 */
package dot.gui.griditemselection;

import java.awt.image.BufferedImage;

public class GridSelectionItem<T> {
    public T data;
    public BufferedImage icon;
    public String filterText;

    public GridSelectionItem(T data, BufferedImage icon) {
        this.data = data;
        this.icon = icon;
    }

    public GridSelectionItem(T data, String filterText, BufferedImage icon) {
        this.data = data;
        this.icon = icon;
        this.filterText = filterText;
    }
}
