package dalrovel.gamestate;

import java.awt.Graphics2D;
import java.awt.event.MouseWheelEvent;

/**
 * One screen or mode of the game. update both advances logic and draws, so it receives the
 * Graphics2D each frame.
 */
public interface GameState {
	
	/**
	 * Loads resources etc.
	 */
	void load();
	
	/**
	 * Cleans up resources etc.
	 */
	void exit();
	
	/**
	 * Handles window getting focus.
	 */
	void focusGained();
	
	/**
	 * Handles window losing focus.
	 */
	void focusLost();
	
	/**
	 * Handles window resizing.
	 */
	void windowResized();
	
	/**
	 * Updates the gamestate (logic, rendering).
	 * @param g The graphics object to draw with.
	 * @param delta Time passed between this update and last update, in seconds.
	 */
	void update(Graphics2D g, double delta);
	
	/**
	 * Handles mouse wheel input.
	 * @param event The scroll event.
	 */
	void mouseWheelMoved(MouseWheelEvent event);
}
