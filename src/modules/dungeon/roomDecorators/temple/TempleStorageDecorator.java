/*
 * Reuses Storage_Room behaviour and only assigns its own key and turns on avoidDoors.
 */
package modules.dungeon.roomDecorators.temple;

import modules.dungeon.roomDecorators.dungeon.Storage_Room;

public class TempleStorageDecorator extends Storage_Room {
	private static final long serialVersionUID = 7332982529236576367L;

	public TempleStorageDecorator() {
		key = "temple_storage";
		avoidDoors = true;
	}
}
