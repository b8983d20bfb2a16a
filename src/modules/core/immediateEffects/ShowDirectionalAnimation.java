/*
 * Picks one of four direction-specific animations from where a target lies relative to a source
 * entity, and places it. The source is the last combat context's attacker when source is attacker,
 * otherwise the player. The dominant axis of the offset selects east, west, north or south, with
 * key as the fallback. The optional from_start_position and forceAdjacentTile parameters adjust
 * the start and end tiles before adjustForAltAnimation and placement.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.combat.animation.CombatContext;
import dot.data.ImageBank;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.map.MapPosition;

public class ShowDirectionalAnimation implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("ShowDirectionalAnimation", this);
	}

	@Override
	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		final EntityCreationService entityCreationService = services.entityCreationService;
		final EntityPlacerService entityPlacerService = services.entityPlacerService;

		String eastAnim = parameters.getStr("east", null);
		String westAnim = parameters.getStr("west", null);
		String northAnim = parameters.getStr("north", null);
		String southAnim = parameters.getStr("south", null);

		Entity target = TriggerUtil.getTarget(services, entity, parameters);
		if ( target == null ) return true;

		Entity sourceEntity = null;
		String source = parameters.getStr("source");
		// Any source value other than attacker uses the player as source.
		boolean isAttackerSource = StringUtils.isEqual(source, "attacker");
		if ( isAttackerSource ) {
			CombatContext lastCombatContext = services.lastCombatContext;
			if ( lastCombatContext != null ) sourceEntity = lastCombatContext.attacker;
		} else {
			sourceEntity = services.player;
		}

		if ( sourceEntity == null ) {
			Logger.warning("No source entity found for ShowDirectionalAnimation.");
			return true;
		}

		MapPosition targetPosition = target.getMapPosition();
		MapPosition sourcePosition = sourceEntity.getMapPosition();
		int dx = targetPosition.x - sourcePosition.x;
		int dy = targetPosition.y - sourcePosition.y;

		String animationStr = null;
		// Horizontal wins only when it is strictly larger, so diagonal ties go vertical. From
		// source (5,5), target (8,6) gives dx 3, dy 1 and picks east. Target (3,7) gives dx -2, dy
		// 2 and picks south. With no offset at all, no direction is chosen.
		if (Math.abs(dx) > Math.abs(dy)) {
		    animationStr = (dx > 0) ? eastAnim : westAnim;
		} else if (dy != 0) {
		    animationStr = (dy > 0) ? southAnim : northAnim;
		}

		// An unset direction parameter or a zero offset falls back to key, which defaults to an
		// empty string.
		if ( animationStr == null ) animationStr = parameters.getStr("key", "");
		AnimationContext animation = ImageBank.instance.getAnimationSafe(animationStr);
		if ( animation == null )
		{
			Logger.warning("Animation type "+animationStr+" could not be found");
			return true;
		}

		MapPosition startPosition = target.getMapPosition();

		boolean fromPreviousPosition = parameters.getBoolean("from_start_position", false);
		if ( fromPreviousPosition ) {
			startPosition.x = parameters.getInt("before_jump_x", startPosition.x);
			startPosition.y = parameters.getInt("before_jump_y", startPosition.y);
		}

		MapPosition animationPosition = targetPosition;
		
		boolean forceAdjacentTile = parameters.getBoolean("forceAdjacentTile", false);
		// forceAdjacentTile moves the animation to the tile next to the source, one step toward
		// the target on each non-zero axis. For source (5,5) and target (8,6) that tile is (6,6).
		if ( forceAdjacentTile ) {
			animationPosition = new MapPosition(sourcePosition);
			if ( dx != 0 ) animationPosition.x += dx > 0 ? 1 : -1;
			if ( dy != 0 ) animationPosition.y += dy > 0 ? 1 : -1;
		}

		// The alternative-animation check compares the start with the target's tile, not with
		// animationPosition, so forceAdjacentTile does not affect which animation is chosen.
		animation = adjustForAltAnimation(animation, parameters, startPosition, targetPosition);
		Entity animationEntity = entityCreationService.createAnimationFromPosition(animation, startPosition, animationPosition, target.getMapSize());
		entityPlacerService.placeSimpleEntity(animationEntity, true);

		return true;
	}

	private AnimationContext adjustForAltAnimation(AnimationContext animation, Params parameters, MapPosition startPosition, MapPosition targetPosition)
	{
		if ( targetPosition.x != startPosition.x ) return animation;
		String y_jump_animation = parameters.getStr("y_only_alt_animation", null);
		if ( y_jump_animation == null ) return animation;
		AnimationContext altAnimation = ImageBank.instance.getAnimationSafe(y_jump_animation);
		if ( altAnimation == null ) return animation;
		return altAnimation;
	}

	@Override
	public String getDescription(GameContextService services, Params parameters)
	{
		return JavaScanner.M("Plays a directional animation based on the player's relative position");
	}
}
