/*
 * Gives undecorated rooms a decorator, its params and a priority, drawn from weighted room types.
 * Rooms are split by size into large, medium and small buckets, and each bucket is filled from its
 * own weight list, unless an allRooms list is set and covers them all. Each bucket goes through
 * three passes: a quota pool drawn without replacement, a pass that forces minimum counts by
 * overwriting lower-priority rooms, and a weighted roulette for rooms still bare. Rooms are edited
 * in place, and the shuffled input list is returned.
 */
package dot.mapgen3.tools;

import dot.data.dungeonRoomPlacements.RoomWeight;
import dot.mapgen3.MapRoom;
import dot.mapgen3.RoomWeights;
import dot.mapgen3.roomgrowth.DesiredRoomSize;

import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Optional;
import java.util.stream.Collectors;

public class RoomAssigner {
	public ArrayList<MapRoom> assignRooms(ArrayList<MapRoom> rooms, RoomWeights roomWeights) {
		// Shuffles the caller's list in place. Rooms that arrive already decorated are kept out of
		// every pass.
		Utils.shuffle(rooms);
		ArrayList<MapRoom> workingList = rooms.stream()
			.filter(x -> x.getDecorator() == null)
			.collect(Collectors.toCollection(ArrayList::new));
		
		// if there is an allRooms in the roomWeight, that overrides everything else
		if (roomWeights.allRooms != null) {
			assignRooms(workingList, roomWeights.allRooms);
			return rooms;
		}
		
		ArrayList<MapRoom> largeRooms = workingList.stream()
				.filter(x -> DesiredRoomSize.Large.isLargeEnough(x.size))
				.collect(Collectors.toCollection(ArrayList::new));
		workingList.removeAll(largeRooms);

		ArrayList<MapRoom> mediumRooms = workingList.stream()
				.filter(x -> DesiredRoomSize.Medium.isLargeEnough(x.size))
				.collect(Collectors.toCollection(ArrayList::new));
		workingList.removeAll(mediumRooms);

		ArrayList<MapRoom> smallRooms = workingList.stream()
				.filter(x -> DesiredRoomSize.Small.isLargeEnough(x.size))
				.collect(Collectors.toCollection(ArrayList::new));
		// Rooms too small even for Small stay bare, except that if no room qualifies as small, one
		// leftover is chosen at random for the small bucket.
		if (smallRooms.isEmpty() && !workingList.isEmpty()) {
			MapRoom selection = Utils.randomItem(workingList);
			smallRooms.add(selection);
			mediumRooms.remove(selection);
			largeRooms.remove(selection);
		}
		
		assignRooms(smallRooms, roomWeights.smallRooms);
		assignRooms(mediumRooms, roomWeights.normalRooms);
		assignRooms(largeRooms, roomWeights.largeRooms);
		
		return rooms;
	}

	/**
	 * Builds a pool with one entry per planned room. Each type gets weight times rooms-per-weight
	 * copies, rounded by Utils.weightedRound and capped by a positive maximumOccurrences. With 10
	 * bare rooms and weights 3 and 1, rooms-per-weight is 2.5, giving 7.5 and 2.5 before rounding.
	 */
	private void assignRooms(ArrayList<MapRoom> rooms, ArrayList<RoomWeight> roomWeights) {
		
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

		for (MapRoom room : rooms) {
			if (room.getDecorator() != null)
				continue;
			if (roomDecorators.isEmpty())
				continue;
			RoomWeight decorator = Utils.randomItem(roomDecorators);
			if (decorator == null)
				continue;
			roomDecorators.remove(decorator);
			room.setDecorator(decorator.decorator);
			room.decoratorParams = decorator.params;
			room.priority = decorator.priority;
		}
		
		// The minimum pass also sorts the shared weight list by ascending priority, which fixes
		// the order the roulette walks.
		ensureMinimumRoomsPlaced(rooms, roomWeights);
		assignRoomsWeighted(rooms, roomWeights);
	}

	private void assignRoomsWeighted(ArrayList<MapRoom> rooms, ArrayList<RoomWeight> roomWeights) {
		// assign unassigned rooms
		// weighted by neighbors and room priority
		
		ArrayList<RoomWeight> allowedRoomTypes = new ArrayList<RoomWeight>(roomWeights);
		
		for (MapRoom room : rooms) {
			if (room.getDecorator() != null)
				continue;
			
			ArrayList<RoomWeight> checkList = new ArrayList<RoomWeight>(allowedRoomTypes);
			for (RoomWeight roomWeight : checkList) {
				// calculatedWeight lives on the shared RoomWeight objects, so it is reset for each
				// room before use.
				roomWeight.calculatedWeight = 0.0d;
				if (roomWeight.maximumOccurrences > 0) {
					long amount = rooms.stream().filter(x -> StringUtils.isEqual(x.decoratorKey, roomWeight.decorator.key)).count();
					if (amount >= roomWeight.maximumOccurrences) {
						// Types whose decoratorKey count has reached maximumOccurrences are
						// removed from allowedRoomTypes for every later room, not just this one.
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
					// Penalties compound: a weight of 4 with avoidance 0.5 and two neighbours
					// holding that decorator ends at 1.
					matchingPlacement.calculatedWeight *= (1.0 - matchingPlacement.avoidance);
				}
			}
			
			// If every weight is zero, the total is zero, no entry satisfies value < valueAt, and
			// the room stays bare.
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
	 * Lower priorities run first, so a higher-priority type handled later can take rooms just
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
				// Shuffling before the stable sort breaks priority ties at random. Rooms already
				// decorated with an equal or lower priority can be overwritten, and take this
				// type's priority.
				Utils.shuffle(rooms);
				ArrayList<MapRoom> lowerRooms = rooms.stream()
					.filter(x -> x.priority <= roomWeight.priority)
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
