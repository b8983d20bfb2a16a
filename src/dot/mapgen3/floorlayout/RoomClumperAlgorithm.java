/*
 * Lays out a floor by making rooms of random sizes with no fixed positions, dropping them into a
 * small area and spreading them apart, then joining them with hallways. generate runs the
 * pipeline: createRooms supplies the rooms, quest rooms join them before placement so they are
 * spread with the rest, and addStairs picks stair rooms among far-apart small ones. The connector
 * builder's hallways, doors and empty doors are carved, then registered on the context with the
 * rooms.
 */
package dot.mapgen3.floorlayout;

import dot.data.dungeonRoomPlacements.RoomClumperAlgorithmInstructions;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomWeights;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roomgrowth.DesiredRoomSize;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomAssigner;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class RoomClumperAlgorithm
{
	private final RoomClumperAlgorithmInstructions instructions;
	
	public RoomClumperAlgorithm(RoomClumperAlgorithmInstructions instructions)
	{
		this.instructions = instructions;
	}
	
	public void generate(MapGenContext map, MapArea area)
	{
		MapGenUtil.markAsWall(map, area);
		
		ArrayList<MapRoom> rooms = createRooms(instructions);
		
		// Quest rooms get only a decorator, priority and size here; placement happens with the
		// others.
		for (RoomDecorator roomDecorator : map.requestedQuestRooms)
		{
			MapRoom room = new MapRoom();
			room.setDecorator(roomDecorator);
			room.priority = 10;
			room.size = roomDecorator.getPreferredSizeOrDefault();
			
			rooms.add(room);
		}

		// Shuffling mixes the blocks that createRooms and the loop above add in order.
		Utils.shuffle(rooms);
		
		// Rooms are dropped around a 15 by 15 centre area shifted by -30 on both axes before
		// spreading.
		MapArea roomDropperArea = area.getCenterArea(15,15);
		roomDropperArea.position.x -= 30;
		roomDropperArea.position.y -= 30;
		
		MapUtil.placeAndSpreadRooms(roomDropperArea, rooms);		
		
		RoomWeights roomWeights = new RoomWeights(instructions.smallRooms, instructions.normalRooms, instructions.largeRooms);
		RoomAssigner roomAssigner = new RoomAssigner();
		roomAssigner.assignRooms(rooms, roomWeights);
		
		// connect fills the room links with connectivity 1.0; connectRooms then turns those links
		// into hallways and doors with size 4.
		RoomConnectionFinderUtil.connect(rooms, new StandardRoomConnectorBuilder(4), 1.0);
		
		StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);
		
		connectionBuilder.connectRooms(rooms);
		
		addStairs(rooms, map.requiresUpstairs, map.requiresDownStairs);
		
		ArrayList<MapPosition> doors = connectionBuilder.doors;
		ArrayList<MapRoom> hallways = connectionBuilder.hallways;
		
		doors = MapUtil.selectGoodDoors(map, hallways, doors);
		
		// Rooms are carved only now, once placement has fixed their positions.
		MapGenUtil.clearRooms(map, rooms);
		MapGenUtil.clearRooms(map, hallways);
		MapGenUtil.clearDoors(map, doors);
		MapGenUtil.clearDoors(map, connectionBuilder.emptyDoors);
		
		map.rooms.addAll(rooms);
		map.hallways.addAll(hallways);
		map.addDoors(doors);
		map.addEmptyDoors(connectionBuilder.emptyDoors);
	}

	/**
	 * Candidates are rooms under 14 in both dimensions with priority below 6, which leaves out
	 * quest rooms at 10. The first far-apart pick gets upstairs and the second downstairs, so with
	 * a single pick no downstairs is placed even when upstairs is not requested.
	 */
	private void addStairs(ArrayList<MapRoom> rooms, boolean addUpStairs, boolean addDownStairs)
	{
		ArrayList<MapRoom> smallerRooms = rooms.stream().filter(x -> x.size.width < 14).filter(x -> x.size.height < 14).filter(x -> x.priority < 6).collect(Collectors.toCollection(ArrayList::new));
		MapUtil.findIsolatedRooms(smallerRooms, 4);
		
		ArrayList<MapRoom> selectedLootRooms = MapUtil.selectFarApartRooms(smallerRooms, 2);
		
		if (addUpStairs && selectedLootRooms.size() > 0)
		{
			MapRoom selected = selectedLootRooms.get(0);
			selected.setDecorator(new StairsUp_Room());
			selected.priority = 10;
		}
		
		if (addDownStairs && selectedLootRooms.size() > 1)
		{
			MapRoom selected = selectedLootRooms.get(1);
			selected.setDecorator(new StairsDown_Room());
			selected.priority = 10;
		}
	}

	/**
	 * Makes unplaced rooms in three blocks, small, medium then large, each with a count drawn
	 * between that class's minimum and maximum and a random size from the class.
	 */
	private ArrayList<MapRoom> createRooms(RoomClumperAlgorithmInstructions algorithm)
	{
		ArrayList<MapRoom> rooms = new ArrayList<MapRoom>();
		
		int smallRoomCount = Utils.randInt(algorithm.smallRoomMinimum, algorithm.smallRoomMaximum);
		for (int x = 0; x < smallRoomCount; x++)
		{
			MapRoom room = new MapRoom();
			room.size = new MapSize(DesiredRoomSize.Small.randomSize());
			
			rooms.add(room);
		}
		
		int normalRoomCount = Utils.randInt(algorithm.mediumRoomMinimum, algorithm.mediumRoomMaximum);
		for (int x = 0; x < normalRoomCount; x++)
		{
			MapRoom room = new MapRoom();
			room.size = new MapSize(DesiredRoomSize.Medium.randomSize());
			
			rooms.add(room);
		}
		
		int largeRoomCount = Utils.randInt(algorithm.largeRoomMinimum, algorithm.largeRoomMaximum);
		for (int x = 0; x < largeRoomCount; x++)
		{
			MapRoom room = new MapRoom();
			room.size = new MapSize(DesiredRoomSize.Large.randomSize());
			
			rooms.add(room);
		}
		
		return rooms;
	}
}
