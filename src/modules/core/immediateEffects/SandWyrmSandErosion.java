/*
 * Lets a sand wyrm strike the tiles around itself with corrosion. execute needs the wyrm's last
 * seen enemy position and turns the wyrm toward it. It picks a ground-slam animation and direction
 * aimed at that spot, plays one wind sound, then walks the area centred on the wyrm. Each
 * in-bounds tile other than the wyrm's own gets an animation, and its occupant goes to
 * damageEntity. damageEntity applies the corrosion status effect to players and creatures not
 * aligned with the wyrm. checkRequirements names the status effect and sound it relies on.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.CombatService;
import dot.combat.animation.CombatAnimationService;
import dot.data.ImageBank;
import dot.data.StatusEffectDefinition;
import dot.data.sounds.SoundBank;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.render.AnimationContext;
import dot.services.IHasRequirements;
import dot.services.placement.EntityPlacerService;
import dot.sound.SoundService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.graphics.Animation;
import dalrovel.graphics.AnimationHandler;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

public class SandWyrmSandErosion implements ImmediateEffectFactory, IHasRequirements
{
	public ImmediateEffect create() { return new ImmediateEffect("SandWyrmSandErosion", this); }

	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		final EntityPlacerService entityPlacerService = services.entityPlacerService;
		final EntityCreationService entityCreationService = services.entityCreationService;
		final EntityMovementService movementService = services.movementService;
		final SoundService soundService = services.soundService;

		final TileMap activeMap = services.activeMap;

		// Without a remembered enemy there is no direction to aim at, so the effect does nothing
		// but still reports success.
		MapPosition targetPosition = entity.lineOfSightComponent.lastSeenEnemyPosition;
		if ( targetPosition == null )
			return true;

		MapPosition myPosition = entity.getMapPosition();
		// The area starts one tile up and left of the wyrm with size 3 by 3, covering the wyrm's
		// tile and its neighbours. For a wyrm at (10,10) the area starts at (9,9).
		MapArea area = new MapArea(myPosition.shift(-1, -1), new MapSize(3,3));

		// Facing happens before the animation lookup, so the wyrm still turns toward its target
		// when the animation is missing and the effect exits.
		movementService.faceEntity(entity, targetPosition);
		AnimationContext animationContext = ImageBank.instance.getAnimationSafe("ground_slam");
		if (animationContext == null) {
			Logger.information("Failed to find feature for sand erosion");
			return true;
		}

		// Direction and animation are chosen once, from the wyrm toward the target, and reused for
		// every tile, so all tiles show the same orientation.
		AnimationHandler.AnimationType animationType = animationContext.getAnimationDirection(entity, targetPosition);
		Animation animation = animationContext.selectAttackAnimation(entity, targetPosition);

		soundService.playSound("wind_spell_1");

		for(int x=area.x1(); x<area.x2(); x++)
		{
			for(int y=area.y1(); y<area.y2(); y++)
			{
				// The bounds check comes before the occupied array lookup, which guards that
				// lookup on tiles past the map edge.
				if ( ! activeMap.isInBounds(x, y) )
					continue;

				if ( myPosition.isEqualTo(x,y) ) continue;

				// Animation positions are tile centres, hence the 0.5 offset on both axes.
				Vector2D position = new Vector2D(x+0.5d, y+0.5d);
				Entity animationEntity = entityCreationService.animation(animation, animationType, null, position);
				if ( animationEntity != null )
					entityPlacerService.placeSimpleEntity(animationEntity, true);

				Entity occupiedEntity = activeMap.occupied[x][y];
				damageEntity(services, entity, occupiedEntity);
			}
		}

		return true;
	}

	/**
	 * Skips empty tiles, entities that are neither player nor creature, and allies of the wyrm.
	 * The status effect is looked up on every call, and a missing definition is logged and skipped
	 * instead of stopping the loop.
	 */
	private void damageEntity(GameContextService services, Entity entity, Entity occupiedEntity)
	{
		final CombatAnimationService combatAnimationService = services.combatAnimationService;
		final StatusEffectsService statusEffectsService = services.statusEffectsService;
		final CombatService combatService = services.combatService;

		if ( occupiedEntity == null ) return;
		if ( !occupiedEntity.isPlayer() && !occupiedEntity.isCreature() ) return;
		if ( occupiedEntity.isAligned(entity) ) return;

		StatusEffectDefinition statusEffect = StatusEffectBank.instance.getSafe("sand_wyrm_corrosion");
		if (statusEffect == null) {
			Logger.information("Failed to find status effect for sand wyrm corrosion");
			return;
		}
		statusEffectsService.applyEffectsFromDefinition(occupiedEntity, entity, statusEffect);
	}

	public String getDescription(GameContextService services, Params parameters) { return null; }

	@Override
	public void checkRequirements()
	{
		StatusEffectBank.instance.checkRequirement("sand_wyrm_corrosion");
		SoundBank.instance.checkRequirement("wind_spell_1");
	}
}
