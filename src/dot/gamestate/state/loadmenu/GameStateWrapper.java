package dot.gamestate.state.loadmenu;

import dalrovel.ICommand;
import dalrovel.gamestate.GameState;

/**
 * This is simply a cleaner way to pass a GameState and an ICommand to the
 * LoadingGameState.
 */
public class GameStateWrapper
{
	/**
	 * Either field may be null. LoadingGameState hands the wrapper to the manager only when
	 * exitState is non-null.
	 */
	public GameState exitState;
	public ICommand initialCommand;

	public GameStateWrapper()
	{

	}

	public GameStateWrapper(GameState exitState, ICommand command)
	{
		this.exitState = exitState;
		this.initialCommand = command;
	}

	public GameStateWrapper(GameState exitState)
	{
		this.exitState = exitState;
	}

	public GameStateWrapper(ICommand command)
	{
		this.initialCommand = command;
	}
}
