/*
 * Lays out a floor by placing a network of wide hallways in a centred sub-area, growing rooms
 * outward from them, linking those rooms and carving everything into the context's grid. generate
 * drives the sequence: createGrandHallways and growRooms produce the two room lists,
 * determineConnections fills each room's connectedRooms so the connector builder can cut hallways
 * and doors, and cleanDoors and addStairs refine the result. The floorStyle grid serves as scratch
 * state: hallway tiles are tagged with a marker style to filter doors, and the markers are reset
 * to the default floor before rooms, hallways and doors are registered.
 */
package dot.mapgen3.floorlayout;

import dot.Logger;
import dot.data.dungeonRoomPlacements.GrandHallwayAlgorithmInstructions;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.RoomFlag;
import dot.mapgen3.RoomWeights;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.hallways.HallwayPlacer;
import dot.mapgen3.hallways.HallwayPlacerResult;
import dot.mapgen3.roomgrowth.DesiredRoomSize;
import dot.mapgen3.roomgrowth.RoomGrower;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomAssigner;
import dot.tilemap.FloorStyle;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.graph.GraphNode;
import dalrovel.graph.GraphUtil;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import modules.dungeon.roomDecorators.dungeon.StairsDown_Room;
import modules.dungeon.roomDecorators.dungeon.StairsUp_Room;

public class GrandHallwaysAlgorithm
{
	private final GrandHallwayAlgorithmInstructions instructions;
	
	public GrandHallwaysAlgorithm(GrandHallwayAlgorithmInstructions instructions)
	{
		this.instructions = instructions;
	}
	
	/**
	 * Order matters: the area is walled before anything is carved, connectedRooms must be filled
	 * before connectRooms reads it, and doors are filtered while hallway tiles still carry the
	 * marker style that the final loop erases.
	 */
	public void generate(MapGenContext map, MapArea area)
	{
		MapGenUtil.markAsWall(map, area);
		
		ArrayList<MapRoom> grandHallwayRooms = createGrandHallways(area, instructions);
		ArrayList<MapRoom> rooms = growRooms(area, instructions, grandHallwayRooms);
		
		MapGenUtil.clearRooms(map, grandHallwayRooms);
		MapGenUtil.clearRooms(map, rooms);
		
		determineConnections(rooms, grandHallwayRooms, instructions.connectivity);
		
		StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(instructions.hallwaySize);
		
		connectionBuilder.connectRooms(rooms);
		
		ArrayList<MapRoom> hallways = connectionBuilder.hallways;
		ArrayList<MapPosition> doors = connectionBuilder.doors;
		
		doors = MapUtil.selectGoodDoors(map, hallways, doors);
		
		MapGenUtil.clearRooms(map, hallways);
		MapGenUtil.clearDoors(map, doors);
		
		// Grand hallways are tagged first, then built hallways; a door on a tile inside either is
		// dropped from the list and never registered below.
		cleanDoors(map, grandHallwayRooms, doors);
		cleanDoors(map, hallways, doors);
		
		// The candidate list is rebuilt for each request, so a room taken by one quest is not
		// offered to the next; when no undecorated room is left the request is skipped with a
		// warning.
		for (RoomDecorator roomDecorator : map.requestedQuestRooms)
		{
			ArrayList<MapRoom> available = rooms.stream().filter(x -> x.getDecorator() == null).collect(Collectors.toCollection(ArrayList::new));
			MapRoom selected = Utils.randomItem(available);
			if (selected == null)
			{
				Logger.warning("Selected quest room is empty");
				continue;
			}
			selected.setDecorator(roomDecorator);
			// Priority 10 keeps the room out of the downstairs search in addStairs, which only
			// considers rooms below 6.
			selected.priority = 10;
		}
			
		RoomWeights roomWeights = new RoomWeights(instructions.smallRooms, instructions.normalRooms, instructions.largeRooms);
		RoomAssigner roomAssigner = new RoomAssigner();
		roomAssigner.assignRooms(rooms, roomWeights);
		
		addStairs(grandHallwayRooms, rooms, map.requiresUpstairs, map.requiresDownStairs);
		
		// Turns the generator's marker styles back into the default floor; this has to follow both
		// cleanDoors calls, which rely on the hallway marker.
		for (int x = 0; x < map.width; x++)
		{
			for (int y = 0; y < map.height; y++)
			{
				if (map.floorStyle[x][y] == FloorStyle.MapGen_RoomPadding.value)
				{
					map.floorStyle[x][y] = map.defaultFloor.id;
				}
				else if (map.floorStyle[x][y] == FloorStyle.MapGen_Hallway.value)
				{
					map.floorStyle[x][y] = map.defaultFloor.id;
				}
			}
		}
		
		map.rooms.addAll(rooms);
		map.hallways.addAll(hallways);
		map.hallways.addAll(grandHallwayRooms);
		
		// Without real doors the surviving positions are still recorded, wrapped as empty
		// PlacedDoor entries.
		if (instructions.addDoors)
		{
			map.addDoors(doors);
		}
		else
		{
			List<PlacedDoor> emptyDoors = doors.stream().map(x -> new PlacedDoor(x)).collect(Collectors.toList());
			map.emptyDoors.addAll(emptyDoors);
		}
	}

