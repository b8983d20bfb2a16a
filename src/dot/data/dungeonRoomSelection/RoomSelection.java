/*
 * Drop table whose drawn entries are room decorator references.
 */
package dot.data.dungeonRoomSelection;

import dot.data.shared.DropTable;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;

public class RoomSelection extends DropTable<RoomDecoratorReference> {

}
