/*
 * Gives undecorated rooms a decorator, its params and a priority from one weighted list of room
 * types, honouring each type's minimum width and height. A quota pool is drawn without
 * replacement, minimum counts are then forced by overwriting lower-priority rooms, and a weighted
 * roulette fills any room still bare. The pool and minimum passes only pick types whose size
 * limits the room meets. Rooms are edited in place; the caller's room list is shuffled and its
 * weight list sorted by priority.
 */
package dot.mapgen3.tools;

import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.mapgen3.MapRoom;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

public class RoomAssigner2 {
	public void assignRooms(ArrayList<MapRoom> rooms, ArrayList<RoomWeight> roomWeights) {
		Utils.shuffle(rooms);
		ArrayList<RoomWeight> roomAssignments = buildAssignmentList(rooms, roomWeights);
		
		for (MapRoom room : rooms) {
			if (room.getDecorator() != null)
				continue;
			if (roomAssignments.isEmpty())
				continue;
			
			// Only entries this room fits are offered. A null pick leaves the room for the later
			// passes, and entries no room takes are dropped when the loop ends.
			List<RoomWeight> validAssignments = roomAssignments.stream().filter(x -> isValid(x, room)).collect(Collectors.toList());
			RoomWeight selectedAssignment = Utils.randomItem(validAssignments);
			
			if (selectedAssignment == null)
				continue;
			
			roomAssignments.remove(selectedAssignment);
			room.setDecorator(selectedAssignment.decorator);
			room.decoratorParams = selectedAssignment.params;
			room.priority = selectedAssignment.priority;
		}
		
		ensureMinimumRoomsPlaced(rooms, roomWeights);
		assignRoomsWeighted(rooms, roomWeights);
	}

	/**
	 * A negative minimum turns that check off: a 5-wide room fails a minimumWidth of 6 but passes
	 * one of -1.
	 */
	private boolean isValid(RoomWeight roomWeight, MapRoom room) {
		if (roomWeight.minimumWidth >= 0 && room.size.width < roomWeight.minimumWidth)
			return false;
		if (roomWeight.minimumHeight >= 0 && room.size.height < roomWeight.minimumHeight)
			return false;
		return true;
	}
	
	/**
	 * Each type gets weight times (bare rooms / total weight) entries, rounded by
	 * Utils.weightedRound and capped by a positive maximumOccurrences. For example, 6 bare rooms
	 * with weights 2 and 1 give 4 and 2 before rounding.
	 */
	private ArrayList<RoomWeight> buildAssignmentList(ArrayList<MapRoom> rooms, ArrayList<RoomWeight> roomWeights) {
		ArrayList<RoomWeight> roomDecorators = new ArrayList();
		double totalWeight = roomWeights.stream().mapToDouble(o -> o.weight).sum();

		long roomCount = rooms.stream().filter(x -> x.getDecorator() == null).count();
		double roomsPerWeight = (double)roomCount / totalWeight;
		
		for (RoomWeight roomWeight : roomWeights) {
			int roomsOfThisType = Utils.weightedRound(roomWeight.weight * roomsPerWeight);
			if (roomWeight.maximumOccurrences > 0 && roomsOfThisType > roomWeight.maximumOccurrences)
				roomsOfThisType = roomWeight.maximumOccurrences;
			for (int x = 0; x < roomsOfThisType; x++)
				roomDecorators.add(roomWeight);
		}
		
		return roomDecorators;
	}

	/**
	 * Size limits are not applied in this pass. For each bare room, types at their
	 * maximumOccurrences are dropped for good, and a type is scaled by (1 - avoidance) for each
	 * neighbour holding its decorator. The pick is then made by roulette, and a zero total picks
	 * nothing.
	 */
	private void assignRoomsWeighted(ArrayList<MapRoom> rooms, ArrayList<RoomWeight> roomWeights) {
		// assign unassigned rooms
		// weighted by neighbors and room priority
		
		ArrayList<RoomWeight> allowedRoomTypes = new ArrayList<RoomWeight>(roomWeights);
		
		for (MapRoom room : rooms) {
			if (room.getDecorator() != null)
				continue;
			
			ArrayList<RoomWeight> checkList = new ArrayList<RoomWeight>(allowedRoomTypes);
			for (RoomWeight roomWeight : checkList) {
				roomWeight.calculatedWeight = 0.0d;
				if (roomWeight.maximumOccurrences > 0) {
					long amount = rooms.stream().filter(x -> StringUtils.isEqual(x.decoratorKey, roomWeight.decorator.key)).count();
					if (amount >= roomWeight.maximumOccurrences) {
						allowedRoomTypes.remove(roomWeight);
						continue;
					}
				}
				roomWeight.calculatedWeight = roomWeight.weight;
			}
			
			// modify weight based on connections
			for (MapRoom connectedRoom : room.connectedRooms) {
				if (connectedRoom.getDecorator() != null) {
					Optional<RoomWeight> matchingPlacementOptional = allowedRoomTypes.stream().filter(x -> x.decorator == connectedRoom.getDecorator()).findFirst();

					if (matchingPlacementOptional.isEmpty())
						continue;
					
					RoomWeight matchingPlacement = matchingPlacementOptional.get();
					matchingPlacement.calculatedWeight *= (1.0 - matchingPlacement.avoidance);
				}
			}
			
			double totalWeight = allowedRoomTypes.stream().mapToDouble(o -> o.calculatedWeight).sum();
			double value = Utils.randDouble() * totalWeight;
			double valueAt = 0.0d;
			for (RoomWeight roomWeight : allowedRoomTypes) {
				valueAt += roomWeight.calculatedWeight;
				if (value < valueAt) {
					room.setDecorator(roomWeight.decorator);
					room.decoratorParams = roomWeight.params;
					room.priority = roomWeight.priority;
					break;
				}
			}
		}
	}

	/**
	 * Lower priorities run first, so a higher-priority type handled later can overwrite rooms just
	 * given to a lower one.
	 */
	private void ensureMinimumRoomsPlaced(ArrayList<MapRoom> rooms, ArrayList<RoomWeight> roomWeights) {
		Collections.sort(roomWeights, new Comparator<RoomWeight>() {
			@Override public int compare(RoomWeight object1, RoomWeight object2) {
				return Integer.compare(object1.priority, object2.priority);
		}});
		
		for (RoomWeight roomWeight : roomWeights) {
			
			int minimumCount = roomWeight.minimumOccurrences;
			long actualCount = rooms.stream().filter(x -> x.getDecorator() == roomWeight.decorator).count();
			if (actualCount >= minimumCount)
				continue;
			
			long missingRooms = minimumCount - actualCount;
			if (missingRooms > 0) {
				Utils.shuffle(rooms);
				// Candidates need a priority at or below this type's and must fit its size limits.
				// The lowest priorities go first, with ties broken by the shuffle.
				ArrayList<MapRoom> lowerRooms = rooms.stream()
					.filter(x -> x.priority <= roomWeight.priority)
					.filter(x -> isValid(roomWeight, x))
					.sorted(Comparator.comparingInt(x -> x.priority))
					.limit(missingRooms)
					.collect(Collectors.toCollection(ArrayList::new));
				
				for (MapRoom lowerRoom : lowerRooms) {
					lowerRoom.setDecorator(roomWeight.decorator);
					lowerRoom.decoratorParams = roomWeight.params;
					lowerRoom.priority = roomWeight.priority;
				}
			}
		}
	}
}
