package dalrovel.pathfinding;

import java.util.ArrayList;

/**
 * A path found by a PathFinder: the ordered steps from the start location to the target, both
 * included.
 */
public class Path {
	/** The steps in order, the start location first */
	public ArrayList<Step> steps = new ArrayList<Step>();

	/**
	 * Get the number of steps in the path
	 * 
	 * @return The number of steps
	 */
	public int getLength() {
		return steps.size();
	}

	/**
	 * Get the step at the given index
	 * 
	 * @param index The index of the step, 0 being the start
	 * @return The step at the index
	 */
	public Step getStep(int index) {
		return steps.get(index);
	}

	/**
	 * Remove the step at the given index
	 * 
	 * @param index The index of the step to remove
	 */
	public void removeStep(int index) {
		steps.remove(index);
	}

	/**
	 * Add a step in front of all the others
	 * 
	 * @param x The x coordinate of the new step
	 * @param y The y coordinate of the new step
	 */
	public void prependStep(int x, int y) {
		steps.add(0, new Step(x, y));
	}

	/**
	 * A single tile on the path
	 */
	public static class Step {
		/** The x coordinate of the tile */
		private final int x;
		/** The y coordinate of the tile */
		private final int y;

		public Step(int x, int y) {
			this.x = x;
			this.y = y;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
	}
}
