/*
 * Runs non-player creature turns in batches. processBatch queues the given entities and refreshes
 * player vision, nearby flags and monster line of sight. It then starts every eligible entity at
 * once or, from the fifth batch since resetBatchCount, one entity per processNextEnemy call.
 * processNextEnemy counts finished turns or starts the next one, and batchCompleted fires
 * EnemyTurnsBatchCompleteEvent. processEnemy runs one creature's turn: start procs, a nearby
 * event, a skip when disabled, then its behavior. selectTurnReadyEntities chooses who may act, and
 * processBatchBackground runs entities without the queue.
 */
package dot.interaction.processEnemyTurns;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.MonsterAbilityData;
import dot.data.debug.GameSettings;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcEndTurnBank;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcStartTurnBank;
import dot.data.entityProc.EntityProcType;
import dot.engine.GameSystemManager;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.StatsComponent;
import dot.engine.component.StatusEffectComponent;
import dot.gametick.CreatureTurnCompleteEvent;
import dot.gametick.NearbyCreatureTurnStartEvent;
import dot.interaction.processEnemyTurns.events.EnemyTurnsBatchCompleteEvent;
import dot.lineofsight.world.MonsterLineOfSightService;
import dot.visibility.PlayerVisionService;

import dalrovel.SimpleTimer;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import modules.core.behaviors.Behaviour;

public class ProcessEnemyTurnsService {
    /**
     * In sequential mode entities are taken from the head of this queue one at a time. In
     * simultaneous mode the whole queue is cleared once the started turns have been counted.
     */
    private LinkedList<Entity> queuedEntities;
    /**
     * Copy of the list given to the last processBatch call. It is sent unchanged in
     * EnemyTurnsBatchCompleteEvent, even if some of those entities never acted.
     */
    private ArrayList<Entity> lastRequestedBatch;
    /**
     * Holds every entity processEnemy ran for since the batch started, so batchCompleted can clear
     * their last-attacked vision data.
     */
    private ArrayList<Entity> processedThisBatch;
    private GameContextService service;
    /**
     * The start and end proc lists are built on first use and then kept for the life of this
     * service, so procs added to the banks later are not picked up.
     */
    private List<EntityProcStartTurn> turnStartProcs;
    private List<EntityProcEndTurn> turnEndProcs;

    private ProcessTurnsMode processTurnsMode;
    /**
     * In simultaneous mode, how many started turns processNextEnemy still has to count before the
     * batch completes.
     */
    private int turnsWaiting;
    /**
     * Counts batches since the last resetBatchCount; reaching five switches processBatch to
     * sequential mode.
     */
    private int batchCount;

    public ProcessEnemyTurnsService(GameContextService service) {
        this.service = service;
        queuedEntities = new LinkedList<>();
        lastRequestedBatch = new ArrayList<>();
        processedThisBatch = new ArrayList<>();
    }

    //region Background Processing
    public void processBatchBackground(ArrayList<Entity> entitiesToProcess, GameSystemManager gameSystemManager) {
        // Runs the entities one after another, outside the queue and turn counting. After each
        // processEnemy call it updates the system manager by 1.0 without rendering and fires all
        // pending events and runnables. It never completes a batch or changes batchCount, and it
        // removes behavior-less entities from the caller's own list.
        processedThisBatch.clear();
        stripNonBehaviorEntities(entitiesToProcess);
        for (Entity entity : entitiesToProcess) {
            entity.mapBehaviorComponent.nearbyFlag = false;
        }
        updateVisibility(entitiesToProcess);

        for (Entity entity : entitiesToProcess) {
            processEnemy(entity);
            gameSystemManager.updateNoRender(1.0);
            GameSystemManager.fire_all_events_do_all_runnables();
        }
    }
    //endregion

