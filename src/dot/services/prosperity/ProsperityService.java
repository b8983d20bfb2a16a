/*
 * Tracks each overworld location's prosperity and the town state that follows from it.
 * updateLocationProsperity walks every location that has prosperity data; a random roll decides
 * whether updateProsperityFromOverworld steps it. A step moves current prosperity by one toward a
 * goal made of base prosperity plus a faction-control modifier. Moving out of the Destitute tier
 * swaps the location's feature and faction-tile influence back; impoverishLocation does the
 * reverse. openAndCloseShops and spawnAndDespawnGuards read current prosperity to size how many
 * shop and guard slots should be active, then queue respawns or removals through NpcSlotService.
 * When a shop closes, its door, sign and windows on the active map are boarded up, with the
 * original keys saved in room data for restoring.
 */
package dot.services.prosperity;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.dates.WorldTime;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.deployment.localization.JavaScanner;
import dot.engine.EntityManager;
import dot.engine.component.DoorComponent;
import dot.engine.component.DoorType;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.FactionInfluenceService;
import dot.factions.FactionTile;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedRoom;
import dot.mapregion.MapRegionService;
import dot.quests.data.NpcType;
import dot.quests.data.NpcType.NpcCategory;
import dot.services.door.DoorService;
import dot.services.npcslot.NpcSlot;
import dot.services.npcslot.NpcSlotRequestedAction;
import dot.services.npcslot.NpcSlotRespawnInfo;
import dot.services.npcslot.NpcSlotService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Holds no state beyond the shared context; every value it changes lives on OverworldLocation,
 * NpcSlot, door entities and PlacedRoom data reached through that context.
 */
public class ProsperityService {

    /**
     * Shared context giving access to faction influence, entity creation, NPC slots, world time,
     * the active map, map regions and doors.
     */
    private final GameContextService service;

    public ProsperityService(GameContextService service) {
        this.service = service;
    }

    /**
     * Bands: below 10 Destitute, 10–29 Poor, 30–59 Stable, 60–84 Wealthy, 85 and up Flourishing;
     * for example 30 gives Stable and 29 gives Poor. Each tier passes through JavaScanner.M before
     * it is returned.
     */
    public ProsperityTier getProsperityTier(int prosperity) {
        if (prosperity < 10) return JavaScanner.M(ProsperityTier.Destitute);
        if (prosperity < 30) return JavaScanner.M(ProsperityTier.Poor);
        if (prosperity < 60) return JavaScanner.M(ProsperityTier.Stable);
        if (prosperity < 85) return JavaScanner.M(ProsperityTier.Wealthy);
        return JavaScanner.M(ProsperityTier.Flourishing);
    }

    /**
     * Entry point for one location per updateLocationProsperity pass. A failed roll only raises
     * prosperityUpdateChance, so a location that keeps failing grows more likely to step; a
     * success resets the chance and moves prosperity one point.
     */
    public void updateProsperityFromOverworld(Entity locationEntity) {
        OverworldLocation overworldLocation = locationEntity.overworldLocationComponent.overworldLocation;

        // A goal of -1 or less means no goal has been computed yet, so one is made before any
        // roll.
        if (overworldLocation.goalProsperity <= -1) {
            refreshGoalProsperity(locationEntity);
        }

        float oddsToUpdate = overworldLocation.prosperityUpdateChance;

        boolean proc = Utils.roll(oddsToUpdate);
        if (proc == false) {
            // A Destitute location's chance grows ten times slower, so it waits longer between
            // steps. Starting from 0.05, three failures leave a non-destitute location at 0.20 but
            // a destitute one at 0.065.
            if (overworldLocation.currentProsperityTier == ProsperityTier.Destitute) {
                overworldLocation.prosperityUpdateChance += 0.005f;
            } else {
                overworldLocation.prosperityUpdateChance += 0.05f;
            }
            return;
        }
        // Reset after a successful roll, so the next step again starts from low odds.
        overworldLocation.prosperityUpdateChance = 0.05f;
        refreshProsperity(locationEntity);
    }

