/*
 * Receives the data of the grid item once that item is selected.
 */
package dot.gui.griditemselection;

public interface GridItemSelectedCallback<T> {
    void itemSelected(T item);
}
