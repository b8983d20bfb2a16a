/*
 * Turns each "crystal" feature near the triggering entity into "crystal_dead". Entities from
 * getNearbyEntities with radius 10 are narrowed to features at lineDistanceTo 10 or less with key
 * exactly "crystal". Each of them is then swapped through entityCreationService.
 */
package modules.factions.machinists.immedateeffects;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class TempleGrowerOff implements ImmediateEffectFactory {

    @Override
    public ImmediateEffect create(){
        return new ImmediateEffect("temple_grower_off",this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        MapPosition position = entity.getMapPosition();
        List<Entity> nearbyEntities = service.mapRegionService.getNearbyEntities(position, 10);
        List<Entity> onFeatures = nearbyEntities.stream().filter(x -> x.featureComponent != null)
          // must be within 10 tiles of the grower
          .filter(x -> x.lineDistanceTo(position) <= 10)
          .filter(x -> x.featureComponent.feature.key.equals("crystal")).collect(Collectors.toList());

        // Features already swapped to "crystal_dead" fail the exact key check, so running the
        // effect again swaps nothing.
        for(Entity onFeature : onFeatures){
            service.entityCreationService.swapFeature(onFeature, "crystal_dead");
        }
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
