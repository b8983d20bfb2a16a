/*
 * Supplies the blood nest's rule actions as shared anonymous SimpleAction instances. Hatch and
 * HatchTestRavager look up a monster in MonsterBank and search for a walkable tile one ring, then
 * two rings, around the nest. They then create and place the monster, play a howl, post a
 * notification and clear the map's shared "bloodNest" entry if it still points at this nest. Grow
 * and GrowTest only add to the nest's own "growthTurns" value, which BloodNestConditions.hasGrowth
 * reads to decide when the nest moves to its next stage. Hatch and HatchTestRavager return
 * NotPerformed when they give up early, and every action returns Performed once its work is done.
 */
package modules.core.behaviors.bloodnest;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.behavior.BehaviorData;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.services.placement.EntityPlacerService;
import dot.services.tileSelection.TileSelectionMode;
import dot.sound.SoundService;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

public class BloodNestActions {

    /**
     * Spawns a ravager, or a ravager_elite when a roll against the player's stat succeeds, next to
     * the nest; BloodNestBehavior runs it when stage3 reaches the 150 growth threshold.
     */
    public static SimpleAction Hatch = new SimpleAction() {
        private static final long serialVersionUID = -3573259992110941423L;

        // Grows the nest's map area by one tile and searches it in Thorough mode, then tries an
        // area grown by two only if that returned null; a null result from both makes execute give
        // up.
        private MapPosition selectSpawnLocation(Entity entity, GameContextService service) {
            // adjacent
            MapArea area = entity.getMapArea().expand(1);
            MapPosition location = service.tileSelectionService.selectWalkableTile(service.activeMap, area,
                    TileSelectionMode.Thorough);
            if (location != null) {
                return location;
            }
            // close
            area = entity.getMapArea().expand(2);
            location = service.tileSelectionService.selectWalkableTile(service.activeMap, area,
                    TileSelectionMode.Thorough);
            if (location != null) {
                return location;
            }
            // too far away
            return null;
        }
        
        @Override
        public ActionResult execute(Entity entity, GameContextService service) {

            EntityPlacerService entityPlacerService = service.entityPlacerService;
            EntityCreationService entityCreationService = service.entityCreationService;
            SoundService soundService = service.soundService;
            NotificationService notificationService = service.notificationService;

            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            // A nest without a map behavior component returns NotPerformed before any roll, spawn,
            // sound or message happens.
            if (mapBehaviorComponent == null) {
                return ActionResult.NotPerformed;
            }
            
            // Determine the monster to spawn
            boolean isRavagerElite = false;
            String monsterKey = "ravager";
            // The elite chance comes from the player's total ravager_elite_spawn stat, not from
            // the nest; Grow reads the same stat to speed up growth.
            double eliteChance = service.player.statsComponent.getTotal("ravager_elite_spawn");
            if (Utils.roll(eliteChance)) {
                // The flag is kept so the sound and message chosen later match the monster picked
                // here.
                isRavagerElite = true;
                monsterKey = "ravager_elite";
            }

            // Gather monster
            Monster monster = MonsterBank.instance.getSafe(monsterKey);
            // A missing monster definition is logged and returns NotPerformed, so the shared
            // "bloodNest" entry stays set.
            if (monster == null) {
                Logger.information("Monster '" + monsterKey + "' is required but could not be found");
                return ActionResult.NotPerformed;
            }
            
            // Select spawn location
            MapPosition location = selectSpawnLocation(entity, service);
            // With no free tile nothing is spawned or announced and "bloodNest" also stays set.
            if (location == null) {
                Logger.information("Monster '" + monsterKey + "' could not find a valid spawn location");
                return ActionResult.NotPerformed;
            }
            
            // Spawn new ravager
            Entity spawnedEntity = entityCreationService.monster(monster, location, null);
            // The entity from monster() is placed before the howl and message, so those only
            // follow a spawn.
            entityPlacerService.placeSimpleEntity(spawnedEntity);

            // Call to ravagers!
            String sound = "ravager_call";
            if (isRavagerElite) {
                sound = "ravager_call_02";
            }
            soundService.playSound(sound);
            String message = "A piercing howl echoes through the corridors";
            if (isRavagerElite) {
                message = "A thunderous howl echoes through the corridors.";
            }
            notificationService.addMessage(message, NotificationType.Special);

            // Remove nest from shared behavior data
            BehaviorData sharedBehaviorData = service.activeMap.sharedBehaviorData;
            Entity currentNest = sharedBehaviorData.getEntity("bloodNest");
            // Compared by reference: the shared slot is cleared only when it still holds this
            // nest, so a different nest stored there is left in place.
            if (currentNest == entity) {
                sharedBehaviorData.clear("bloodNest");
            }

            return ActionResult.Performed;
        }
    };

