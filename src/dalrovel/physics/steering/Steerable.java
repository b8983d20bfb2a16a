package dalrovel.physics.steering;

import dalrovel.physics.Vector2D;

// this is an example interface feel free to use any class that implements these methods 

public interface Steerable {

	/**
	 * The steering behaviors compare entities by reference to leave the entity out of its own
	 * neighbor list.
	 */
	Vector2D getPosition();

	Vector2D getVelocity();

	Vector2D getHeading();

	void setPosition(Vector2D position);

	void setVelocity(Vector2D velocity);

	void setHeading(Vector2D heading);

}
