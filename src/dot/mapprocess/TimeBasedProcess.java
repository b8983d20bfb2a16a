/*
 * Base for zone processes run through one execute call with context and zone.
 */
package dot.mapprocess;

import dot.GameContextService;
import dot.data.MapZone;

public abstract class TimeBasedProcess {
    public abstract void execute(GameContextService s, MapZone zone);
}
