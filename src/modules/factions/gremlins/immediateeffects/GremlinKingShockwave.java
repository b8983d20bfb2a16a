/*
 * Performs the Gremlin King's ground slam toward the last seen enemy. A rectangle four tiles wide
 * and six tiles long is projected in the enemy's four-way direction and clipped to the map. Every
 * tile in it gets a slam animation, and any player or creature there that is not aligned with the
 * king takes fixed damage. Every path returns true, including a missing target or animation. The
 * class also declares floor_hex as a required feature.
 */
package modules.factions.gremlins.immediateeffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.abilities.AbilityModifiersFlat;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.mapgen3.Feature;
import dot.services.IHasRequirements;

import dalrovel.Params;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

public class GremlinKingShockwave implements ImmediateEffectFactory, IHasRequirements {
  @Override
  public ImmediateEffect create() {
    return new ImmediateEffect("GremlinKingShockwave", this);
  }

  @Override
  public boolean execute(GameContextService service, Entity entity, Params params) {
    var entityPlacerService = service.entityPlacerService;
    var entityCreationService = service.entityCreationService;
    var notificationService = service.notificationService;
    var movementService = service.movementService;
    var soundService = service.soundService;



    var targetPosition = entity.lineOfSightComponent.lastSeenEnemyPosition;

    // With no remembered enemy there is no direction, so nothing happens.
    if (targetPosition == null) return true;

    // Uses the tile centre so the direction is measured from the middle of the king's tile.
    var myCenteredPosition = entity.getPosition().add(0.5, 0.5);
    var direction = targetPosition.getFourWayDirection(myCenteredPosition);
    var myPosition = entity.getMapPosition();
    var area = getShockWaveArea(myPosition, direction);

    movementService.faceEntity(entity, targetPosition);
    var animationContext = ImageBank.instance.getAnimationSafe("ground_slam");

    if (animationContext == null) {
      Logger.information("Failed to find feature for shockwave ability");
      return true;
    }

    var animationType = animationContext.getAnimationDirection(entity, targetPosition);
    var animation = animationContext.selectAttackAnimation(entity, targetPosition);

    soundService.playSound("gremlin_king_shockwave");
    notificationService.addMessage(GameContextService.L("The Gremlin King slams the ground, a shockwave rippling forth."), NotificationType.Combat);

    var occupied = service.activeMap.occupied;
    // Clamps the rectangle to the occupied grid, using each column's own length for the y bound.
    for (var x = Math.max(0, area.x1()); x < Math.min(occupied.length, area.x2()); x++) {
      for (var y = Math.max(0, area.y1()); y < Math.min(occupied[x].length, area.y2()); y++) {
        var position = new Vector2D(x + 0.5d, y + 0.5d);
        var animationEntity = entityCreationService.animation(animation, animationType, null, position);
        // An animation is placed on every tile in range, whether or not something stands there.
        if (animationEntity != null) entityPlacerService.placeSimpleEntity(animationEntity, true);
        var occupiedEntity = occupied[x][y];

        // A null occupant is filtered inside damageEntity.
        damageEntity(service, entity, occupiedEntity);
      }
    }

    return true;
  }

  private void damageEntity(GameContextService service, Entity entity, Entity occupiedEntity) {
    var combatAnimationService = service.combatAnimationService;
    if (occupiedEntity == null) return;
    // Skips anything that is neither player nor creature, and anything aligned with the caster.
    if (!occupiedEntity.isPlayer() && !occupiedEntity.isCreature()) return;
    if (occupiedEntity.isAligned(entity)) return;

    // Minimum and maximum damage are both 20, so the hit is fixed. ArmorPen gets 0.25, StunChance
    // 1 and CritChance -1.
    var modifiers = new AbilityModifiersFlat();
    modifiers.add(DefinedStatModifiers.ArmorPen, 0.25d);
    modifiers.add(DefinedStatModifiers.MinimumDamage, 20d);
    modifiers.add(DefinedStatModifiers.MaximumDamage, 20d);
    modifiers.add(DefinedStatModifiers.StunChance, 1d);
    modifiers.add(DefinedStatModifiers.CritChance, -1d);

    combatAnimationService.animateDirectDamage(entity, occupiedEntity, modifiers);
  }

  private MapArea getShockWaveArea(MapPosition myPosition, Direction direction) {
    var shockwaveThickness = 4;
    var shockwaveLength = 6;
    // Every direction branch overwrites the size, so these constructor values survive only when no
    // branch matches. Example from (10,10): North covers x 9 to 12 and y 4 to 9. South starts at y
    // 12. East covers x 12 to 17 and y 9 to 12.
    var area = new MapArea(myPosition.x, myPosition.y, shockwaveThickness, shockwaveLength);
    if (direction == Direction.North) {
      area.position.y -= shockwaveLength;
      area.position.x -= 1;
      area.size.width = shockwaveThickness;
      area.size.height = shockwaveLength;
    } else if (direction == Direction.South) {
      area.position.y += 2;
      area.position.x -= 1;
      area.size.width = shockwaveThickness;
      area.size.height = shockwaveLength;
    } else if (direction == Direction.West) {
      area.position.x -= shockwaveLength;
      area.position.y -= 1;
      area.size.width = shockwaveLength;
      area.size.height = shockwaveThickness;
    } else if (direction == Direction.East) {
      area.position.x += 2;
      area.position.y -= 1;
      area.size.width = shockwaveLength;
      area.size.height = shockwaveThickness;
    }
    return area;

  }

  @Override
  public String getDescription(GameContextService service, Params params) {
    return null;
  }

  @Override
  public void checkRequirements() {
    Feature.checkRequirement("floor_hex");
  }
}
