/*
 * Gives each new event an id from a shared static counter.
 */
package dot.data.overworld;

import dalrovel.map.MapArea;

public class WildernessLocationEvent {
    public MapArea area;
    public static int idCounter = 0;
    public int Id = 0;

    public WildernessLocationEvent() {
        idCounter++;
        // Ids run 1, 2, 3 and so on, and wrap back to 1 once the counter reaches Integer.MAX_VALUE
        // - 1.
        if(idCounter >= Integer.MAX_VALUE - 1) {
            idCounter = 1;
        }
        Id = idCounter;
    }
}
