/*
 * Prices one overworld step on the player's tile and applies its effects. It also resolves which
 * location or battle occupies an overworld tile, creating a wilderness location on demand, and
 * toggles blocking of location tiles on the active map. getMovementDetails turns the floor style,
 * the road flag and the player's OverworldMovementSpeed stat into a turn cost and a travel time.
 * turnCleanup then consumes the stored details, runs per-turn procs once per terrain turn, and
 * stores freshly computed details for the next step. Tile lookups read the overworld zone from
 * ZoneCache or from the region service, depending on whether the overworld is the current zone.
 */
package dot.interaction;

import dot.GameContextService;
import dot.Logger;
import dot.combat.ModifyHealthService;
import dot.combat.RefreshStatsService;
import dot.data.DefinedStatModifiers;
import dot.data.MapZone;
import dot.data.OverworldData;
import dot.data.dungeons.Dungeon;
import dot.data.dungeons.DungeonBank;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcEndTurnBank;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcStartTurnBank;
import dot.data.entityProc.EntityProcType;
import dot.data.map.ZoneCache;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.gametick.GameTickService;
import dot.gui.abilities.AbilityService;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapregion.MapRegionService;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

public class OverworldMovementService {

    private final GameContextService service;
    /**
     * Start and end procs that apply to the player are built on the first turnCleanup call and
     * reused afterwards, so procs added to the banks later are not picked up.
     */
    private List<EntityProcStartTurn> turnStartProcs;
    private List<EntityProcEndTurn> turnEndProcs;

    public OverworldMovementService(GameContextService service) {
        this.service = service;
    }

    /**
     * Loads the overworld zone through saveGameService on each call; the floorStyle array is
     * indexed [x][y], so the position must lie inside the map.
     */
    public byte getFloorStyle(MapPosition mapPosition) {
        OverworldData overworldData = service.overworldData;
        int overworldZoneId = overworldData.overworldZoneId;
        MapZone overworldZone = service.saveGameService.loadZone(overworldZoneId);
        TileMap overworldMap = overworldZone.map;
        return overworldMap.floorStyle[mapPosition.x][mapPosition.y];
    }

    public OverworldMovementDetails getMovementDetails(){
        OverworldData overworldData = service.overworldData;

        Entity player = service.player;
        MapPosition overworldPosition = player.getMapPosition();

        int overworldZoneId = overworldData.overworldZoneId;
        MapZone overworldZone = service.saveGameService.loadZone(overworldZoneId);
        TileMap overworldMap = overworldZone.map;

        // Terrain comes from the player's tile at call time, so the details describe the tile the
        // player stands on.
        byte floorStyle = overworldMap.floorStyle[overworldPosition.x][overworldPosition.y];

        OverworldMovementDetails details = new OverworldMovementDetails();

        details.terrainName = getTerrainNameText(floorStyle);
        details.terrainTurnCost = getTerrainTurnCost(floorStyle);

        details.isRoad = service.overworldData.isRoad[overworldPosition.x][overworldPosition.y];

        details.movementSpeedInTicks =  player.getMovementTime();

        int turnCost = details.terrainTurnCost;

        // Roads halve the terrain cost, with Math.round settling odd halves: plains 40 gives a
        // bonus of 20 and a cost of 20, while a cost of 25 gives round(12.5) = 13 and leaves 12.
        if (details.isRoad)
        {
            int roadBonus = (int)Math.round(turnCost * 0.5);
            turnCost = turnCost - roadBonus;
            details.roadBonus = roadBonus;
            details.roadBonusPercent = 0.5;
        }

        // The stat is a fraction of the cost left after the road reduction: plains on a road with
        // 0.25 gives round(20 * 0.25) = 5, leaving 15. A negative stat makes the cost grow.
        double speedBonus = service.player.statsComponent.getTotal("OverworldMovementSpeed");
        if (speedBonus != 0) {
            int speedBonusAmount = (int) Math.round(turnCost * speedBonus);
            turnCost = turnCost - speedBonusAmount;

            // Keeps the cost from going below zero and makes the recorded bonus equal what was
            // actually removed: a stat of 1.5 on 20 removes 30, the cost becomes -10, so the bonus
            // is cut to 20 and the cost set to 0.
            if (turnCost < 0) {
                speedBonusAmount = speedBonusAmount + turnCost;
                turnCost = 0;
            }

            details.speedBonus = speedBonusAmount;
            details.speedBonusPercent = speedBonus;
        }

        details.finalTurnCost = turnCost;

        // Travel time is the player's per-move ticks times the turn cost, with a floor of 5 ticks,
        // so water (cost 0) or a fully cancelled cost still takes time; 10 ticks per move at cost
        // 15 gives 150 ticks.
        double movementTime = details.movementSpeedInTicks * turnCost;

        if (movementTime < 5) {
            movementTime = 5;
        }

        details.movementTimeInTicks = (int) Math.round(movementTime);

        // 3000 ticks count as one hour here, so 150 ticks give 0.05 hours before Utils.round is
        // applied with precision 1.
        double ticksInAHour = 50 * 60;
        double movementTimeInHours = details.movementTimeInTicks / (ticksInAHour);
        details.movementTimeInHours = Utils.round(movementTimeInHours, 1);


        return details;
    }

