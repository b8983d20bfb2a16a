/*
 * Steers an entity toward its neighbours' centre. Positions of the other neighbours are averaged,
 * and the unit vector from the entity to that point is returned.
 */
package dalrovel.physics.steering;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/** When entities begin cohesion we attempt to move towards the center of the group */

public class Cohesion implements SteeringBehavior {

	@Override
	public Vector2D getForce(Steerable entity, ArrayList<? extends Steerable> neighbors) {
		int addedCount = 0;

		Vector2D centerOfMass = new Vector2D();

		for (Steerable neighbor : neighbors) {
			if (neighbor == entity)
				continue;

			centerOfMass.x += neighbor.getPosition().x;
			centerOfMass.y += neighbor.getPosition().y;

			addedCount++;
		}

		if (addedCount == 0)
			return new Vector2D();

		centerOfMass.x /= addedCount;
		centerOfMass.y /= addedCount;

		// For example, an entity at (0,0) with neighbours at (2,0) and (4,2) has centre (3,1),
		// which gives about (0.95, 0.32).
		return centerOfMass.sub(entity.getPosition()).normalize();
	}
}
