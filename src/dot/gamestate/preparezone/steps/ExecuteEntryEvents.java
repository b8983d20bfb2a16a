/*
 * Runs every entry event registered in the shared MapEntryEventBank against the zone being
 * prepared, passing each one the elapsed time stored in the context.
 */
package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.mapgen.MapEntryEvent;
import dot.data.mapgen.MapEntryEventBank;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;

import java.util.Collection;

public class ExecuteEntryEvents implements PrepareZoneStep {
    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        GameContextService game = service;

        MapZone area = context.zone;

        // Execute each entry event
        Collection<MapEntryEvent> entryEvents = MapEntryEventBank.instance.items.values();
        // Events run in the order the bank's map returns its values, and all of them get the same
        // zone and the context's timePassed, which PassTime writes.
        for (MapEntryEvent entryEvent : entryEvents)
        {
            // The event itself will handle how to spawn in events.
            entryEvent.execute(game, area, context.timePassed);
        }
    }
}