    /**
     * Turn cost per overworld floor style; water costs 0, and any unlisted style falls back to the
     * plains cost of 40.
     */
    private int getTerrainTurnCost(byte floorStyle) {
        if (floorStyle == FloorStyle.OverworldWater.value) {
            return 0;
        } else if (floorStyle == FloorStyle.OverworldPlains.value) {
            return 40;
        } else if (floorStyle == FloorStyle.OverworldForest.value) {
            return 50;
        } else if (floorStyle == FloorStyle.OverworldMountain.value) {
            return 80;
        } else if (floorStyle == FloorStyle.OverworldTallMountain.value) {
            return 100;
        } else if (floorStyle == FloorStyle.OverworldDesert.value) {
            return 120;
        }
        return 40;
    }

    /**
     * Display name for a floor style, with "Unknown" for unlisted styles; it also names the
     * wilderness locations created below.
     */
    public LocalizableText getTerrainNameText(byte floorStyle) {
        if (floorStyle == FloorStyle.OverworldPlains.value) {
            return LocalizableText.T("Plains");
        } else if (floorStyle == FloorStyle.OverworldForest.value) {
            return LocalizableText.T("Forest");
        } else if (floorStyle == FloorStyle.OverworldWater.value) {
            return LocalizableText.T("Water");
        } else if (floorStyle == FloorStyle.OverworldMountain.value) {
            return LocalizableText.T("Mountains");
        } else if (floorStyle == FloorStyle.OverworldDesert.value) {
            return LocalizableText.T("Desert");
        } else if (floorStyle == FloorStyle.OverworldTallMountain.value) {
            return LocalizableText.T("Tall Mountains");
        }
        return LocalizableText.T("Unknown");
    }

    /**
     * Returns the first location entity standing on the position in the cached overworld zone,
     * whichever zone is current, or null; battles and other entities are ignored.
     */
    public Entity getLocationAtTileSafe(MapPosition position) {
        int overworldZoneId = service.overworldData.overworldZoneId;
        MapZone zone = ZoneCache.instance.get(overworldZoneId);

        for (Entity zoneEntity : zone.entities) {
            OverworldLocationComponent locationComponent =  zoneEntity.overworldLocationComponent;
            if (locationComponent == null) {
                continue;
            }
            MapPosition zoneEntityPosition = zoneEntity.getMapPosition();

            if (zoneEntityPosition.isEqualTo(position)) {
                return zoneEntity;
            }
        }
        return null;
    }

    /**
     * Returns the battle entity itself, the first one at the position whose battle names a
     * location, using the region service; getLocationAtTile returns the battling location instead.
     */
    public Entity getBattleAtTile(MapPosition position) {
        MapRegionService mapRegionService = service.mapRegionService;
        List<Entity> entitiesAtPosition = mapRegionService.getEntitiesAtPosition(position);

        for (Entity entity : entitiesAtPosition) {
            if (entity.overworldBattleComponent == null) {
                continue;
            }
            if (entity.overworldBattleComponent.battlingLocation == null) {
                continue;
            }
            return entity;
        }
        return null;
    }

