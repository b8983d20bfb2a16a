/*
 * Runs the overworld faction simulation on each update. Structures push influence into a shared
 * FactionGrid, influence spreads and decays tile by tile, and factions earn wealth from controlled
 * tiles, structures and time, minus agent upkeep. After that, damaged agents regain units and
 * factions that can afford it spawn new army agents. updateFactionInfluence runs these steps in a
 * fixed order, so the tile counts feed wealth and the new wealth feeds spawning. The class also
 * creates and removes influence structures, locks and clears tiles, answers grid lookups and
 * estimates when battles end. The grid is shared state set from outside through
 * setActiveFactionGrid.
 */
package dot.factions;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.dates.WorldTime;
import dot.data.map.ZoneCache;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.OverworldAgentComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.fieldofview.FieldOfView;
import dot.mapgen3.tools.positionvalidator.MapPositionValidator;
import dot.quests.data.NpcType;
import dot.services.placement.EntityPlacerService;
import dot.services.prosperity.ProsperityTier;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class FactionInfluenceService {
    private final GameContextService service;
    /**
     * Read and written by every influence step; it must be set through setActiveFactionGrid before
     * updateFactionInfluence or the structure methods run, since they use it directly.
     */
    public FactionGrid factionGrid;

    public FactionInfluenceService(GameContextService mapContext) {
        this.service = mapContext;
    }

    public void setActiveFactionGrid(FactionGrid grid) {
        factionGrid = grid;
    }

    /**
     * Only logs and returns unless the overworld is the active map.
     */
    public void updateFactionInfluence() {
        if (!service.isOverworld) {
            Logger.information("Attempt to pass time in overworld while overworld is not the active map.");
            return;
        }

        // Agents need both an overworld agent and an alignment component; the upkeep count in
        // updateFactionWealth reads alignmentComponent.factionId on each of these without a null
        // check.
        List<Entity> agents = EntityManager.instance.getEntities().stream()
                .filter(x -> x.overworldAgentComponent != null)
                .filter(x -> x.alignmentComponent != null)
                .collect(Collectors.toList());

        refreshFactionCooldowns();
        updateStructureInfluence();

        // Indexed by faction id; filled by updateTileInfluence and read by updateFactionWealth
        // within this same call.
        int[] tilesControlled = new int[DefinedFactionConstants.MAX_FACTIONS];
        updateTileInfluence(tilesControlled);

        updateFactionWealth(tilesControlled, agents);

        healDamagedAgents(agents);

        // Runs after this update's wealth was added, so income earned now can pay for a spawn now.
        spawnNewAgents();
    }

    /**
     * Each agent gets its own 1-in-20 roll per update, and an agent that wins regains at most one
     * unit.
     */
    private void healDamagedAgents(List<Entity> agents) {
        double healChance = 1 / 20D;
        int maxHealUnits = 1;

        for (Entity agent : agents) {
            if (!Utils.roll(healChance)) {
                continue;
            }
            healDamagedAgent(agent, maxHealUnits);
        }
    }

    /**
     * Walks the template groups in order and stops once maxHealUnits units were restored, so
     * earlier template groups heal first. Templates with a count of zero or less are skipped. A
     * group missing from the current list is recreated with a count of 1, and a group below its
     * template count gains 1. Example: with template {A:3, B:2} and current {A:3}, A is full, so B
     * is added with count 1 and the method returns.
     */
    private void healDamagedAgent(Entity agent, int maxHealUnits) {
        OverworldAgentComponent agentComponent = agent.overworldAgentComponent;
        ArrayList<FactionArmyUnitGroup> unitGroups = agentComponent.unitGroups;
        int healUnits = 0;
        for (FactionArmyUnitGroup templateGroup : agentComponent.unitGroupsTemplate) {
            if (templateGroup.count <= 0) {
                continue;
            }
            FactionArmyUnitGroup currentGroup = agentComponent.findCurrentGroup(templateGroup);
            if (currentGroup == null) {
                currentGroup = new FactionArmyUnitGroup(1, templateGroup.monsterKey, templateGroup.referenceId);
                unitGroups.add(currentGroup);
                healUnits++;
            } else if (currentGroup.count < templateGroup.count) {
                currentGroup.count++;
                healUnits++;
            }
            if (healUnits >= maxHealUnits) {
                return;
            }
        }
    }

    /**
     * Assumes FactionBank.toArray holds at least MAX_FACTIONS entries; each faction gets at most
     * one spawn attempt per call.
     */
    public void spawnNewAgents() {
        Faction[] factionDetails = FactionBank.instance.toArray();
        for (int x = 0; x < DefinedFactionConstants.MAX_FACTIONS; x++) {
            spawnNewAgents(factionDetails[x]);
        }
    }

    /**
     * Both timeouts count down by one per update and stop at zero.
     */
    private void refreshFactionCooldowns() {
        Faction[] faction = FactionBank.instance.toArray();
        for (int x = 0; x < DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (faction[x].fortTimeout > 0) {
                faction[x].fortTimeout--;
            }
            if (faction[x].locationAttackTimeout > 0) {
                faction[x].locationAttackTimeout--;
            }
        }
    }

    private void updateStructureInfluence() {
        List<OverworldLocationFactionStructure> structures = getFactionStructures();
        for (OverworldLocationFactionStructure structure : structures) {
            structure.update(factionGrid);
        }
    }

    /**
     * True only for an entity whose location component has no faction structure and whose location
     * is not wilderness.
     */
    private boolean hasNonWildernessLocation(Entity entity) {
        OverworldLocationComponent overworldLocationComponent = entity.overworldLocationComponent;
        if (overworldLocationComponent == null) {
            return false;
        }
        if (overworldLocationComponent.factionInfluence != null) {
            return false;
        }
        if (!overworldLocationComponent.overworldLocation.isWilderness) {
            return true;
        }
        return false;
    }

    /**
     * Visits every cell in x-then-y order and changes it in place, so a cell read as a neighbour
     * after it was processed already shows this pass's values. Spreading happens only on cells
     * where Utils.roll(4) succeeds, but every cell is counted afterwards.
     */
    private void updateTileInfluence(int[] tilesControlled) {
        FactionTile[][] grid = factionGrid.grid;
        int overworldZoneId = service.overworldData.overworldZoneId;
        MapZone zone = ZoneCache.instance.get(overworldZoneId);
        TileMap map = zone.map;

        for (int x = 0; x < grid.length; x++) {
            for (int y = 0; y < grid[0].length; y++) {
                FactionTile tile = grid[x][y];

                if (Utils.roll(4)) {
                    updateTileHandleInfluence(tile);
                }

                int leading = tile.getLeading();
                // Only leading ids of 5 or more are counted; a result of -1 (no faction at 1 or
                // more) and ids 0 to 4 add nothing to tilesControlled.
                if (leading >= 5) {
                    tilesControlled[leading]++;
                }
            }
        }
    }

    /**
     * Unlike spawnNewAgents, this charges no wealth and takes any spawn tile on the active map,
     * ignoring the player's view and the faction's locations. Returns null if no tile or army
     * monster is found.
     */
    public Entity spawnNewAgentNoCost(Faction faction) {

        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        TileSelectionService tileSelectionService = service.tileSelectionService;

        MapPosition spawnTile = tileSelectionService.selectSpawnTile(service.activeMap, service.activeMap.getArea());
        if (spawnTile == null) {
            return null;
        }

        Monster armyMonster = MonsterBank.instance.getSafeWithWarning(faction.armyMonsterKey);
        if (armyMonster == null) {
            return null;
        }

        Entity monsterEntity = entityCreationService.overworldAgent(faction, armyMonster, spawnTile);
        entityPlacerService.placeSimpleEntity(monsterEntity);

        return monsterEntity;
    }

    /**
     * Checks run from cheapest to dearest, and the army cost is deducted only after both a spawn
     * tile and the army monster are found, so a failed attempt costs nothing. Returns the placed
     * agent or null.
     */
    public Entity spawnNewAgents(Faction faction) {

        int overworldZoneId = service.overworldData.overworldZoneId;

        EntityCreationService entityCreationService = service.entityCreationService;
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        if (faction.armyMonsterKey == null) {
            return null;
        }

        if (faction.wealth < faction.armyWealthCost) {
            return null;
        }

        MapPosition spawnTile = getValidSpawnTile(faction);

        if (spawnTile == null) {
            return null;
        }

        Monster armyMonster = MonsterBank.instance.getSafeWithWarning(faction.armyMonsterKey);
        if (armyMonster == null) {
            return null;
        }
        faction.wealth -= faction.armyWealthCost;

        Entity monsterEntity = entityCreationService.overworldAgent(faction, armyMonster, spawnTile);
        entityPlacerService.placeSimpleEntity(monsterEntity);
        return monsterEntity;
    }

    /**
     * Free-spawn factions may appear on any tile the map allows as a spawn that the player cannot
     * see and that is more than 10 tiles from the player. Other factions spawn next to their own
     * locations.
     */
    private MapPosition getValidSpawnTile(Faction faction) {
        TileSelectionService tileSelectionService = service.tileSelectionService;

        TileMap activeMap = service.activeMap;
        FieldOfView playerFov = service.playerFov;

        if (faction.freeSpawn) {

            MapPosition playerPosition = service.overworldData.playerPosition;
            MapPositionValidator validator = new MapPositionValidator() {
                @Override
                public boolean isValid(int x, int y) {
                    if (playerFov.isVisible(x, y)) {
                        return false;
                    }
                    if (playerPosition.lineDistanceTo(x, y) <= 10) {
                        return false;
                    }
                    return activeMap.isValidSpawn(x, y);
                }
            };
            return tileSelectionService.selectSpawnTile(activeMap, activeMap.getArea(), validator);
        }

        // Only this faction's locations that are not under attack and not Destitute may host a
        // spawn; with none of them, the faction cannot spawn.
        List<MapPosition> ownedTiles = service.overworldData.overworldLocations.stream()
            .filter(x -> x.owner != null)
            .filter(x -> x.owner.alignmentComponent != null)
            .filter(x -> x.owner.alignmentComponent.factionId == faction.id)
            .filter(x -> !x.isUnderAttack)
            .filter(x -> x.currentProsperityTier != ProsperityTier.Destitute)
            .map(x -> x.getPosition())
            .collect(Collectors.toList());
        if (ownedTiles.isEmpty()) {
            return null;
        }
        int overworldZoneId = service.overworldData.overworldZoneId;
        MapZone overworld = ZoneCache.instance.get(overworldZoneId);

        ArrayList<MapPosition> allPotentialSpawns = new ArrayList<>();
        FactionGrid factionGrid = this.factionGrid;
        TileMap map = overworld.map;
        // Collects the walkable tiles among the eight neighbours of each owned location, skipping
        // the location tile itself. A neighbour shared by two close locations is added twice,
        // which doubles its chance in the random pick.
        for(MapPosition tile : ownedTiles) {
            for (int xd = -1; xd <= 1; xd++) {
                int xAt = tile.x + xd;
                for (int yd = -1; yd <= 1; yd++) {
                    if (xd == 0 && yd == 0) {
                        continue;
                    }
                    int yAt = tile.y + yd;
                    if (!map.isWalkable(xAt, yAt)) {
                        continue;
                    }
                    allPotentialSpawns.add(new MapPosition(xAt, yAt));
                }
            }
        }

        return Utils.randomItem(allPotentialSpawns);
    }

    /**
     * Rebuilds each wealthy faction's wealthGain from zero, then adds it to wealth. Factions
     * without hasWealth are never changed.
     */
    private void updateFactionWealth(int[] tilesControlled, List<Entity> agents) {
        Faction[] factionDetails = FactionBank.instance.toArray();


        double turnsSinceStart = service.worldTime.hoursSinceStart();
        for (int x = 0; x < DefinedFactionConstants.MAX_FACTIONS; x++) {
            factionDetails[x].wealthGain = 0;
        }


        // The time bonus grows linearly with the hours past WEALTH_BONUS_TURN_START: 100 hours
        // past it with a turnWealthGainBonus of 0.01 adds 1.
        if (turnsSinceStart > DefinedFactionConstants.WEALTH_BONUS_TURN_START) {
            double turnsWithBonus = turnsSinceStart - DefinedFactionConstants.WEALTH_BONUS_TURN_START;
            for (int x = 0; x < DefinedFactionConstants.MAX_FACTIONS; x++) {
                if (factionDetails[x].hasWealth) {
                    float turnBonus = factionDetails[x].turnWealthGainBonus;
                    factionDetails[x].wealthGain += turnsWithBonus * turnBonus;
                }
            }
        }


        float tileWealthGrowth = 500f;
        float baseWealthGrowth = DefinedFactionConstants.WEALTH_BASE_GROWTH;
        for (int x = 0; x < DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (factionDetails[x].hasWealth) {
                factionDetails[x].wealthGain += factionDetails[x].freeTurnWealth;
                factionDetails[x].wealthGain += baseWealthGrowth;
                if (x < tilesControlled.length) {
                    // Tile income grows more slowly than the tile count: 500 tiles give 1.0, and
                    // 2000 tiles give 4^0.8, about 3.03.
                    float amount = (float)tilesControlled[x] / tileWealthGrowth;
                    double wealthGain = Math.pow(amount, 0.8f);
                    factionDetails[x].wealthGain += wealthGain;
                }
            }
        }

        List<OverworldLocationFactionStructure> factionStructures = getFactionStructures();

        // Each structure adds a flat 0.025 to its faction, and structures with a negative faction
        // id are skipped.
        for(OverworldLocationFactionStructure factionStructure : factionStructures) {
            int factionId = factionStructure.factionId;
            if (factionId < 0) {
                continue;
            }

            if (!factionDetails[factionId].hasWealth) {
                continue;
            }

            factionDetails[factionId].wealthGain += 0.025f;
        }

        for (int x = 0; x < DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (factionDetails[x].hasWealth) {
                Faction faction = factionDetails[x];
                int factionId = faction.id;
                long agentCount = agents.stream()
                        .filter(t -> t.alignmentComponent.factionId == factionId)
                        .count();

                // Upkeep grows faster than the agent count: 1 agent costs 0.1, and 10 agents cost
                // 10^1.8 × 0.1, about 6.31.
                double scalingFactor = 1.8;
                double upkeep = Math.pow(agentCount, scalingFactor) * .1;
                factionDetails[x].wealthGain -= upkeep;

                // The gain is floored at zero, so upkeep can cancel income but never lowers stored
                // wealth.
                if (factionDetails[x].wealthGain < 0) {
                    factionDetails[x].wealthGain = 0;
                }
            }
        }

        for (int x = 0; x < DefinedFactionConstants.MAX_FACTIONS; x++) {
            if (factionDetails[x].hasWealth) {
                factionDetails[x].wealth += factionDetails[x].wealthGain;
            }
        }

    }


    /**
     * Gathers the structure of every owned location whose entity has a location component with a
     * faction structure; all other locations are skipped.
     */
    private List<OverworldLocationFactionStructure> getFactionStructures() {
        return service.overworldData.overworldLocations.stream()
                .filter(x -> x.owner != null)
                .map(x -> x.owner)
                .filter(x -> x.overworldLocationComponent != null)
                .map(x -> x.overworldLocationComponent)
                .filter(x -> x.factionInfluence != null)
                .map(x -> x.factionInfluence)
                .collect(Collectors.toList());
    }

    /**
     * Locked tiles keep their values and only give influence away. A blocked map tile is zeroed
     * and locked on its first visit, so it never holds influence again. Otherwise the tile's own
     * influence decays first, and then it pulls from each surrounding tile.
     */
    private void updateTileHandleInfluence(FactionTile tile) {
        FactionGrid factionGrid = this.factionGrid;
        short x = tile.x;
        short y = tile.y;

        int overworldZoneId = service.overworldData.overworldZoneId;
        MapZone zone = ZoneCache.instance.get(overworldZoneId);
        TileMap map = zone.map;

        float influenceTransferRate = DefinedFactionConstants.INFLUENCE_TRANSFER_RATE;
        float influenceDecayRate = DefinedFactionConstants.INFLUENCE_DECAY_RATE;

        if (tile.isInfluenceLocked) {
            return;
        }

        if (map.isBlocked(tile.x, tile.y)) {
            tile.clearInfluence();
            tile.isInfluenceLocked = true;
            return;
        }

        ArrayList<FactionTile> nearbyTiles = factionGrid.getSurroundingTiles(x, y);


        // handle decay
        for (int id=0; id<DefinedFactionConstants.MAX_FACTIONS; id++) {
            tile.factionInfluence[id] *= influenceDecayRate;
        }

        for (FactionTile nearbyTile : nearbyTiles) {

            int leading = nearbyTile.getLeading();
            int secondLeading = nearbyTile.getSecondLeading();

            for (int id=0; id<DefinedFactionConstants.MAX_FACTIONS; id++) {

                if (map.isBlocked(tile.x, tile.y)) {
                    continue;
                }

                // A neighbour gives a faction's influence only when it holds more than 5 of it,
                // and giving never takes it below 5. Example: holding 8 at a 50% rate would offer
                // 4, but it gives only 3.
                if (nearbyTile.factionInfluence[id] <= 5) {
                    continue;
                }

                float transferAmount = nearbyTile.factionInfluence[id];
                transferAmount *= influenceTransferRate;

                // leave at least 5
                transferAmount = Math.min(nearbyTile.factionInfluence[id] - 5, transferAmount);

                // expand evenly
                if (leading != -1 && leading == id) {
                    // A neighbour's leading faction cannot give away so much that it loses the
                    // lead there: with 20 leading and 12 second, at most 7.99 leaves.
                    float max = nearbyTile.factionInfluence[leading] - nearbyTile.factionInfluence[secondLeading] - 0.01f;
                    if (transferAmount > max) {
                        transferAmount = max;
                    }
                }

                if (transferAmount <= 0) {
                    continue;
                }

                tile.factionInfluence[id] += transferAmount;

                // only take if the nearby is not locked either
                if (!nearbyTile.isInfluenceLocked) {
                    nearbyTile.factionInfluence[id] -= transferAmount;
                }

            }
        }

        // Keeps each slot between 0 and MAX_INFLUENCE after the decay and transfers.
        tile.clamp();
    }

    /**
     * Returns null when a coordinate is negative or greater than the grid's width or height.
     */
    public FactionTile getFactionInfluence(int x, int y) {
        if (x < 0 || x > factionGrid.width) {
            return null;
        }

        if (y < 0 || y > factionGrid.height) {
            return null;
        }

        return factionGrid.grid[x][y];
    }

    /**
     * Same bounds check as the coordinate overload, taking a MapPosition.
     */
    public FactionTile getFactionInfluence(MapPosition location) {
        if (location.x < 0 || location.x > factionGrid.width) {
            return null;
        }

        if (location.y < 0 || location.y > factionGrid.height) {
            return null;
        }

        return factionGrid.grid[location.x][location.y];
    }

    /**
     * Looks the faction up by key and throws a RuntimeException if none matches; the spread
     * defaults to 25.
     */
    public void addInfluenceStructure(Entity dungeonEntity, String faction, float amount) {
        Integer factionId = FactionBank.instance.items.values().stream()
                .filter(x -> x.key.equals(faction))
                .map(x -> x.id)
                .findFirst()
                .orElse(null);

        if (factionId == null) {
            throw new RuntimeException("Failed to find faction " + faction);
        }

        addInfluenceStructure(dungeonEntity, factionId, amount, 25f);
    }

    public void addInfluenceStructure(Entity dungeonEntity, int factionId, float amount) {
        addInfluenceStructure(dungeonEntity, factionId, amount, 25f);
    }

    public void addInfluenceStructure(Entity dungeonEntity, String faction, float amount, float influenceSpread) {
        Integer factionId = FactionBank.instance.items.values().stream()
                .filter(x -> x.key.equals(faction))
                .map(x -> x.id)
                .findFirst()
                .orElse(null);

        if (factionId == null) {
            throw new RuntimeException("Failed to find faction " + faction);
        }

        addInfluenceStructure(dungeonEntity, factionId, amount, influenceSpread);
    }

    /**
     * Puts a new structure on the entity's location component, which must not be null, then zeroes
     * and locks the tile under it. The tile keeps the given amount in the faction's slot, and
     * because updateTileHandleInfluence leaves locked tiles unchanged, it becomes a fixed source.
     * An id at or past MAX_FACTIONS leaves the tile locked and empty.
     */
    public void addInfluenceStructure(Entity dungeonEntity, int factionId, float amount, float influenceSpread) {
        MapPosition position = dungeonEntity.getMapPosition();
        OverworldLocationFactionStructure structure = new OverworldLocationFactionStructure(factionId, position.x, position.y);
        dungeonEntity.overworldLocationComponent.factionInfluence = structure;
        dungeonEntity.overworldLocationComponent.factionInfluence.naturalInfluence = amount;
        dungeonEntity.overworldLocationComponent.factionInfluence.influenceSpread = influenceSpread;

        FactionTile tile = factionGrid.grid[position.x][position.y];
        tile.clearInfluence();
        tile.isInfluenceLocked = true;

        if (factionId >= DefinedFactionConstants.MAX_FACTIONS) {
            return;
        }

        tile.factionInfluence[factionId] = amount;
    }

    /**
     * Key-based overload using a default amount of 100 and a spread of 25.
     */
    public void addInfluenceStructure(Entity dungeonEntity, String faction) {
        Integer factionId = FactionBank.instance.items.values().stream()
                .filter(x -> x.key.equals(faction))
                .map(x -> x.id)
                .findFirst()
                .orElse(null);

        if (factionId == null) {
            throw new RuntimeException("Failed to find faction " + faction);
        }

        addInfluenceStructure(dungeonEntity, factionId, 100f);
    }

    /**
     * Locking stops this tile's values from changing, but they can still flow out to its
     * neighbours.
     */
    public void lockInfluence(MapPosition position) {
        FactionTile tile = factionGrid.grid[position.x][position.y];
        tile.isInfluenceLocked = true;
    }

    /**
     * Single-agent form that wraps each side in a one-element list.
     */
    public long getBattleCompleteTime(Entity entity1, Entity entity2) {
        ArrayList<Entity> army1 = new ArrayList<>();
        army1.add(entity1);
        ArrayList<Entity> army2 = new ArrayList<>();
        army2.add(entity2);

        return getBattleCompleteTime(army1, army2);
    }

    /**
     * Takes 8 hours plus half an hour per unit on both sides, scales that by a random 0.8 to 1.2
     * and shortens it by up to 75% when strength is one-sided, then clamps it to 4 to 96 hours.
     * totalHours is an int, so each compound step truncates. Example: 20 units give 8 + 10 = 18, a
     * factor of 1.0 keeps 18, and strengths 100 and 50 give 1 - 0.5 × 0.75 = 0.625, so 11.25
     * truncates to 11 hours.
     */
    public long getBattleCompleteTime(ArrayList<Entity> army1, ArrayList<Entity> army2) {

        WorldTime time = service.worldTime.copy();

        Integer unitCount1 = army1.stream()
            .flatMap(x -> x.overworldAgentComponent.unitGroups.stream())
            .map(x -> x.count).reduce(0, Integer::sum);

        Integer unitCount2 = army2.stream()
            .flatMap(x -> x.overworldAgentComponent.unitGroups.stream())
            .map(x -> x.count).reduce(0, Integer::sum);

        Integer unitStrength1 = army1.stream()
                .flatMap(x -> x.overworldAgentComponent.unitGroups.stream())
                .map(x -> x.getStrength()).reduce(0, Integer::sum);

        Integer unitStrength2 = army2.stream()
                .flatMap(x -> x.overworldAgentComponent.unitGroups.stream())
                .map(x -> x.getStrength()).reduce(0, Integer::sum);

        int strengthDifference = Math.abs(unitStrength1 - unitStrength2);
        int strengthMax = Math.max(unitStrength1, unitStrength2);

        int totalArmy = unitCount2 + unitCount1;

        int baseTimeHours = 8;
        double armySizeHours = totalArmy * 0.5;
        double oneSidedSpeedUp = 1 - (double)strengthDifference/strengthMax * .75;
        double randomFactor = Utils.randDouble(0.8, 1.2);

        int totalHours = baseTimeHours;
        totalHours += armySizeHours;
        totalHours *= randomFactor;
        totalHours *= oneSidedSpeedUp;
        totalHours = Utils.clamp(4, totalHours, 96);

        // The result is the tick count of the time from worldTime.copy() after those hours are
        // added.
        time.addHours(totalHours);
        return time.getTimeInTicks();
    }

    /**
     * If a structure-owning location stands at the position, its structure is removed as well;
     * otherwise only the tile is cleared. Out-of-range positions are ignored.
     */
    public void clearInfluence(MapPosition position, boolean lock) {

        Entity entity = service.overworldData.overworldLocations.stream()
                .filter(x -> x.owner != null)
                .map(x -> x.owner)
                .filter(x -> x.overworldLocationComponent != null)
                .filter(x -> x.overworldLocationComponent.factionInfluence != null)
                .filter(x -> x.getMapPosition().isEqualTo(position))
                .findFirst()
                .orElse(null);

        if (entity != null) {
            clearInfluence(entity, lock);
            return;
        }


        FactionTile influence = getFactionInfluence(position);
        if (influence == null) {
            return;
        }

        influence.clearInfluence();
        influence.isInfluenceLocked = lock;
    }

    /**
     * Removing the structure takes the location out of getFactionStructures, so it stops exerting
     * influence and earning wealth; lock decides whether the cleared tile can take influence
     * again.
     */
    public void clearInfluence(Entity entity, boolean lock) {
        OverworldLocationComponent overworldLocationComponent = entity.overworldLocationComponent;
        if (overworldLocationComponent != null) {
            overworldLocationComponent.factionInfluence = null;
        }

        MapPosition position = entity.getMapPosition();
        FactionTile influence = getFactionInfluence(position);
        if (influence == null) {
            return;
        }

        influence.clearInfluence();
        influence.isInfluenceLocked = lock;
    }

    /**
     * Builds a new list on each call, so a caller may change it freely.
     */
    public ArrayList<NpcType> getNpcTypesWillingToFight() {
        ArrayList<NpcType> keepTypes = new ArrayList<>();
        keepTypes.add(NpcType.Guard);
        keepTypes.add(NpcType.GuardCaptain);
        keepTypes.add(NpcType.Adventurer);
        keepTypes.add(NpcType.Civilian);
        return keepTypes;
    }
}
