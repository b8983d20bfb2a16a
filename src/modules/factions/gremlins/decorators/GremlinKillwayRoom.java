/*
 * Builds a pit-crossing room. Every row except the top and bottom becomes pit, then floor is laid
 * back over a center area shrunk from the room. The top and bottom rows are walled, and each gets
 * a random-width, two-row ledge cut into it. Bonfires go in the center, three columns of ambush
 * triggers cross it, and each ledge is stocked with a shaman plus grunts or flingers. Triggers are
 * added to `map.placedEntities` and monsters to `map.placedMonsters`.
 */
package modules.factions.gremlins.decorators;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.TriggerComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.Feature;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.RoomTransformations;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.mapgen4.PlacementRequest2;
import dot.tilemap.FloorStyle;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;
import java.util.UUID;

public class GremlinKillwayRoom extends RoomDecorator 
{
	
	private static final long serialVersionUID = -6698820791280344086L;

	public MapSize getPreferredSize() {return new MapSize(22,16);}

	public GremlinKillwayRoom()
	{
		super("gremlin_killway");

	}
	
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkwayStraight(map, room.mapArea());		
		int roomX = (int)room.x1();
		int roomY = (int)room.y1();
		
		MapArea roomArea = room.mapArea();

		// Both the bonfires and the trigger columns are confined to this center area.
		MapArea centerArea = roomArea.shrink(4);
		
		//place the pit, leaving out the top and bottom rows
		MapArea pitArea = roomArea.copy();
		// Dropping one row from the top and one from the bottom keeps those rows for the walls and
		// ledges below.
		pitArea.position.y++;
		pitArea.size.height-=2;
		
		MapUtil.placePit(map, pitArea, FloorStyle.DungeonPit.value);
		// Runs after the pit so the floor overwrites the pit in the center; reversed, the center
		// would stay pit.
		RoomTransformations.placeFloor(map, centerArea, map.defaultFloor.id);
		
		
		//placing the top and bottom walkways
		int buffer = 2;
		// Each ledge gets its own width from 6 to 11, chosen independently.
		int topPathWidth = Utils.randInt(6,11);
		int bottomPathWidth = Utils.randInt(6,11);
		
		//top wall
		MapArea topWall = new MapArea(room.x1(),room.y1(),room.size.width,1);
		RoomTransformations.placeWall(map, topWall);
		
		MapArea bottomWall = new MapArea(room.x1(),room.y2()-1,room.size.width,1);
		RoomTransformations.placeWall(map, bottomWall);
		
		//placing the top walkway
		int topStandingPathX = Utils.randInt((int)room.x1()+buffer,(int)room.x2()-1-buffer-topPathWidth);
		// Two rows tall from y1, so the ledge cuts through the top wall and into the first pit
		// row; the bottom ledge mirrors this from y2-2.
		MapArea topStandingArea = new MapArea(topStandingPathX,(int)room.y1(),topPathWidth,2);
		RoomTransformations.placeFloor(map, topStandingArea, map.defaultFloor.id);
		
		//placing the bottom walkway
		int bottomStandingPathX = Utils.randInt((int)room.x1()+buffer,(int)room.x2()-1-buffer-bottomPathWidth);
		MapArea bottomStandingArea = new MapArea(bottomStandingPathX,(int)room.y2()-2,bottomPathWidth,2);
		RoomTransformations.placeFloor(map, bottomStandingArea, map.defaultFloor.id);
		

		//place bonfires
		Feature.get("bonfire");
		for(int x = 0; x < Utils.randInt(2,3); x++)
			PlacementRequest2.placeFeature("bonfire")
			.withAreaRestriction(centerArea)
			.withPadding(2)
			.applyTo(map)
			.reserveSpace(map.tileReservation);
		
		//place the ambush triggers
		UUID uuid = UUID.randomUUID();
		// All three trigger columns share one reference, so they form a single ambush event.
		String eventReference = uuid.toString();
		