    /**
     * Logs one location as its dungeon key and name, writing "null dungeon" when it has no
     * dungeon.
     */
    private static void reportLocationWarning(OverworldLocation overworldLocation) {
        String keyString;
        Dungeon dungeon = overworldLocation.dungeon;
        if (dungeon != null) {
            keyString = dungeon.key;
        }
        else {
            keyString = "null dungeon";
        }
        Logger.warning(keyString + " : " + overworldLocation.name);
    }

    private static void reportLocationsWarning(List<OverworldLocation> overworldLocations) {
        for (OverworldLocation overworldLocation : overworldLocations) {
            reportLocationWarning(overworldLocation);
        }
    }

    /**
     * Expects each entity to carry an overworldLocationComponent, which holds for the filtered
     * list getLocationAtTile passes in; a component without a location is logged as such.
     */
    private static void reportEntitiesWarning(List<Entity> entities) {
        for (Entity entity : entities) {
            var overworldLocationComponent = entity.overworldLocationComponent;
            var overworldLocation = overworldLocationComponent.overworldLocation;
            if (overworldLocation == null) {
                Logger.warning("null location");
                continue;
            }
            reportLocationWarning(overworldLocation);
        }
    }

    /**
     * Resolves the entity that stands for the location on an overworld tile. It tries, in order: a
     * location entity (the highest Id when there are several), then the location an ongoing battle
     * is tied to, then a new wilderness location if createWilderness is set. With createWilderness
     * false, an empty tile yields null.
     */
    public Entity getLocationAtTile(MapPosition position, boolean createWilderness) {
        MapZone currentZone = service.currentZone;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        MapRegionService mapRegionService = service.mapRegionService;
        OverworldData overworldData = service.overworldData;

        List<Entity> entitiesAtPosition;
        // Off the overworld, the region service holds the active map, so the cached overworld zone
        // is scanned directly for entities occupying the position.
        if (currentZone == null || !currentZone.isOverworld) {
            MapZone overworldZone = ZoneCache.instance.get(overworldData.overworldZoneId);
            entitiesAtPosition = overworldZone.entities.stream()
                    .filter(x -> x.occupiesMapPosition(position))
                    .toList();

        } else {
            entitiesAtPosition = mapRegionService.getEntitiesAtPosition(position);
        }

        var locations = entitiesAtPosition.stream()
                .filter(x -> x.overworldLocationComponent != null)
                .toList();

        // Several locations on one tile are all logged; among those with a location set, the
        // entity with the largest Id wins, and null is returned when none has one.
        if (locations.size() > 1) {
            Logger.warning("Unexpected multiple locations (" + locations.size() + ") at position: " + position);
            reportEntitiesWarning(locations);

            var selected = entitiesAtPosition.stream()
                    .filter(x -> x.overworldLocationComponent != null)
                    .filter(x -> x.overworldLocationComponent.overworldLocation != null)
                    .max(Comparator.comparingDouble(x -> x.Id))
                    .orElse(null);
            return selected;
        }

        for (Entity entity : entitiesAtPosition)
        {
            if (entity.overworldLocationComponent != null)
            {
                return entity;
            }
        }

        //ongoing battles
        for (Entity entity : entitiesAtPosition)
        {
            // Battles are checked only after no location entity was found, and the battle's linked
            // location is returned rather than the battle itself.
            if (entity.overworldBattleComponent == null) {
                continue;
            }
            if (entity.overworldBattleComponent.battlingLocation == null) {
                continue;
            }
            return entity.overworldBattleComponent.battlingLocation;
        }

        //non wilderness anything
        for (Entity entity : entitiesAtPosition)
        {
            if (entity.overworldLocationComponent == null) {
                continue;
            }
            if (!entity.overworldLocationComponent.overworldLocation.isWilderness) {
                return entity;
            }
        }

        // The tile has no location and no battle at this point, so a wilderness location is
        // created only when the caller asks for it.
        if (!createWilderness) {
            return null;
        }

        // A dungeon location already recorded at this position is only logged; a new wilderness
        // location is still created and added to the same list.
        var dungeons = overworldData.overworldLocations.stream()
                .filter(x -> x.dungeon != null)
                .filter(x -> x.getPosition().isEqualTo(position))
                .toList();

        if (!dungeons.isEmpty()) {
            Logger.warning("Unexpected existing dungeons (" + dungeons.size() + ") at position: " + position);
            reportLocationsWarning(dungeons);
        }

        byte floorStyle = getFloorStyle(position);

        Entity entity = new Entity();
        // The entity is passed in first so the location knows its owner; the components are
        // attached afterwards.
        OverworldLocation dungeonLocation = createWildernessLocation(entity, floorStyle);

        if (dungeonLocation.dungeon == null) {
            Logger.warning("Entering tile without a dungeon");
        }

        entity.overworldLocationComponent = new OverworldLocationComponent();
        entity.mapSpatialComponent = new MapSpatialComponent(position);
        entity.overworldLocationComponent.overworldLocation = dungeonLocation;
        // Registering the location makes it part of the list that blockOverworldLocations marks
        // and that the dungeon check above scans.
        overworldData.overworldLocations.add(dungeonLocation);

        // When the overworld is current, the placer puts the entity into the live map; otherwise
        // it goes straight into the cached overworld zone's entity list.
        if (currentZone != null && currentZone.isOverworld) {
            entityPlacerService.placeSimpleEntity(entity);
        } else {
            MapZone overworldZone = ZoneCache.instance.get(overworldData.overworldZoneId);
            overworldZone.entities.add(entity);
        }
        return entity;
    }

