/*
 * Slides an entity's drawn image toward a target point by adding to its animation offset each
 * call, moving placed equipment animation entities along with it. It stops after covering just
 * over 20 units, so it lunges a fixed distance rather than reaching the point.
 */
package dot.combat.animation.animations;

import dot.engine.EntityManager;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;

import dalrovel.physics.Vector2D;

/**
 * Moves a actor (entity) towards a given point
 */
public class SlideTowardsEnemyAnimation implements ITimerCommand {

	private double distanceTravelled;
	private Entity entity;
	private Vector2D target;
	private Vector2D direction;
	private int stage;

	public SlideTowardsEnemyAnimation(Entity entity, Vector2D target) {
		this.entity = entity;
		this.target = target;
		stage = 0;
		distanceTravelled = 0;
	}

	@Override
	public boolean isFinished() {
		return stage >= 3;
	}

	@Override
	public boolean execute(double delta, Entity parent) {
		var speed = 192d * delta;
		speed = Math.min(speed, 9);

		if (stage == 0) {
			// An entity already within 0.1 of the target on each axis has no usable direction, so
			// the command finishes at once.
			var distance = this.target.sub(entity.getCenterPosition());
			if (Math.abs(distance.x) < 0.1 && Math.abs(distance.y) < 0.1) {
				stage = 3;
				return true;
			}

			direction = target.sub(entity.getCenterPosition()).normalize();
			stage = 1;
		}

		if (stage == 1) {
			moveTowardsTarget(speed);
			return false;
		}

		if (stage == 3)
			return true;

		return false;
	}

	private void moveTowardsTarget(double speed) {
		// Without an image there is no offset to move, so the slide ends.
		if (entity.imageRenderComponent == null) {
			stage = 3;
			return;
		}

		var offset = entity.imageRenderComponent.animationOffset;
		var pushAmount = direction.scale(speed);

		offset.addMe(pushAmount);

		if (entity.spriteDirectionComponent != null && entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds != null) {
			for (var id : entity.spriteDirectionComponent.placedEquipmentAnimationEntityIds) {
				var entity = EntityManager.instance.getEntity(id);
				var imageRenderComponent = entity.imageRenderComponent;
				imageRenderComponent.animationOffset.addMe(pushAmount);
			}

		}

		// Disable push back stage
		distanceTravelled += pushAmount.distance();
		// At the 9-per-call cap the slide ends on the third call: 9, 18, then 27 exceeds 20.
		if (distanceTravelled > 20)
			stage = 3;

	}

}