    //region Entity Processing
    public void processBatch(ArrayList<Entity> entities) {
        PlayerVisionService playerVisionService = service.playerVisionService;

        // The new entities are appended, so any entities still queued stay ahead of them.
        queuedEntities.addAll(entities);
        lastRequestedBatch = new ArrayList<>(entities);
        processedThisBatch.clear();

        playerVisionService.refreshFieldOfView();
        playerVisionService.refreshVisibleEntities();
        // The visible list is copied so the vision service's own list is not stripped. Entries
        // without a behavior are dropped so that setting their nearby flag never meets a missing
        // component.
        ArrayList<Entity> visibleEntities = new ArrayList<>(playerVisionService.visibleEntities);
        stripNonBehaviorEntities(visibleEntities);
        // Every entity passed in must have a map behavior component, since its nearby flag is
        // reset without a null check. All visible entities then get the flag set, even those
        // outside this batch.
        updateNearbyFlags(entities, visibleEntities);
        updateVisibility(entities);

        Entity lastEntity = null;
        // Only the last nearby entity in queue order keeps isLastFlag. For example, in a queue A,
        // B, C where A and B are nearby, only B is marked.
        for (Entity queuedEntity : queuedEntities) {
            queuedEntity.mapBehaviorComponent.isLastFlag = false;
            if (queuedEntity.mapBehaviorComponent.nearbyFlag) {
                lastEntity = queuedEntity;
            }
        }
        if (lastEntity != null) {
            lastEntity.mapBehaviorComponent.isLastFlag = true;
        }

        // Too many batches in a row suggests a loop; fall back to one entity at a time
        processTurnsMode = ProcessTurnsMode.SimultaneousTurns;
        batchCount++;
        // For example, the first four calls after resetBatchCount run simultaneously. The fifth
        // and later calls run sequentially, starting with processNextEnemy taking the queue head.
        int loopCatchAmount = 5;
        if (batchCount >= loopCatchAmount) {
            processTurnsMode = ProcessTurnsMode.SequentialTurns;
            if(batchCount == loopCatchAmount){}
        }

        if(processTurnsMode == ProcessTurnsMode.SimultaneousTurns){
            processSimultaneousBatch();
        }
        else{
            processNextEnemy();
        }
    }

    private void processSimultaneousBatch() {
        turnsWaiting = 0;
        if (queuedEntities.isEmpty()) {
            batchCompleted();
            return;
        }

        // Works on a copy of the queue. Entities this loop leaves out do not act in this batch,
        // because processNextEnemy clears the whole queue once the started turns are counted.
        ArrayList<Entity> queueClone = new ArrayList<>(queuedEntities);
        ArrayList<Entity> thisBatchToExecute = new ArrayList<>();

        // Holds the ids that an earlier entity in this batch has chosen as its target. An entity
        // whose own id is here, and that comes later in the queue, sits this batch out.
        HashSet<Integer> targetedEntities = new HashSet<>();
        int playerId = service.player.Id;
        boolean isPlayerTargeted = false;
        for (Entity entity : queueClone) {
            // Entities without line-of-sight data have no target to coordinate, so they always
            // run.
            if (entity.lineOfSightComponent == null) {
                thisBatchToExecute.add(entity);
                continue;
            }

            if (targetedEntities.contains(entity.Id)) {
                continue;
            }

            int targetId = entity.lineOfSightComponent.closestVisibleEnemyId;
            if (targetId == -1) {
                thisBatchToExecute.add(entity);
                continue;
            }

            // Among entities that target the player and for which isTimeConsumingTurn is true,
            // only the first in queue order runs, and it moves to the front of the execution list.
            // Later ones skip this batch. A player-targeting entity that is out of range and has
            // no abilities falls through to the general case below.
            if (targetId == playerId && isTimeConsumingTurn(entity, service.player)) {
                if (isPlayerTargeted) {
                    continue;
                }
                isPlayerTargeted = true;
                thisBatchToExecute.add(0, entity);
                continue;
            }

            // Entities that run every turn do not reserve their target, so they never cause
            // another entity to be skipped.
            if (entity.mapBehaviorComponent != null && !entity.mapBehaviorComponent.runEveryTurn) {
                targetedEntities.add(targetId);
            }

            thisBatchToExecute.add(entity);
        }

        if (thisBatchToExecute.isEmpty()) {
            batchCompleted();
            return;
        }

        // Set before any turn starts, so processNextEnemy calls made while the loop runs count
        // down from the full size. For example, three started entities need three calls before the
        // batch completes.
        turnsWaiting = thisBatchToExecute.size();
        for (Entity entity : thisBatchToExecute) {
            processEnemy(entity);
        }
    }

    /**
     * True when the entity is within its total Range stat of the player by line distance, or
     * otherwise when it is a monster with at least one ability. For example, range 1 at distance
     * 1.0 gives true, while range 1 at distance 3 gives true only if the ability list is
     * non-empty. A missing stats or creature component, or a null ability list, gives false.
     */
    private boolean isTimeConsumingTurn(Entity entity, Entity player) {
        StatsComponent statsComponent = entity.statsComponent;
        if (statsComponent == null) {
            return false;
        }

        double range = statsComponent.getTotal(DefinedStatModifiers.Range);
        double distance = player.lineDistanceTo(entity);
        if (distance <= range) {
            return true;
        }

        CreatureComponent monsterComponent = entity.monsterComponent;
        if (monsterComponent == null) {
            return false;
        }

        ArrayList<MonsterAbilityData> abilities = monsterComponent.monster.abilities;
        if (abilities == null) {
            return false;
        }

        if (!abilities.isEmpty()) {
            return true;
        }

        return false;
    }