    /**
     * Recomputes the goal first, so each step uses a fresh faction modifier with a newly drawn
     * scan range. At most one of the two branches changes the value: after a decrement, current is
     * no longer above goal. The goal is at least 10, so a downward step stops at 10 and cannot
     * reach Destitute.
     */
    private void refreshProsperity(Entity locationEntity) {
        OverworldLocation overworldLocation = locationEntity.overworldLocationComponent.overworldLocation;
        refreshGoalProsperity(locationEntity);
        if (overworldLocation.goalProsperity == overworldLocation.currentProsperity) return;
        if (overworldLocation.goalProsperity < overworldLocation.currentProsperity) {
            overworldLocation.currentProsperity--;
            overworldLocation.currentProsperityTier = getProsperityTier(overworldLocation.currentProsperity);
        }
        if (overworldLocation.goalProsperity > overworldLocation.currentProsperity) {
            ProsperityTier beforeTier = overworldLocation.currentProsperityTier;
            overworldLocation.currentProsperity++;
            overworldLocation.currentProsperityTier = getProsperityTier(overworldLocation.currentProsperity);
            ProsperityTier afterTier = overworldLocation.currentProsperityTier;

            // Leaving Destitute restores the location. For example, current 9 and goal 20 step to
            // 10, the tier goes from Destitute to Poor, and reverseImpoverishLocation runs.
            if (beforeTier == ProsperityTier.Destitute && afterTier != ProsperityTier.Destitute) {
                reverseImpoverishLocation(locationEntity);
            } else if (beforeTier != ProsperityTier.Destitute && afterTier == ProsperityTier.Destitute) {
                impoverishLocation(locationEntity);
            }
        }
    }

    /**
     * Goal = base + faction modifier, narrowed to a byte, with a floor of 10. Base 40 with
     * modifier -15 gives 25; base 5 with modifier -20 gives -15, raised to 10. Because of the byte
     * cast, a sum outside -128..127 wraps before the floor is applied.
     */
    private void refreshGoalProsperity(Entity locationEntity) {
        OverworldLocation overworldLocation = locationEntity.overworldLocationComponent.overworldLocation;
        byte baseProsperity = overworldLocation.baseProsperity;
        {
            int factionProsperity = getFactionProsperity(locationEntity);
            overworldLocation.goalProsperity = (byte) (baseProsperity + factionProsperity);
        }

        // The floor keeps the goal out of Destitute, so gradual drift never impoverishes a
        // location. Only impoverishLocation drops it to zero.
        if (overworldLocation.goalProsperity < 10) overworldLocation.goalProsperity = 10;
    }


    /**
     * provides a small modifier to the prosperity of a location based on nearby faction control
     * if a location is near a location with very low control by the same faction, you would get less
     * if you are near locations highly controlled by the faction, you get more
     */
    private int getFactionProsperity(Entity locationEntity) {
        final FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
        OverworldLocationFactionStructure factionInfluence = locationEntity.overworldLocationComponent.factionInfluence;
        // A location with no faction data gets no modifier.
        if (factionInfluence == null) {
            return 0;
        }
        MapPosition position = locationEntity.getMapPosition();
        final int myFactionId = factionInfluence.factionId;
        // The scan radius is redrawn on every call, so the modifier can change between updates
        // even when no tile changes.
        int range = Utils.randInt(4, 5);
        int nearbyTilesWeControl = 0;

        // tiles controlled by other factions are weighted more heavily, so the value of "other factions" is scaled
        int nearbyTilesOthersControl = 0;
        // The loops run from -range up to range - 1, a square 2 * range tiles wide that is offset
        // by one tile toward negative x and y. Range 4 scans 8 × 8 = 64 tiles.
        for (int x = -range; x < range; x++) {
            final int xCo = position.x + x;
            for (int y = -range; y < range; y++) {
                final int yCo = position.y + y;
                FactionTile factionTile = factionInfluenceService.getFactionInfluence(xCo, yCo);
                int factionId = factionTile.getLeading();
                // Tiles with no leading faction count for neither side.
                if (factionId <= -1) continue;
                if (factionId == myFactionId) {
                    nearbyTilesWeControl++;
                } else {
                    nearbyTilesOthersControl++;
                }
            }
        }
        // Each foreign-led tile counts as seven of our own, so a 1:1 split gives a share of 1/8.
        nearbyTilesOthersControl = nearbyTilesOthersControl * 7;
        final double percent = (nearbyTilesWeControl / (double) (nearbyTilesWeControl + nearbyTilesOthersControl));
        // The share maps to a modifier from -40 (no tiles ours) to +10 (all ours). Worked case: 20
        // ours and 5 others give 20 / (20 + 35) ≈ 0.364, then 18.2 - 40 = -21.8, which goes to
        // Utils.weightedRound. Even a 1:1 split gives 6.25 - 40 = -33.75.
        return Utils.weightedRound((percent * 50) - 40);
    }

