/*
 * Supplies the EntityCondition instances that the blood leech rules test each turn. Each is a
 * static anonymous object holding no per-creature state, so one instance serves every leech. A
 * condition reads the entity's underground flag, its own behaviour data (bloodTarget,
 * tunnelLocation, tunnelAmount, wanderTracking, bloodCollected) or the active map's shared
 * bloodNest entry. TunnelFinished also asks BloodLeechUtil for a tunnel feature on the entity's
 * tile. Unset data mostly yields false, but WanderTrackerFinished and ColonyGone yield true when
 * their entry is unset.
 */
package modules.core.behaviors.bloodleech;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.behavior.rules.EntityCondition;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.mapregion.MapRegionService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;

public class BloodLeechConditions {

    /**
     * Generic
     */
    public static EntityCondition IsAboveGround = new EntityCondition() {
        private static final long serialVersionUID = 6459952053732803205L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            // Reads mapSpatialComponent directly, so the entity must have one.
            return !entity.mapSpatialComponent.isUnderGround;
        }
    };

    /**
     * Generic
     */
    public static EntityCondition IsBelowGround = new EntityCondition() {
        private static final long serialVersionUID = -6786982285966408068L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            return entity.mapSpatialComponent.isUnderGround;
        }
    };

    /**
     * Returns true if the behaviour data holds a "bloodTarget" entity.
     */
    public static EntityCondition BloodNearby = new EntityCondition() {
        private static final long serialVersionUID = 1624692554428103474L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            // Assumes a mapBehaviorComponent is present. It only checks that a bloodTarget is
            // stored, not its distance or whether it is alive.
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
            Entity bloodTarget = behaviorData.getEntity("bloodTarget");
            return bloodTarget != null;
        }
    };

    /**
     * Returns if the tunnelLocation has a walkable tile to get out on. If no location return false.
     */
    public static EntityCondition SurfaceClear = new EntityCondition() {
        private static final long serialVersionUID = -4834889710338298097L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            MapRegionService mapRegionService = gameService.mapRegionService;
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                return false;
            }
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
            MapPosition tunnelLocation = behaviorData.getMapPosition("tunnelLocation");
            if(tunnelLocation == null) {
                return false;
            }
            // Walkability is checked on currentZone.map, while the nest conditions below read
            // activeMap.
            TileMap map = gameService.currentZone.map;
            if(map.isWalkable(tunnelLocation.x, tunnelLocation.y)) {
                return true;
            }
            return false;
        }
    };

    /**
     * TunnelAmount < 2 -> False<br>
     * No tunnel at the creature's position -> False<br>
     * Otherwise -> True
     */
    public static EntityCondition TunnelFinished = new EntityCondition() {
        private static final long serialVersionUID = 2310131484824927479L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            MapRegionService mapRegionService = gameService.mapRegionService;
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                return false;
            }
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
            // The default of -1 makes an unset tunnelAmount fail like 0 or 1; for example, 1 gives
            // false, while 2 with a tunnel feature on the leech's tile gives true.
            int tunnelAmount = behaviorData.getInt("tunnelAmount", -1);
            if(tunnelAmount < 2) {
                return false;
            }
            // The tunnel must be on the entity's current tile, not at tunnelLocation, and a
            // partial tunnel counts as much as a complete one.
            MapPosition position = entity.getMapPosition();
            Entity tunnelEntity = BloodLeechUtil.getTunnelAtLocation(gameService, position);
            if(tunnelEntity == null) {
                return false;
            }
            return true;
        }
    };

    /**
     * Looks at behaviour data tunnelLocation. If it has a value then yes else no.
     */
    public static EntityCondition HasTunnelSelected = new EntityCondition() {
        private static final long serialVersionUID = -2236571996134712955L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            // Assumes a mapBehaviorComponent is present.
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
            MapPosition tunnelLocation = behaviorData.getMapPosition("tunnelLocation");
            if(tunnelLocation == null) {
                return false;
            }
            return true;
        }
    };

    /**
     * If creature position is the tunnelLocationPosition return true, else false.<br>
     * If tunnelLocationPosition is unset return false.
     */
    public static EntityCondition AtTunnelLocation = new EntityCondition() {
        private static final long serialVersionUID = -5005177627821984918L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                return false;
            }
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
            MapPosition tunnelLocation = behaviorData.getMapPosition("tunnelLocation");
            if(tunnelLocation == null) {
                return false;
            }
            MapPosition entityLocation = entity.getMapPosition();
            // Requires an exact position match through isEqualTo; standing next to the spot is not
            // enough.
            if(!entityLocation.isEqualTo(tunnelLocation)) {
                return false;
            }
            return true;
        }
    };

    /**
     * Looks at wander tracker behaviour data and returns true once it is no longer above zero
     */
    public static EntityCondition WanderTrackerFinished = new EntityCondition() {
        private static final long serialVersionUID = 1670130030271818432L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                return false;
            }
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
            // An unset tracker defaults to 0 and counts as finished; for example, 2 gives false,
            // while 0 or -1 gives true.
            int wanderTracking = behaviorData.getInt("wanderTracking", 0);
            if(wanderTracking > 0) {
                return false;
            }
            return true;
        }
    };

    /**
     * If blood is collected, return true, else false
     */
    public static EntityCondition HasBlood = new EntityCondition() {
        private static final long serialVersionUID = -7114926932678842733L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {

            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                return false;
            }
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;
            // Any positive amount counts; huntBlood's threshold of 5 is checked separately through
            // Conditions.equalOrGreater.
            int bloodCollected = behaviorData.getInt("bloodCollected", 0);
            if(bloodCollected > 0) {
                return true;
            }
            return false;
        }
    };

    /**
     * Search shared behaviour for "bloodNest". If it exists, is alive and within 5 units, return true.
     */
    public static EntityCondition ColonyNearby = new EntityCondition() {
        private static final long serialVersionUID = -7114926932678842733L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {

            // The nest is read from activeMap's shared behaviour data, so every leech on that map
            // tests the same nest.
            TileMap map = gameService.activeMap;
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                return false;
            }

            BehaviorData sharedBehaviorData = map.sharedBehaviorData;
            Entity bloodNest = sharedBehaviorData.getEntity("bloodNest");
            if(bloodNest == null) {
                return false;
            }
            // A stored nest that is removed or dead counts as not nearby, so underground
            // returnBlood leeches take the not-nearby branch.
            if(bloodNest.isRemoved) {
                return false;
            }
            if(bloodNest.isDead()) {
                return false;
            }
            // The 5.0 limit is inclusive: a distance of exactly 5.0 passes and 5.1 fails.
            if(bloodNest.lineDistanceTo(entity) > 5.0) {
                return false;
            }
            return true;
        }
    };

    /**
     * Search shared behaviour for "bloodNest". If it is not set, return true.
     */
    public static EntityCondition ColonyGone = new EntityCondition() {
        private static final long serialVersionUID = -787412547608076679L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {

            TileMap map = gameService.activeMap;
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                // An entity without a behaviour component never counts the colony as gone.
                return false;
            }

            BehaviorData sharedBehaviorData = map.sharedBehaviorData;
            Entity bloodNest = sharedBehaviorData.getEntity("bloodNest");
            // Only an unset entry counts as gone; a removed or dead nest still stored here reads
            // as present, so colony_gone keeps being reset.
            if(bloodNest == null) {
                return true;
            }
            return false;
        }
    };

    /**
     * If bloodNest is at most 1 unit away return true else false.
     */
    public static EntityCondition InDropOffRange = new EntityCondition() {
        private static final long serialVersionUID = -1535438758455784224L;

        @Override
        public boolean test(Entity entity, GameContextService gameService) {

            TileMap map = gameService.activeMap;
            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if(mapBehaviorComponent == null) {
                return false;
            }

            BehaviorData sharedBehaviorData = map.sharedBehaviorData;
            Entity bloodNest = sharedBehaviorData.getEntity("bloodNest");
            if(bloodNest == null) {
                return false;
            }

            // The 1.0 limit is inclusive. Removal and death are not checked here, but returnBlood
            // tests this only after ColonyNearby has passed.
            if(bloodNest.lineDistanceTo(entity) > 1.0) {
                return false;
            }
            return true;
        }
    };
}
