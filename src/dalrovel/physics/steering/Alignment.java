/*
 * Steers an entity toward the mean heading of its neighbours. Velocities of all neighbours except
 * the entity itself are averaged and returned as a unit vector.
 */
package dalrovel.physics.steering;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/**  When attempting to allign we try to match direction with our neighbors */

public class Alignment implements SteeringBehavior {

	@Override
	public Vector2D getForce(Steerable entity, ArrayList<? extends Steerable> neighbors) {
		Vector2D steeringForce = new Vector2D();

		int addedCount = 0;

		for (Steerable neighbor : neighbors) {
			// Uses a reference comparison, so only the very same object is skipped.
			if (neighbor == entity)
				continue;

			steeringForce.x += neighbor.getVelocity().x;
			steeringForce.y += neighbor.getVelocity().y;

			addedCount++;
		}

		if (addedCount == 0)
			return new Vector2D();

		steeringForce.x /= addedCount;
		steeringForce.y /= addedCount;

		// Only the direction is kept; opposing velocities that average to zero give (0,0).
		return steeringForce.normalize();
	}

}
