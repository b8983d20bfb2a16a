package dot.gamestate.preparezone.steps;

import dot.GameContextService;
import dot.botany.PlantHarvestStateRefresher;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.items.ItemStack;
import dot.data.shops.ShopService;
import dot.engine.component.BloodComponent;
import dot.engine.component.ContainsLootComponent;
import dot.engine.component.DoorComponent;
import dot.engine.component.Entity;
import dot.gamestate.preparezone.PrepareZoneContext;
import dot.gamestate.preparezone.PrepareZoneStep;
import dot.mapprocess.CustomTimeBasedProcess;
import dot.services.door.DoorService;
import dot.tilemap.TileMap;

import dalrovel.Utils;

import java.util.ArrayList;

/**
 * Advances a zone by the ticks since its last visit. Skipped on save loads and when shouldPassTime
 * is false; on the overworld only timePassed is set.
 */
public class PassTime implements PrepareZoneStep {

    @Override
    public void execute(GameContextService service, PrepareZoneContext context) {

        // Runs before the save and pass-time checks, so shops with an outdated version are rebuilt
        // even when a save is loaded.
        shopCompatibilityRefresh(service, context);

        // Do not pass time if we are loading from a save, or if the context says not to.
        if (context.isFromSave)
            return;

        if (!context.shouldPassTime)
            return;

        MapZone zone = context.zone;


        // Pass time here
        long currentTime = service.worldTime.getTimeInTicks();
        long lastTime = zone.lastVisited;
        long passedTime = currentTime - lastTime;
        // 3000 ticks make one hour: 7500 ticks passed gives 2.5 hours.
        double hoursPassed = passedTime / 3000.0;

        // Set before the overworld return, so entry events still see the elapsed ticks on the
        // overworld.
        context.timePassed = (int) passedTime;

        // We don't want any time passing features to occur on the overworld.
        if (zone.isOverworld)
            return;

        // Time-based processes run on every non-overworld entry, including the first visit.
        runTimeBasedProcesses(service, zone);

        // A lastVisited of 0 marks a zone never visited. The clock starts now, timePassed takes
        // the zone's initial value, and shops are built fresh instead of decayed.
        if (zone.lastVisited == 0) {
            zone.lastVisited = service.worldTime.getTimeInTicks();

            // Some scripts might want to do something right away on the first visit.
            context.timePassed = zone.initialTimePass;

            initializeShops(service, zone);
            return;
        }

        // Remove loot bags occasionally
        removeLootBags(service, zone, hoursPassed);

        //update shops's inventories
        updateShops(service, zone, currentTime);

        // Close open doors randomly
        closeDoors(service, zone, hoursPassed);

        // Refresh all plants
        refreshPlants(service, zone, hoursPassed);

        // If we're inside an inn, refresh the hours we slept
        updateInnRoomHours(service, zone, hoursPassed);

        // Now set the last possible point we were at this zone.
        zone.lastVisited = currentTime;
    }

    /**
     * Only inventories whose shopVersionId differs from the current setting are reinitialized.
     */
    private void shopCompatibilityRefresh(GameContextService service, PrepareZoneContext context) {
        // Reinitialize any shop whose inventory was created with a different shop version.
        MapZone zone = context.zone;
        ShopService shopService = service.shopService;
        zone.entities.stream().filter(x -> x.shopComponent != null)
                .map(x -> x.shopComponent.inventory)
                .filter(x -> x.shopVersionId != GameSettings.shopVersionId)
                .forEach(shopService::initializeShop);
    }

    private void initializeShops(GameContextService service, MapZone zone) {

        ShopService shopService = service.shopService;
        zone.entities.stream().filter(x -> x.shopComponent != null)
                .map(x -> x.shopComponent.inventory)
                .forEach(shopService::initializeShop);
    }

    private void runTimeBasedProcesses(GameContextService service, MapZone zone) {
        ArrayList<CustomTimeBasedProcess> timeBasedProcesses = zone.timeBasedProcesses;
        if (timeBasedProcesses == null)
            return;

        for (CustomTimeBasedProcess process : timeBasedProcesses)
            process.enter(service, zone);
    }

