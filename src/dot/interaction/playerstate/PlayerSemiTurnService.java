package dot.interaction.playerstate;

import dot.GameContextService;
import dot.Logger;
import dot.data.entityProc.EntityProcEndTurn;
import dot.data.entityProc.EntityProcEndTurnBank;
import dot.data.entityProc.EntityProcStartTurn;
import dot.data.entityProc.EntityProcStartTurnBank;
import dot.data.entityProc.EntityProcType;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.interaction.playerstate.startturnactions.HandleHoldMousePathing;
import dot.interaction.playerstate.startturnactions.HandleMesmerized;
import dot.interaction.playerstate.startturnactions.HandleMovementDisabled;
import dot.interaction.playerstate.startturnactions.HandleMusicOverride;
import dot.interaction.playerstate.startturnactions.HandlePathContinue;
import dot.interaction.playerstate.startturnactions.HandlePathEnded;
import dot.interaction.playerstate.startturnactions.StartTurnAction;
import dot.interaction.playerstate.startturnactions.StartTurnContext;
import dot.interaction.processEnemyTurns.ProcessEnemyTurnsService;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.lineofsight.component.LineOfSightComponent;

import dalrovel.Utils;
import dalrovel.physics.Vector2D;
import dalrovel.runnablequeue.RunnableQueue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Handles semi-turns, i.e., turns where the player isn't ending their turn by using an ability or moving a space. This is
 * reserved for moves where the player would have free movement; a semi-turn lets nearby entities act and then hands
 * control back to the player without a full turn passing.
 */
public class PlayerSemiTurnService {
    /** APIs route through this managing service */
    private final GameContextService service;

    /** Cached list of start turn procs configured to run during a semi-turn */
    public static class _SemiTurnStartProcs_ {
        /**
         * Built once, the first time this holder class is used, so procs added to the bank later
         * are not included. Monster-only procs are excluded, and lower priority values run first.
         */
        public static List<EntityProcStartTurn> list = EntityProcStartTurnBank.instance.items.values().stream()
                .filter(x -> x.runSemiTurn).filter(x -> x.type != EntityProcType.MonstersOnly)
                .sorted(Comparator.comparingInt(x -> x.priority)).toList();
    }

    /** Cached list of end turn procs configured to run during a semi-turn */
    public static class _SemiTurnEndProcs_ {
        /**
         * Same rules as the semi-turn start procs: a snapshot taken on first use, monster-only
         * procs excluded, ascending priority.
         */
        public static List<EntityProcEndTurn> list = EntityProcEndTurnBank.instance.items.values().stream()
                .filter(x -> x.runSemiTurn).filter(x -> x.type != EntityProcType.MonstersOnly)
                .sorted(Comparator.comparingInt(x -> x.priority)).toList();
    }

    /** Track turn count to detect turn changes between queuing and running the turn check */
    private long turnCount;

    /**
     * End semi-turn action cache.
     */
    private ArrayList<StartTurnAction> _endSemiTurnActionsCache;

    public PlayerSemiTurnService(GameContextService service) {
        this.service = service;
    }

    /**
     * End a movement, using up free movement for a semi-turn if the player has it, otherwise ending the full turn.
     */
    public void endTurnFreeMovement() {
        var playerStateService = service.playerStateService;
        // To prevent things from overlapping.
        long turnCountWhenQueued = turnCount;
        // Create a slight delay.
        RunnableQueue.add("PlayerStateService.turn_check", 1, () -> {
            var statusEffectsService = service.statusEffectsService;
            var player = service.player;
            // Exit if we've lost track of the turn count, this shouldn't happen.
            if (turnCount != turnCountWhenQueued) {
                Logger.warning("Unexpected turn state change.");
                return;
            }
            // If we still have free movement, execute the free move.
            if (hasFreeMovement()) {
                // Spend the free movement before the semi-turn runs, so hasFreeMovement reflects
                // what is left.
                statusEffectsService.removeByKey(player, 1, "movement_advantage");
                _endSemiTurn_();
                // Set the player back to a waiting state to allow continued movement.
                if (!player.isDead()) {
                    playerStateService.setState(PlayerState.Waiting);
                }
                return;
            }
            // Otherwise, end the turn.
            // Track turn count.
            turnCount++;
            // Route through normal movement end turn to handle the other procs.
            playerStateService.endTurn(EndTurnReason.Movement);
        });
    }

    /**
     * Do we currently have status effect free movement?
     * @return true if the player has the movement advantage status effect
     */
    public boolean hasFreeMovement() {
        var sse = service.statusEffectsService;
        var pl = service.player;
        return sse.hasStatusEffect(pl, "movement_advantage");
    }

    /**
     * End a "semi-player" turn without progressing time. Processes enemy turns and then returns control back to the player.
     */
    private void _endSemiTurn_() {
        var pl = service.player;
        var processEnemyTurnsService = service.processEnemyTurnsService;
        var playerStateService = service.playerStateService;
        // Locks out movement, highlighting and ability interaction before the end procs run.
        playerStateService.setState(PlayerState.PlayerTurnCleanup);
        // Run the player turn end procs.
        for (var semiTurnEndProc : _SemiTurnEndProcs_.list) {
            semiTurnEndProc.execute(pl);
        }
        // Enter the world turn-taking state
        playerStateService.setState(PlayerState.World);
        // Run turns of behavior entities that run every turn and can see the player's distance
        var playerPosition = pl.getPosition();
        // Entities are dropped if they are null, lack a map behavior or line of sight component,
        // are not runEveryTurn, have no position, or are farther than their own view distance from
        // the player.
        var entities = EntityManager.instance.getBehaviorEntities();
        entities.removeIf(entity -> {
            if (entity == null) {
                return true;
            }
            var mapBehavior = entity.mapBehaviorComponent;
            if (mapBehavior == null) {
                return true;
            }
            if (!mapBehavior.runEveryTurn) {
                return true;
            }
            var entityPosition = entity.getPosition();
            if (entityPosition == null) {
                return true;
            }
            var lineOfSight = entity.lineOfSightComponent;
            if (lineOfSight == null) {
                return true;
            }
            var distance = entityPosition.lineDistanceTo(playerPosition);
            // An entity exactly at its view distance still acts.
            if (distance > lineOfSight.viewDistance_tiles) {
                return true;
            }
            return false;
        });
        processEnemyTurnsService.processBatch(entities);
        // Exit if the player is dead.
        if (pl.isDead()) {
            return;
        }
        playerStateService.setState(PlayerState.WorldCleanup);
        // Built before the start procs, so halting enemies and the next path step reflect the
        // state right after the batch.
        var context = playerStateService.newStartTurnContext();
        // Run the player turn start procs.
        for (var semiTurnStartProc : _SemiTurnStartProcs_.list) {
            semiTurnStartProc.execute(pl);
        }
        // Run end semi-turn actions.
        ArrayList<StartTurnAction> endSemiTurnActions = getEndSemiTurnActions(service);
        for (var action : endSemiTurnActions) {
            action.execute(context);
        }
    }

    /**
     * Built once. The service argument is only used on the first call.
     */
    private ArrayList<StartTurnAction> getEndSemiTurnActions(GameContextService service) {
        if (_endSemiTurnActionsCache != null) {
            return _endSemiTurnActionsCache;
        }
        _endSemiTurnActionsCache = Utils.arrayListOf(
                new HandleMovementDisabled(service),
                new HandleMesmerized(service),
                new HandlePathEnded(service),
                new HandlePathContinue(service),
                new HandleMusicOverride(service),
                new HandleHoldMousePathing(service)
        );
        return _endSemiTurnActionsCache;
    }

}
