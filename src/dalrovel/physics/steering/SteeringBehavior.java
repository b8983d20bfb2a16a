/*
 * Contract for behaviours that compute a steering force from neighbours.
 */
package dalrovel.physics.steering;

import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public interface SteeringBehavior {

	public Vector2D getForce(Steerable entity, ArrayList<? extends Steerable> neighbors);
	
	
}
