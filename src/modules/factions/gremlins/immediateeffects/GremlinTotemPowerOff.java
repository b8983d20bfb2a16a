/*
 * Finds the nearest feature entity keyed gremlin_totem_power_area within 15 tiles of the entity
 * and removes it. If none is nearby it logs and still returns true.
 */
package modules.factions.gremlins.immediateeffects;

import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

import java.util.Comparator;
import java.util.List;

public class GremlinTotemPowerOff implements ImmediateEffectFactory {

  @Override
  public ImmediateEffect create() {
    return new ImmediateEffect("gremlin_totem_power_off", this);
  }

  @Override
  public boolean execute(GameContextService service, Entity entity, Params params) {
    var position = entity.getMapPosition().shift(0, 0).toVector();

    List<Entity> nearby = service.mapRegionService.getNearbyEntities(position, 15);

    // Sorting by distance and taking the first gives the closest match; only that one is removed
    // per call.
    Entity bestPick = nearby.stream()
        .filter(x -> x.featureComponent != null)
        .filter(x -> x.featureComponent.feature.key.equals("gremlin_totem_power_area"))
        .sorted(Comparator.comparingDouble(x -> x.getCenterPosition().lineDistanceTo(position)))
        .findFirst()
        .orElse(null);

    if (bestPick == null) {
      Logger.information("Failed to find gremlin totem area");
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
