/*
 * Runs a battle between overworld armies inside the loaded zone and keeps the state that battle
 * needs. createBattleSummary splits the battling armies into allied and enemy sides. It records
 * each side as unit-group reference ids plus local NPC entity ids, and getBattleState later counts
 * the live entities that match them. The prepare methods lock doors, hide explored indoor tiles
 * and remove NPCs that will not fight, and the matching cleanup methods undo each step. The
 * cleanup methods also shrink overworld unit groups to the units that survived and put the armies
 * back on the overworld map. The summary, hidden tiles and hidden entities are stored under global
 * data keys by saveState and read back by loadState; processFleeing applies the reputation cost of
 * leaving a battle.
 */
package dot.data.overworldevent.battle;

import dot.EntityMovementService;
import dot.GameContextService;
import dot.Logger;
import dot.Saveable;
import dot.data.MapZone;
import dot.data.alignment.AlignmentData;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.overworld.OverworldLocation;
import dot.data.reputation.ReputationZone;
import dot.engine.EntityManager;
import dot.engine.component.DoorComponent;
import dot.engine.component.Entity;
import dot.engine.component.OverworldAgentComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.Faction;
import dot.factions.FactionArmyUnitGroup;
import dot.factions.FactionBank;
import dot.factions.FactionInfluenceService;
import dot.gui.GuiCreationService;
import dot.gui.blinkers.BlinkerService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.overheadtext.OverheadTextService;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.tools.locationfinder.StandardLocationFinder;
import dot.mapgen3.tools.positionvalidator.SpawnMapPositionValidator5;
import dot.quests.data.NpcType;
import dot.services.data.GlobalDataService;
import dot.services.door.DoorService;
import dot.services.npcslot.NpcSlotRequestedAction;
import dot.services.placement.EntityPlacerService;
import dot.services.reputation.ReputationActionType;
import dot.services.reputation.ReputationService;
import dot.spawner.MapZoneCreatureSpawner;
import dot.spawner.MapZoneSpawnerAreaInstructions;
import dot.tilemap.TileMap;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class BattleService implements Saveable
{

    /**
     * Context passed in at construction; several methods instead read
     * GameContextService.serviceLocator, so both must refer to the same services for the class to
     * behave consistently.
     */
    private final GameContextService service;
    /**
     * A null summary means no battle. It is set by createBattleSummary or loadState and dropped by
     * clearBattleSummary.
     */
    private BattleSummary battleSummary;
    /**
     * Positions whose explored flag prepareBattleHideIndoorAreas turned off;
     * cleanupRevealIndoorTiles turns them back on and then nulls this list.
     */
    private ArrayList<MapPosition> tilesHidden;
    /**
     * NPC entities taken off the map by prepareBattleHideNonCombatNpcs and put back by
     * cleanupAddHiddenNpcs; saveState stores this list under its own key.
     */
    public ArrayList<Entity> hiddenEntities;

    public BattleService(GameContextService service)
    {
        this.service = service;
    }

    /**
     * With no summary the state is None. Otherwise only the enemy side is counted: for example,
     * two live entities tagged with an enemy reference id give size 2 and InBattle, and zero gives
     * Victory. The enemy army never gets the extra allied count from getArmySize.
     */
    public BattleState getBattleState()
    {
        if (battleSummary == null)
        {
            return BattleState.None;
        }

        int armySize = getArmySize(battleSummary.enemyArmy);
        if (armySize > 0)
        {
            return BattleState.InBattle;
        }
        return BattleState.Victory;
    }

    /**
     * Weights each defender type's head count by determineStrength(NpcType). For example,
     * {Guard=2, Civilian=3} gives 2*12 + 3*5 = 39. A missing location or an empty defender list
     * counts as 0.
     */
    public int determineLocationStrength(Entity battlingLocation)
    {
        Map<NpcType, Integer> list = getLocationDefenderList(battlingLocation);
        if (list == null)
        {
            return 0;
        }

        if (list.isEmpty())
        {
            return 0;
        }
        return determineStrength(list);
    }

    /**
     * Returns null when the entity, its location component or its overworld location is missing.
     * Otherwise it counts NPC references that are alive, not marked for removal and of a type
     * willing to fight, grouped by type. Each reference maps to 1 and repeated types are merged
     * with Integer::sum, so Guard, Guard and a dead Civilian give {Guard=2}.
     */
    public Map<NpcType, Integer> getLocationDefenderList(Entity battlingLocation)
    {
        FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
        if (battlingLocation == null)
        {
            return null;
        }
        OverworldLocationComponent overworldLocationComponent = battlingLocation.overworldLocationComponent;
        if (overworldLocationComponent == null)
        {
            return null;
        }

        OverworldLocation overworldLocation = overworldLocationComponent.overworldLocation;
        if (overworldLocation == null)
        {
            return null;
        }

        ArrayList<NpcType> keepTypes = factionInfluenceService.getNpcTypesWillingToFight();

        Map<NpcType, Integer> list = overworldLocation
                .npcReferences
                .stream()
                .filter(x -> !x.isDead)
                .filter(x -> x.requestedAction != NpcSlotRequestedAction.Remove)
                .filter(x -> keepTypes.contains(x.npcType))
                .collect(Collectors.toMap(x -> x.npcType, x -> 1, Integer::sum));
        return list;
    }

    /**
     * Rectangles for the two sides of a fight: the whole field, the left part for the allied side,
     * the right part for the enemy side, and the field's center for units to face.
     */
    public class FightAreaInfo
    {
        public MapArea battleArea;
        public MapArea goodArea;
        public MapArea badArea;
        public MapPosition positionToFaceTowards;

    }

    /**
     * Builds a 10-wide, 12-tall area from the player's position and splits it. The good area keeps
     * the field's x with width 4. The bad area also has width 4 but starts at x + 7 (5 + 1 + 1),
     * leaving columns x+4 to x+6 between the two sides. Both are copies, so shifting the bad area
     * does not move the field.
     */
    public FightAreaInfo getFightArea()
    {
        Entity player = service.player;
        int battleSideWidth = 5;
        int battleAreaBetweenMargin = 1;
        MapArea battleArea = player.getMapPosition().createArea(battleSideWidth * 2, 12);

        MapArea goodArea = battleArea.copy();
        goodArea.size.width = battleSideWidth - battleAreaBetweenMargin;

        MapArea badArea = battleArea.copy();
        badArea.size.width = battleSideWidth - battleAreaBetweenMargin;
        badArea.position.x += battleSideWidth + battleAreaBetweenMargin + battleAreaBetweenMargin;

        FightAreaInfo fightAreaInfo = new FightAreaInfo();
        fightAreaInfo.battleArea = battleArea;
        fightAreaInfo.goodArea = goodArea;
        fightAreaInfo.badArea = badArea;
        fightAreaInfo.positionToFaceTowards = battleArea.getCenter();
        return fightAreaInfo;
    }

    /**
     * Result of canPlayerJoinBattle; each reason other than Can names the first check that failed.
     */
    public enum CanPlayerJoinBattle
    {
        Can,
        CannotNoAllies,
        CannotFled,
        CannotHated
    }

    /**
     * Same check as the two-argument form, with no notification or overhead text.
     */
    public CanPlayerJoinBattle canPlayerJoinBattle(OverworldBattleComponent overworldBattleComponent)
    {
        return canPlayerJoinBattle(overworldBattleComponent, false);
    }

    /**
     * The checks run in a fixed order: a fled battle is refused first, then allied factions are
     * gathered, then any allied faction at its lowest reputation tier refuses help, and only then
     * does the ally count decide. Allies are every battling army that isArmyAlliedToPlayer
     * accepts, plus the battling location if the player is aligned with it. When notify is true,
     * each refusal also posts a warning and a "Cannot Join" overhead text.
     */
    public CanPlayerJoinBattle canPlayerJoinBattle(OverworldBattleComponent overworldBattleComponent, boolean notify)
    {
        NotificationService notificationService = service.notificationService;
        OverheadTextService overheadTextService = service.overheadTextService;
        Entity player = service.player;
        ReputationService reputationService = service.reputationService;
        if (overworldBattleComponent.isFled)
        {
            if (notify)
            {
                notificationService.addMessage(GameContextService.L("Cannot join fled battle."), NotificationType.Warning);
                overheadTextService.createOverheadText(GameContextService.L("Cannot Join"));
            }
            return CanPlayerJoinBattle.CannotFled;
        }

        int allyCount = 0;

        ArrayList<Faction> allyFactions = new ArrayList<>();
        for (Entity army : overworldBattleComponent.battlingEntities)
        {
            if (isArmyAlliedToPlayer(army))
            {
                allyCount++;
                Faction faction = getArmyFaction(army);
                allyFactions.add(faction);
            }
        }

        Entity battlingLocation = overworldBattleComponent.battlingLocation;
        if (player.isLocationAligned(battlingLocation))
        {
            allyCount++;
            Faction faction = battlingLocation.getLocationFaction();
            allyFactions.add(faction);
        }

        // The first ally at its lowest reputation tier ends the check with CannotHated, even when
        // other allies would accept the player.
        for (Faction allyFaction : allyFactions)
        {
            boolean isLowestTier = reputationService.isLowestTier(allyFaction);
            if (!isLowestTier)
            {
                continue;
            }

            if (notify)
            {
                LocalizableText text = LocalizableText.T("%1$s refused your help.",
                                                         GameContextService.LocalizationDescription.__description__(
                                                                 "%1$s is a name of a faction, e.g. \"Verdant Guard\"."),
                                                         allyFaction.nameText);
                notificationService.addMessage(text, NotificationType.Warning);
                overheadTextService.createOverheadText(GameContextService.L("Cannot Join"));
            }
            return CanPlayerJoinBattle.CannotHated;
        }

        // allyCount includes both allied armies and an aligned location, so a friendly location
        // alone lets the player join.
        if (allyCount > 0)
        {
            return CanPlayerJoinBattle.Can;
        }
        return CanPlayerJoinBattle.CannotNoAllies;
    }

    /**
     * Searches the behavior entities for one tagged with any of the army's reference ids, then for
     * one whose Id is among its local entity ids. It returns that entity's alignment faction id,
     * or -1 when neither search finds one. A matched entity must carry an alignment component,
     * because it is dereferenced without a check.
     */
    public int getArmyFactionInLoadedZone(BattleSummaryArmy army)
    {
        ArrayList<Entity> entities = EntityManager.instance.getBehaviorEntities();
        List<String> referenceIds = army.referenceIds;
        Entity eventEntity = entities
                .stream()
                .filter(x -> x.eventReferenceComponent != null)
                .filter(x -> referenceIds.contains(x.eventReferenceComponent.eventReference))
                .findFirst()
                .orElse(null);
        if (eventEntity != null)
        {
            return eventEntity.alignmentComponent.factionId;
        }

        List<Integer> entityIds = army.localEntityIds;
        Entity idEntity = entities
                .stream()
                .filter(x -> entityIds.contains(x.Id))
                .findFirst()
                .orElse(null);
        if (idEntity != null)
        {
            return idEntity.alignmentComponent.factionId;
        }
        return -1;
    }

    /**
     * Uses the first unit group whose monster key resolves in MonsterBank as the army's
     * representative unit for alignment and faction checks. Groups with a null key or an unknown
     * monster are skipped, and an entity without an agent component gives null.
     */
    public static Monster getFirstUnit(Entity army)
    {
        OverworldAgentComponent overworldAgentComponent = army.overworldAgentComponent;
        if (overworldAgentComponent == null)
        {
            return null;
        }

        Monster firstMonster = overworldAgentComponent
                .unitGroups
                .stream()
                .map(x -> x.monsterKey)
                .filter(Objects::nonNull)
                .map(MonsterBank.instance::getSafeWithWarning)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        return firstMonster;
    }

    /**
     * Result of determineSides; both lists are always filled in, and may be empty.
     */
    public class ArmySides
    {
        public ArrayList<Entity> alliedEntities = null;

        public ArrayList<Entity> enemyEntities = null;
    }

    /**
     * The first battling entity fixes one side, and every other entity joins it if aligned with
     * that first entity or goes to the other side. That side is then checked from the player's
     * view. If the first resolvable unit's alignment is neither at peace with the player nor
     * aligned to the player, the two lists are swapped. For example, with [A, B, C] where only B
     * is aligned with A, the sides are allied [A, B] and enemy [C]; if A's units are hostile to
     * the player, the result becomes allied [C] and enemy [A, B].
     */
    public ArmySides determineSides(ArrayList<Entity> battlingEntities)
    {
        Entity player = service.player;

        ArrayList<Entity> alliedEntities = new ArrayList<>();
        ArrayList<Entity> enemyEntities = new ArrayList<>();

        ArmySides sides = new ArmySides();
        sides.alliedEntities = alliedEntities;
        sides.enemyEntities = enemyEntities;

        if (battlingEntities.isEmpty())
        {
            return sides;
        }

        // Works on a copy so that removing the first entity does not change the caller's list.
        ArrayList<Entity> clone = new ArrayList<>(battlingEntities);

        Entity firstEntity = clone.get(0);
        alliedEntities.add(firstEntity);
        clone.remove(firstEntity);

        for (Entity battlingEntity : clone)
        {
            if (firstEntity.isAligned(battlingEntity))
            {
                alliedEntities.add(battlingEntity);
            }
            else
            {
                enemyEntities.add(battlingEntity);
            }
        }

        // The side's alignment comes from the first allied army whose representative unit has an
        // alignment. When none has one, the sides are kept in their original order.
        AlignmentData alignment = alliedEntities
                .stream()
                .map(BattleService::getFirstUnit)
                .filter(Objects::nonNull)
                .map(Monster::getAlignment)
                .filter(Objects::nonNull)
                .findFirst()
                .orElse(null);
        if (alignment == null)
        {
            return sides;
        }

        // Alignment is peacable to the player.
        if (alignment.alignmentPeace[player.alignmentComponent.alignment])
        {
            return sides;
        }

        // The first army's alignment is not at peace with the player.
        // If the player is not aligned to it either, our sides are reversed.
        boolean isAligned = player.isAligned(alignment.id, false);
        if (!isAligned)
        {
            sides.alliedEntities = enemyEntities;
            sides.enemyEntities = alliedEntities;
        }

        return sides;
    }

    /**
     * Uses the same test that determineSides uses to keep or swap the sides: the army's
     * representative unit must be at peace with the player's alignment or be aligned to the
     * player. A null army, an army with no resolvable unit, or a unit with no alignment is never
     * allied.
     */
    public boolean isArmyAlliedToPlayer(Entity army)
    {
        Entity player = service.player;
        if (army == null)
        {
            return false;
        }
        byte playerAlignment = player.alignmentComponent.alignment;
        Monster firstUnit = getFirstUnit(army);
        if (firstUnit == null)
        {
            return false;
        }

        AlignmentData unitAlignment = firstUnit.getAlignment();
        if (unitAlignment == null)
        {
            return false;
        }

        if (!unitAlignment.alignmentPeace[playerAlignment] && !player.isAligned(unitAlignment.id, false))
        {
            return false;
        }

        return true;
    }

    /**
     * The army entity's own faction takes precedence, then the representative unit's faction. An
     * entity without an agent component gives null even if it has a faction of its own.
     */
    public static Faction getArmyFaction(Entity army)
    {
        OverworldAgentComponent overworldAgentComponent = army.overworldAgentComponent;
        if (overworldAgentComponent == null)
        {
            return null;
        }

        Faction armyFaction = army.getFaction();
        if (armyFaction != null)
        {
            return armyFaction;
        }

        Monster firstUnit = getFirstUnit(army);
        if (firstUnit == null)
        {
            return null;
        }

        Faction unitFaction = firstUnit.getFaction();
        return unitFaction;
    }

    /**
     * The battling location's controlling faction wins over any army faction. Otherwise the first
     * allied army with a faction is used, and null means neither gave one.
     */
    public static Faction getAlliedFaction(Collection<Entity> alliedArmies, Entity battlingLocation)
    {
        if (battlingLocation != null)
        {
            OverworldLocationComponent overworldLocationComponent = battlingLocation.overworldLocationComponent;
            if (overworldLocationComponent != null)
            {
                OverworldLocation overworldLocation = overworldLocationComponent.overworldLocation;
                if (overworldLocation != null)
                {
                    Faction locationFaction = overworldLocation.getControllingFaction();
                    if (locationFaction != null)
                    {
                        return locationFaction;
                    }
                }
            }
        }

        if (alliedArmies != null)
        {
            Faction armyFaction = alliedArmies
                    .stream()
                    .map(BattleService::getArmyFaction)
                    .filter(Objects::nonNull)
                    .findFirst()
                    .orElse(null);
            if (armyFaction != null)
            {
                return armyFaction;
            }
        }

        return null;
    }

    /**
     * Replaces any current summary without checking it. The sides come from the service locator's
     * battleService. Each side keeps the distinct reference ids of its armies' unit groups, which
     * are the same ids spawnUnits tags spawned units with. Only the allied side lists local NPC
     * ids, taken from friendlyNpcs.
     */
    public void createBattleSummary(ArrayList<Entity> battlingEntities, ArrayList<Entity> friendlyNpcs, MapZone zone)
    {
        GameContextService service = GameContextService.serviceLocator;
        BattleService battleService = service.battleService;
        ArmySides sides = battleService.determineSides(battlingEntities);

        ArrayList<Entity> alliedArmy = sides.alliedEntities;
        ArrayList<Entity> enemyArmy = sides.enemyEntities;

        // The enemy side has no local NPCs to fall back on for a faction name, so it gets an empty
        // list. The defaults "Enemies" and "Player" apply when no faction id is found.
        LocalizableText enemyArmyNameText = getSideNameText(enemyArmy, new ArrayList<>(), LocalizableText.T("Enemies"));
        LocalizableText alliedArmyNameText = getSideNameText(alliedArmy, friendlyNpcs, LocalizableText.T("Player"));

        List<String> alliedArmyIds = alliedArmy
                .stream()
                .filter(x -> x.overworldAgentComponent != null)
                .map(x -> x.overworldAgentComponent)
                .flatMap(x -> x.unitGroups.stream().map(y -> y.referenceId))
                .distinct()
                .collect(Collectors.toList());

        List<String> enemyArmyIds = enemyArmy
                .stream()
                .filter(x -> x.overworldAgentComponent != null)
                .map(x -> x.overworldAgentComponent)
                .flatMap(x -> x.unitGroups.stream().map(y -> y.referenceId))
                .distinct()
                .collect(Collectors.toList());

        // These ids let getArmySize count friendly NPCs as allied survivors even though they carry
        // no event reference.
        List<Integer> friendlyEntityIds = friendlyNpcs
                .stream()
                .map(x -> x.Id)
                .collect(Collectors.toList());

        BattleSummaryArmy alliedArmySummary = new BattleSummaryArmy();
        alliedArmySummary.referenceIds = alliedArmyIds;
        alliedArmySummary.localEntityIds = friendlyEntityIds;
        alliedArmySummary.nameText = alliedArmyNameText;
        alliedArmySummary.isAllied = true;

        BattleSummaryArmy enemyArmySummary = new BattleSummaryArmy();
        enemyArmySummary.referenceIds = enemyArmyIds;
        enemyArmySummary.localEntityIds = new ArrayList<>();
        enemyArmySummary.nameText = enemyArmyNameText;
        enemyArmySummary.isAllied = false;

        BattleSummary battleSummary = new BattleSummary();
        battleSummary.zoneId = zone.Id;
        battleSummary.alliedArmy = alliedArmySummary;
        battleSummary.enemyArmy = enemyArmySummary;

        this.battleSummary = battleSummary;
    }

    /**
     * Takes the first faction id above -1 from the side's entities, then from friendlyNpcs, and
     * returns that faction's name. Entities without an alignment component are skipped, and the
     * default name is used when neither list yields an id.
     */
    private LocalizableText getSideNameText(ArrayList<Entity> side1, ArrayList<Entity> friendlyNpcs, LocalizableText defaultName)
    {
        Integer side1FactionId = side1
                .stream()
                .filter(x -> x.alignmentComponent != null)
                .filter(x -> x.alignmentComponent.factionId > -1)
                .map(x -> x.alignmentComponent.factionId)
                .findFirst()
                .orElse(null);

        if (side1FactionId == null)
        {
            side1FactionId = friendlyNpcs
                    .stream()
                    .filter(x -> x.alignmentComponent != null)
                    .filter(x -> x.alignmentComponent.factionId > -1)
                    .map(x -> x.alignmentComponent.factionId)
                    .findFirst()
                    .orElse(null);
        }

        if (side1FactionId != null)
        {
            Faction faction = FactionBank.instance.getSafe(side1FactionId);
            return faction.nameText;
        }
        return defaultName;
    }

    /**
     * Adds behavior entities whose event reference is in the army's reference ids to those whose
     * Id is in its local ids; an entity that matches both is counted twice. An allied army adds 1
     * more. For example, three matching allied entities give 4, and an enemy army with no matches
     * gives 0.
     */
    public int getArmySize(BattleSummaryArmy army)
    {
        ArrayList<Entity> entities = EntityManager.instance.getBehaviorEntities();
        List<String> referenceIds = army.referenceIds;
        int eventCount = (int) entities
                .stream()
                .filter(x -> x.eventReferenceComponent != null)
                .filter(x -> referenceIds.contains(x.eventReferenceComponent.eventReference))
                .count();
        List<Integer> entityIds = army.localEntityIds;
        int idCount = (int) entities
                .stream()
                .filter(x -> entityIds.contains(x.Id))
                .count();
        int totalCount = eventCount + idCount;
        if (army.isAllied)
        {
            totalCount++;
        }
        return totalCount;
    }

    /**
     * Shows the HUD both while fighting and after victory; only the None state skips it.
     */
    public void showFactionBattleHudIfNecessary()
    {
        GuiCreationService guiCreationService = service.guiCreationService;
        BattleState state = getBattleState();
        if (state == BattleState.None)
        {
            return;
        }

        guiCreationService.showFactionBattleHud(battleSummary);
    }

    /**
     * Deletes only the stored keys; the in-memory summary, tiles and entities stay as they are.
     */
    public void clearState()
    {
        GlobalDataService globalDataService = service.globalDataService;

        globalDataService.clearData("battle_summary");
        globalDataService.clearData("battle_hidden_tiles");
        globalDataService.clearData("battle_hidden_entities");
    }

    /**
     * For each of the three fields, a null value clears its key and anything else is stored, so a
     * later loadState mirrors the state at save time.
     */
    @Override
    public void saveState()
    {
        GlobalDataService globalDataService = service.globalDataService;

        if (battleSummary == null)
        {
            globalDataService.clearData("battle_summary");
        }
        else
        {
            globalDataService.setData("battle_summary", battleSummary);
        }

        if (tilesHidden == null)
        {
            globalDataService.clearData("battle_hidden_tiles");
        }
        else
        {
            globalDataService.setData("battle_hidden_tiles", tilesHidden);
        }

        if (hiddenEntities == null)
        {
            globalDataService.clearData("battle_hidden_entities");
        }
        else
        {
            globalDataService.setData("battle_hidden_entities", hiddenEntities);
        }
    }

    /**
     * Loading continues after the warning, so an active summary is overwritten by the stored one.
     */
    @Override
    public void loadState()
    {
        GlobalDataService globalDataService = service.globalDataService;

        if (battleSummary != null)
        {
            Logger.warning("Warning - attempt to load battle summary state, while an existing battle summary is active.");
        }

        BattleSummary loadedState = globalDataService.getData("battle_summary", BattleSummary.class);
        battleSummary = loadedState;

        tilesHidden = globalDataService.getData("battle_hidden_tiles", ArrayList.class);

        hiddenEntities = globalDataService.getData("battle_hidden_entities", ArrayList.class);
    }

    /**
     * Drops only the summary; getBattleState then reports None. Hidden tiles and entities stay
     * pending for their cleanup methods.
     */
    public void clearBattleSummary()
    {
        battleSummary = null;
    }

    /**
     * Every unlocked door is closed, locked and given the "battle_locked" key, which is how
     * cleanupUnlockDoors later tells these doors apart. Doors that were already locked keep their
     * own key and only have their blocking state refreshed on the active map.
     */
    public void prepareBattleLockAllDoors()
    {
        ArrayList<Entity> entities = EntityManager.instance.getEntities();
        GameContextService service = GameContextService.serviceLocator;
        DoorService doorService = service.doorService;
        for (Entity entity : entities)
        {
            DoorComponent doorComponent = entity.doorComponent;
            if (doorComponent == null)
            {
                continue;
            }
            if (doorComponent.isLocked)
            {
                doorService.refreshDoorBlockingState(entity, service.activeMap);
                continue;
            }

            // The door fields are set before refreshing blocking and the image, so both reflect
            // the locked state.
            doorComponent.isOpen = false;
            doorComponent.isLocked = true;
            doorComponent.doorKey = "battle_locked";
            doorService.refreshDoorBlockingState(entity, service.activeMap);

            doorService.setDoorImage(entity);
        }
    }

    /**
     * Only doors carrying the "battle_locked" key are unlocked and cleared. Those doors are left
     * closed, and doors locked before the battle stay locked.
     */
    public void cleanupUnlockDoors()
    {
        ArrayList<Entity> entities = EntityManager.instance.getEntities();
        GameContextService service = GameContextService.serviceLocator;
        DoorService doorService = service.doorService;
        for (Entity entity : entities)
        {
            if (
                    (entity.doorComponent == null) ||
                            (entity.doorComponent.doorKey == null) ||
                            (!StringUtils.isEqual(entity.doorComponent.doorKey, "battle_locked")))
            {
                continue;
            }

            entity.doorComponent.isOpen = false;
            entity.doorComponent.isLocked = false;
            entity.doorComponent.doorKey = null;
            doorService.refreshDoorBlockingState(entity, service.activeMap);

            doorService.setDoorImage(entity);
        }
    }

    /**
     * Returns without revealing anything when no summary is active. cleanupRevealIndoorTiles
     * therefore has to run before clearBattleSummary, or the hidden tiles stay unexplored. Nulling
     * the list makes a second call do nothing.
     */
    public void cleanupRevealIndoorTiles()
    {
        MapZone zone = service.currentZone;
        TileMap map = zone.map;

        BattleSummary battleSummary = this.battleSummary;
        if (battleSummary == null)
        {
            return;
        }

        if (tilesHidden == null)
        {
            return;
        }

        for (MapPosition tile : tilesHidden)
        {
            map.isExplored[tile.x][tile.y] = true;
        }
        tilesHidden = null;
    }

    /**
     * Marks explored indoor tiles as unexplored and records them so they can be restored. The
     * whole-map scan runs once per non-outside room, but later passes find no explored indoor
     * tiles, so no position is recorded twice. A map with only outside rooms hides nothing and
     * stores an empty list, which replaces any earlier list.
     */
    public void prepareBattleHideIndoorAreas()
    {
        MapZone zone = service.currentZone;
        TileMap map = zone.map;

        ArrayList<MapPosition> tilesHidden = new ArrayList<>();
        //hide indoors areas of current map
        boolean[][] isInDoors = map.getIndoorsArray();

        for (PlacedRoom room : map.rooms)
        {
            if (!room.isOutside)
            {
                for (int x = 0; x < map.width; x++)
                {
                    for (int y = 0; y < map.height; y++)
                    {

                        if (!map.isInBounds(x, y))
                        {
                            continue;
                        }
                        if (map.isExplored[x][y] && isInDoors[x][y])
                        {
                            tilesHidden.add(new MapPosition(x, y));
                            map.isExplored[x][y] = false;
                        }
                    }
                }
            }
        }
        this.tilesHidden = tilesHidden;
    }

    /**
     * Removes every NPC whose source type is not among the types willing to fight. Entities are
     * collected first and removed afterwards, so the loop over the entity list does not run while
     * removals happen.
     */
    public void prepareBattleHideNonCombatNpcs()
    {
        ArrayList<Entity> entities = EntityManager.instance.getEntities();
        GameContextService service = GameContextService.serviceLocator;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        FactionInfluenceService factionInfluenceService = service.factionInfluenceService;

        ArrayList<Entity> toRemove = new ArrayList<>();

        ArrayList<NpcType> keepTypes = factionInfluenceService.getNpcTypesWillingToFight();
        for (Entity entity : entities)
        {
            if (entity.npcComponent == null)
            {
                continue;
            }

            NpcType npcType = entity.npcComponent.source;
            if (keepTypes.contains(npcType))
            {
                continue;
            }

            toRemove.add(entity);
        }

        for (Entity entity : toRemove)
        {
            entityPlacerService.removeEntity(entity);
        }

        // Only the entities removed by this call are kept; a leftover non-empty list is logged and
        // then replaced.
        if (hiddenEntities == null)
        {
            hiddenEntities = new ArrayList<>();
        }
        if (!hiddenEntities.isEmpty())
        {
            Logger.warning("Attempt add new hidden entities for battle, but hidden entities list is not empty");
        }
        hiddenEntities.clear();
        hiddenEntities.addAll(toRemove);
    }

    /**
     * Puts each stored NPC back with placeSimpleEntity, then empties the list. The field stays
     * non-null, so saveState will store an empty list.
     */
    public void cleanupAddHiddenNpcs()
    {
        GameContextService service = GameContextService.serviceLocator;
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        if (hiddenEntities == null)
        {
            return;
        }
        for (Entity entity : hiddenEntities)
        {
            entityPlacerService.placeSimpleEntity(entity);
        }
        hiddenEntities.clear();
    }

    /**
     * For each unit group, spawns count copies of its monster inside spawnArea, outdoors only and
     * facing the given direction. Each spawn is tagged with the group's reference id, which is
     * what getArmySize and streamAliveEventEntities match on. A group with count 0 passes an empty
     * monster list.
     */
    public void spawnUnits(Entity entity, MapArea spawnArea, MapPosition facingDirection)
    {
        OverworldAgentComponent agent = entity.overworldAgentComponent;
        if (agent == null)
        {
            return;
        }

        GameContextService service = GameContextService.serviceLocator;
        MapZoneCreatureSpawner spawner = new MapZoneCreatureSpawner();
        for (FactionArmyUnitGroup unitGroup : agent.unitGroups)
        {
            Monster monsterType = MonsterBank.instance.get(unitGroup.monsterKey);
            ArrayList<Monster> monsterTypes = new ArrayList<>();
            for (int x = 0; x < unitGroup.count; x++)
            {
                monsterTypes.add(monsterType);
            }

            MapZoneSpawnerAreaInstructions instructions = new MapZoneSpawnerAreaInstructions();
            instructions.monsterTypes = monsterTypes;
            instructions.eventReference = unitGroup.referenceId;
            instructions.wanderArea = spawnArea;
            instructions.spawnArea = spawnArea;
            instructions.outsideOnly = true;
            instructions.facingDirection = facingDirection;

            spawner.execute(service, instructions);
        }
    }

    /**
     * Gathers every entity with an NPC component, regardless of type, and moves each to a free
     * position found from spawnArea. If no position can be found, the remaining NPCs are not
     * moved, but the full list is still returned to the caller.
     */
    public ArrayList<Entity> prepareBattleProcessFriendlyNpcs(MapArea spawnArea)
    {
        ArrayList<Entity> entities = EntityManager.instance.getEntities();
        GameContextService service = GameContextService.serviceLocator;
        EntityMovementService movementService = service.movementService;
        TileMap map = service.activeMap;

        ArrayList<Entity> friendlyNpcs = new ArrayList<>();

        for (Entity entity : entities)
        {
            if (entity.npcComponent == null)
            {
                continue;
            }

            friendlyNpcs.add(entity);
        }

        for (Entity entity : friendlyNpcs)
        {
            MapPosition spawnPosition = getSpawnPosition(spawnArea);
            if (spawnPosition == null)
            {
                return friendlyNpcs;
            }

            movementService.moveEntity(map, entity, spawnPosition.x, spawnPosition.y, true);
        }

        return friendlyNpcs;
    }

    /**
     * Tries the area and, on failure, grows it by one tile per try. Because expand is incremented
     * before the comparison, the ninth failure (expand reaches 9, above maxExpand 8) logs a
     * warning and returns null.
     */
    private MapPosition getSpawnPosition(MapArea area)
    {
        GameContextService service = GameContextService.serviceLocator;

        MapZone zone = service.currentZone;

        int maxExpand = 8;
        int expand = 0;
        MapPosition spawnPosition = null;

        boolean[][] isInDoors = zone.map.getIndoorsArray();
        SpawnMapPositionValidator5 validator = new SpawnMapPositionValidator5(zone.map, isInDoors);
        StandardLocationFinder locationFinder = new StandardLocationFinder(zone.map.width, zone.map.height, validator);
        while (true)
        {

            locationFinder.restrictArea(area);
            spawnPosition = locationFinder.getPosition();
            if (spawnPosition != null)
            {
                return spawnPosition;
            }

            if (++expand > maxExpand)
            {
                Logger.warning("Failed to place nearby monster");
                return null;
            }

            area = area.expand(1);
        }

    }

    /**
     * Searches squares centred on the player; maxDistance is incremented before the first try, so
     * the first square has radius 9 and is 19 by 19. Each failed try widens the radius by one, and
     * the loop gives up with null once the radius passes 18.
     */
    private MapPosition getPositionToNearbyPlayer()
    {
        GameContextService service = GameContextService.serviceLocator;

        MapZone zone = service.currentZone;

        MapPosition playerPosition = service.player.getMapPosition();

        int startDistance = 8;
        int maxDistance = startDistance;
        MapPosition spawnPosition = null;

        boolean[][] isInDoors = zone.map.getIndoorsArray();
        SpawnMapPositionValidator5 validator = new SpawnMapPositionValidator5(zone.map, isInDoors);
        StandardLocationFinder locationFinder = new StandardLocationFinder(zone.map.width, zone.map.height, validator);
        while (spawnPosition == null)
        {
            maxDistance++;
            MapArea spawnArea = new MapArea(
                    playerPosition.x - maxDistance,
                    playerPosition.y - maxDistance,
                    1 + maxDistance * 2,
                    1 + maxDistance * 2
            );

            locationFinder.restrictArea(spawnArea);
            spawnPosition = locationFinder.getPosition();
            if (maxDistance > startDistance + 10)
            {
                Logger.warning("Failed to place nearby monster");
                return null;
            }
        }
        return spawnPosition;
    }

    /**
     * Collects the non-null reference ids of all unit groups across the given armies. Armies
     * without an agent component are skipped, and a null collection gives an empty set.
     */
    public static Set<String> getUnitEventReferences(Collection<Entity> battlingEntities)
    {
        if (battlingEntities == null)
        {
            return new HashSet<>();
        }

        Set<String> eventReferences = battlingEntities
                .stream()
                .map(entity -> entity.overworldAgentComponent)
                .filter(Objects::nonNull)
                .flatMap(agentComponent -> agentComponent.unitGroups.stream())
                .map(unitGroup -> unitGroup.referenceId)
                .filter(Objects::nonNull)
                .collect(Collectors.toSet());

        return eventReferences;
    }

    /**
     * Filters all entities for live ones tagged with one of the references. The stream is lazy, so
     * the filter runs only when the caller consumes it.
     */
    public static Stream<Entity> streamAliveEventEntities(Set<String> eventReferences)
    {
        if (eventReferences == null)
        {
            return Stream.empty();
        }

        Stream<Entity> eventEntities = EntityManager.instance
                .getEntities()
                .stream()
                .filter(x -> x.eventReferenceComponent != null
                        && eventReferences.contains(x.eventReferenceComponent.eventReference)
                        && x.isAlive());

        return eventEntities;
    }

    /**
     * Counts live spawned units per reference id and lowers each unit group's count to that
     * number; a count is never raised. For example, a group of 5 with 3 survivors becomes 3, and
     * one with no survivors becomes 0 and is removed. Groups with a null reference are left alone.
     */
    public void cleanupUpdateOverworldArmyUnitGroups(Collection<Entity> battlingEntities)
    {
        if (battlingEntities == null)
        {
            Logger.warning("battlingEntities == null");
            return;
        }

        Set<String> eventReferences = getUnitEventReferences(battlingEntities);

        Map<String, Long> eventEntityCounts = streamAliveEventEntities(eventReferences)
                .collect(
                        Collectors.groupingBy(
                                x -> x.eventReferenceComponent.eventReference,
                                Collectors.counting()
                        )
                );

        for (Entity battlingEntity : battlingEntities)
        {

            OverworldAgentComponent agentComponent = battlingEntity.overworldAgentComponent;
            if (agentComponent == null)
            {
                Logger.warning("Battling entity '" + battlingEntity + "' does not have an agent component.");
                continue;
            }

            for (FactionArmyUnitGroup unitGroup : agentComponent.unitGroups)
            {
                String referenceId = unitGroup.referenceId;
                if (referenceId == null)
                {
                    continue;
                }

                Long eventEntityCount = eventEntityCounts.getOrDefault(referenceId, 0L);
                if (eventEntityCount < unitGroup.count)
                {
                    unitGroup.count = eventEntityCount.intValue();
                }
            }

            agentComponent.unitGroups.removeIf(group -> group.count <= 0);
        }

        // Drops armies that have no unit groups left from the caller's collection; an entity
        // without an agent component stays.
        battlingEntities.removeIf(entity ->
                entity.overworldAgentComponent != null
                        && entity.overworldAgentComponent.unitGroups.isEmpty());
    }

    public void cleanupUpdateOverworldArmyUnitGroups(OverworldBattleComponent overworldBattleComponent)
    {
        cleanupUpdateOverworldArmyUnitGroups(overworldBattleComponent.battlingEntities);
    }

    /**
     * Removes every live unit spawned for these armies' unit groups from the loaded zone.
     */
    public void cleanupRemoveSpawnedArmyUnits(Collection<Entity> battlingEntities)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;

        Set<String> eventReferences = getUnitEventReferences(battlingEntities);
        streamAliveEventEntities(eventReferences)
                .forEach(entityPlacerService::removeEntity);
    }

    public void cleanupRemoveSpawnedArmyUnits(OverworldBattleComponent overworldBattleComponent)
    {
        cleanupRemoveSpawnedArmyUnits(overworldBattleComponent.battlingEntities);
    }

    /**
     * Takes walkable tiles from the map near the anchor's position, using the value 1, and gives
     * each army a distinct random tile. Once the tiles run out, the remaining armies are neither
     * moved nor added. Each placed army is moved first and then registered as an unloaded entity
     * of overworldZone.
     */
    public void cleanupPlaceOverworldArmyEntities(Entity overworldEntity, Collection<Entity> battlingEntities, MapZone overworldZone)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        EntityMovementService movementService = service.movementService;

        if (overworldEntity == null)
        {
            Logger.warning("No overworld entity to anchor army placing.");
            return;
        }

        if (battlingEntities == null)
        {
            Logger.warning("No army entities to place.");
            return;
        }

        MapPosition location = overworldEntity.getMapPosition();
        TileMap map = overworldZone.map;

        ArrayList<MapPosition> tiles = map
                .getNearbyWalkableTiles(location, 1);

        for (Entity entity : battlingEntities)
        {
            MapPosition selected = Utils.randomItemAndRemove(tiles);
            if (selected == null)
            {
                break;
            }
            movementService.moveEntity(map, entity, selected.x, selected.y);
            entityPlacerService.addUnloadedEntity(entity, overworldZone);
        }
    }

    /**
     * Uses the battle component's battling entities as the armies, and warns without placing
     * anything when the entity has no battle component.
     */
    public void cleanupPlaceOverworldArmyEntities(Entity overworldEntity, MapZone overworldZone)
    {
        OverworldBattleComponent battleComponent = overworldEntity.overworldBattleComponent;
        if (battleComponent == null)
        {
            Logger.warning("No battle component in the purported battle entity '" + overworldEntity + "'.");
            return;
        }

        cleanupPlaceOverworldArmyEntities(overworldEntity, battleComponent.battlingEntities, overworldZone);
    }

    /**
     * Each type's weight from determineStrength(NpcType) is multiplied by its head count, and the
     * products are added up.
     */
    public int determineStrength(Map<NpcType, Integer> list)
    {
        int strength = 0;
        for (Map.Entry<NpcType, Integer> npc : list.entrySet())
        {
            int unitGroupStrength = npc.getValue() * determineStrength(npc.getKey());
            strength += unitGroupStrength;
        }
        return strength;
    }

    /**
     * GuardCaptain and Guard weigh 12, Adventurer 8 and Civilian 5; every other type weighs 6.
     */
    public int determineStrength(NpcType key)
    {
        if (key == NpcType.GuardCaptain)
        {
            return 12;
        }

        if (key == NpcType.Guard)
        {
            return 12;
        }

        if (key == NpcType.Adventurer)
        {
            return 8;
        }

        if (key == NpcType.Civilian)
        {
            return 5;
        }

        return 6;
    }

    /**
     * Total strength of the armies, as the sum of determineStrength(Entity) for each.
     */
    public int determineStrength(ArrayList<Entity> battlingEntities)
    {
        int strength = 0;
        for (Entity battleEntity : battlingEntities)
        {
            strength += determineStrength(battleEntity);
        }
        return strength;
    }

    /**
     * Adds up getStrength of each unit group; an entity without an agent component adds 0.
     */
    public int determineStrength(Entity battleEntity)
    {
        int strength = 0;
        OverworldAgentComponent overworldAgentComponent = battleEntity.overworldAgentComponent;
        if (overworldAgentComponent == null)
        {
            return strength;
        }

        for (FactionArmyUnitGroup unitGroup : overworldAgentComponent.unitGroups)
        {
            strength += unitGroup.getStrength();
        }
        return strength;
    }

    /**
     * Penalizes the player for leaving a battle, charged to the allied faction from
     * getAlliedFaction. It does nothing when there is no such faction, and warns when the
     * faction's reputation zone or tier is unknown. High standing waives the penalty. Otherwise a
     * fight where the allies were badly outmatched costs more than an even one.
     */
    public void processFleeing(OverworldBattleComponent overworldBattleComponent)
    {
        BlinkerService blinkerService = service.blinkerService;
        NotificationService notificationService = service.notificationService;
        ReputationService reputationService = service.reputationService;


        ArrayList<Entity> battlingEntities = overworldBattleComponent.battlingEntities;
        Entity battlingLocation = overworldBattleComponent.battlingLocation;

        ArmySides sides = determineSides(battlingEntities);

        Faction faction = BattleService.getAlliedFaction(sides.alliedEntities, battlingLocation);
        if (faction == null)
        {
            return;
        }

        ReputationZone reputationZone = faction.getReputationZone();
        int reputationTierIndex = reputationService.getReputationTierIndex(faction);
        if (reputationZone == null || reputationTierIndex < 0)
        {
            Logger.warning("Can't determine reputation with allied faction.");
            return;
        }

        int tierCount = reputationZone.tiers.size();
        // The top tier always counts as high, and the tier just below it counts with a coin flip.
        // For example, with 5 tiers, index 4 is high and index 3 is high half the time; with a
        // single tier, index 0 is the top.
        boolean highReputation = reputationTierIndex == tierCount - 1 || (reputationTierIndex == tierCount - 2 && Utils.randBoolean());

        int alliedStrength = determineStrength(sides.alliedEntities) + determineLocationStrength(battlingLocation);
        int enemyStrength = determineStrength(sides.enemyEntities);
        // Location defenders count for the allied side. For example, allied armies at 20 plus
        // defenders at 10 against an enemy of 60 gives 60 >= 60, so the fight is one-sided. If
        // both sides are 0, it is one-sided too.
        boolean oneSided = enemyStrength >= alliedStrength * 2;

        LocalizableText messageText;
        int reputationLoss;

        if (highReputation)
        {
            messageText = LocalizableText.T(
                            "Your retreat is overlooked in light of your standing with %1$s.",
                            GameContextService.LocalizationDescription.__description__(
                                    "%1$s is a name of a faction, e.g. \"Verdant Guard\"."),
                            faction.nameText
                    );
            reputationLoss = 0;
        }
        else if (oneSided)
        {
            messageText = LocalizableText.T(
                    "Your withdrawal came when you were most needed, leaving %1$s exposed.",
                    GameContextService.LocalizationDescription.__description__(
                            "%1$s is a name of a faction, e.g. \"Verdant Guard\"."),
                    faction.nameText
            );
            reputationLoss = Utils.randInt(6, 8);
        }
        else
        {
            messageText = LocalizableText.T(
                    "Your retreat did not go unnoticed by %1$s.",
                    GameContextService.LocalizationDescription.__description__(
                            "%1$s is a name of a faction, e.g. \"Verdant Guard\"."),
                    faction.nameText
            );
            reputationLoss = Utils.randInt(2, 4);

        }

        LocalizableText titleText = LocalizableText.T("Battle fled");

        // A loss of 0 comes only from the high-reputation branch, so this path shows the message
        // without any reputation change.
        if (reputationLoss == 0)
        {
            notificationService.addMessage(GameContextService.L(messageText), NotificationType.Standard);

            blinkerService.showText(titleText, messageText);

        }
        else
        {
            notificationService.addMessage(GameContextService.L(messageText), NotificationType.ReputationBad);
            reputationService.addReputation(
                    ReputationActionType.Combat,
                    faction.id,
                    LocalizableText.T("Fleeing battle"),
                    -reputationLoss);
            LocalizableText lostText = LocalizableText.T(
                    "Lost %1$s reputation with %2$s.",
                    GameContextService.LocalizationDescription.__description__(
                            """
                            %1$s is the amount of reputation lost, e.g. "5".
                            
                            %2$s is the name of the faction we lost reputation with, e.g. "Verdant Guard".
                            """),
                    reputationLoss,
                    faction.nameText);
            // The loss line follows the reason message, with "[p]" between them in the popup text.
            LocalizableText textText = LocalizableText.Tc(
                    messageText,
                    "[p]",
                    lostText);

            blinkerService.showText(
                    titleText,
                    textText);
        }
    }

}
