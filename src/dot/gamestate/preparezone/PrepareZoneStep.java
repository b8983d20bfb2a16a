/*
 * One unit of zone preparation, run in sequence by PrepareZone with the shared game service and
 * per-load context.
 */
package dot.gamestate.preparezone;

import dot.GameContextService;

public interface PrepareZoneStep {

	void execute(GameContextService service, PrepareZoneContext context);

}