    /**
     * Builds an unplaced wilderness location named after the terrain and picks its dungeon from
     * the bank by floor style; water, tall mountains and unknown styles fall back to the forest
     * dungeon.
     */
    public OverworldLocation createWildernessLocation(Entity owner, byte floorStyle) {
        OverworldLocation overworldLocation = new OverworldLocation(owner, OverworldLocationType.Wilderness);

        LocalizableText nameText = getTerrainNameText(floorStyle);

        overworldLocation.name = nameText.rootText();
        overworldLocation.nameText = nameText;
        overworldLocation.isWilderness = true;
        if (floorStyle == FloorStyle.OverworldForest.value)
        {
            overworldLocation.dungeon = DungeonBank.instance.get("forest_dungeon");
        }
        else if (floorStyle == FloorStyle.OverworldPlains.value)
        {
            overworldLocation.dungeon = DungeonBank.instance.get("plains_dungeon");
        }
        else if (floorStyle == FloorStyle.OverworldMountain.value)
        {
            overworldLocation.dungeon = DungeonBank.instance.get("mountain_dungeon");
        }
        else if (floorStyle == FloorStyle.OverworldDesert.value)
        {
            overworldLocation.dungeon = DungeonBank.instance.get("desert_dungeon");
        }
        else {
            overworldLocation.dungeon = DungeonBank.instance.get("forest_dungeon");
        }

        // When the bank gives no dungeon, factionId stays unset and getLocationAtTile logs the
        // tile as entered without a dungeon.
        if (overworldLocation.dungeon != null)
        {
            overworldLocation.factionId = overworldLocation.dungeon.factionId;
        }

        return overworldLocation;
    }

