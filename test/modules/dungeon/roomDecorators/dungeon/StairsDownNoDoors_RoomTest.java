/*
 * Checks getRooms on a map that requires down stairs, when room selection yields only the
 * StairsDownNoDoors room. The result must hold just that one room, with no separate down stairs
 * room added.
 */
package modules.dungeon.roomDecorators.dungeon;

import dot.data.dungeonRoomPlacements.MazeAlgorithmInstructions;
import dot.data.dungeonRoomSelection.RoomSelection;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecoratorReference;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class StairsDownNoDoors_RoomTest {

	@Test
	void aMazeThatRollsThisRoomAddsNoOtherDownStairs() {
		MazeAlgorithmInstructions instructions = new MazeAlgorithmInstructions();
		instructions.roomSelection = new RoomSelection();
		// One layer whose supplier always returns this room, in a mutable ArrayList so getRooms
		// can change the list.
		instructions.roomSelection.layers.add(() -> new ArrayList<>(List.of(new RoomDecoratorReference(new StairsDownNoDoors_Room()))));
		MapGenContext map = new MapGenContext(20, 20);
		map.requiresDownStairs = true;

		ArrayList<RoomDecoratorReference> rooms = instructions.getRooms(map);

		assertEquals(1, rooms.size());
		assertInstanceOf(StairsDownNoDoors_Room.class, rooms.get(0).roomDecorator);
	}
}
