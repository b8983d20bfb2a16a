/*
 * Deals fixed fire damage around the creating entity and plays a blast animation on each visible
 * tile of that area. The area is the creator's footprint widened by "radius" on every side and
 * clamped to the map. Each tile is animated separately, but a set of already-hit entities means
 * each occupant is damaged once. Only players and creatures not aligned with the creator take
 * damage.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.animation.CombatAnimationService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.abilities.AbilityModifiersFlat;
import dot.data.damagetypes.DamageType;
import dot.data.damagetypes.DamageTypeBank;
import dot.engine.component.Entity;
import dot.fieldofview.FieldOfView;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.render.AnimationContext;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationHandler;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.util.HashSet;
import java.util.Set;

public class FireExplode implements ImmediateEffectFactory, IHasRequirements {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("FireExplode", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity creatingEntity, Params params) {
		TileMap activeMap = service.activeMap;
		EntityPlacerService entityPlacerService = service.entityPlacerService;
		EntityCreationService entityCreationService = service.entityCreationService;
		EntityMovementService movementService = service.movementService;
		FieldOfView playerFov = service.playerFov;
		MapPosition targetPosition = creatingEntity.getMapPosition();
		if (targetPosition == null)
			return true;

		MapSize targetSize = creatingEntity.getMapSize();
		if (targetSize == null)
			return true;

		int radius = params.getInt("radius", 1);
		// Example: a 1x1 creator at (5,5) with radius 1 gives an area starting at (4,4) of size
		// 3x3, covering x and y from 4 to 6 with exclusive upper bounds.
		MapArea area = new MapArea(targetPosition.shift(-radius, -radius), targetSize.width + radius * 2, targetSize.height + radius * 2);
		area.clamp(0, 0, activeMap.width, activeMap.height);
		
		// The creator faces its own position, and the animation direction and attack animation
		// below are derived from that same position.
		movementService.faceEntity(creatingEntity, targetPosition);

		AnimationContext animationContext = ImageBank.instance.getAnimationSafe("spell_pillarblast_01");
		// Without the animation the effect returns true without dealing any damage.
		if (animationContext == null) {
			Logger.information("Failed to find feature for fire explosion");
			return true;
		}

		AnimationHandler.AnimationType animationType = animationContext.getAnimationDirection(creatingEntity, targetPosition);
		Animation animation = animationContext.selectAttackAnimation(creatingEntity, targetPosition);

		int damage = params.getInt("damage", 10);
		Entity[][] occupied = activeMap.occupied;
		Set<Entity> hitEntities = new HashSet<>();
		for (int x = area.x1(); x < area.x2(); ++x) {
			for (int y = area.y1(); y < area.y2(); ++y) {
				// The in-bounds check guards the occupied array even after the clamp.
				if (!activeMap.isInBounds(x, y))
					continue;
				if (targetPosition.isEqualTo(x, y))
					continue;
				Entity occupiedEntity = occupied[x][y];
				// The creator's anchor tile and any tile it occupies are skipped, so it never
				// damages itself.
				if (occupiedEntity == creatingEntity)
					continue;

				// Animations appear only on tiles the player can see, but damage applies to every
				// tile in the area.
				if (playerFov.isVisible(x, y)) {
					Vector2D position = new Vector2D(x, y);
					Entity animationEntity = entityCreationService.animation(animation, animationType, null, position);
					// If an animation entity cannot be created, the tile is still damaged without
					// an animation.
					if (animationEntity != null)
						entityPlacerService.placeSimpleEntity(animationEntity, true);
				}

				// a creature spanning several tiles is hit only once
				if (hitEntities.add(occupiedEntity))
					damageEntity(service, creatingEntity, occupiedEntity, damage);
			}
		}

		return true;
	}

	private void damageEntity(GameContextService service,
			Entity creatingEntity, Entity occupiedEntity, int damage) {
		CombatAnimationService combatAnimationService = service.combatAnimationService;
		
		// Empty tiles add null to the hit set once and are filtered out here.
		if (occupiedEntity == null)
			return;

		if (!occupiedEntity.isPlayer() && !occupiedEntity.isCreature())
			return;

		// Allies of the creator are spared, so the blast hits only opposing creatures and the
		// player.
		if (occupiedEntity.isAligned(creatingEntity))
			return;

		DamageType fireDamage = DamageTypeBank.instance.get("fire");
		
		// Equal minimum and maximum fire damage make the amount fixed at the given value. The -1.0
		// crit chance is added as a flat modifier.
		AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
		modifiers.add(DefinedStatModifiers.MinimumFireDamage, damage);
		modifiers.add(DefinedStatModifiers.MaximumFireDamage, damage);
		modifiers.add(DefinedStatModifiers.CritChance, -1.0);
		
		combatAnimationService.animateDirectDamage(creatingEntity, occupiedEntity, modifiers, fireDamage);
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		int damage = params.getInt("damage", 10);
		// The text always says adjacent, whatever "radius" is set to.
		return "Deal " + damage + " fire damage to all adjacent targets";
	}

	@Override
	public void checkRequirements() {
	}

}