    /**
     * Restores a destitute location: swaps back to the intact feature, locks the tile influence to the
     * location's own faction and makes the location attackable again.
     */
    public void reverseImpoverishLocation(Entity locationEntity) {
        // Returns without change unless the entity has a feature, a location component and a
        // location, so a half-built entity is left untouched.
        final EntityCreationService entityCreationService = service.entityCreationService;
        final FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
        //this is how we find out what building this is on the map.
        FeatureComponent featureComponent = locationEntity.featureComponent;
        if (featureComponent == null) return;
        Feature feature = featureComponent.feature;
        if (feature == null) return;

        OverworldLocationComponent overworldLocationComponent = locationEntity.overworldLocationComponent;
        if (overworldLocationComponent == null) return;
        OverworldLocation overworldLocation = overworldLocationComponent.overworldLocation;
        if (overworldLocation == null) return;

        // Influence is read at the owner entity's map position, the same tile impoverishLocation
        // clears.
        MapPosition position = overworldLocation.owner.getMapPosition();
        FactionTile influence = factionInfluenceService.getFactionInfluence(position);
        OverworldLocationFactionStructure myInfluenceData = overworldLocationComponent.factionInfluence;
        if (myInfluenceData != null) {
            int myFactionId = myInfluenceData.factionId;

            // Undoes the spread block that impoverishLocation set.
            myInfluenceData.disableSpread = false;
            // Clearing before the assignment leaves the locked tile holding only the location's
            // own faction, at its natural influence. Without faction data, the tile keeps the
            // cleared, locked state it was given when impoverished.
            influence.clearInfluence();
            influence.isInfluenceLocked = true;
            influence.factionInfluence[myFactionId] = myInfluenceData.naturalInfluence;
        }

        // Strips every "_destroyed" occurrence, inverting the suffix impoverishLocation appends;
        // "tower_destroyed" becomes "tower". A key without the suffix is swapped to itself.
        String newKey = feature.key;
        newKey = newKey.replace("_destroyed", "");
        entityCreationService.swapFeature(locationEntity, newKey);
        OverworldLocationComponent locationComponent = locationEntity.overworldLocationComponent;
        locationComponent.overworldLocation.isAttackable = true;
        locationComponent.overworldLocation.isValidAttackTarget = true;
    }

    /**
     * Drops current prosperity by Utils.randInt(6, 18) with a floor of 10, and leaves base and
     * goal unchanged. Later successful rolls in refreshProsperity climb back one point at a time.
     * The floor keeps this drop from entering Destitute, so no feature swap happens here.
     */
    public void reduceProsperity(Entity locationEntity) {
        //this is how we find out what building this is on the map.
        FeatureComponent featureComponent = locationEntity.featureComponent;
        if (featureComponent == null) return;
        Feature feature = featureComponent.feature;
        if (feature == null) return;

        OverworldLocationComponent overworldLocationComponent = locationEntity.overworldLocationComponent;
        if (overworldLocationComponent == null) return;
        OverworldLocation overworldLocation = overworldLocationComponent.overworldLocation;
        if (overworldLocation == null) return;

        byte prosperity = overworldLocation.currentProsperity;
        // The compound subtraction narrows to byte implicitly; the floor on the next line then
        // applies to the narrowed value.
        prosperity -= Utils.randInt(6, 18);
        if (prosperity < 10) prosperity = 10;

        overworldLocation.currentProsperity = prosperity;
        overworldLocation.currentProsperityTier = getProsperityTier(overworldLocation.currentProsperity);
    }

