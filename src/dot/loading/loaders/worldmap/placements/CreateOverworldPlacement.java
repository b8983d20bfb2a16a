/*
 * Base record for anything placed on the overworld: a position, an optional dungeon key and an
 * alignment string. The shorter constructors chain down to the three-argument one, so a missing
 * key becomes null and a missing alignment becomes "overworld_greenhaven".
 */
package dot.loading.loaders.worldmap.placements;

import dalrovel.map.MapPosition;

public class CreateOverworldPlacement {
    public MapPosition position;
    public String dungeonKey;
    public String alignment;

    public CreateOverworldPlacement(MapPosition position) {
        this(position, null);
    }

    public CreateOverworldPlacement(MapPosition position, String dungeonKey) {
        this(position, dungeonKey, "overworld_greenhaven");
    }

    public CreateOverworldPlacement(MapPosition position, String dungeonKey, String alignment) {
        this.dungeonKey = dungeonKey;
        this.position = position;
        this.alignment = alignment;
    }

    @Override
    public String toString() {
        // Without a key, the text is exactly the position's own string. With a key it reads like
        // "gremlin_1 (12, 40)".
        if (dungeonKey == null) return position.toString();
        return dungeonKey + " (" + position.x + ", " + position.y + ")";
    }
}
