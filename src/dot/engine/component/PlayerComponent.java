package dot.engine.component;

import java.io.Serializable;

//TODO: consider removing this component if there is no need to store a playerdead flag
/** attached to the player entity */
public class PlayerComponent implements Serializable {
	private static final long serialVersionUID = 2382948072766258972L;

	/**
	 * Defaults to false until something marks the player dead.
	 */
	public boolean isDead;
}
