/*
 * Finds shop entities by key across every entity the EntityManager holds and opens the shop pane
 * on the first match. It also links a stairway or hole entity to the next floor of the current
 * overworld location. The three shop methods differ only in their entry checks: openShop(Entity)
 * also fills an empty inventory through shopService before showing it, openNpcShop shows the
 * inventory as found, and openShop(String) returns a boolean. Each failure logs a warning and
 * returns without changing any state.
 */
package dot.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.map.ZoneCache;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.MapZoneReferenceComponent;
import dot.mapgen3.maps.MapGenerator2;

import dalrovel.map.MapPosition;

public class MapInteractionService {
    /**
     * Shared game context; each method reads its services, the player and the current zone from it
     * at call time instead of holding its own copies.
     */
    private final GameContextService service;



    public MapInteractionService(GameContextService gameContextService) {
        this.service = gameContextService;
    }

    public void openShop(Entity npc) {
        var player = service.player;
        var guiCreationService = service.guiCreationService;
        var shopService = service.shopService;

        if (npc.npcComponent == null) {
            return;
        }

        if (npc.npcComponent.shopKey == null) {
            Logger.warning("Unable to find NPC's shop, NPC has no shopkey");
            return;
        }

        var shopKey = npc.npcComponent.shopKey;
        // Linear scan over all entities; when several shops share a key, the first one in
        // getEntities order wins.
        var matchingShop = EntityManager.instance.getEntities().stream()
                .filter(x -> x.shopComponent != null)
                .filter(x -> x.shopComponent.shopKey.equals(shopKey))
                .findFirst()
                .orElse(null);

        if (matchingShop == null) {
            Logger.warning("Unable to find NPC's shop, shopkey not found");
            return;
        }

        // An empty inventory counts as not yet stocked, so initializeShop fills it on first
        // opening; an inventory that was later emptied is filled again the same way.
        if (matchingShop.shopComponent.inventory.items.isEmpty()) {
            shopService.initializeShop(matchingShop.shopComponent.inventory);
        }

        var shopInventory = matchingShop.shopComponent.inventory;
        guiCreationService.showShopPane(shopInventory);

    }

    public void openNpcShop(Entity npc) {
        var shopKey = npc.npcComponent.shopKey;

        if (shopKey == null) {
            Logger.warning("Unable to find NPC's shop, shopkey not found");
            return;
        }

        var matchingShop = EntityManager.instance.getEntities().stream()
                .filter(x -> x.shopComponent != null)
                .filter(x -> x.shopComponent.shopKey.equals(npc.npcComponent.shopKey))
                .findFirst()
                .orElse(null);

        if ( matchingShop == null) {
            Logger.warning("Unable to find NPC's shop, shopkey not found");
            return;
        }

        var shopInventory = matchingShop.shopComponent.inventory;
        service.guiCreationService.showShopPane(shopInventory);
    }

    /**
     * Opens a shop by key alone, without an NPC; returns false with a warning when no shop entity
     * has that key, and true once the pane is shown. An empty inventory is shown as is.
     */
    public boolean openShop(String shopKey) {
        var matchingShop = EntityManager.instance.getEntities().stream()
                .filter(x -> x.shopComponent != null)
                .filter(x -> x.shopComponent.shopKey.equals(shopKey))
                .findFirst()
                .orElse(null);

        if ( matchingShop == null) {
            Logger.warning("Unable to shop, shopkey not found");
            return false;
        }

        var shopInventory = matchingShop.shopComponent.inventory;
        service.guiCreationService.showShopPane(shopInventory);
        return true;
    }

    public void connectStairsToNextFloor(Entity holeEntity) {
        //Link the hole entity to the spawn position on the next floor of the current location.

        var tileSelectionService = service.tileSelectionService;
        var saveGameService = service.saveGameService;
        var overworldData = service.overworldData;


        // The location is looked up from the zone that is current, so this must run while the
        // player's floor is service.currentZone.
        var location = overworldData.getOverworldLocationEntity(service.currentZone);

        if (location == null) {
            Logger.warning("Failed to connect stairs. Could not find matching overworld location.");
            return;
        }

        var overworldLocation = location.overworldLocationComponent.overworldLocation;
        var floorZoneIdsList = overworldLocation.floorZoneIds;
        // The next floor is the following index in floorZoneIds: with ids [12, 15, 19] and current
        // zone 15, index 1 leads to zone 19; on zone 19 the next index 3 reaches the list size and
        // the method stops.
        var currentFloorIndex = floorZoneIdsList.indexOf(service.currentZone.Id);

        if (currentFloorIndex == -1) {
            Logger.warning("Failed to connect stairs. Could not find current floor's index.");
            return;
        }

        var nextFloorIndex = currentFloorIndex + 1;
        if (nextFloorIndex >= floorZoneIdsList.size()) {
            Logger.warning("Failed to connect stairs. Could not find next floor's index.");
            return;
        }
        var nextFloorZoneId = floorZoneIdsList.get(nextFloorIndex);

        // Either source can miss, and a miss here ends the method without touching the hole
        // entity.
        MapZone nextFloor = ZoneCache.instance.getSafe(nextFloorZoneId);
        if (nextFloor == null) {
            //not cached, load from save
            nextFloor = saveGameService.loadZone(nextFloorZoneId);
        }
        if (nextFloor == null) {
            Logger.warning("Failed to connect stairs. Could not find next floor.");
            return;
        }

        // The preferred entry point comes from the next floor's connection feature; when that
        // feature or its entry position is missing, a spawn tile is picked from the whole map area
        // instead.
        Entity spawnEntity =  MapGenerator2.getParentConnectionFeature(nextFloor);

        MapPosition playerEnterFloorPosition = null;

        if (spawnEntity != null)
        {
            playerEnterFloorPosition = MapGenerator2.getEntryPosition(spawnEntity);
        }

        if (playerEnterFloorPosition == null) {
            playerEnterFloorPosition = tileSelectionService.selectSpawnTile(nextFloor.map, nextFloor.map.getArea());
        }

        if (playerEnterFloorPosition == null) {
            Logger.warning("Failed to connect stairs. Could not find spawn position on next floor.");
            return;
        }

        // A fresh component replaces any earlier link, so calling this again retargets the hole to
        // the recomputed zone and spawn position.
        holeEntity.mapZoneReferenceComponent = new MapZoneReferenceComponent();
        holeEntity.mapZoneReferenceComponent.zoneId = nextFloor.Id;
        holeEntity.mapZoneReferenceComponent.spawnPosition = playerEnterFloorPosition;
    }
}
