/*
 * Blasts the area around the source entity's footprint, grown by a radius param on each side. Each
 * tile the player can see gets a pillar animation. Each distinct player or creature found there
 * that is not aligned with the source takes fixed thunder damage. execute builds and clamps the
 * area, resolves the animation once and walks the tiles, while damageEntity filters each hit
 * entity and forwards the damage to the combat animation service. A missing position, size or
 * animation returns true with nothing hit.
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

public class ThunderExplode implements ImmediateEffectFactory, IHasRequirements {
	
	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ThunderExplode", this);
	}

	@Override
	public boolean execute(GameContextService contextService, Entity source, Params params) {
		TileMap activeMap = contextService.activeMap;
		EntityPlacerService entityPlacerService = contextService.entityPlacerService;
		EntityCreationService entityCreationService = contextService.entityCreationService;
		EntityMovementService movementService = contextService.movementService;
		FieldOfView playerFov = contextService.playerFov;
		
		MapPosition targetPosition = source.getMapPosition();
		if (targetPosition == null)
			return true;
		
		MapSize targetSize = source.getMapSize();
		if (targetSize == null)
			return true;
		
		int radius = params.getInt("radius", 1);
		// For a one-tile source at (5,5) with radius 1, the area is anchored at (4,4), with width
		// and height 1 + 2*1 = 3.
		MapArea area = new MapArea(targetPosition.shift(-radius, -radius), targetSize.width + radius * 2, targetSize.height + radius * 2); 
		// Clamping limits the area to the map, and the loop still checks each tile against the map
		// bounds.
		area.clamp(0, 0, activeMap.width, activeMap.height);
		movementService.faceEntity(source, targetPosition);
		
		AnimationContext animationContext = ImageBank.instance.getAnimationSafe("spell_pillarblast_03");
		if (animationContext == null) {
			Logger.information("Failed to find animation for thunder explosion");
			return true;
		}
		// Direction and animation are chosen once, from the source and its own position, and
		// reused for every tile.
		AnimationHandler.AnimationType animationType = animationContext.getAnimationDirection(source, targetPosition);
		Animation animation = animationContext.selectAttackAnimation(source, targetPosition);
		
		int damage = params.getInt("damage", 10);
		Entity[][] occupied = activeMap.occupied;
		// The set is shared over the whole loop, so it decides per entity, not per tile. An empty
		// tile adds null once, which damageEntity ignores.
		Set<Entity> hitEntities = new HashSet<>();
		for(int x = area.x1(); x < area.x2(); x++) {
			for(int y = area.y1(); y < area.y2(); y++) {
				if (!(activeMap.isInBounds(x, y)))
					continue;
				
				// Skips the source's own anchor tile, and the next check skips any other tile the
				// source occupies.
				if (targetPosition.isEqualTo(x, y)) 
					continue;
				
				Entity occupiedEntity = occupied[x][y];
				if (occupiedEntity == source)
					continue;
				
				// Animations appear only on tiles in the player's field of view, but the damage
				// below is dealt whether the tile is visible or not.
				if (playerFov.isVisible(x, y)) {
					Vector2D position = new Vector2D(x, y);
					Entity animationEntity = entityCreationService.animation(animation, animationType, null, position);
					if (animationEntity != null)
						entityPlacerService.placeSimpleEntity(animationEntity, true);
				}
					
				//Deal damage
				// a creature spanning several tiles is hit only once
				if (hitEntities.add(occupiedEntity))
					damageEntity(contextService, source, occupiedEntity, damage);
			}
		}
		return true;	
	}

	/**
	 * Deals the flat damage only to a player or creature that is not aligned with the source;
	 * anything else, including null from an empty tile, is ignored.
	 */
	private void damageEntity(GameContextService contextService, Entity source, Entity occupiedEntity, int damage) {
		CombatAnimationService combatAnimationService = contextService.combatAnimationService;
		
		if (occupiedEntity == null)
			return;
		if (!(occupiedEntity.isPlayer() || occupiedEntity.isCreature()))
			return;
		if (occupiedEntity.isAligned(source))
			return;
		
		DamageType thunderDamage = DamageTypeBank.instance.get("thunder");
		AbilityModifiersFlat modifiers = new AbilityModifiersFlat();
		// Minimum and maximum thunder damage are set to the same value, so damage 10 gives a range
		// of 10 to 10. Crit chance gets -1 in the same modifier set.
		modifiers.add(DefinedStatModifiers.MinimumThunderDamage, damage);
		modifiers.add(DefinedStatModifiers.MaximumThunderDamage, damage);
		modifiers.add(DefinedStatModifiers.CritChance, -1);
		combatAnimationService.animateDirectDamage(source, occupiedEntity, modifiers, thunderDamage);
	}

	@Override
	public String getDescription(GameContextService contextService, Params tool) {
		// Reads the same damage param, with the same default of 10, as execute.
		int damage = tool.getInt("damage", 10);
		return "Deal " + damage + " thunder damage to all adjacent targets";
	}

	@Override
	public void checkRequirements() {
		
	}
}
