package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.data.overworld.LocationPlacementReference;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.SimpleLocationPlacement;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.tilemap.TileMap;

import java.util.ArrayList;
import dot.mapgen3.ReserveTileType;

/**
 * Applies a location's one-off simple placements, removes queued event placements and retries
 * event placements that have not spawned yet. Does nothing for zones without a location.
 */
public class ApplyLocationPlacements implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        GameContextService game = service;
        // Iterate through the location data, and implement custom map additions.
        TileMap map = game.activeMap;
        OverworldLocation location = context.location;

        if (location == null)
            return;

        // Block off impassable tiles as unplaceables
        for (int x = 0; x < map.width; x++)
        {
            for (int y = 0; y < map.height; y++)
            {
                // Blocked tiles are reserved before any placement runs, so the placements below
                // already see them as unplaceable.
                if (map.isBlocked[x][y])
                    map.tileReservation[x][y] = ReserveTileType.Reserved;
            }
        }

        ArrayList<SimpleLocationPlacement> simplePlacements = location.simplePlacements;
        for (SimpleLocationPlacement placement : simplePlacements)
        {
            placement.addToMap(game, location, game.currentZone);
        }
        // Simple placements are applied only once, so clear them immediately.
        simplePlacements.clear();

        // Remove placements queued for removal
        ArrayList<LocationPlacementReference> eventPlacements = location.removeablePlacements;
        if (eventPlacements == null)
            return;

        // Collected separately because removing from eventPlacements while iterating it would
        // throw a ConcurrentModificationException.
        ArrayList<LocationPlacementReference> toRemove = new ArrayList<>();
        for (LocationPlacementReference placement : eventPlacements)
        {
            // Check if it is queued for remove. We'll wait until the end to actually
            // remove it from the list.
            if (!placement.queueRemove)
                continue;

            toRemove.add(placement);
            // Remove from map now.
            placement.removeFromMap(game, location, placement, game.currentZone);
        }
        // Now safe to remove from the list.
        eventPlacements.removeAll(toRemove);

        // Check placements. If there isn't a result generated, try placing it again.
        for (LocationPlacementReference placement : eventPlacements)
        {
            // Check if this is spawned yet.
            if (placement.result != null)
                continue;

            // A placement whose result is still null is retried on every zone preparation until it
            // produces one.
            placement.addToMap(game, location, placement, game.currentZone);
        }


        if (eventPlacements.isEmpty())
            location.removeablePlacements = null;
    }
}