    /**
     * Impoverishes a location, which means the location drops to ZERO prosperity, swaps to its destroyed
     * feature, clears the tile influence and can no longer be attacked.
     */
    public void impoverishLocation(Entity locationEntity) {
        final EntityCreationService entityCreationService = service.entityCreationService;
        final FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
        //this is how we find out what building this is on the map.
        FeatureComponent featureComponent = locationEntity.featureComponent;
        if (featureComponent == null) return;
        Feature feature = featureComponent.feature;
        if (feature == null) return;

        OverworldLocationComponent overworldLocationComponent = locationEntity.overworldLocationComponent;
        if (overworldLocationComponent == null) return;
        OverworldLocation overworldLocation = overworldLocationComponent.overworldLocation;
        if (overworldLocation == null) return;

        String defeatedFeature = feature.key + "_destroyed";

        entityCreationService.swapFeature(locationEntity, defeatedFeature);
        overworldLocation.currentProsperity = 0;
        overworldLocation.currentProsperityTier = getProsperityTier(overworldLocation.currentProsperity);
        MapPosition position = overworldLocation.owner.getMapPosition();
        FactionTile influence = factionInfluenceService.getFactionInfluence(position);
        OverworldLocationFactionStructure myInfluenceData = overworldLocationComponent.factionInfluence;
        if (myInfluenceData != null) {
            // Blocks this location's influence spread; reverseImpoverishLocation clears the flag
            // again.
            myInfluenceData.disableSpread = true;
        }
        // The tile is locked and emptied, so it holds no faction until the location recovers.
        influence.isInfluenceLocked = true;
        influence.clearInfluence();
        OverworldLocationComponent locationComponent = locationEntity.overworldLocationComponent;
        // A destitute location drops out of attacks, including any attack in progress.
        locationComponent.overworldLocation.isAttackable = false;
        locationComponent.overworldLocation.isValidAttackTarget = false;
        locationComponent.overworldLocation.isUnderAttack = false;
    }

    /**
     * A negative current prosperity marks a location with no prosperity data, and such locations
     * are skipped. The filtered list is built before the loop, so the loop visits the locations
     * that passed the filter at that moment.
     */
    public void updateLocationProsperity() {
        List<OverworldLocation> locations = service.overworldData.overworldLocations.stream()
                .filter(x -> x.currentProsperity > -1)
                .collect(Collectors.toList());

        for (OverworldLocation location : locations) {
            updateProsperityFromOverworld(location.owner);
        }
    }

    /**
     * Checks if this location should have shops open or closed. And then sets shops open/ closed if the current state of the
     * location doesnt match the prosperity needs.
     */
    public void openAndCloseShops(OverworldLocation location) {
        final NpcSlotService npcSlotService = service.npcSlotService;

        ArrayList<NpcSlot> shopSlots = new ArrayList<>();
        {
            ArrayList<NpcSlot> slots = location.npcReferences;
            for (NpcSlot slot : slots) {
                // Slots without an NPC type are ignored, so they never count as shops.
                if (slot.npcType == null) continue;
                NpcCategory npcType = slot.npcType.type;
                if (npcType != NpcCategory.Shop) continue;
                shopSlots.add(slot);
            }
            // A location with no shop slots needs no changes.
            if (shopSlots.isEmpty()) return;
            // Shuffling makes the shops picked to open or close vary between calls, since each
            // loop takes the first match.
            Utils.shuffle(shopSlots);
        }

        // Only living shopkeepers not queued for removal count as open. Slots already queued to
        // spawn are not counted.
        final long totalOpenShops = shopSlots.stream().filter(x -> x.isDead == false)
                .filter(x -> x.requestedAction != NpcSlotRequestedAction.Remove).count();
        final int preferredOpenShops = getPreferredOpenShops(location);
        final long currentTime = service.worldTime.getTimeInTicks();
        // A changed slot gets a timeout 6000 ticks ahead. Slots still on timeout are skipped by
        // both loops, so a shop is not reopened and closed again in quick succession.
        final long prosperityTimeout = currentTime + 6000L;
        //possible outcomes
        //having shops too few = spawn more to preferred amount.
        //having shops too high = despawn down to preferred amount.

        long shopsToSpawn = preferredOpenShops - totalOpenShops;
        while (shopsToSpawn > 0) {
            //queue for spawn
            NpcSlot selected = shopSlots.stream()
                    .filter(x -> x.isDead)
                    .filter(x -> x.isOnProsperityTimeout(currentTime) == false)
                    .filter(x -> ((x.requestedAction != NpcSlotRequestedAction.Spawn) && (x.requestedAction != NpcSlotRequestedAction.SpawnAtDate)))
                    .findFirst().orElse(null);
            // When no closed slot is eligible, the method ends; the despawn loop would not run
            // anyway while the count is positive.
            if (selected == null) return;
            shopsToSpawn--;
            selected.prosperityTimeout = prosperityTimeout;
            npcSlotService.queueForRespawn(selected);
            // Restoring the building right away keeps the shop front in step with the queued
            // respawn.
            makeShopNotAbandoned(selected);
        }

        // Protected NPCs are excluded from closing, so fewer shops than needed may close.
        ArrayList<Integer> protectedNpcs = npcSlotService.getProtectedNpcs();

        while (shopsToSpawn < 0) {
            //queue for despawn, protected npcs are never removed.
            NpcSlot selected = shopSlots.stream()
                    .filter(x -> x.isDead == false)
                    .filter(x -> x.isOnProsperityTimeout(currentTime) == false)
                    .filter(x -> x.requestedAction != NpcSlotRequestedAction.Remove)
                    .filter(x->protectedNpcs.contains(x.entityId) == false)
                    .findFirst().orElse(null);
            // Stop once no eligible open shop remains, even if the target is not reached.
            if (selected == null) break;
            // The timeout goes with the removal request instead of being written to the slot here,
            // as the spawn branch does.
            npcSlotService.queueForRemovalWithRespawn(selected, -1, prosperityTimeout);
            shopsToSpawn++;
            makeShopAbandoned(selected);
        }
    }

