/*
 * Builds the Arallu center room from a script, then adds beacons, monsters and rubble in that
 * order. The same script path gives both the preferred size and the layout. Enemy spawns are
 * turned off for the room. Its monsters come from a grid sampled over tiles the map reports as
 * valid spawns. Each beacon tile is marked occupied and reserved before the monster and rubble
 * passes run.
 */
package modules.dungeon.roomDecorators.temple;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.ReserveTileType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;

public class TempleAralluCenterRoom extends RoomDecorator {

	private static final long serialVersionUID = -4803588674005809269L;

	public TempleAralluCenterRoom() {
		super("temple_arallu_center");
		// Turns off the inherited allowEnemySpawns flag; this room's monsters are added explicitly
		// in placeMonsters.
		this.allowEnemySpawns = false;
	}
	
	@Override
	public MapSize getPreferredSize() {
		return MapUtil.executeRoomScriptGetSize("/modules/dungeon/data/rooms/temple_arallu_center.bsh");
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// Runs before the three placement passes, so they read the map state the script has laid
		// out.
		MapUtil.executeRoomScript("/modules/dungeon/data/rooms/temple_arallu_center.bsh", map, room);
		
		GameContextService service = GameContextService.serviceLocator;
		this.placeBeacons(service, room, map);
		this.placeMonsters(service, room, map);
		this.placeRubble(service, room, map);
	}
	
	private void placeRubble(GameContextService service, MapRoom room, MapGenContext map) {
		room.mapArea();
		// Rubble count scales with room area. For an area of 100, max is ceil(12.5) = 13 and min
		// is floor(9.75) = 9, so the amount is drawn from randInt(9, 13). Very small rooms are
		// raised to 2.
		int max = (int)Math.ceil(room.area() / 8.0);
		int min = (int)Math.floor((max * 0.75));
		int amount = Utils.randInt(min, max);
		if(amount < 2) {
			amount = 2;
		}
		for(int x = 0; x < amount; x++) {
			// Picks one of the numbered temple_rubble_0N features; the single-digit suffix depends
			// on the upper bound staying below 10.
			String rubbleType = "temple_rubble_0" + Utils.randInt(1, 8);
			// Every piece requests the Center location, with no padding.
			PlacementRequest.placeFeature(rubbleType).atLocation(PlacementLocation.Center).applyTo(map.tileReservation, room);					
		}
	}
	
	private void placeMonsters(GameContextService service, MapRoom room, MapGenContext map) {
		// The mask is indexed relative to the room's top-left corner. It is filled by checking
		// map.isValidSpawn at absolute coordinates xRoom+x, yRoom+y.
		boolean[][] validTiles = new boolean[room.size.width][room.size.height];
		int xRoom = (int)room.x1();
		int yRoom = (int)room.y1();
		for(int x = 0; x < room.size.width; x++) {
			for(int y = 0; y < room.size.height; y++) {
				int xCo = xRoom+x;
				int yCo = yRoom+y;
				if(map.isValidSpawn(xCo, yCo)) {
					validTiles[x][y] = true;
				}
			}
		}		

		// Grid sampling returns room-relative positions, which are shifted back by xRoom and yRoom
		// below.
		ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 12, 5);
		Monster monsterDefender = MonsterBank.instance.get("null_defender");
		Monster monsterFlyer = MonsterBank.instance.get("null_flyer");
		for(MapPosition relativePosition : positions) {
			Monster monsterType = monsterDefender;
			// Each spawn is a defender or a flyer, decided by one Utils.randBoolean call.
			if(Utils.randBoolean()) {
				monsterType = monsterFlyer;
			}
			MapPosition position = new MapPosition(xRoom + relativePosition.x, yRoom + relativePosition.y);
			// Each monster wanders within an area built around its own spawn tile by
			// createArea(4).
			MapArea wanderArea = position.createArea(4);
			PlacedMonster monster = new PlacedMonster(monsterType, room, wanderArea, position, true);
			room.monsters.add(monster);
			// Records the monster's tile in the map's occupancy state, keyed by its type.
			map.markOccupied(monsterType, position.x, position.y);
		}
	}

	/**
	 * Returns the beacon tiles actually kept. The shift inside the loop only changes the local
	 * variable, so the list still holds the unshifted beacon positions.
	 */
	private ArrayList<MapPosition> placeBeacons(GameContextService service, MapRoom mapRoom, MapGenContext map){		
		
		//valid beacon tiles, limited to this room
		boolean[][] validTiles = MapGenUtil.getValidBeaconTiles(map);		
		// Unlike the room-relative mask in placeMonsters, this array uses absolute map
		// coordinates; every tile outside the room is cleared.
		for(int x = 0; x < map.width; x++){
			for(int y = 0; y < map.height; y++){
				if(mapRoom.contains(x, y) == false){
					validTiles[x][y] = false;
				}
			}
		}
		
		ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 16, 8);

		Feature beaconFeature = Feature.get("temple_beacon_on");
		Feature powerAreaFeature = Feature.get("temple_beacon_power_area");
		
		// Keeps a random subset of the grid candidates, using a fraction of 0.65.
		positions = Utils.randomItems(positions, 0.65);
		
		for(MapPosition position : positions){
			Entity beaconEntity = service.entityCreationService.feature(beaconFeature, position);
			map.placedEntities.add(new PlacedEntity(beaconEntity, position.x, position.y));
			// The beacon tile is flagged both occupied and reserved, so later passes do not treat
			// it as free.
			map.isOccupied[position.x][position.y] = true;
			map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;

			// The power area is anchored five tiles up and left of the beacon. For example, a
			// beacon at (20,30) puts it at (15,25). If that anchor falls off the map, only the
			// beacon is placed.
			position = position.shift(-5, -5);
			if(map.isInBounds(position.x, position.y) == false){
				continue;
			}
			
			Entity powerAreaEntity = service.entityCreationService.feature(powerAreaFeature, position);
			map.placedEntities.add(new PlacedEntity(powerAreaEntity, position.x, position.y));			
		}
				
		return positions;
	}
}