		// The trap sits 4 to 6 columns into the center area, with columns at trapX, trapX+2 and
		// trapX+3. With the center starting at x = 4 and a roll of 5, the columns are 9, 11 and
		// 12.
		int trapX = centerArea.position.x+Utils.randInt(4, 6);
		addTriggers(centerArea, eventReference, trapX,map);
		addTriggers(centerArea, eventReference, trapX+2,map);
		addTriggers(centerArea, eventReference, trapX+3,map);
		
		
		Monster shaman = MonsterBank.instance.get("gremlin_shaman");
		Monster flinger = MonsterBank.instance.get("gremlin_flinger");
		Monster grunt = MonsterBank.instance.get("gremlin_grunt");
		
		int shamansTop = 1;
		
		// Spots are taken from this list and removed as they are used, so no two ledge monsters
		// share a tile.
		ArrayList<MapPosition> viableSpotsTop = MapGenUtil.getViableSpots(map, topStandingArea);
		for(int x = 0; x < shamansTop; x++)
		{
			MapPosition spot = Utils.randomItem(viableSpotsTop);
			// When `randomItem` yields null, the loop stops, leaving the ledge with fewer monsters
			// than requested.
			if(spot==null)
				break;
			viableSpotsTop.remove(spot);
			map.placedMonsters.add(new PlacedMonster(shaman, room, spot,true));
		}
		
		int extraTop = Utils.randInt(1, 3);
		for(int x = 0; x < extraTop; x++)
		{
			MapPosition spot = Utils.randomItem(viableSpotsTop);
			if(spot==null)
				break;
			viableSpotsTop.remove(spot);
			
			// Each extra monster is independently a grunt or a flinger.
			Monster monster = Utils.randomItem(grunt,flinger);
			map.placedMonsters.add(new PlacedMonster(monster, room, spot,true));
		}
		
		int shamansBottom = 1;
		
		ArrayList<MapPosition> viableSpotsBottom = MapGenUtil.getViableSpots(map, bottomStandingArea);
		
		for(int x = 0; x < shamansTop; x++)
		{
			MapPosition spot = Utils.randomItem(viableSpotsBottom);
			if(spot==null)
				break;
			viableSpotsBottom.remove(spot);
			
			map.placedMonsters.add(new PlacedMonster(shaman, room, spot,true));
		}
		
		// The bottom ledge gets 2 to 3 extras, against 1 to 3 on the top ledge.
		int extraBottom = Utils.randInt(2, 3);
		for(int x = 0; x < extraBottom; x++)
		{
			MapPosition spot = Utils.randomItem(viableSpotsBottom);
			if(spot==null)
				break;
			viableSpotsBottom.remove(spot);
			Monster monster = Utils.randomItem(grunt,flinger);
			map.placedMonsters.add(new PlacedMonster(monster, room, spot,true));
		}
		
		
	}

	/**
	 * Places a column of ambush triggers at trapX across the height of the center area.
	 */
	private void addTriggers(MapArea centerArea, String eventReference, int trapX,  MapGenContext map) 
	{
		// One trigger per row of the center area, all in the single column `trapX`.
		for(int y = centerArea.y1(); y < centerArea.y2(); y++)
		{
	
			Entity entity = new Entity();
			entity.mapSpatialComponent = new MapSpatialComponent();
			entity.mapSpatialComponent.position = new Vector2D(trapX,y);
			entity.triggerComponent = new TriggerComponent();
			entity.triggerComponent.eventRemoveReference = eventReference;
			
			ImmediateEffect effect = ImmediateEffectBank.instance.get("GremlinAmbush");
			ImmediateEffectReference reference = new ImmediateEffectReference(effect);
			reference.params = new Params();
			// The same min 4 and max 6 parameters go to every ambush trigger in all three columns.
			reference.params.add("min","4");
			reference.params.add("max","6");
			ConditionalImmediateEffect conditional = new ConditionalImmediateEffect(reference);
			
			entity.triggerComponent.conditionalEffects.add(conditional);
			
			map.placedEntities.add(new PlacedEntity(entity, trapX, y));
		}
		
	}


}