    /**
     * takes shopslots and makes the entire shop abandoned. Only works on the active map.
     */
    private void makeShopAbandoned(NpcSlot selected) {
        TileMap map = service.activeMap;
        Entity matchingEntity = EntityManager.instance.getBehaviorEntities().stream()
                .filter(x -> x.Id == selected.entityId)
                .filter(x -> x.mapBehaviorComponent != null)
                .findFirst().orElse(null);

        if (matchingEntity == null) return;
        //we found an entity who lives in this room, but we need the actual room object.
        PlacedRoom matchingRoom = map.rooms.stream()
                .filter(x -> x.buildingOwnerEntityId == selected.entityId)
                .findFirst().orElse(null);
        if (matchingRoom == null) return;
        String doorKey = "" + selected.entityId;
        abandonedLockRoomDoors(matchingRoom, doorKey);
        abandonedMakeSignBroken(matchingRoom);
        abandonedMakeWindowsBroken(matchingRoom);
    }

    /**
     * Unlike makeShopAbandoned, this does not look for a live entity, because the shopkeeper is
     * only queued to respawn. It still needs a room owned by the slot's entity id on the active
     * map.
     */
    private void makeShopNotAbandoned(NpcSlot selected) {
        TileMap map = service.activeMap;

        {//select only if the guy is an abandoned shopkeeper.
            NpcSlotRespawnInfo respawnInfo = selected.respawnInfo;
            // A slot without respawn info is not treated as an abandoned shopkeeper, so its room
            // is left as it is.
            if (respawnInfo == null) return;
        }

        //we need the actual room object owned by this entity.
        PlacedRoom matchingRoom = map.rooms.stream()
                .filter(x -> x.buildingOwnerEntityId == selected.entityId)
                .findFirst().orElse(null);
        if (matchingRoom == null) return;
        String doorKey = "" + selected.entityId;
        restoredUnlockRoomDoors(matchingRoom, doorKey);
        restoredMakeSignFixed(matchingRoom);
        restoredMakeDoorFixed(matchingRoom);
        restoredMakeWindowsFixed(matchingRoom);
    }

    /**
     * Reads and removes the saved "shop_window" key before checking it, so the entry is used up
     * even when null. One saved key is applied to every window found.
     */
    private void restoredMakeWindowsFixed(PlacedRoom matchingRoom) {
        final MapRegionService mapRegionService = service.mapRegionService;
        final EntityCreationService entityCreationService = service.entityCreationService;
        MapArea expanded = matchingRoom.expand(2).mapArea();
        ArrayList<Entity> nearbyWindows = mapRegionService
                .findClosestFeaturesStartsWithKey(expanded,
                        "window");
        // With no window nearby, the saved key stays in room data for a later call.
        if (nearbyWindows.isEmpty()) return;
        matchingRoom.ensureRoomData();
        {
            Params roomData = matchingRoom.roomData;
            String originalKey = roomData.getStr("shop_window");
            roomData.remove("shop_window");
            matchingRoom.clearRoomDataIfEmpty();
            if (originalKey == null) return;

            for (Entity nearbyWindow : nearbyWindows) {
                entityCreationService.swapFeature(nearbyWindow, originalKey);
            }
        }
    }

