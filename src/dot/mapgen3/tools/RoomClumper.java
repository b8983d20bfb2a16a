/*
 * Packs rooms toward a centre point by sliding them one tile at a time, first on x and then on y.
 * Any step that makes a room collide, or leave a bounding box it was inside, is undone. clumpRooms
 * moves every room in each pass while clumpRoom moves one, and both stop when a pass moves nothing
 * or after 1001 moving passes. goSlow pauses between passes.
 */
package dot.mapgen3.tools;

import dot.mapgen3.MapRoom;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class RoomClumper {

	public boolean goSlow;

	public void clumpRooms(ArrayList<MapRoom> rooms, MapArea boundingBox, MapPosition clumpCenter) {
		int center_x = clumpCenter.x;
		int center_y = clumpCenter.y;
		int count = 0;
		
		while (pullRooms(rooms, boundingBox, center_x, center_y)) {
			count++;
			if (goSlow)
				Utils.sleep(40);
			if (count > 1000)
				return;
		}
	}
	
	public void clumpRoom(ArrayList<MapRoom> rooms, MapRoom room, MapArea boundingBox, MapPosition clumpCenter) {
		int center_x = clumpCenter.x;
		int center_y = clumpCenter.y;
		int count = 0;
		while (pullRoom(rooms, room, boundingBox, center_x, center_y)) {
			count++;
			if (goSlow)
				Utils.sleep(30);
			if (count > 1000)
				return;
		}
	}
	
	public boolean pullRoom(ArrayList<MapRoom> rooms, MapRoom room, MapArea boundingBox, int center_x, int center_y) {
		boolean somethingMoved = false;
		
		Vector2D center = room.getCenter();
		boolean moveAttempt = true;
		
		// try move X
		double originalX = room.position.x;
		// A room starting outside the box may step anywhere, and roomCollides reports no collision
		// for a room outside the box, so such a room can pass through others until it enters.
		boolean wasInside = boundingBox.contains(room);

		// There is no dead zone here: the room steps whenever its centre differs from the target
		// at all.
		if (center.x < center_x) { room.position.x += 1; }
		else if (center.x > center_x) { room.position.x -= 1; }
		else { moveAttempt = false; }
			
		if (moveAttempt && !roomCollides(rooms, room, boundingBox) && (!wasInside || boundingBox.contains(room)))
			somethingMoved = true;
		else
			room.position.x = originalX;
		
		// try move Y
		moveAttempt = true;
		double originalY = room.position.y;
		wasInside = boundingBox.contains(room);
		
		if (center.y < center_y) { room.position.y += 1; }
		else if (center.y > center_y) { room.position.y -= 1; }
		else { moveAttempt = false; }
			
		if (moveAttempt && !roomCollides(rooms, room, boundingBox) && (!wasInside || boundingBox.contains(room)))
			somethingMoved = true;
		else
			room.position.y = originalY;	
		
		return somethingMoved;
	}

	public boolean pullRooms(ArrayList<MapRoom> rooms, MapArea boundingBox, int center_x, int center_y) {
		boolean somethingMoved = false;
		
		// Rooms move in list order. Each is tested against the others' current positions,
		// including rooms already moved this pass.
		for (MapRoom room : rooms) {
			Vector2D center = room.getCenter();
			boolean moveAttempt = true;
			
			// try move X
			double originalX = room.position.x;
			boolean wasInside = boundingBox.contains(room);

			// A centre within 1 tile of the target stays put on that axis: x 10.5 against a target
			// of 10 does not move, since 10.5 is not above 11.
			if (center.x < center_x - 1) { room.position.x += 1; }
			else if (center.x > center_x + 1) { room.position.x -= 1; }
			else { moveAttempt = false; }
				
			if (moveAttempt && !roomCollides(rooms, room, boundingBox) && (!wasInside || boundingBox.contains(room)))
				somethingMoved = true;
			else
				room.position.x = originalX;
			
			// try move Y
			moveAttempt = true;
			double originalY = room.position.y;
			wasInside = boundingBox.contains(room);
			
			if (center.y < center_y - 1) { room.position.y += 1; }
			else if (center.y > center_y + 1) { room.position.y -= 1; }
			else { moveAttempt = false; }
				
			if (moveAttempt && !roomCollides(rooms, room, boundingBox) && (!wasInside || boundingBox.contains(room)))
				somethingMoved = true;
			else
				room.position.y = originalY;			
		}

		return somethingMoved;
	}

	public boolean minSpread = true;
	
	/**
	 * The padding around the room is the smaller spreadBuffer of the pair when minSpread is set,
	 * otherwise the larger: buffers of 1 and 3 give 1 or 3. The room's own entry is skipped.
	 */
	public boolean roomCollides(ArrayList<MapRoom> rooms, MapRoom room, MapArea boundingBox) {
		if (!boundingBox.contains(room))
			return false;
		
		for (MapRoom compareRoom : rooms) {
			int buffer = 0;
			if (minSpread)
				buffer = Math.min(room.spreadBuffer, compareRoom.spreadBuffer);
			else
				buffer = Math.max(room.spreadBuffer, compareRoom.spreadBuffer);

			MapRoom roomBuffer = room.shrink(-buffer);
			
			if (compareRoom == room)
				continue;
			if (compareRoom.intersects(roomBuffer))
				return true;
		}
		
		return false;
	}

}
