/*
 * Supplies the two rule actions that switch a steam vent's hazard on and off. EnableSteamDamage
 * creates a "steam_vent_damage_area" feature entity near the vent and places it.
 * DisableSteamDamage finds the closest such feature near the vent and removes it. The two actions
 * share no state, so each area added is removed only because SteamVentBehavior alternates the
 * calls on its on/off switches.
 */
package modules.core.behaviors.steamvent;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.action.ActionResult;
import dot.behavior.rules.SimpleAction;
import dot.engine.component.Entity;
import dot.mapgen3.Feature;

import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.util.stream.Collectors;

public class SteamVentActions {
    /**
     * Removes at most one damage area per call: the nearest matching feature around the vent's
     * centre, using a range argument of 2.
     */
    public static SimpleAction DisableSteamDamage = new SimpleAction() {

        private static final long serialVersionUID = 7080967250883542884L;

        @Override
        public ActionResult execute(Entity entity, GameContextService service) {
            Vector2D position = entity.getCenterPosition();

            var nearby = service.mapRegionService.getNearbyEntities(position, 2);
            var vents = nearby
                    .stream()
                    .filter(x -> x.featureComponent != null)
                    .filter(x -> x.featureComponent.feature.key.equals("steam_vent_damage_area"))
                    .sorted((p1,p2) -> Double.compare(p1.getCenterPosition().lineDistanceTo(position), p2.getCenterPosition().lineDistanceTo(position)))
                    .collect(Collectors.toList());


            var vent = vents.stream().findFirst().orElse(null);
            // A missing area is only logged and still reports Performed, so the calling rule is
            // never told that the action failed.
            if (vent == null) {
                Logger.information("Attempt to disable steam damage but no damage area could be found");
                return ActionResult.Performed;
            }

            service.entityPlacerService.removeEntity(vent);

            return ActionResult.Performed;
        }
    };

    public static SimpleAction EnableSteamDamage = new SimpleAction() {

        private static final long serialVersionUID = 211426693452340942L;

        @Override
        public ActionResult execute(Entity entity, GameContextService service) {
            Feature feature = Feature.get("steam_vent_damage_area");
            MapPosition position = entity.getMapPosition();
            // The anchor is moved 5 left and 5 up from the vent's map cell; for example, a vent at
            // (20, 30) places its area at (15, 25).
            position = position.shift(-5, -5);
            Entity featureEntity = service.entityCreationService.feature(feature, position);
            service.entityPlacerService.placeSimpleEntity(featureEntity);

            return ActionResult.Performed;
        }

    };

    
}
