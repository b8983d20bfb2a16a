/*
 * Lays out the floor plan of the map by running one layout algorithm chosen from a room package.
 * create resolves the package by name through RoomPackageBank. _execute builds a MapArea covering
 * the whole map and checks the package's settings in a fixed order of precedence: a generic
 * MapAlgorithmFactory first, then instructions for grand hallways, room clumping, cave rooms, a
 * center room and corridors. The first one present is built and runs generate on the map, and the
 * method returns at once, so exactly one algorithm runs per call. If the package sets none of
 * them, the map is left unchanged.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.data.dungeonRoomPlacements.CaveRoomsAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.CenterRoomAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.CorridorAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.GrandHallwayAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.RoomClumperAlgorithmInstructions;
import dot.data.dungeonRoomPlacements.RoomPackage;
import dot.data.dungeonRoomPlacements.RoomPackageBank;
import dot.data.mapalgorithms.MapAlgorithm;
import dot.data.mapalgorithms.MapAlgorithmFactory;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.floorlayout.CaveRoomsAlgorithm;
import dot.mapgen3.floorlayout.CenterRoomAlgorithm;
import dot.mapgen3.floorlayout.GrandHallwaysAlgorithm;
import dot.mapgen3.floorlayout.RoomClumperAlgorithm;
import dot.mapgen3.floorlayout.corridorAlgorithm.CorridorAlgorithm;

import dalrovel.Params;
import dalrovel.map.MapArea;

public class ApplyRoomPackageMapEvent extends MapgenEvent {
	
	private static final long serialVersionUID = -2183025944800648773L;
	private RoomPackage roomPackage;

	public ApplyRoomPackageMapEvent() {
		super("ApplyRoomPackage");
	}

	@Override
	public MapgenEvent create(Params params) {
		ApplyRoomPackageMapEvent copy = new ApplyRoomPackageMapEvent();
		String roomPackageParam = params.getStr("roomPackage");
		copy.roomPackage = RoomPackageBank.instance.get(roomPackageParam);
		return copy;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext map) {

		// The whole map, from (0,0) at its full width and height, is passed as the area that every
		// algorithm may fill.
		MapArea mapArea = new MapArea(0, 0, map.width, map.height);
		MapAlgorithmFactory factory = roomPackage.mapAlgorithm;
		if (factory != null) {
			Params params = roomPackage.mapAlgorithmParams;
			// The factory path receives the service and the package's own Params. The
			// instruction-based algorithms below are built from their instruction objects alone.
			MapAlgorithm algorithm = factory.create(service, params);
			algorithm.generate(map, mapArea);
			return;
		}
		
		// These checks only run when no factory is set, so a package that sets both uses the
		// factory.
		GrandHallwayAlgorithmInstructions grandHallwayAlgorithmInstructions = roomPackage.grandHallwayAlgorithmInstructions;
		if (grandHallwayAlgorithmInstructions != null) {
			GrandHallwaysAlgorithm algorithm = new GrandHallwaysAlgorithm(grandHallwayAlgorithmInstructions);
			algorithm.generate(map, mapArea);
			return;
		}
		
		RoomClumperAlgorithmInstructions roomClumperAlgorithm = roomPackage.roomClumperAlgorithmInstructions;
		if (roomClumperAlgorithm != null) {
			RoomClumperAlgorithm algorithm = new RoomClumperAlgorithm(roomClumperAlgorithm);
			algorithm.generate(map, mapArea);
			return;
		}
		
		CaveRoomsAlgorithmInstructions caveRoomsAlgorithmInstructions = roomPackage.caveRoomsAlgorithmInstructions;
		if (caveRoomsAlgorithmInstructions != null) {
			CaveRoomsAlgorithm algorithm = new CaveRoomsAlgorithm(caveRoomsAlgorithmInstructions);
			algorithm.generate(map, mapArea);
			return;
		}
		
		CenterRoomAlgorithmInstructions centerRoomAlgorithmInstructions = roomPackage.centerRoomAlgorithmInstructions;
		if (centerRoomAlgorithmInstructions != null) {
			CenterRoomAlgorithm algorithm = new CenterRoomAlgorithm(centerRoomAlgorithmInstructions);
			algorithm.generate(map, mapArea);
			return;
		}
		
		// This is the last option checked. When corridor instructions are also null, the method
		// ends without generating anything.
		CorridorAlgorithmInstructions corridorAlgorithmInstructions = roomPackage.corridorAlgorithmInstructions;
		if (corridorAlgorithmInstructions != null) {
			CorridorAlgorithm algorithm = new CorridorAlgorithm(corridorAlgorithmInstructions);
			algorithm.generate(map, mapArea);
			return;
		}
	}
}