    /**
     * Saves only the first found window's key, then boards up every window within two tiles of the
     * room. On restore, all of them get that one key.
     */
    private void abandonedMakeWindowsBroken(PlacedRoom matchingRoom) {
        final MapRegionService mapRegionService = service.mapRegionService;
        final EntityCreationService entityCreationService = service.entityCreationService;
        MapArea expanded = matchingRoom.expand(2).mapArea();
        ArrayList<Entity> nearbyWindows = mapRegionService
                .findClosestFeaturesStartsWithKey(expanded, "window");
        if (nearbyWindows.isEmpty()) return;
        String windowKey = nearbyWindows.get(0).featureComponent.feature.key;
        matchingRoom.ensureRoomData();
        matchingRoom.roomData.add("shop_window", windowKey);

        String key = "window_closed_boarded";
        for (Entity nearbyWindow : nearbyWindows) {
            entityCreationService.swapFeature(nearbyWindow, key);
        }
    }

    /**
     * Turns the door image back to Normal. It does not change the lock, which
     * restoredUnlockRoomDoors handles just before.
     */
    private void restoredMakeDoorFixed(PlacedRoom matchingRoom) {
        final MapRegionService mapRegionService = service.mapRegionService;
        final DoorService doorService = service.doorService;
        MapArea expanded = matchingRoom.expand(2).mapArea();
        Entity nearbyDoor = mapRegionService
                .findClosestFeatureStartsWithKey(expanded, "door");
        if (nearbyDoor == null) return;
        DoorComponent doorComponent = nearbyDoor.doorComponent;
        if (doorComponent == null) return;
        doorComponent.doorType = DoorType.Normal;
        doorService.setDoorImage(nearbyDoor);
    }

    /**
     * Like the window restore, the saved "shop_sign" entry is removed whether or not a key was
     * stored, and room data is dropped when it is empty.
     */
    private void restoredMakeSignFixed(PlacedRoom matchingRoom) {
        final MapRegionService mapRegionService = service.mapRegionService;
        final EntityCreationService entityCreationService = service.entityCreationService;
        MapArea expanded = matchingRoom.expand(2).mapArea();
        Entity nearbySign = mapRegionService
                .findClosestFeatureStartsWithKey(expanded, "sign");
        if (nearbySign == null) return;
        matchingRoom.ensureRoomData();
        {
            Params roomData = matchingRoom.roomData;
            String originalKey = roomData.getStr("shop_sign");
            roomData.remove("shop_sign");
            matchingRoom.clearRoomDataIfEmpty();
            if (originalKey != null) entityCreationService.swapFeature(nearbySign, originalKey);
        }
    }

    /**
     * Saves the sign's key before swapping, so restoredMakeSignFixed can return it. Keys
     * containing "left" get the left-facing broken sign, so the sign's orientation is kept.
     */
    private void abandonedMakeSignBroken(PlacedRoom matchingRoom) {
        final MapRegionService mapRegionService = service.mapRegionService;
        final EntityCreationService entityCreationService = service.entityCreationService;
        MapArea expanded = matchingRoom.expand(2).mapArea();
        Entity nearbySign = mapRegionService
                .findClosestFeatureStartsWithKey(expanded, "sign");
        if (nearbySign == null) return;
        String signKey = nearbySign.featureComponent.feature.key;
        matchingRoom.ensureRoomData();
        matchingRoom.roomData.add("shop_sign", signKey);
        String key = "sign_broken";
        if (signKey.contains("left")) key = "sign_broken_left";
        entityCreationService.swapFeature(nearbySign, key);
    }

    /**
     * Locates the nearest door in this room that has a matching doorKey and unlocks it.
     * used to unlock a shopkeepers shop when the shopkeeper returns.
     */
    public void restoredUnlockRoomDoors(PlacedRoom room, String doorKeyReference) {
        final MapRegionService mapRegionService = service.mapRegionService;
        MapArea expanded = room.expand(2).mapArea();
        MapPosition center = room.getCenterMapPosition();
        Entity closestDoor = EntityManager.instance.getEntities().stream()
                .filter(x -> x.doorComponent != null)
                .filter(x -> x.doorComponent.isLocked)
                .filter(x -> StringUtils.isEqual(doorKeyReference, x.doorComponent.doorKey))
                .filter(x -> expanded.contains(x.getMapPosition()))
                .sorted(Comparator.comparingDouble(x -> x.getMapPosition().distanceToSq(center)))
                .findFirst().orElse(null);
        if (closestDoor == null) return;
        closestDoor.doorComponent.isLocked = false;
        closestDoor.doorComponent.doorKey = null;
        service.doorService.refreshDoorBlockingState(closestDoor, service.activeMap);
    }

