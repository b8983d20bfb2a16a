package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;

import dalrovel.map.MapPosition;

/**
 * Puts the player on the active map. On the overworld it uses the start position as given;
 * elsewhere it uses the start or a nearby clear spot without a trap.
 */
public class
PlacePlayer implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context)
    {
        GameContextService game = service;

        // Place us on the map
        MapPosition startingPosition = context.startPosition;
        Entity player = game.player;
        TileMap activeMap = game.activeMap;
        EntityPlacerService entityPlacerService = game.entityPlacerService;

        // If a player entity already exists on the map, copy our player onto it
        // and use it as the player.
        Entity playerHere = game.currentZone.entities.stream().filter(x -> x.playerComponent != null).findFirst().orElse(null);
        // An existing player entity in the zone receives the current player's data and becomes
        // game.player.
        if (playerHere != null)
        {
            playerHere.copy(game.player);
            game.player = playerHere;
            player = playerHere;
        }

        // Overworld starts get no clearance or trap check and skip the vision refresh and summoned
        // monsters below.
        if (game.currentZone.isOverworld)
        {
            // We should have already set our starting position within
            // the context data.
            player.mapSpatialComponent.position.x = startingPosition.x;
            player.mapSpatialComponent.position.y = startingPosition.y;

            activeMap.occupied[startingPosition.x][startingPosition.y] = player;

            entityPlacerService.placeSimpleEntity(player);
            return;
        }

        // Move to a nearby unblocked spot if the start is not clear
        if (!activeMap.isClear(startingPosition.x, startingPosition.y))
        {
            // Tries the tighter search first, then the wider (1, 5) search if it returns null.
            MapPosition newPosition = activeMap.selectRandomNearbySpotUnblocked(startingPosition, 1, 2);
            if (newPosition == null)
                startingPosition = activeMap.selectRandomNearbySpotUnblocked(startingPosition, 1, 5);
            else
                startingPosition = newPosition;
        }

        // If we are on a trap, move to a nearby spot
        if (startingPosition != null && activeMap.isTrap[startingPosition.x][startingPosition.y])
        {
            // Checked after the clearance search, so a clear spot chosen there is still moved if
            // it holds a trap.
            MapPosition newPosition = activeMap.selectRandomNearbySpotUnblocked(startingPosition, 1, 2);
            if (newPosition == null)
                startingPosition = activeMap.selectRandomNearbySpotUnblocked(startingPosition, 1, 5);
            else
                startingPosition = newPosition;
        }

        // Both searches may return null, and without a spot the zone cannot be entered.
        if (startingPosition == null)
            throw new RuntimeException("Unable to find valid spawn position");

        player.mapSpatialComponent.position.x = startingPosition.x;
        player.mapSpatialComponent.position.y = startingPosition.y;

        activeMap.occupied[startingPosition.x][startingPosition.y] = player;

        // Vision is refreshed after placement so the field of view starts from the final position.
        entityPlacerService.placeSimpleEntity(player);

        // Let the vision service make its initial refresh (this must occur after the map is loaded).
        game.playerVisionService.refreshFieldOfView();

        // Put any summoned monsters onto the map.
        game.monsterSummoningService.loadSummonedMonstersOntoMap();
    }
}