    /**
     * Adds one to the nest's growthTurns, plus one more when a roll at half the player's
     * ravager_elite_spawn total succeeds; BloodNestBehavior runs it in stages 1 to 3.
     */
    public static SimpleAction Grow = new SimpleAction() {
        private static final long serialVersionUID = 5607919052200141480L;
        
        @Override
        public ActionResult execute(Entity entity, GameContextService service) {

            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;

            // A nest with no stored value starts from 0; for example a stored 40 becomes 41, or 42
            // after the extra roll, and each turn is worth 0.1 growth in hasGrowth.
            int growthTurns = behaviorData.getInt("growthTurns", 0);
            growthTurns += 1;

            double hunterEliteRate = service.player.statsComponent.getTotal("ravager_elite_spawn");
            // Example: a stat total of 0.2 gives 0.1 as the chance for the extra turn.
            double growthIncreaseChance = hunterEliteRate * 0.5;
            if (Utils.roll(growthIncreaseChance)) {
                growthTurns += 1;
            }

            behaviorData.setInt("growthTurns", growthTurns);

            return ActionResult.Performed;
        }
    };

    /**
     * Follows the same steps as Hatch but always spawns "ravager_test" with the plain howl and no
     * elite roll; its message goes through GameContextService.L before being posted.
     */
    public static SimpleAction HatchTestRavager = new SimpleAction() {
        private static final long serialVersionUID = -3573259992110941423L;

        // Same two-step search as Hatch: grown by one tile, then by two, otherwise null.
        private MapPosition selectSpawnLocation(Entity entity, GameContextService service) {
            // adjacent
            MapArea area = entity.getMapArea().expand(1);
            MapPosition location = service.tileSelectionService.selectWalkableTile(service.activeMap, area,
                    TileSelectionMode.Thorough);
            if (location != null) {
                return location;
            }
            // close
            area = entity.getMapArea().expand(2);
            location = service.tileSelectionService.selectWalkableTile(service.activeMap, area,
                    TileSelectionMode.Thorough);
            if (location != null) {
                return location;
            }
            // too far away
            return null;
        }
        
        @Override
        public ActionResult execute(Entity entity, GameContextService service) {

            EntityPlacerService entityPlacerService = service.entityPlacerService;
            EntityCreationService entityCreationService = service.entityCreationService;

            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            if (mapBehaviorComponent == null) {
                return ActionResult.NotPerformed;
            }
            
            // Determine the monster to spawn
            String monsterKey = "ravager_test";

            // Gather monster
            Monster monster = MonsterBank.instance.getSafe(monsterKey);
            // A missing definition here, or no free tile below, is logged and returns NotPerformed
            // without touching the shared "bloodNest" slot.
            if (monster == null) {
                Logger.information("Monster 'ravager' is required but could not be found");
                return ActionResult.NotPerformed;
            }
            
            // Select spawn location
            MapPosition location = selectSpawnLocation(entity, service);
            if (location == null) {
                Logger.information("Monster 'ravager' could not find a valid spawn location");
                return ActionResult.NotPerformed;
            }
            
            // Spawn new ravager
            Entity spawnedEntity = entityCreationService.monster(monster, location, null);
            entityPlacerService.placeSimpleEntity(spawnedEntity);

            // Call to ravagers!
            String sound = "ravager_call";
            service.soundService.playSound(sound);
            String message = GameContextService.L("A piercing howl echoes through the corridors");
            service.notificationService.addMessage(message, NotificationType.Special);

            // Remove nest from shared behavior data
            BehaviorData sharedBehaviorData = service.activeMap.sharedBehaviorData;
            Entity currentNest = sharedBehaviorData.getEntity("bloodNest");
            // Same reference check as Hatch: only this nest's own entry is cleared.
            if (currentNest == entity) {
                sharedBehaviorData.clear("bloodNest");
            }

            return ActionResult.Performed;
        }
    };

    /**
     * Adds a flat 100 to growthTurns per call with no roll; at 0.1 growth per turn that is 10
     * growth per call, so with no blood the 75 threshold is reached after 8 calls (800 turns, 80
     * growth).
     */
    public static SimpleAction GrowTest = new SimpleAction() {
        private static final long serialVersionUID = 5607919052200141480L;
        
        @Override
        public ActionResult execute(Entity entity, GameContextService service) {

            MapBehaviorComponent mapBehaviorComponent = entity.mapBehaviorComponent;
            BehaviorData behaviorData = mapBehaviorComponent.behaviorData;

            int growthTurns = behaviorData.getInt("growthTurns", 0);
            growthTurns += 100;
            behaviorData.setInt("growthTurns", growthTurns);

            return ActionResult.Performed;
        }
    };

}
