/*
 * Loads a game state, given directly or through a GameStateWrapper, and extends ScreenInfo.
 */
package dalrovel.gamestate;

import dot.gamestate.state.loadmenu.GameStateWrapper;

import dalrovel.gui.ScreenInfo;

public interface GameStateManager extends ScreenInfo {
	void loadGameState(GameState gameState);
	
	void loadGameState(GameStateWrapper state);
}
