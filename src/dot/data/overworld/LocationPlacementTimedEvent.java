/*
 * Base for recurring work on a placed location: execute calls the subclass's _execute only once
 * its tick is due.
 */
package dot.data.overworld;

import dot.GameContextService;
import dot.data.MapZone;

import java.io.Serializable;

public abstract class LocationPlacementTimedEvent implements Serializable {
    private static final long serialVersionUID = -4812303986739454631L;

    public int runTimeDelay;
    public long nextRunTime;

    public void execute(GameContextService gameContextService, MapZone zone, LocationPlacementResult result) {
        long now = gameContextService.worldTime.getTimeInTicks();
        if (now < nextRunTime) return;
        _execute(gameContextService, zone, result);
        // The next run is counted from this call, not from the old due time: with a delay of 100,
        // a run at tick 250 schedules tick 350.
        nextRunTime = now + runTimeDelay;
    }

    public abstract void _execute(GameContextService gameContextService, MapZone zone, LocationPlacementResult result);
}
