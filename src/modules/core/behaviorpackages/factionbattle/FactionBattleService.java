/*
 * Resolves an overworld battle once its completion time has passed, turning a battle entity into
 * casualties and location outcomes. execute is the entry point. It splits the battling entities
 * into sides and has simulateBattle pick a winner and apply losses through applyDamageToUnits and
 * the defender-killing helpers. It then drops armies left without units, places the survivors back
 * on the map, and marks any contested location as fallen or restored. Location defenders are
 * NpcSlot entries rather than unit groups, so they are killed through the NPC slot service with a
 * delayed respawn.
 */
package modules.core.behaviorpackages.factionbattle;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.dates.WorldTime;
import dot.data.overworld.OverworldLocation;
import dot.data.overworldevent.RemoveEntitiesByEventReferenceCommand;
import dot.data.overworldevent.battle.BattleService;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.OverworldAgentComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.FactionArmyUnitGroup;
import dot.mapgen3.Feature;
import dot.mapregion.MapRegionService;
import dot.quests.QuestService;
import dot.quests.data.NpcType;
import dot.services.npcslot.NpcSlot;
import dot.services.placement.EntityPlacerService;
import dot.services.prosperity.ProsperityService;

import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FactionBattleService {

    private final GameContextService service;

    public FactionBattleService(GameContextService service) {
        this.service = service;
    }

    /**
     * Does nothing until the entity has a battle component and the world tick count reaches
     * battleCompleteTime, so it can run every turn while the battle is pending.
     */
    public void execute(Entity e)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        EntityCreationService entityCreationService = service.entityCreationService;
        MapRegionService mapRegionService = service.mapRegionService;
        WorldTime worldTime = service.worldTime;

        OverworldBattleComponent battleComponent = e.overworldBattleComponent;

        if(battleComponent == null)
            return;

        long battleCompleteTime = battleComponent.battleCompleteTime;
        long currentTime =  worldTime.getTimeInTicks();
        if(currentTime < battleCompleteTime)
            return;

        // Reference IDs are gathered before the simulation because the losing side's unit groups
        // are cleared during it; removeSpawnedEntitiesFromZone uses these IDs at the end.
        List<String> allEventReferences = battleComponent.battlingEntities.stream()
                .flatMap(x -> x.overworldAgentComponent.unitGroups.stream())
                .map(x -> x.referenceId)
                .collect(Collectors.toList());

        BattleService battleService = service.battleService;
        ArrayList<Entity> battlingEntities = battleComponent.battlingEntities;
        BattleService.ArmySides sides = battleService.determineSides(battlingEntities);
        ArrayList<Entity> side1 = sides.alliedEntities;
        ArrayList<Entity> side2 = sides.enemyEntities;
        // Side 1 is the allied side, and it fights with the location's own strength added.
        simulateBattle(service, side1, side2, battleComponent.battlingLocation);

        // Entities whose unit groups are all empty, which includes every loser, are dropped from
        // battlingEntities so that only survivors are placed back below.
        removeEmptyArmies(e, service);

        entityPlacerService.removeEntity(e);

        removeEmptyArmies(e, service);

        // Each survivor gets its spatial position refreshed from getPosition and is placed on the
        // map again, now that the battle entity is removed.
        for (Entity se : battleComponent.battlingEntities)
        {
            se.mapSpatialComponent.position = se.getPosition();
            entityPlacerService.placeSimpleEntity(se);
        }
        Entity locationEntity = battleComponent.battlingLocation;
        if(locationEntity != null)
        {
            // Sides are recomputed from the survivors: any remaining enemy means the location
            // fell; otherwise it is restored but still loses prosperity.
            BattleService.ArmySides sidesC = battleService.determineSides(battleComponent.battlingEntities);

            if(!sidesC.enemyEntities.isEmpty())
                setLocationAsDestroyed(service, locationEntity);
            else
            {
                setLocationAsNormal(service, locationEntity);
                service.prosperityService.reduceProsperity(locationEntity);
            }

        }

        removeSpawnedEntitiesFromZone(service, allEventReferences, e);
    }

    /**
     * Example: side 1 at 30 (location plus armies) against 10 gives ratio 0.75, which is mirrored
     * to 0.25; the curve then gives about 0.111, so side 1's chance is about 0.889. Note that a
     * total strength of 0 on both sides makes the ratio undefined.
     */
    private void simulateBattle(GameContextService service, ArrayList<Entity> side1, ArrayList<Entity> side2, Entity battlingLocation)
    {
        BattleService battleService = service.battleService;
        int locationStrength = battleService.determineLocationStrength(battlingLocation);
        int side1Strength = locationStrength + battleService.determineStrength(side1);
        int side2Strength = battleService.determineStrength(side2);

        // ratio is side 1's share of the total strength; the curve is evaluated only on the weaker
        // share, from 0 to 0.5, and flipped back afterwards.
        double ratio = (double) side1Strength / (side1Strength + side2Strength);
        boolean flipValue = false;
        if(ratio > 0.5)
        {
            ratio = 1.0 - ratio;
            flipValue = true;
        }

        // The curve is 0 at ratio 0 and about 0.5 at ratio 0.5, so the weaker side's chance rises
        // from nothing to an even fight.
        double side1VictoryChance = (-0.129627 * Math.sin(ratio) - 4.59205 * Math.cos(ratio)) + 4.59205;

        if(flipValue)
            side1VictoryChance = 1.0 - side1VictoryChance;

        boolean side1Won = Utils.roll(side1VictoryChance);

        ArrayList<Entity> winner = null;
        ArrayList<Entity> loser = null;
        int loserStrength = 0;
        int winnerStrength = 0;
        if(side1Won)
        {
            winner = side1;
            winnerStrength = side1Strength;
            loser = side2;
            loserStrength = side2Strength;
        }
        else
        {
            winner = side2;
            winnerStrength = side2Strength;
            loser = side1;
            loserStrength = side1Strength;
        }

        // The whole losing side is wiped out by emptying its unit groups, which removeEmptyArmies
        // later treats as an empty army.
        loser.forEach(x -> x.overworldAgentComponent.unitGroups.clear());

        //If side 2 won, every defender of the location dies
        if(winner == side2)
        {
            Map<NpcType, Integer> defenderList = service.battleService.getLocationDefenderList(battlingLocation);
            killAll(defenderList, battlingLocation);
        }

        // Damage to the winner scales with the loser-to-winner strength ratio: with loser 10 and
        // winner 30, the factor lies between 0.05 and about 0.467, each bound capped at 1, and is
        // then multiplied by side 2's strength.
        double baseDamageRatio = (double)loserStrength / (double) winnerStrength;

        double maxDamage = Math.min(1.0, baseDamageRatio * 1.4);
        double minDamage = Math.min(1.0, (baseDamageRatio * 0.5) * 0.3);

        double damage = side2Strength * Utils.randDouble(minDamage, maxDamage);
        Map<NpcType, Integer> defenderList = null;
        // Defenders share the damage only when side 1, which includes the location, won; otherwise
        // they were already killed above.
        if(winner == side1)
            defenderList = service.battleService.getLocationDefenderList(battlingLocation);
        applyDamageToUnits(service, winner, defenderList, battlingLocation, damage);
    }

    /**
     * Kills each listed defender one unit at a time; a null list means there is nothing to kill.
     */
    private void killAll(Map<NpcType, Integer> defenderList, Entity battlingLocation) {
        if(defenderList == null)
            return;

        for(Map.Entry<NpcType, Integer> defender : defenderList.entrySet())
        {
            NpcType npcType = defender.getKey();
            Integer unitCount = defender.getValue();

            for(int x = 0; x < unitCount; x++)
                killLocationDefenderUnit(npcType, battlingLocation);
        }
    }

    /**
     * Restores a location that held, unless it has no feature. It stops being under attack, is
     * placed again, and the siege_fire feature within one tile is removed.
     */
    private void setLocationAsNormal(GameContextService service, Entity locationEntity)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        MapRegionService mapRegionService = service.mapRegionService;
        FeatureComponent featureComponent = locationEntity.featureComponent;

        if(featureComponent == null)
            return;

        Feature feature = featureComponent.feature;

        if(feature == null)
            return;

        OverworldLocationComponent locationComponent = locationEntity.overworldLocationComponent;
        locationComponent.overworldLocation.isUnderAttack = false;

        entityPlacerService.placeSimpleEntity(locationEntity);

        MapPosition locationPosition = locationEntity.getMapPosition();
        Entity siegeFire = mapRegionService.getNearbyEntities(locationPosition, 1).stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("siege_fire"))
                .filter(x -> x.lineDistanceTo(locationPosition) <= 1.0)
                .findFirst()
                .orElse(null);

        entityPlacerService.removeEntity(siegeFire);

        // Discovery carries over: if the fire was discovered, the location becomes discovered too.
        if(siegeFire != null && siegeFire.mapSpatialComponent.isDiscovered)
            locationEntity.mapSpatialComponent.isDiscovered = true;
    }

    /**
     * Handles a fallen location: it is impoverished, placed again and loses its nearby siege fire
     * like a restored one, but isUnderAttack is left unchanged here.
     */
    private void setLocationAsDestroyed(GameContextService service, Entity locationEntity)
    {
        EntityPlacerService entityPlacerService = service.entityPlacerService;
        MapRegionService mapRegionService = service.mapRegionService;
        QuestService questService = service.questService;
        ProsperityService prosperityService = service.prosperityService;

        //Impoverish the location
        prosperityService.impoverishLocation(locationEntity);

        entityPlacerService.placeSimpleEntity(locationEntity);

        MapPosition locationPosition = locationEntity.getMapPosition();
        Entity siegeFire = mapRegionService.getNearbyEntities(locationPosition, 1).stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("siege_fire"))
                .filter(x -> x.lineDistanceTo(locationPosition) <= 1.0)
                .findFirst()
                .orElse(null);

        entityPlacerService.removeEntity(siegeFire);

        if(siegeFire != null && siegeFire.mapSpatialComponent.isDiscovered)
            locationEntity.mapSpatialComponent.isDiscovered = true;
    }

    /**
     * Iterates over a copy so entries can be removed from the live list; entities without an agent
     * component, or whose groups all have a count of 0 or less, are removed.
     */
    private void removeEmptyArmies(Entity e, GameContextService service)
    {
        OverworldBattleComponent battleComponent = e.overworldBattleComponent;
        ArrayList<Entity> battlingEntities = battleComponent.battlingEntities;

        ArrayList<Entity> cloneList = new ArrayList<>(battlingEntities);
        for(Entity se: cloneList)
        {
            OverworldAgentComponent overworldAgentComponent = se.overworldAgentComponent;
            if(overworldAgentComponent == null)
            {
                battlingEntities.remove(se);
                continue;
            }

            // allMatch is true for an empty stream, so an entity whose groups were all cleared
            // counts as empty.
            boolean emptyArmy = overworldAgentComponent.unitGroups.stream().allMatch(group -> group.count <= 0);

            if(emptyArmy)
                battlingEntities.remove(se);
        }
    }

    /**
     * Spreads damage over the side's unit groups and any defenders in proportion to strength:
     * units killed equals the damage share divided by one unit's strength, rounded by
     * Utils.weightedRound. For example, damage 12, total strength 40 and a group of strength 20
     * with unit strength 2 give 6 damage, so 3 units are killed.
     */
    private void applyDamageToUnits(GameContextService service, ArrayList<Entity> side, Map<NpcType, Integer> defenderList, Entity battlingLocation, double damage)
    {
        BattleService battleService = service.battleService;
        double totalStrength = side.stream()
                .flatMap(entity -> entity.overworldAgentComponent.unitGroups.stream())
                .mapToDouble(group -> group.getStrength())
                .sum();

        if(defenderList != null)
            totalStrength += battleService.determineStrength(defenderList);

        // Only army units are counted here, but defender kills are subtracted from this total too.
        int totalUnitsRemaining = side.stream()
                .flatMap(x -> x.overworldAgentComponent.unitGroups.stream())
                .mapToInt(group -> group.count)
                .sum();

        // Prevents division by zero strength in the share calculations.
        if(totalStrength == 0)
            return;

        // Once the remaining units drop to this size, the fight stops and no further losses apply.
        int minArmySize = 1;
        boolean fightOver = false;

        if(defenderList != null)
        {
            ArrayList<NpcType> defendersKilled = new ArrayList<>();
            for (Map.Entry<NpcType, Integer> defender : defenderList.entrySet())
            {
                NpcType npcType = defender.getKey();
                int perUnitStrength = battleService.determineStrength(npcType);
                Integer unitCount = defender.getValue();
                double groupStrength = perUnitStrength * unitCount;
                double damageToGroup = damage * (groupStrength / totalStrength);
                double unitsToKill = damageToGroup / battleService.determineStrength(npcType);
                int unitsToKillRounded = Utils.weightedRound(unitsToKill);
                totalUnitsRemaining -= unitsToKillRounded;
                for(int x = 0 ; x < unitsToKillRounded; x++)
                    defendersKilled.add(npcType);

                if(totalUnitsRemaining <= minArmySize)
                {
                    fightOver = true;
                    break;
                }
            }

            // Defender kills are applied only after the loop; stopping early in that loop also
            // skips all army losses below.
            for(NpcType defenderKill : defendersKilled)
                killLocationDefenderUnit(defenderKill, battlingLocation);
        }

        for(Entity entity : side)
        {
            if(fightOver)
                break;

            for(FactionArmyUnitGroup unitGroup : entity.overworldAgentComponent.unitGroups)
            {
                double groupStrength = unitGroup.getStrength();
                double damageToGroup = damage * (groupStrength / totalStrength);
                double unitsToKill = damageToGroup / unitGroup.getSingleUnitStrength();
                int unitsToKillRounded = Utils.weightedRound(unitsToKill);
                unitGroup.count -= unitsToKillRounded;
                totalUnitsRemaining -= unitsToKillRounded;

                // The group that tips the total is reset to one unit, so it survives the removal
                // step.
                if(totalUnitsRemaining <= minArmySize)
                {
                    fightOver = true;
                    unitGroup.count = 1;
                    break;
                }

            }

            // Groups at zero or below are dropped before moving to the next entity or returning.
            entity.overworldAgentComponent.unitGroups.removeIf(group -> group.count <= 0);

            if(fightOver)
                return;
        }
    }

    /**
     * Queues the first living NpcSlot of the given type for removal, with a respawn
     * Utils.randInt(1, 6) days of ticks later; if no slot matches, it only prints a console
     * message.
     */
    private void killLocationDefenderUnit(NpcType defenderKill, Entity battlingLocation)
    {
        long worldTime = service.worldTime.getTimeInTicks();
        ArrayList<NpcSlot> npcReferences = battlingLocation.overworldLocationComponent.overworldLocation.npcReferences;

        NpcSlot killedNpc = npcReferences.stream()
                .filter(x -> !x.isDead)
                .filter(x -> x.npcType == defenderKill)
                .findFirst()
                .orElse(null);

        if(killedNpc != null)
        {
            int daysUntilRespawn = Utils.randInt(1, 6);
            long respawnTime = worldTime + WorldTime.daysToTicks(daysUntilRespawn);

            this.service.npcSlotService.queueForRemovalWithRespawn(killedNpc, respawnTime);
        }
        else
            System.out.println("Dead NPC but can't find reference");
    }

    /**
     * Runs only when there are reference IDs and the battle already spawned its entities. It adds
     * one RemoveEntitiesByEventReferenceCommand per reference ID to the one-time entry list of the
     * location at the battle tile, creating the list if needed.
     */
    private void removeSpawnedEntitiesFromZone(GameContextService service, List<String> referenceIds, Entity entity)
    {
        if(referenceIds.isEmpty())
            return;

        if(!entity.overworldBattleComponent.alreadySpawned)
            return;

        Entity locationEntity = service.overworldMovementService.getLocationAtTile(entity.getMapPosition(), false);
        OverworldLocation overworldLocation = locationEntity.overworldLocationComponent.overworldLocation;

        if(overworldLocation.oneTimeOnEntry == null)
            overworldLocation.oneTimeOnEntry = new ArrayList<>();

        for(String referenceId : referenceIds)
            overworldLocation.oneTimeOnEntry.add(new RemoveEntitiesByEventReferenceCommand(referenceId));
    }

}
