/*
 * Checks what an entity steps on. It asks the map region service for every entity under the
 * source's position and size. Each other entity that has a TriggerComponent runs its conditional
 * effects against the source, through the immediate-effect service. A trigger that carries a
 * remove reference first strips that reference's triggers from all entities, which makes the
 * trigger fire only once.
 */
package dot.interaction;

import dot.GameContextService;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.TriggerComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectService;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;

import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.util.ArrayList;
import java.util.List;

public class TriggerService {
  private final GameContextService service;

  public TriggerService(GameContextService service) {
    this.service = service;
  }

  /**
   * Returns early, firing nothing, if the source is not a valid combat target or is underground.
   */
  public void CheckTriggers(Entity source) {
    // Triggers from a source against other entities
    ImmediateEffectService immediateEffectService = service.immediateEffectService;
    MapRegionService regionService = service.mapRegionService;

    if (!source.isValidCombatTarget())
      return;

    // Cannot stomp on something if you are underground
    if (source.mapSpatialComponent != null && source.mapSpatialComponent.isUnderGround)
      return;

    boolean sourceIsPlayer = source.isPlayer();
    MapPosition position = source.getMapPosition();
    MapSize size = source.getMapSize();

    // The area lookup can return the source itself, so the loop below skips it.
    List<Entity> regionEntities = regionService.getEntitiesAtArea(position, size);

    for (Entity target : regionEntities) {
      if (target == source)
        continue;

      TriggerComponent trigger = target.triggerComponent;

      if (trigger == null)
        continue;

      // player only events
      if (trigger.isPlayerOnly && !sourceIsPlayer)
        continue;

      // The effects and reference are read into locals first, because removeTriggers below may
      // null this target's triggerComponent.
      ArrayList<ConditionalImmediateEffect> effects = trigger.conditionalEffects;
      String toRemove = trigger.eventRemoveReference;

      if (toRemove != null) {
        // This runs before the effects, so a later entity in the same area that shares the
        // reference already has a null trigger and is skipped. The current target's effects still
        // run from the locals.
        removeTriggers(toRemove); // from other entities - one time trigger
      }

      immediateEffectService.executeConditionals(effects, source);
    }
  }

  /**
   * Scans every managed entity for a trigger whose eventRemoveReference equals the given
   * reference. A null reference matches nothing.
   */
  private void removeTriggers(String reference) {
    EntityPlacerService entityPlacerService = service.entityPlacerService;

    if (reference == null)
      return;

    ArrayList<Entity> entities = EntityManager.instance.getEntities();

    for (Entity entity : entities) {
      TriggerComponent trigger = entity.triggerComponent;

      if (trigger == null)
        continue;

      if (trigger.eventRemoveReference == null)
        continue;

      if (!trigger.eventRemoveReference.equals(reference))
        continue;

      // The entity is queued for removal through the placer service, and its trigger is cleared at
      // once. This stops it firing again before the queued removal happens.
      entityPlacerService.queueRemoveEntity(entity);
      entity.triggerComponent = null;
    }
  }
}