    /**
     * Locates the nearest door in this room, locks it with the given key and boards it up.
     * used to lock up a shopkeepers shop when the shop closes.
     */
    public void abandonedLockRoomDoors(PlacedRoom room, String doorKeyReference) {
        final MapRegionService mapRegionService = service.mapRegionService;
        final DoorService doorService = service.doorService;
        MapArea expanded = room.expand(2).mapArea();
        MapPosition center = room.getCenterMapPosition();
        Entity doorEntity = EntityManager.instance.getEntities().stream()
                .filter(x -> x.doorComponent != null)
                .filter(x -> expanded.contains(x.getMapPosition()))
                .sorted(Comparator.comparingDouble(x -> x.getMapPosition().distanceToSq(center)))
                .findFirst().orElse(null);
        if (doorEntity == null) return;
        DoorComponent doorComponent = doorEntity.doorComponent;
        doorComponent.isLocked = true;
        doorComponent.doorKey = doorKeyReference;
        doorComponent.doorType = DoorType.BoardedUp;
        doorComponent.isOpen = false;
        doorService.refreshDoorBlockingState(doorEntity, service.activeMap);
        doorService.setDoorImage(doorEntity);
    }

    /**
     * Looks at prosperity and returns the number of shopkeepers who should be open.
     * Below 10 prosperity no shops are open, at 60 or more all shops are open, in between
     * the share of open shops grows linearly and is rounded to the nearest whole number.
     */
    private int getPreferredOpenShops(OverworldLocation location) {
        final byte townProsperity = location.currentProsperity;
        final int noShopsProsperity = 10;
        final int allShopsProsperity = 60;
        if (townProsperity < noShopsProsperity) return 0;
        int totalShopSlots = (int) location.npcReferences.stream()
                .filter(x -> x.npcType != null && x.npcType.type == NpcCategory.Shop)
                .count();
        if (townProsperity >= allShopsProsperity) return totalShopSlots;
        int divisor = allShopsProsperity - noShopsProsperity;
        double openShopsMultiplier = (location.currentProsperity - noShopsProsperity) / (double) divisor;
        double desiredOpenShopsDecimal = openShopsMultiplier * totalShopSlots;
        return (int) Math.round(desiredOpenShopsDecimal);
    }

    /**
     * Looks at prosperity and returns the number of guards who should be active.
     * Below 10 prosperity no guards are active, at 50 or more all guards are active, in between
     * the share of active guards grows linearly and is rounded to the nearest whole number.
     */
    private int getPreferredGuards(OverworldLocation location) {
        byte townProsperity = location.currentProsperity;
        final int noGuardsProsperity = 10;
        final int allGuardsProsperity = 50;
        if (townProsperity < noGuardsProsperity) return 0;
        int totalGuardSlots = (int) location.npcReferences.stream()
                .filter(x -> x.npcType == NpcType.Guard)
                .count();
        if (townProsperity >= allGuardsProsperity) return totalGuardSlots;
        int divisor = allGuardsProsperity - noGuardsProsperity;
        double activeGuardsMultiplier = (location.currentProsperity - noGuardsProsperity) / (double) divisor;
        double desiredOpenGuardsDecimal = activeGuardsMultiplier * totalGuardSlots;
        return (int) Math.round(desiredOpenGuardsDecimal);
    }

