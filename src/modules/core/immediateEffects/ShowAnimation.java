/*
 * Plays a named animation on a trigger target, optionally from a remembered pre-jump position and
 * after a delay. execute resolves the animation key, the target and the start position.
 * adjustForAltAnimation may then swap in an alternative when the move is purely vertical. The
 * animation entity is built and either placed at once or scheduled on the timer service. A missing
 * key, animation or target ends the effect with true.
 */
package modules.core.immediateEffects;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.interaction.TimerService;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.triggers.TriggerUtil;
import dot.render.AnimationContext;
import dot.services.placement.EntityPlacerService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

public class ShowAnimation implements ImmediateEffectFactory
{
	@Override
	public ImmediateEffect create()
	{
		return new ImmediateEffect("ShowAnimation", this);
	}

	@Override
	public boolean execute(GameContextService services, Entity entity, Params parameters)
	{
		final EntityCreationService entityCreationService = services.entityCreationService;
		final EntityPlacerService entityPlacerService = services.entityPlacerService;
		final TimerService timerService = services.timerService;

		String animationStr = parameters.getStr("key", null);
		if ( animationStr == null ) return true;
		AnimationContext animation = ImageBank.instance.getAnimationSafe(animationStr);
		if ( animation == null )
		{
			Logger.information("Animation type "+animationStr+" could not be found");
			return true;
		}

		Entity target = TriggerUtil.getTarget(services, entity, parameters);
		if ( target == null ) return true;
		MapPosition targetPosition = target.getMapPosition();
		MapPosition startPosition = target.getMapPosition();

		boolean fromPreviousPosition = parameters.getBoolean("from_start_position", false);
		if ( fromPreviousPosition ) {
			// With from_start_position set, the start tile comes from before_jump_x and
			// before_jump_y. Each falls back to the target's current coordinate when absent.
			startPosition.x = parameters.getInt("before_jump_x", startPosition.x);
			startPosition.y = parameters.getInt("before_jump_y", startPosition.y);
		}

		animation = adjustForAltAnimation(animation, parameters, startPosition, targetPosition);
		Entity animationEntity = entityCreationService.createAnimationFromPosition(animation, startPosition, target.getMapPosition(), target.getMapSize());
		// Delay is in milliseconds, so 250 becomes 0.25 seconds. The entity is built now and only
		// its placement is deferred.
		int delay = parameters.getInt("delay", 0);
		if (delay > 0){
			double seconds = delay / 1000.0;
			timerService.executeAfter(seconds, () -> {
				entityPlacerService.placeSimpleEntity(animationEntity, true);
			});
		} else {
			entityPlacerService.placeSimpleEntity(animationEntity, true);
		}

		return true;
	}

	private AnimationContext adjustForAltAnimation(AnimationContext animation, Params parameters, MapPosition startPosition, MapPosition targetPosition)
	{
		// The alternative applies whenever start and target share x, which includes a start that
		// never moved. For example, a move from (4,9) to (4,6) uses y_only_alt_animation if that
		// key resolves; otherwise the original animation stays.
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
		return null;
	}
}
