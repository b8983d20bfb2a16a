/*
 * Pairs one floor's generation instruction with the dungeon modifiers assigned to it.
 */
package dot.mapgen3.maps;

import dot.data.mapgen.MapgenInstruction;

public class DungeonModifierMapped {
	public DungeonModifiers dungeonModifiers;
	public MapgenInstruction floorInstruction;
}
