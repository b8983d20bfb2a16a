/*
 * Pushes an entity away from nearby neighbours. Each neighbour adds its direction scaled by
 * 1/distance, the sum is averaged and negated, and the result is not normalized.
 */
package dalrovel.physics.steering;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/** Here we attempt to stay separated from our Neighbors */

public class Seperation implements SteeringBehavior {

	@Override
	public Vector2D getForce(Steerable entity, ArrayList<? extends Steerable> neighbors) {
		Vector2D steeringForce = new Vector2D();

		int addedCount = 0;

		for (Steerable neighbor : neighbors) {
			if (neighbor == entity)
				continue;

			Vector2D difference = neighbor.getPosition().sub(entity.getPosition());

			double distance = difference.distance();

			// A unit direction times 1/distance lets closer neighbours dominate; a neighbour at
			// (2,0) contributes (0.5,0).
			steeringForce = steeringForce.add(difference.normalize().scale(1d / distance));

			addedCount++;
		}

		if (addedCount == 0)
			return new Vector2D();

		// Dividing by the negative count both averages and reverses, so a single neighbour at
		// (2,0) yields (-0.5,0).
		steeringForce.x /= -addedCount;
		steeringForce.y /= -addedCount;

		return steeringForce;
	}

}
