/*
 * Moves an entity's drawn image back from its current animation offset to zero over several calls,
 * shifting its placed equipment animation entities by the same amounts, and runs as a timer
 * command until the offset is zero.
 */
package dot.combat.animation.animations;

import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

import dalrovel.physics.Vector2D;

public class SlideAwayFromEnemyAnimation implements ITimerCommand {

	private Entity entity;
	private int stage;
	private Vector2D direction;
	private double distanceToTravel;

	public SlideAwayFromEnemyAnimation(Entity entity) {
		this.entity = entity;
		stage = 0;
	}

	@Override
	public boolean isFinished() {
		return stage >= 2;
	}

	@Override
	public boolean execute(double delta, Entity parent) {
		// 192 units per second capped at 9 per call; e.g. delta 0.02 gives 3.84, delta 0.1 gives 9
		// rather than 19.2.
		var speed = 192d * delta;
		speed = Math.min(speed, 9);

		// The first call records the offset's direction and length, so the slide returns along the
		// line it came out on.
		if (stage == 0) {
			direction = entity.imageRenderComponent.animationOffset.normalize();
			distanceToTravel = entity.imageRenderComponent.animationOffset.distance();
			stage = 1;
		}

		if (stage == 1) {
			moveAwayFromTarget(speed);
			return false;
		}

		if (stage == 2)
			return true;

		return false;
	}
	
	private void moveAwayFromTarget(double speed) {
		var offset = entity.imageRenderComponent.animationOffset;
		var pushAmount = direction.scale(speed);

		offset.subMe(pushAmount);
		distanceToTravel -= pushAmount.distance();

		// Disable push back stage
		if (distanceToTravel < 0.01) {
			// The last step can overshoot past zero, so the offset is reset exactly and stage 2
			// ends the command.
			offset.zero();
			stage = 2;
		}
		
		if (entity.spriteDirectionComponent != null && entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds != null) {
			for (var id : entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds) {
				var entity = EntityManager.instance.getEntity(id);
				var imageRenderComponent = entity.imageRenderComponent;
				imageRenderComponent.animationOffset.subMe(pushAmount);
				
				if (distanceToTravel < 0.01) {
					entity.imageRenderComponent.animationOffset.zero();
				}
			}
			
		}
	}

}