	/**
	 * Upstairs go in a random grand-hallway junction. Downstairs go in a grown room with priority
	 * below 6 that is too small for the Large class, preferring the first one wider and taller
	 * than 6, else the first candidate: candidates 5x9 and 8x7 give 8x7, while 5x9 and 6x6 give
	 * 5x9. With no candidate a warning is logged and no downstairs is placed.
	 */
	private void addStairs(ArrayList<MapRoom> grandHallwayRooms, ArrayList<MapRoom> rooms, boolean addUpStairs, boolean addDownStairs)
	{
		if (addUpStairs)
		{
			ArrayList<MapRoom> possible = grandHallwayRooms.stream().filter(x -> x.flag == RoomFlag.FLAG_HallwayIntersection).collect(Collectors.toCollection(ArrayList::new));
			
			MapRoom selected = Utils.randomItem(possible);
			selected.setDecorator(new StairsUp_Room());
		}
		
		if (addDownStairs)
		{
			ArrayList<MapRoom> smallRooms = rooms.stream().filter(x -> x.priority < 6).filter(x -> !DesiredRoomSize.Large.isLargeEnough(x.size)).collect(Collectors.toCollection(ArrayList::new)); 
			MapRoom downStairsRoom = smallRooms.stream().filter(x -> x.size.width > 6 && x.size.height > 6).findFirst().orElseGet(() -> smallRooms.isEmpty() ? null : smallRooms.get(0));
			if (downStairsRoom == null)
			{
				Logger.warning("Warning - failed to place downstairs.");
				return;
			}
			
			downStairsRoom.setDecorator(new StairsDown_Room());
			downStairsRoom.priority = 10;
		}

	}
	
	/**
	 * Uses fixed growth settings plus the instructions' size percentages and room cap, and returns
	 * a new list copied from the grower's seeds.
	 */
	private ArrayList<MapRoom> growRooms(MapArea area, GrandHallwayAlgorithmInstructions algorithm, ArrayList<MapRoom> grandHallwayRooms)
	{
		RoomGrower roomGrower = new RoomGrower();
		roomGrower.setGrowStrength(4);
		roomGrower.setInnerRoomGrowBonus(1);
		roomGrower.setGrowStrengthVariation(1.0, 0, 6);
		
		roomGrower.setSmallRoomPercentage(algorithm.smallRoomPercentage);
		roomGrower.setLargeRoomPercentage(algorithm.largeRoomPercentage);
		roomGrower.setMaxRooms(algorithm.maxRooms);
		
		roomGrower.execute(area, grandHallwayRooms);
		
		return new ArrayList<MapRoom>(roomGrower.seeds);
	}

	/**
	 * Junctions are appended to the placer's own hallway list, which is the list returned; every
	 * entry is flagged isGrandHallway.
	 */
	private ArrayList<MapRoom> createGrandHallways(MapArea area, GrandHallwayAlgorithmInstructions grandHallwayAlgorithmInstructions)
	{
		MapArea boundedHallwayArea = area.getCenterArea(grandHallwayAlgorithmInstructions.width, grandHallwayAlgorithmInstructions.height);
		HallwayPlacer hallwayPlacer = new HallwayPlacer();
		hallwayPlacer.setGridSize(grandHallwayAlgorithmInstructions.hallwayGridSize);
		
		HallwayPlacerResult results = hallwayPlacer.pickBest(boundedHallwayArea, 6);
		
		ArrayList<MapRoom> grandHallwayRooms = results.hallways;
		grandHallwayRooms.addAll(results.junctions);
		for (MapRoom hallwayRoom : grandHallwayRooms)
		{
			hallwayRoom.isGrandHallway = true;
		}
		
		return grandHallwayRooms;
	}
	