    private void removeLootBags(GameContextService service, MapZone zone, double hoursPassed) {
        // Loot bags, bones, and blood will have a percent chance of disappearing depending on the zone.
        // Cities have more of a chance for bones and blood, farms slightly more.

        // Don't run through all entities for < 0.01 hours passed
        if (hoursPassed <= 0.01)
            return;

        // Chance to remove per hour.
        double lootRemovalChance = 0.01;
        double bonesRemovalChance = 0.01;
        double bloodRemovalChance = 0.02;

        // City and keepers zones triple the bones and blood rates to 0.03 and 0.06 per hour. Farms
        // multiply them by 1.5, giving 0.015 and 0.03.
        if ("city".equals(zone.dungeonType) || "keepers".equals(zone.dungeonType)) {
            bonesRemovalChance *= 3;
            bloodRemovalChance *= 3;
        } else if ("farm".equals(zone.dungeonType)) {
            bonesRemovalChance *= 1.5;
            bloodRemovalChance *= 1.5;
        }

        // The chance to survive h hours is (1 - p)^h. For loot, 0.99^10 ≈ 0.904 over 10 hours, so
        // about 9.6% of bags are hit.
        double oddsToKeepLoot = Math.pow(1 - lootRemovalChance, hoursPassed);
        double oddsToKeepBones = Math.pow(1 - bonesRemovalChance, hoursPassed);
        double oddsToKeepBlood = Math.pow(1 - bloodRemovalChance, hoursPassed);

        ContainsLootComponent lootComponent;

        // Need to avoid concurrent modification if we were to remove an entity.
        ArrayList<Entity> toRemove = new ArrayList<>();
        double roll;
        for (Entity entity : zone.entities) {
            lootComponent = entity.containsLootComponent;

            if (lootComponent == null) {
                // If it has keywords like bones, check whether it should be removed.
                if (entity.featureComponent != null && entity.featureComponent.feature.key.startsWith("bones_")) {
                    roll = Utils.randDouble();
                    if (roll > oddsToKeepBones) {
                        toRemove.add(entity);
                        continue;
                    }
                }

                // Also see if this entity has blood to decrease. Entities that die may gain
                // a blood component.
                BloodComponent bloodComponent = entity.bloodComponent;
                if (bloodComponent == null)
                    continue;

                // Keep rolling the dice and remove blood if necessary.
                int decayCount = 0;
                // Each unit of blood level rolls separately, so more blood means more decay per
                // visit.
                for (int i = 0; i < bloodComponent.bloodLevel; i++) {
                    // Increment our counter on each failed roll.
                    roll = Utils.randDouble();
                    if (roll > oddsToKeepBlood)
                        decayCount++;
                }

                if (decayCount > 0) {
                    // The service reports when the blood is gone, so the entity is dropped with
                    // the rest.
                    boolean shouldRemove = service.floorBloodService.decreaseBlood(entity, decayCount, false);
                    if (shouldRemove)
                        toRemove.add(entity);
                }
                continue;
            }

            // If this container will not be removed, don't bother processing the contents.
            if (!lootComponent.killWhenEmpty)
                continue;

            roll = Utils.randDouble();
            if (roll <= oddsToKeepLoot)
                continue;

            ArrayList<ItemStack> items = entity.containsLootComponent.items;

            // Remove up to a certain number of items per visit.
            int removeCount = Utils.randInt(1, items.size());
            removeCount = Math.min(removeCount, 8);

            // Remove items.
            for (int x = 0; x < removeCount; x++) {
                // Get a random item available to remove
                ItemStack randomItem = Utils.randomItem(items);
                // Don't remove any empty spaces
                if (randomItem == null)
                    continue;

                // Don't remove quest, undroppable or special items
                if (randomItem.isQuestItem || randomItem.itemData.cannotDrop || randomItem.itemData.specialItem)
                    continue;
                items.remove(randomItem);
            }

            // Mark it for removal if it has no more items
            if (items.size() <= 0)
                toRemove.add(entity);
        }

        zone.entities.removeAll(toRemove);
    }

    private void updateShops(GameContextService service, MapZone zone, double currentTime) {
        // A world time of zero or less skips the shop refresh.
        if (currentTime <= 0)
            return;

        ShopService shopService = service.shopService;
        zone.entities.stream().filter(x -> x.shopComponent != null)
                .map(x -> x.shopComponent.inventory)
                .forEach(shopService::refreshInventory);
    }

    private void closeDoors(GameContextService service, MapZone zone, double hoursPassed) {
        // Only close doors when the current zone is outside.
        if (!service.currentZone.isOutside)
            return;

        // Don't bother with short time increments to save performance
        if (hoursPassed <= 1)
            return;

        // Chance to close per hour.
        double percentToClose = 0.02;
        DoorService doorService = service.doorService;

        double oddsToKeepDoor = Math.pow(1 - percentToClose, hoursPassed);
        double roll;

        TileMap map = service.activeMap;
        for (Entity entity : zone.entities) {
            DoorComponent doorComponent = entity.doorComponent;

            if (doorComponent == null || !doorComponent.isOpen || doorComponent.isLocked)
                continue;

            roll = Utils.randDouble();
            if (roll <= oddsToKeepDoor)
                continue;

            doorComponent.isOpen = false;
        }
    }

    private void refreshPlants(GameContextService service, MapZone zone, double hoursPassed) {
        PlantHarvestStateRefresher harvestStateRefresher = new PlantHarvestStateRefresher();
        // The harvest state is refreshed with the fractional hours passed.
        harvestStateRefresher.execute(service, hoursPassed);
    }

    private void updateInnRoomHours(GameContextService service, MapZone zone, double hoursPassed) {
        String loggedHoursStr = zone.flags.get("room_hours");
        // A missing flag counts as 0 logged hours.
        int loggedHours = Utils.parseInt(loggedHoursStr, 0);
        // Nothing to do if no hours are logged.
        if (loggedHours <= 0)
            return;

        // Rounded after subtracting: 8 logged hours minus 2.6 passed gives round(5.4) = 5.
        loggedHours = (int) Math.round(loggedHours - hoursPassed);
        // Remove it from the list if it is 0
        if (loggedHours <= 0) {
            zone.flags.remove("room_hours");
            return;
        }

        zone.flags.put("room_hours", loggedHours + "");
    }
}
