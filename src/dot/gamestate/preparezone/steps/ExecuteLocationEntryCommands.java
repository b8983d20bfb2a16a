/*
 * Runs a location's one-time entry commands, each list in order, then sets that list to null so a
 * later preparation of the same location skips it.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.overworld.OverworldLocation;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

import dalrovel.ICommand;

public class ExecuteLocationEntryCommands implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {
        OverworldLocation location = context.location;
        // Zones without an overworld location do nothing here.
        if (location == null)
            return;

        if (location.oneTimeOnEntry != null) {
            for (ICommand itemEntryAction : location.oneTimeOnEntry) {
                itemEntryAction.execute();
            }

            // Setting the field to null rather than clearing it means the null check above skips
            // this block next time.
            location.oneTimeOnEntry = null;
        }

        if (location.oneTimeOnEntryNoSave != null) {
            for (ICommand itemEntryAction : location.oneTimeOnEntryNoSave) {
                itemEntryAction.execute();
            }
            location.oneTimeOnEntryNoSave = null;
        }
    }
}
