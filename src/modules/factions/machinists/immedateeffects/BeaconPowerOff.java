/*
 * Finds the nearest "temple_beacon_power_area" feature within 15 of the triggering entity and
 * removes it from the map. The search runs over getNearbyEntities, keeps only feature entities
 * with that exact key, and picks the one whose center is closest to the entity's map position.
 */
package modules.factions.machinists.immedateeffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.physics.Vector2D;

import java.util.List;

public class BeaconPowerOff implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("beacon_power_off",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        Vector2D position = entity.getMapPosition().shift(0, 0).toVector();
        entity.getMapSize();

        List<Entity> nearby = service.mapRegionService.getNearbyEntities(position, 15);

        // Entities without a featureComponent are dropped first so the key lookup never touches a
        // null component; for equal distances the stable sort keeps the lookup's own order, so the
        // earlier one wins.
        Entity bestPick = nearby.stream().filter(x -> x.featureComponent != null)
          .filter(x -> x.featureComponent.feature.key.equals("temple_beacon_power_area"))
          .sorted((x,y) -> Double.compare(x.getCenterPosition().lineDistanceTo(position), y.getCenterPosition().lineDistanceTo(position)))
          .findFirst().orElse(null);
        // When no such area is nearby, only a log line is written and the effect still reports
        // true.
        if(bestPick == null){
            Logger.information("Failed to find beacon damage area");
            return true;
        }
        service.entityPlacerService.removeEntity(bestPick);



        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
