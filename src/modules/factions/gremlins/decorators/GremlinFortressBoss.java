/*
 * Turns a room into the gremlin boss chamber. `_apply` reserves the walkway in front of the door
 * and reshapes the room with `MapUtil.circleRoom`. It then places fixed features (the loot door
 * and its flanking walls, the throne, four torches) before random ones (rocks, skull piles),
 * spawns the boss and its backup in the east part of the room, and lays a band of trigger tiles
 * near the west entrance. Feature placements go through `PlacementRequest` onto
 * `map.tileReservation`, monsters go into `room.monsters`, and triggers go into
 * `map.placedEntities`. `checkRequirements` looks up the item, feature, monster and effect keys
 * against their banks.
 */
package modules.factions.gremlins.decorators;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.TriggerComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.Feature;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.UUID;

public class GremlinFortressBoss extends RoomDecorator implements IHasRequirements
{
	
	private static final long serialVersionUID = 3194127648376659326L;

	/**
	 * The fixed room-relative offsets below (loot door at column 20, throne at 17,12, west door at
	 * column 2, torches six tiles in from each edge) are laid out against this 23x23 size.
	 */
	public MapSize getPreferredSize() {return new MapSize(23,23);}

	public GremlinFortressBoss()
	{
		super("gremlin_fortress_boss");
	}
	
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		// Done first, before any feature or wall is placed in the room.
		roomWalkwayCalculator.reserveTileInFrontOfDoor(map, room.mapArea(), 4);
		
		
		MapUtil.circleRoom(map, room.mapArea(), room.size.width);
		
		// The fixed-location pieces (door, throne, torches) are placed before the randomly
		// positioned rocks and skull piles, so the random placements cannot claim those spots
		// first.
		placeDoor(map, room);
		placeThrone(map, room);
		placeTorches(map, room);
		placeRocks(map, room);
		placeSkullPiles(map, room);
		
