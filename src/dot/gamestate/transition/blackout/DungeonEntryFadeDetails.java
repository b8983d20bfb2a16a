/*
 * Options for a blackout dungeon entry: a fade speed and two optional callbacks, each skipped when
 * null.
 */
package dot.gamestate.transition.blackout;

import dalrovel.ICommand;

public class DungeonEntryFadeDetails {
	public double fadeSpeed;
	public ICommand onDungeonEntryBeforeWakeup;
	public ICommand onDungeonEntryAfterWakeup;
}
