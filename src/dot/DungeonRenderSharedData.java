package dot;

import dalrovel.physics.Vector2D;

/**
 * Ground-layer redraw state shared between the render systems and the handlers that request a
 * redraw.
 */
public class DungeonRenderSharedData {

	/**
	 * Starts true, so the first frame draws the ground before any camera-move distance check.
	 */
	public boolean renderGroundRedrawRequested = true;
	/**
	 * Extra tiles drawn around the screen on every side of the ground image.
	 */
	public int groundEdgeBuffer = 5;
	/**
	 * Camera screen offset at the last ground redraw; null until the first redraw.
	 */
	public Vector2D lastGroundRedrawCameraPosition;

}
