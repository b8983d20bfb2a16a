package dot.data.dungeons;

import dot.data.mapgen.MapgenInstruction;

import java.util.ArrayList;

public class Dungeon {

    /**
     * A key for persisting this instance.
     */
    public String key;

    /**
     * The layers for the floor.
     */
    public ArrayList<DungeonFloorLayer> dungeonFloorLayers = new ArrayList<>();

    /**
     * Whether the stairs of this dungeon should be flipped.
     */
    public boolean flipStairs = false;

    /**
     * Optional display information of a dungeon.
     */
    public DungeonDisplayInfo displayInfo;

    /**
     * Whether or not this dungeon is wilderness.
     */
    public boolean isWilderness = false;

    /**
     * The type of dungeon.
     */
    public String type;

    /**
     * The faction to which this dungeon belongs.
     */
    public int factionId = -1;

    /**
     * Joins each layer's chosen instructions in layer order. A dungeon with no layers yields an
     * empty list.
     */
    public ArrayList<MapgenInstruction> generate() {
        ArrayList<MapgenInstruction> items = new ArrayList<>();

        // Each layer rolls on its own, so output order follows the order of the layer list.
        for (DungeonFloorLayer layer : dungeonFloorLayers) {
            items.addAll(layer.generate());
        }

        return items;
    }

}
