package dot.gamestate.transition.enterdungeon;

import dot.data.MapZone;

/**
 * State shared across the loading process
 */
public class DungeonSetupContext {
	/**
	 * Set directly when the entry names a zone; otherwise it is handed to the map generator or
	 * file loader.
	 */
	public MapZone zone;
}
