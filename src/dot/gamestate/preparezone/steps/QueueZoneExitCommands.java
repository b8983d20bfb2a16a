/*
 * Attaches the context's one-time exit commands to the zone being prepared. A null list means
 * nothing is queued and the zone is left unchanged.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

import dalrovel.ICommand;

import java.util.ArrayList;

public class QueueZoneExitCommands implements PrepareZoneStep {
	@Override
	public void execute(GameContextService serviceLocator, PrepareZoneContext context) {
		ArrayList<ICommand> oneTimeExitActions = context.oneTimeExitActions;
		if (oneTimeExitActions == null) return;
		context.zone.addOneTimeExitActions(oneTimeExitActions);

	}
}