		// The boss draws its tile from the east 7 columns and the backup from the east 10, so both
		// groups start on the side away from the west entrance.
		spawnBoss(map,room);
		spawnBackup(map,room);
		addTriggers(map, room);
		
	}



	private void placeSkullPiles(MapGenContext map, MapRoom room) 
	{
		// `placeMany(2, 4)` asks for a count in that range of small piles; the large piles below
		// ask for 1 to 2.
		PlacementRequest.placeFeature("gremlin_skullpile_small")
		.placeMany(2, 4)
		.applyTo(map.tileReservation, room);
		
		
		PlacementRequest.placeFeature("gremlin_skullpile_large")
		.placeMany(1, 2)
		.applyTo(map.tileReservation, room);
	}
	



	/**
	 * Closes the west door behind the player once they step onto the
	 * trigger tiles near the entrance.
	 */
	private void addTriggers(MapGenContext map, MapRoom room) 
	{
		// Narrows the room area to a 5-column band starting 3 columns in from the west edge. The
		// loop then covers that band over the room's full height; with x1 = 0 the trigger columns
		// are 3 through 7.
		MapArea closeDoorArea = room.mapArea();
		closeDoorArea.size.width=5;
		closeDoorArea.position.x+=3;
		
		// Every tile in the band gets this same reference string, tying the whole band to one
		// event instead of one per tile.
		UUID uuid = UUID.randomUUID();
		String eventReference = uuid.toString();
		
		for(int x = closeDoorArea.x1(); x < closeDoorArea.x2(); x++)
			for(int y = closeDoorArea.y1(); y < closeDoorArea.y2(); y++)
			{
		
				Entity entity = new Entity();
				entity.mapSpatialComponent = new MapSpatialComponent();
				entity.mapSpatialComponent.position = new Vector2D(x,y);
				entity.triggerComponent = new TriggerComponent();
				entity.triggerComponent.eventRemoveReference = eventReference;
				entity.triggerComponent.isPlayerOnly = true;
				
				ImmediateEffect effect = ImmediateEffectBank.instance.get("PlaceFeature");
				ImmediateEffectReference placeDoor = new ImmediateEffectReference(effect);
				placeDoor.params = new Params();
				// Column x1+2 is the xWest column where `placeDoor` sets walls at rows 8-9 and
				// 13-14; the closing door goes into that gap at row 10.
				placeDoor.params.add("x",""+((int)room.x1()+2));
				placeDoor.params.add("y",""+((int)room.y1()+10));
				placeDoor.params.add("key","gremlin_loot_door_vertical_closed");
				
				// Each tile carries two conditional effects, added in order: place the closed
				// door, then play the gate sound.
				ConditionalImmediateEffect conditional = new ConditionalImmediateEffect(placeDoor);
				entity.triggerComponent.conditionalEffects.add(conditional);
				
				
				
				effect = ImmediateEffectBank.instance.get("PlaySound");
				ImmediateEffectReference playSound = new ImmediateEffectReference(effect);
				playSound.params = new Params();
				playSound.params.add("key","gate_close");
				
				conditional = new ConditionalImmediateEffect(playSound);
				entity.triggerComponent.conditionalEffects.add(conditional);
				
				
				// The placement coordinates match the entity's spatial position set above.
				map.placedEntities.add(new PlacedEntity(entity,x,y));
			}
	}



	private void placeRocks(MapGenContext map, MapRoom room) 
	{
		// 6 to 10 plain rocks, then 2 to 4 mossy ones, each placed by its own request so each
		// picks its own spot.
		int rocksToPlace = Utils.randInt(6,10);
		
		
		for(int x = 0; x < rocksToPlace; x++)
		{
			// Appends one random digit to the key prefix. A roll of 3 gives "mountain_rock_03",
			// one of the six rock keys `checkRequirements` checks.
			String rockType = "mountain_rock_0"+Utils.randInt(1,6);
			
			PlacementRequest.placeFeature(rockType)
			.applyTo(map.tileReservation, room);
		}
		
		int mossyRocksToPlace = Utils.randInt(2,4);
		
		for(int x = 0; x < mossyRocksToPlace; x++)
		{
			PlacementRequest.placeFeature("gremlin_mossyrock")
			.applyTo(map.tileReservation, room);
		}
		
		
	}



	private void placeThrone(MapGenContext map, MapRoom room) 
	{
		// Column 17 lies inside the east strip the boss spawns in (columns 16-22 of a 23-wide
		// room), so the boss starts near its throne.
		PlacementRequest.placeFeature("gremlin_throne")
		.withPadding(1)
		.atLocation(17, 12)
		.applyTo(map.tileReservation, room);
	}



	private void placeTorches(MapGenContext map, MapRoom room) 
	{
		// Torches sit at (6,6), (w-7,6), (6,h-7) and (w-7,h-7). For 23x23 that is (6,6), (16,6),
		// (6,16) and (16,16), each six tiles from the nearest edges, so the square of torches is
		// symmetric.
		int torchEdge = 7;
		PlacementRequest.placeFeature("gremlin_torch")
		.withPadding(1)
		.atLocation(torchEdge-1, torchEdge-1)
		.applyTo(map.tileReservation, room);
		
		
		PlacementRequest.placeFeature("gremlin_torch")
		.withPadding(1)
		.atLocation(room.size.width-torchEdge, torchEdge-1)
		.applyTo(map.tileReservation, room);
		
		
		PlacementRequest.placeFeature("gremlin_torch")
		.withPadding(1)
		.atLocation(torchEdge-1, room.size.height-torchEdge)
		.applyTo(map.tileReservation, room);
		
		
		PlacementRequest.placeFeature("gremlin_torch")
		.withPadding(1)
		.atLocation(room.size.width-torchEdge, room.size.height-torchEdge)
		.applyTo(map.tileReservation, room);
		
		
	}



	/**
	 * Places the loot door between this room and the loot room.
	 * It stays locked the entire time.  The player must kill the boss, take the key, then
	 * unlock the door and explore it.
	 */
	private void placeDoor(MapGenContext map, MapRoom room) 
	{
		PlacementRequest.placeFeature("gremlin_loot_door_vertical_closed")
		.atLocation(20, 11)
		.applyTo(map.tileReservation, room);
		
		// `atLocation(20, 11)` above is room-relative, while these wall coordinates are absolute,
		// so `room.x1()` and `room.y1()` are added by hand.
		int xEast = (int) room.x1()+20;
		int xWest = (int) room.x1()+2;
		int y = (int) room.y1();
		
		// On the east column the walls at rows 9-10 and 14-15 leave rows 11-13 open, with the loot
		// door at row 11.
		map.setWallForced(xEast, y+9);
		map.setWallForced(xEast, y+10);
		map.setWallForced(xEast, y+14);
		map.setWallForced(xEast, y+15);
		
		// On the west column the walls at rows 8-9 and 13-14 leave rows 10-12 open; `addTriggers`
		// later closes this opening with a door at row 10.
		map.setWall(xWest, y+8);
		map.setWall(xWest, y+9);
		map.setWall(xWest, y+13);
		map.setWall(xWest, y+14);
		
	}



	private void spawnBoss(MapGenContext map, MapRoom room) 
	{
		TileSelectionService tileSelectionService = GameContextService.serviceLocator.tileSelectionService;
		// Shifts the room area right by width-7 and keeps 7 columns. For a 23-wide room at x1 = 0
		// this is columns 16-22.
		MapArea rightSide = room.mapArea();
		rightSide.position.x+=rightSide.size.width-7;
		rightSide.size.width=7;
		MapPosition spawnTile = tileSelectionService.selectSpawnTile(map, rightSide);
		
		
		PlacedMonster chief = new PlacedMonster(MonsterBank.instance.get("gremlin_general"), room,rightSide, spawnTile, true);
		
		EntityCreationService entityCreationService = GameContextService.serviceLocator.entityCreationService;
		// Registers the boss-defeat death events through the entity creation service, then gives
		// the boss a single fortress key as a drop.
		entityCreationService.addBossDefeatDeathEvents(chief);
		chief.dropItems.add(new ItemStack(ItemBank.instance.get("gremlin_fortress_key"),1));
		
		room.monsters.add(chief);
	}
	
	private void spawnBackup(MapGenContext map, MapRoom room) 
	{
		// Same construction as the boss area but 10 columns wide: columns 13-22 of a 23-wide room.
		MapArea rightSide = room.mapArea();
		rightSide.position.x+=rightSide.size.width-10;
		rightSide.size.width=10;
		
		ArrayList<MapPosition> validSpots = map.getValidSpawnSpots(rightSide);
		
		// First group: an even split between 2-3 flingers and 2-3 grunts.
		double roll = Utils.randDouble();
		
		if(roll < .5)
			room.addMonster("gremlin_flinger", validSpots, rightSide, Utils.randInt(2,3));
		else
			room.addMonster("gremlin_grunt", validSpots, rightSide, Utils.randInt(2,3));
		

		// Second group: either two experimenters, or one experimenter plus one elder shaman.
		if(Utils.roll(.5))
			room.addMonster("gremlin_experimenter", validSpots, rightSide, 2);
		else
		{
			room.addMonster("gremlin_experimenter", validSpots, rightSide, 1);
			room.addMonster("gremlin_shaman_elder", validSpots, rightSide, 1);
			
		}
		
		// Third group, from a fresh roll: below .33 gives 2-3 flingers, .33 to .66 gives one
		// snatcher, and the rest gives 1-2 shamans.
		roll = Utils.randDouble();
		
		if(roll < .33)
			room.addMonster("gremlin_flinger", validSpots, rightSide, Utils.randInt(2,3));
		else if(roll < .66)
			room.addMonster("gremlin_snatcher", validSpots, rightSide, 1);
		else
			room.addMonster("gremlin_shaman", validSpots, rightSide, Utils.randInt(1,2));
			
	}

	/**
	 * Checks each named key against its bank. The six rock keys cover every name `placeRocks` can
	 * build from digits 1-6.
	 */
	@Override
	public void checkRequirements() {
		ItemBank.instance.checkRequirement("gremlin_fortress_key");
		Feature.checkRequirement("gremlin_loot_door_vertical_closed");
		Feature.checkRequirement("gremlin_throne");
		Feature.checkRequirement("gremlin_torch");
		Feature.checkRequirement("gremlin_mossyrock");
		Feature.checkRequirement("gremlin_skullpile_large");
		Feature.checkRequirement("gremlin_skullpile_small");
		Feature.checkRequirement("mountain_rock_01");
		Feature.checkRequirement("mountain_rock_02");
		Feature.checkRequirement("mountain_rock_03");
		Feature.checkRequirement("mountain_rock_04");
		Feature.checkRequirement("mountain_rock_05");
		Feature.checkRequirement("mountain_rock_06");
		MonsterBank.instance.checkRequirement("gremlin_general");
		MonsterBank.instance.checkRequirement("gremlin_snatcher");
		MonsterBank.instance.checkRequirement("gremlin_flinger");
		MonsterBank.instance.checkRequirement("gremlin_shaman");
		MonsterBank.instance.checkRequirement("gremlin_experimenter");
		MonsterBank.instance.checkRequirement("gremlin_grunt");
		ImmediateEffectBank.instance.checkRequirement("remove_influence_from_map");
		ImmediateEffectBank.instance.checkRequirement("mark_map_location_defeated");
		ImmediateEffectBank.instance.checkRequirement("PlaceFeature");
		ImmediateEffectBank.instance.checkRequirement("PlaySound");
	}
}