	/**
	 * Tags each given room's area with the hallway marker, then removes in place every door on a
	 * marked tile, including tiles tagged by an earlier call.
	 */
	private void cleanDoors(MapGenContext map, ArrayList<MapRoom> hallways, ArrayList<MapPosition> doors)
	{
		for (MapRoom hallway : hallways)
		{
			map.setFloorStyle(hallway.mapArea(), FloorStyle.MapGen_Hallway);
		}
		
		ArrayList<MapPosition> toRemove = new ArrayList<MapPosition>();		
		for (MapPosition door : doors)
		{
			if (map.floorStyle[door.x][door.y] == FloorStyle.MapGen_Hallway.value)
			{
				toRemove.add(door);
			}
		}
		
		doors.removeAll(toRemove);
	}
	
	/**
	 * The minimum spanning tree gives the guaranteed links; a random share of Gabriel-graph edges
	 * is added on top, and the outcome is written into connectedRooms.
	 */
	private void determineConnections(ArrayList<MapRoom> rooms, ArrayList<MapRoom> grandHallwayRooms, double extraConnectionsPerRoom)
	{
		ArrayList<MapRoom> allRooms = new ArrayList<MapRoom>();
		allRooms.addAll(rooms);
		allRooms.addAll(grandHallwayRooms);
		
		// Create the MST tree to define the base connections
		RoomConnectionFinderUtil.connectWithMSTOnly(allRooms, new StandardRoomConnectorBuilder(4));
		
		// Only the grown rooms' MST children are saved; their links are then cleared so the
		// Gabriel pass starts empty.
		HashMap<GraphNode, ArrayList<GraphNode>> mspConnections = new HashMap<GraphNode, ArrayList<GraphNode>>();
		for (MapRoom room : rooms)
		{
			mspConnections.put(room, new ArrayList<GraphNode>(room.getChildren()));
	
			room.connectedNodes.clear();
			room.connectedRooms.clear();
		}

		GraphUtil.gabrielTree(allRooms);
		
		// Remove any unneeded (connected) rooms
		ArrayList<Tuple<GraphNode, GraphNode>> possibleExtraConnections = new ArrayList<Tuple<GraphNode, GraphNode>>();
		// Each grown room that is not a grand hallway turns its Gabriel neighbours that are not
		// MST links into candidate pairs; a pair can appear from both sides, and the contains
		// checks below stop duplicate links.
		for (MapRoom room : rooms)
		{
			ArrayList<GraphNode> gabrielConnections = new ArrayList<GraphNode>(room.connectedNodes);
			room.connectedNodes.clear();
			room.connectedRooms.clear();
			
			ArrayList<GraphNode> existingConnection = mspConnections.get(room);
			
			if (room.isGrandHallway)
			{
				continue;
			}
			else
			{
				for (GraphNode connection : gabrielConnections)
				{
					connection.removedChild(room);
					
					if (existingConnection.contains(connection))
					{
						continue;
					}
					
					possibleExtraConnections.add(new Tuple<GraphNode, GraphNode>(room, connection));
				}
			}
		}
		
		// Restores the saved MST links in both directions.
		for (Map.Entry<GraphNode, ArrayList<GraphNode>> connection : mspConnections.entrySet())
		{
			MapRoom room1 = (MapRoom) connection.getKey();
			ArrayList<GraphNode> connectedRooms = connection.getValue();
			for (GraphNode connectedNode : connectedRooms)
			{
				MapRoom room2 = (MapRoom)connectedNode;
				
				if (!room1.connectedRooms.contains(room2))
				{
					room1.connectedRooms.add(room2);
				}
				
				if (!room2.connectedRooms.contains(room1))
				{
					room2.connectedRooms.add(room1);
				}
			}
		}
		
		// Add random new connections
		int extraConnectionsToAdd = (int) Math.round(rooms.size() * extraConnectionsPerRoom);
		// The extra edge count is rooms.size() times the connectivity, rounded: 20 rooms at 0.15
		// gives 3 random candidate pairs.
		ArrayList<Tuple<GraphNode, GraphNode>> extras = Utils.randomItems(possibleExtraConnections, extraConnectionsToAdd);
		for (Tuple<GraphNode, GraphNode> extra : extras)
		{
			MapRoom room1 = (MapRoom) extra.x;
			MapRoom room2 = (MapRoom) extra.y;
			
			possibleExtraConnections.remove(extra);
			if (!room1.connectedRooms.contains(room2))
			{
				room1.connectedRooms.add(room2);
			}
			
			if (!room2.connectedRooms.contains(room1))
			{
				room2.connectedRooms.add(room1);
			}
		}
	}
}