    /**
     * Clears last-attacked data on every entity processed this batch, then announces completion
     * with the originally requested list.
     */
    private void batchCompleted() {
        cleanUpLastAttackedVision(processedThisBatch);
        EventBus.fire(new EnemyTurnsBatchCompleteEvent(lastRequestedBatch));
    }

    private void updateVisibility(ArrayList<Entity> entities) {
        MonsterLineOfSightService mapVisibilitySystem = new MonsterLineOfSightService(service);
        mapVisibilitySystem.updateEntities(entities);
    }

    /**
     * Removes entities with no map behavior component or no behavior from the caller's list
     * itself, not a copy. processEnemy depends on both being present.
     */
    private void stripNonBehaviorEntities(ArrayList<Entity> entities) {
        ArrayList<Entity> toRemove = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.mapBehaviorComponent == null) {
                toRemove.add(entity);
                continue;
            }
            if (entity.mapBehaviorComponent.behavior == null) {
                toRemove.add(entity);
            }
        }
        entities.removeAll(toRemove);
    }

    private void updateNearbyFlags(ArrayList<Entity> entities, ArrayList<Entity> visibleEntities) {
        for (Entity entity : entities) {
            entity.mapBehaviorComponent.nearbyFlag = false;
        }
        for (Entity entity : visibleEntities) {
            entity.mapBehaviorComponent.nearbyFlag = true;
        }
    }

    /**
     * In simultaneous mode each call counts one turn as finished, and at zero or below it clears
     * the queue and completes the batch. In sequential mode each call starts the next queued
     * entity, or completes the batch once the queue is empty.
     */
    public void processNextEnemy() {
        if(processTurnsMode == ProcessTurnsMode.SimultaneousTurns){
            turnsWaiting--;
            if (turnsWaiting <= 0) {
                queuedEntities.clear();
                batchCompleted();
            }
            return;
        }

        if (queuedEntities.size() > 0) {
            Entity entity = queuedEntities.poll();
            processEnemy(entity);
            return;
        }

        batchCompleted();
    }

    private void cleanUpLastAttackedVision(ArrayList<Entity> entities) {
        for (Entity entity : entities) {
            if (entity.lineOfSightComponent != null) {
                entity.lineOfSightComponent.lastAttackedFrom = null;
                entity.lineOfSightComponent.setLastAttackedBy(null);
            }
        }
    }
    //endregion

    //region Process Enemy
    private void processEnemy(Entity entity) {
        // Recorded before the death check, so a dead entity also has its last-attacked data
        // cleared when the batch completes.
        processedThisBatch.add(entity);
        if (entity.lineOfSightComponent != null) {
            entity.lineOfSightComponent.setLastAttackTarget(null);
        }
        if (entity.isDead()) {
            EventBus.fire(new CreatureTurnCompleteEvent(entity));
            return;
        }

        //region Turn Start Procs
        // [T.Start Procs]
        if (turnStartProcs == null) {
            // Keeps only procs flagged runFullTurn and not PlayerOnly, in ascending priority, so a
            // priority 1 proc runs before a priority 5 one.
            turnStartProcs = EntityProcStartTurnBank.instance.items.values().stream()
                    .filter(x -> x.runFullTurn)
                    .filter(x -> x.type != EntityProcType.PlayerOnly)
                    .sorted(Comparator.comparingInt(x -> x.priority))
                    .collect(Collectors.toList());
        }

        SimpleTimer timer = null;
        // One timer is created only when performance logging is on, and it is reused for every
        // proc.
        boolean shouldLog = GameSettings.logPerformanceAll;
        if (shouldLog) {
            timer = new SimpleTimer();
        }
        for (EntityProcStartTurn turnStartProc : turnStartProcs) {
            if (shouldLog) {
                timer.start();
            }

            turnStartProc.execute(entity);

            if (shouldLog) {
                timer.end();
                // E-STP => Enemy Start Turn Procedure
                Logger.performance("E-STP", turnStartProc.key, timer, 0.05);
            }

            // Death is checked after every proc, so a proc that kills the entity ends its turn
            // there and the later procs do not run.
            if (entity.isDead()) {
                EventBus.fire(new CreatureTurnCompleteEvent(entity));
                return;
            }
        }
        //endregion

        //region Nearby Enemy Start Turn
        if (entity.isNearby()) {
            EventBus.fireImmediate(new NearbyCreatureTurnStartEvent(entity));
        }
        //endregion

        //region Handle skipping turns
        StatusEffectComponent statusEffects = entity.statusEffectComponent;
        if (statusEffects != null) {
            if (statusEffects.hasSleep()
                    || statusEffects.hasStun()
                    || statusEffects.hasMesmerize()
            ) {
                // A sleeping, stunned or mesmerized entity loses 100 game ticks and ends its turn
                // without running its behavior. For example, 150 ticks drop to 50. Start procs
                // have already run by this point.
                entity.mapBehaviorComponent.gameTicks -= 100;
                EventBus.fire(new CreatureTurnCompleteEvent(entity));
                return;
            }
        }
        //endregion

        //region Behaviour Update
        MapBehaviorComponent behaviorComponent = entity.mapBehaviorComponent;
        Behaviour behavior = behaviorComponent.behavior;
        // A false result ends the turn here with a completion event. On true, this method fires no
        // completion event.
        boolean didUpdate = behavior.update(service, entity);
        if (!didUpdate) {
            EventBus.fire(new CreatureTurnCompleteEvent(entity));
            return;
        }
        //endregion
    }
    //endregion

    //region Turn System
    public ArrayList<Entity> selectTurnReadyEntities(List<Entity> entities, boolean resetForcedEndTurns) {
        // Entities with no behavior, with forceEndTurn set, or that are dead are never selected.
        // resetForcedEndTurns clears the force flag before the check, which makes those entities
        // eligible again.
        ArrayList<Entity> runEveryTurn = new ArrayList<>();
        ArrayList<Entity> runBasedOnTicks = new ArrayList<>();
        for (Entity entity : entities) {
            MapBehaviorComponent behaviorComponent = entity.mapBehaviorComponent;
            if (behaviorComponent == null) {
                continue;
            }
            Behaviour behavior = behaviorComponent.behavior;
            if (behavior == null) {
                continue;
            }

            if (resetForcedEndTurns) {
                behaviorComponent.forceEndTurn = false;
            }
            if (behaviorComponent.forceEndTurn || entity.isDead()) {
                continue;
            }

            // Store off entities that run every turn, and only include them if there are any entities that DO run on tick (e.g. not the player entity)
            if (behaviorComponent.runEveryTurn) {
                runEveryTurn.add(entity);
            } else {
                double actionCost = behavior.getActionCost(entity);
                // A tick-based entity is ready once its ticks reach the action cost. For example,
                // 100 ticks against a cost of 100 is ready, but 99 is not. A life component at
                // zero or below also excludes it.
                if (behaviorComponent.gameTicks >= actionCost) {
                    if (entity.lifeComponent != null && entity.lifeComponent.getLife() <= 0) {
                        continue;
                    }
                    runBasedOnTicks.add(entity);
                }
            }
        }

        ArrayList<Entity> entitiesToMove = new ArrayList<>();
        // Every-turn entities are placed ahead of the tick-based ones. For example, when only
        // every-turn entities qualify, the result is empty.
        if (!runBasedOnTicks.isEmpty()) {
            entitiesToMove.addAll(runEveryTurn);
        }
        entitiesToMove.addAll(runBasedOnTicks);
        return entitiesToMove;
    }
    //endregion

    //region Processes
    public void applyEndTurnProcs(Entity entity) {
        // Cached the same way as the start procs, using the same runFullTurn, PlayerOnly and
        // ascending-priority rules.
        if (turnEndProcs == null) {
            turnEndProcs = EntityProcEndTurnBank.instance.items.values().stream()
                    .filter(x -> x.runFullTurn)
                    .filter(x -> x.type != EntityProcType.PlayerOnly)
                    .sorted((x, y) -> Integer.compare(x.priority, y.priority))
                    .collect(Collectors.toList());
        }

        SimpleTimer timer = null;
        boolean shouldLog = GameSettings.logPerformanceAll;
        if (shouldLog) {
            timer = new SimpleTimer();
        }
        for (EntityProcEndTurn turnEndProc : turnEndProcs) {
            // Death is checked before each proc, so a dead entity runs none, and once a proc kills
            // the entity the remaining procs are skipped.
            if (entity.isDead()) {
                return;
            }
            if (shouldLog) {
                timer.start();
            }

            turnEndProc.execute(entity);

            if (shouldLog) {
                timer.end();
                // E-ETP => Enemy End Turn Procedure
                Logger.performance("E-ETP", turnEndProc.key, timer, 0.05);
            }
        }
    }
    //endregion

    public void resetBatchCount() {
        // Restarts the count toward the five-batch limit, so the following batches run in
        // simultaneous mode again.
        batchCount = 0;
    }
}
