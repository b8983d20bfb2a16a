/*
 * Produces mapgen instructions for one floor choice: every instruction from a referenced dungeon,
 * or else one randomly chosen item from its own list.
 */
package dot.data.dungeons;

import dot.data.mapgen.MapgenInstruction;

import dalrovel.Utils;

import java.util.ArrayList;

public class DungeonFloorOption {

    public double weight;
    public ArrayList<MapgenInstruction> items;
    public Dungeon reference;

    public ArrayList<MapgenInstruction> generate() {
        ArrayList<MapgenInstruction> list = new ArrayList<>();

        // A referenced dungeon supplies all of its floors.
        if (reference != null) {
            list.addAll(reference.generate());
            return list;
        }

        // With no reference set, items must not be null, since isEmpty is called on it; an empty
        // list gives an empty result.
        if (items.isEmpty()) return list;

        MapgenInstruction item = Utils.randomItem(items);
        if (item == null) return list;

        list.add(item);
        return list;
    }

}