    /**
     * Applies one overworld move using the details stored before the move, then recomputes them;
     * wasTurnPassed true skips the weariness increase.
     */
    public void turnCleanup(boolean wasTurnPassed) {
        GameTickService gameTickService = service.gameTickService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        AbilityService abilityService = service.abilityService;
        PlayerStateService playerStateService = service.playerStateService;
        OverworldMovementDetails movementDetails = service.overworldData.movementDetails;
        RefreshStatsService refreshStatsService = service.refreshStatsService;
        ModifyHealthService modifyHealthService = service.modifyHealthService;

        Entity player = service.player;
        // The loop runs once per raw terrain turn cost, not the reduced finalTurnCost, so roads
        // and speed shorten the travel time but not the number of proc rounds: forest runs 50
        // rounds even on a road.
        int turnsToMove = movementDetails.terrainTurnCost;

        // Game ticks advance by one move's ticks while world time advances by the full travel
        // time, so the two clocks move by different amounts.
        gameTickService.addGameTicks(movementDetails.movementSpeedInTicks);
        service.worldTime.addTicks(movementDetails.movementTimeInTicks);

        // Keeps only procs flagged runFullTurn that are not monster-only, sorted by ascending
        // priority.
        if (turnEndProcs == null) {
            turnEndProcs = EntityProcEndTurnBank.instance.items.values().stream()
                    .filter(x -> x.runFullTurn)
                    .filter(x -> x.type != EntityProcType.MonstersOnly)
                    .sorted(Comparator.comparingInt(x -> x.priority))
                    .collect(Collectors.toList());
        }
        if (turnStartProcs == null) {
            turnStartProcs = EntityProcStartTurnBank.instance.items.values().stream()
                    .filter(x -> x.runFullTurn)
                    .filter(x -> x.type != EntityProcType.MonstersOnly)
                    .sorted(Comparator.comparingInt(x -> x.priority))
                    .collect(Collectors.toList());

        }
        // The energy cost is read once before the loop, so a proc that changes MovementCost
        // partway through the move does not change this move's drain.
        double movementEnergyCost = player.statsComponent.getTotal(DefinedStatModifiers.MovementCost);

        // Each round runs every start proc and then every end proc on the player, then drains
        // energy. A death returns at once, skipping the remaining procs, the drain and everything
        // after the loop, including the details refresh.
        for (int x = 0; x < turnsToMove; x++) {

            for (EntityProcStartTurn turnStartProc : turnStartProcs) {
                turnStartProc.execute(player);
                if (player.isDead()) {
                    return;
                }
            }
            for (EntityProcEndTurn turnEndProc : turnEndProcs) {
                turnEndProc.execute(player);
                if (player.isDead()) {
                    return;
                }
            }
            if (player.isDead()) {
                return;
            }

            // Forest with a MovementCost of 2 drains 100 energy over its 50 rounds.
            modifyHealthService.addEnergy(player, -movementEnergyCost);
        }

        if (!wasTurnPassed) {
            service.wearinessService.increaseWeariness(movementDetails);
        }

        //Update the movement details if any buffs/terrain/etc changed.
        OverworldMovementDetails newMovementDetails = service.overworldMovementService.getMovementDetails();
        // The next turnCleanup consumes these stored details, so they must reflect the player's
        // new tile and stats.
        service.overworldData.movementDetails = newMovementDetails;

        // These world-level updates run once per move, after all the rounds, not once per round.
        service.factionInfluenceService.updateFactionInfluence();

        service.prosperityService.updateLocationProsperity();

        // Quest indicators are refreshed only when checkFailedQuests reports a change.
        boolean didUpdate = service.questService.checkFailedQuests();
        if (didUpdate) {
            service.questService.refreshQuestIndicators(service.currentZone);
        }
    }

    /**
     * Marks the tile of every overworld location as blocked on the active map, but only while the
     * overworld is active; each position must lie inside the map.
     */
    public void blockOverworldLocations() {
        TileMap activeMap = service.activeMap;
        ArrayList<OverworldLocation> overworldLocations = service.overworldData.overworldLocations;

        if (!service.isOverworld) {
            return;
        }

        boolean[][] isBlocked = activeMap.isBlocked;
        for (OverworldLocation location : overworldLocations) {
            MapPosition position = location.getPosition();

            isBlocked[position.x][position.y] = true;
        }
    }

    /**
     * Clears the blocked flag on the same tiles, reversing blockOverworldLocations for locations
     * still in the list.
     */
    public void unblockOverworldLocations() {
        TileMap activeMap = service.activeMap;
        ArrayList<OverworldLocation> overworldLocations = service.overworldData.overworldLocations;
        //Remove previous blocked positions.
        if (!service.isOverworld) {
            return;
        }
        boolean[][] isBlocked = activeMap.isBlocked;

        for (OverworldLocation location : overworldLocations) {
            MapPosition position = location.getPosition();

            isBlocked[position.x][position.y] = false;
        }
    }

}