    /**
     * Checks if this location should have guards active or not. And then spawns/ despawns guards if the current state of the
     * location doesnt match the prosperity needs.
     *
     * When there were not enough guards, guards will spawn. When there were too many guards, guards will be removed.
     */
    public void spawnAndDespawnGuards(OverworldLocation location) {
        if (location == null) return;
        if (location.npcReferences == null) return;
        final NpcSlotService npcSlotService = service.npcSlotService;
        final WorldTime worldTime = service.worldTime;
        List<NpcSlot> guardSlots = location.npcReferences.stream()
                .filter(x -> x.npcType == NpcType.Guard)
                .collect(Collectors.toList());

        final long totalActiveGuards = location.npcReferences.stream()
                .filter(x -> x.npcType == NpcType.Guard)
                .filter(x -> (x.isDead == false || x.requestedAction == NpcSlotRequestedAction.SpawnAtDate))
                .filter(x -> x.requestedAction != NpcSlotRequestedAction.Remove)
                .count();
        final int preferredActiveGuards = getPreferredGuards(location);
        //possible outcomes
        //having guards too few = spawn more to preferred amount.
        //having guards too high = despawn down to preferred amount.

        long guardsToSpawn = preferredActiveGuards - totalActiveGuards;
        final long currentTime = worldTime.getTimeInTicks();
        final long prosperityTimeout = currentTime + 6000L;
        while (guardsToSpawn > 0) {
            //queue for spawn
            NpcSlot selected = guardSlots.stream()
                    .filter(x -> x.isDead)
                    .filter(x -> x.isOnProsperityTimeout(currentTime) == false)
                    .filter(x -> ((x.requestedAction != NpcSlotRequestedAction.Spawn)
                            && (x.requestedAction != NpcSlotRequestedAction.SpawnAtDate)))
                    .findFirst().orElse(null);
            // Stop when no dead guard is free to queue; the despawn loop is then skipped because
            // the count is still positive.
            if (selected == null) break;
            guardsToSpawn--;
            selected.prosperityTimeout = prosperityTimeout;
            npcSlotService.queueForRespawn(selected);
        }

        while (guardsToSpawn < 0) {
            //queue for despawn
            NpcSlot selected = guardSlots.stream()
                    .filter(x -> x.isDead == false)
                    .filter(x -> x.isOnProsperityTimeout(currentTime) == false)
                    .filter(x -> x.requestedAction != NpcSlotRequestedAction.Remove)
                    .findFirst().orElse(null);
            // Stop once no eligible living guard remains, even if the target is not reached.
            if (selected == null) break;
            npcSlotService.queueForRemovalWithRespawn(selected, -1, prosperityTimeout);
            guardsToSpawn++;
        }
    }

    /**
     * Gets the gold ratio applied to shops in a location, based on its prosperity tier.
     */
    public float getShopGoldRatio(byte currentProsperity) {
        //a negative value means this location has no prosperity data at all.
        if (currentProsperity <= -1) return 1f;
        // Example: 45 is Stable, giving 1.0; 90 is Flourishing, giving 1.8; 5 is Destitute, giving
        // 0.1.
        ProsperityTier tier = getProsperityTier(currentProsperity);
        if (tier == ProsperityTier.Destitute) return .1f;
        if (tier == ProsperityTier.Poor) return .4f;
        if (tier == ProsperityTier.Stable) return 1f;
        if (tier == ProsperityTier.Wealthy) return 1.3f;
        if (tier == ProsperityTier.Flourishing) return 1.8f;

        // Fallback when the tier matches none of the five checks.
        return 1f;
    }

    /**
     * Adds prosperity to a location, raising both its base and current prosperity, and makes the next update certain.
     */
    public void addProsperityFromInsideZone(Entity locationEntity, int prosperityToAdd) {
        if (locationEntity == null || locationEntity.overworldLocationComponent == null) return;
        if (prosperityToAdd <= 0) return;

        OverworldLocation overworldLocation = locationEntity.overworldLocationComponent.overworldLocation;

        int newBaseProsperity = overworldLocation.baseProsperity + prosperityToAdd;
        overworldLocation.baseProsperity = (byte) Utils.clamp(0, newBaseProsperity, 100);

        ProsperityTier beforeTier = overworldLocation.currentProsperityTier;
        int newCurrentProsperity = overworldLocation.currentProsperity + prosperityToAdd;
        overworldLocation.currentProsperity = (byte) Utils.clamp(0, newCurrentProsperity, 100);
        overworldLocation.currentProsperityTier = getProsperityTier(overworldLocation.currentProsperity);
        // Crossing out of Destitute here restores the location right away, just as an upward step
        // in refreshProsperity does.
        if (beforeTier == ProsperityTier.Destitute && overworldLocation.currentProsperityTier != ProsperityTier.Destitute) {
            reverseImpoverishLocation(locationEntity);
        }
        overworldLocation.prosperityUpdateChance = 1f;
        // The goal is recomputed from the new base, so later steps do not pull current back toward
        // the old goal.
        refreshGoalProsperity(locationEntity);
    }

    /**
     * Gets a list of shopkeepers who are gone from shops in this location.
     */
    public List<NpcSlot> getClosedShops(OverworldLocation location) {
        ArrayList<NpcSlot> npcSlots = location.npcReferences;
        if (npcSlots == null) return new ArrayList<>();
        List<NpcSlot> closedShops = npcSlots.stream()
                .filter(slot -> slot.npcType != null)
                .filter(slot -> slot.npcType.type == NpcCategory.Shop)
                .filter(slot -> slot.requestedAction == NpcSlotRequestedAction.Remove || slot.isDead)
                .collect(Collectors.toList());
        return closedShops;
    }
}
