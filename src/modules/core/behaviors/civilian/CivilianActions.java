package modules.core.behaviors.civilian;

import dot.GameContextService;
import dot.behavior.BehaviorUtil;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedRoom;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

/**
 * Civilian movement actions. wanderArea and wanderGoal live on MapBehaviorComponent and carry over
 * between turns.
 */
public class CivilianActions {
	
	public static SimpleAction StayHome = new SimpleAction() {

		private static final long serialVersionUID = -656745162097393214L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
					
			// The target area is looked up once and cached in wanderArea. Both SlowWander actions
			// clear it, so switching back here repeats the room lookup.
			if (entity.mapBehaviorComponent.wanderArea == null)	{
				
				// Best place would be our own house. So find the place where our OwnerId matches.
				PlacedRoom myHouse = service.activeMap.rooms.stream().filter(x -> x.buildingOwnerEntityId == entity.Id).findFirst().orElse(null);
				// Returns NotPerformed when no room names this entity as building owner.
				// wanderArea then stays null and the lookup is retried next call.
				if (myHouse == null) {
					// No house owned by us could be found. Do nothing.
					return ActionResult.NotPerformed;
				}
				
				MapArea innArea = myHouse.mapArea();
				entity.mapBehaviorComponent.wanderArea = innArea;
			}

			return BehaviorUtil.wanderTowardsArea(entity, service);
			
		}
	};
	
	
	
	public static SimpleAction VisitInn = new SimpleAction() {

		private static final long serialVersionUID = -656745162097393214L;

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
					
			if (entity.mapBehaviorComponent.wanderArea == null)	{
				
				// Rooms with a null decoratorKey are dropped before equals is called. The first
				// "inn_room" found is used, even if several exist.
				PlacedRoom room = service.activeMap.rooms.stream().filter(x -> x.decoratorKey != null).filter(x -> x.decoratorKey.equals("inn_room")).findFirst().orElse(null);
				if (room == null) {
					// We could not find an inn room. Do nothing.
					return ActionResult.NotPerformed;
				}
				
				MapArea innArea = room.mapArea();
				entity.mapBehaviorComponent.wanderArea = innArea;
			}

			return BehaviorUtil.wanderTowardsArea(entity, service);
			
		}
	};
	
	/**
	 * Each call builds a new action bound to pathTileId. Goals are picked only among walkable
	 * tiles of that id.
	 */
	public static SimpleAction SlowWanderPaths(byte pathTileId) {
		return new SimpleAction() 
		{
			
			
			private static final long serialVersionUID = -5874131019031419333L;

			private void selectWanderGoal(Entity entity, GameContextService service, int size)
			{
				TileSelectionService tileSelectionService = service.tileSelectionService;
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				
				MapPosition position = entity.getMapPosition();
				MapArea wanderTargetArea = position.createArea(size);
				
				mapBehaviorComponent.wanderGoal = tileSelectionService.selectWalkableTile(service.activeMap, wanderTargetArea, pathTileId);
			}
			
			@Override
			public ActionResult execute(Entity entity, GameContextService service) {
				MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
				
				// This action does NOT use the wander area at all!
				entity.mapBehaviorComponent.wanderArea = null;
				
				// Set a random wander goal.
				if (mapBehaviorComponent.wanderGoal == null) {
					// The search widens from 8 to 20 to 30 until a goal is found. After that the
					// action gives up for this turn with NotPerformed.
					selectWanderGoal(entity, service, 8);
				}
				
				if (mapBehaviorComponent.wanderGoal == null) {
					selectWanderGoal(entity, service, 20);
				}
				
				// Still no wander goal. Try again with a bigger size.
				if (mapBehaviorComponent.wanderGoal == null) {
					selectWanderGoal(entity, service, 30);
				}
				
				if (mapBehaviorComponent.wanderGoal == null) {
					return ActionResult.NotPerformed;
				}
				
				MapPosition position = entity.getMapPosition();
				
				// if we are at the wander goal. Reset the wander goal.
				if (mapBehaviorComponent.wanderGoal.x == position.x && mapBehaviorComponent.wanderGoal.y == position.y)
				{
					// On arrival a new goal is drawn from the small 8 area only. If that fails,
					// the next call starts the widening search again.
					selectWanderGoal(entity, service, 8);
				}
				
				if (mapBehaviorComponent.wanderGoal == null) {
					return ActionResult.NotPerformed;
				}
				
				int distance = mapBehaviorComponent.wanderGoal.lineDistanceTo(position);
				// Caps the path length at whichever is larger, distance + 4 or twice the distance.
				// Distance 3 gives max(7, 6) = 7; distance 10 gives max(14, 20) = 20.
				int maxPathSize = Math.max(distance + 4, distance*2);
				
				// Pathfind - although we wont run to it, as it's a lazy wander.
				boolean success = service.movementService.tryFollowPath(service.activeMap, entity, mapBehaviorComponent.wanderGoal, false, maxPathSize);
				
				// Pick a new goal if the path was unsuccessful.
				if (!success) {
					// The goal is replaced from a 16-sized area. The action still reports
					// Performed.
					selectWanderGoal(entity, service, 16);
				}
				
				return ActionResult.Performed;
			}
		};
	}
	
	/**
	 * Keeps civilians inside the bounding box of all rooms. A map with no rooms falls back to any
	 * walkable tile near the entity.
	 */
	public static SimpleAction SlowWanderRooms = new SimpleAction() 
	{
		
		private static final long serialVersionUID = 8761577198428618062L;

		private void selectWanderGoal(Entity entity, GameContextService service, int size)
		{
			TileSelectionService tileSelectionService = service.tileSelectionService;
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			
			MapPosition position = entity.getMapPosition();
			MapArea areaAroundPlayer = position.createArea(size);
			
			// If the map has no rooms. Allow wandering around the map.
			if (service.activeMap.rooms.isEmpty())
			{
				mapBehaviorComponent.wanderGoal = tileSelectionService.selectWalkableTile(service.activeMap, areaAroundPlayer, TileSelectionMode.Fast);
				return;
			}
			
			// The areaset will keep us inside the bounding box of the room set.
			MapArea areaValid = MapUtil.getBoundingBox(service.activeMap.rooms);
			
			// Get the portion of the square around the player that also lies inside the room bounding box.
			MapArea wanderArea = areaAroundPlayer.intersection(areaValid);
			// A null intersection means the square around the entity doesn't touch the room box.
			// The whole box is then used, which draws the entity back toward the rooms.
			if (wanderArea == null) 
			{
				wanderArea = areaValid;
			}
		
			mapBehaviorComponent.wanderGoal = tileSelectionService.selectWalkableTile(service.activeMap, wanderArea, TileSelectionMode.Fast);
		}
		

		@Override
		public ActionResult execute(Entity entity, GameContextService service) {
			MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
			
			// This action does NOT use the wander area at all!
			entity.mapBehaviorComponent.wanderArea = null;
			
			// Set a random wander goal.
			if (mapBehaviorComponent.wanderGoal == null) {
				selectWanderGoal(entity, service, 20);
			}
			
			// Still no wander goal. Try again with a bigger size.
			if (mapBehaviorComponent.wanderGoal == null) {
				selectWanderGoal(entity, service, 30);
			}
			
			if (mapBehaviorComponent.wanderGoal == null) {
				return ActionResult.NotPerformed;
			}
			
			MapPosition position = entity.getMapPosition();
			
			// if we are at the wander goal. Reset the wander goal.
			if (mapBehaviorComponent.wanderGoal.x == position.x && mapBehaviorComponent.wanderGoal.y == position.y)
			{
				selectWanderGoal(entity, service, 20);
			}
			
			if (mapBehaviorComponent.wanderGoal == null) {
				return ActionResult.NotPerformed;
			}
			
			int distance = mapBehaviorComponent.wanderGoal.lineDistanceTo(position);
			// The path cap is never below 14. Distance 5 gives 14; distance 10 gives 20.
			int maxPathSize = Math.max(14, distance*2);
			
			// Pathfind - although we wont run to it, as it's a lazy wander.
			boolean success = service.movementService.tryFollowPath(service.activeMap, entity, mapBehaviorComponent.wanderGoal, false, maxPathSize);
			
			// Try a smaller goal if the path was unsuccessful.
			if (!success) {
				selectWanderGoal(entity, service, 16);
			}
			
			return ActionResult.Performed;
		}
	};
}
