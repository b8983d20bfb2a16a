/*
 * Contract for anything that produces a new list of drops.
 */
package dot.data.shared;

import java.util.ArrayList;

public interface IGeneratesDrop<T> {
    ArrayList<T> generateDrop();
}
