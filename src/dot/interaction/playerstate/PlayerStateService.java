package dot.interaction.playerstate;

import dot.GameContextService;
import dot.Logger;
import dot.Saveable;
import dot.chaining.Chain;
import dot.chaining.chainitems.CommandChainItem;
import dot.chaining.chainitems.TimerChainItem;
import dot.controls.HighlightPathService;
import dot.controls.MouseStatusService;
import dot.controls.PlayerMovementService;
import dot.data.abilities.AbilityData;
import dot.data.debug.EnemySightedMovementStopSetting;
import dot.data.debug.GameSettings;
import dot.engine.ITimerCommand;
import dot.engine.component.Entity;
import dot.events.PlayerTurnStartEvent;
import dot.events.TileHoverEvent;
import dot.gui.TileHoverService;
import dot.interaction.OverworldMovementService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.playerstate.startturnactions.HandleHoldMousePathing;
import dot.interaction.playerstate.startturnactions.HandleMesmerized;
import dot.interaction.playerstate.startturnactions.HandleMovementDisabled;
import dot.interaction.playerstate.startturnactions.HandleMusicOverride;
import dot.interaction.playerstate.startturnactions.HandleOverworldLocationPopup;
import dot.interaction.playerstate.startturnactions.HandlePathContinue;
import dot.interaction.playerstate.startturnactions.HandlePathEnded;
import dot.interaction.playerstate.startturnactions.HandleTurnStartProcs;
import dot.interaction.playerstate.startturnactions.StartTurnAction;
import dot.interaction.playerstate.startturnactions.StartTurnContext;
import dot.services.data.GlobalDataService;
import dot.visibility.PlayerVisionService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.map.MapPosition;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Manages the player's turn state.
 */
public class PlayerStateService implements Saveable {
    /** All APIs are fired off of the general game service */
    private final GameContextService service;

    /** State enum that is modified from various locations */
    private PlayerState state;

    /** The reason the last turn ended */
    public EndTurnReason lastEndTurnReason;

    /**
     * Records the player's mesmerized state on each turn.
     */
    public boolean wasMesmerizedLastTurn;

    /**
     * Commands that autonomously control the player on the next turn.
     */
    private final ArrayDeque<Object> nextPlayerTurnReplace;

    /**
     * State is assigned directly, not through setState. A later setState(Waiting) therefore
     * returns early without enabling anything; fix() restores movement and highlighting.
     */
    public PlayerStateService(GameContextService service) {
        this.service = service;
        state = PlayerState.Waiting;
        nextPlayerTurnReplace = new ArrayDeque<>();
    }

    /**
     * Used when that state could be messed up to ensure highlighting and movement work correctly again.
     */
    public void fix() {
        var hps = service.highlightPathService;
        var pms = service.playerMovementService;
        hps.enableHighlighting();
        pms.enableMovement();
    }

    /**
     * Specify one or more commands to replace the player's next turn. Timer commands are run in a chain
     * that waits for them to complete.
     *
     * @param toDos One or more commands to execute as the next "turn".
     */
    public void replaceNextPlayerTurn(Object... toDos) {
        // ArrayDeque rejects nulls, so a null argument throws NullPointerException. Objects of
        // other types are only logged when startTurn reaches them.
        Collections.addAll(nextPlayerTurnReplace, toDos);
    }

    /**
     * Forced paths use their own enemy-sighted halting setting.
     */
    public StartTurnContext newStartTurnContext() {
        var hps = service.highlightPathService;
        var pms = service.playerMovementService;
        var playerVisionService = service.playerVisionService;
        EnemySightedMovementStopSetting settingToUse = GameSettings.enemySightedMovementHalting;
        if (hps.isForcedPath) {
            settingToUse = GameSettings.enemySightedMovementHalting_Forced;
        }
        var canSeeHaltingEnemies = playerVisionService.canSeeHaltingEnemies(settingToUse);
        var context = new StartTurnContext();
        context.canSeeHaltingEnemies = canSeeHaltingEnemies;
        context.nextPathStep = pms.getNextPathStep();
        return context;
    }

    /**
     * After any initial actions for the player's turn have occured, call this method to process back at the player's turn.
     */
    public void startTurn() {
        var overworldMovementService = service.overworldMovementService;
        var pl = service.player;
        // Routinely check if the player is dead.
        if (pl.isDead()) {
            return;
        }
        // Unblock any overworld locations blocked to prevent entity side effects while moving toward a location.
        overworldMovementService.unblockOverworldLocations();
        // Clear the player attack combat context.
        service.lastPlayerAttackCombatContext = null;
        // Determine if there's actions to replace the next player turn with.
        if (!nextPlayerTurnReplace.isEmpty()) {
            // Execute replacements in FIFO order.
            var toDo = nextPlayerTurnReplace.poll();
            // If toDo is null (after last removal) then the replacement is complete.
            while (toDo != null) {
                // Allow for a sync command.
                if (toDo instanceof ICommand command) {
                    command.execute();
                }
                // Otherwise, run async commands as a timer command of unknown length.
                else if (toDo instanceof ITimerCommand timerCommand) {
                    // A timer command stops the loop. The chain calls startTurn again when it
                    // completes, which resumes the remaining replacements. Once the deque is
                    // empty, it runs a normal turn start.
                    var timerChainItem = new TimerChainItem(service, "the replacement", timerCommand);
                    var chain = new Chain(service, "player's turn replacement")
                            .thenExecute(timerChainItem)
                            .thenExecute("back to the queue", this::startTurn);
                    chain.start();
                    return;
                } else {
                    Logger.warning("Unknown player turn replacement '" + toDo + "'.");
                }
                toDo = nextPlayerTurnReplace.poll();
            }
            // After only sync replacements, no start actions run and PlayerTurnStartEvent is not
            // fired.
            return;
        }

        // Create a start turn context
        var context = newStartTurnContext();

        // Run start turn actions
        ArrayList<StartTurnAction> endTurnActions = getEndTurnActions(service);
        // Order matters: turn start procs run before the movement, mesmerize and pathing checks.
        for (var action : endTurnActions) {
            action.execute(context);
        }
        // Fired only after every start action has run.
        EventBus.fire(new PlayerTurnStartEvent());
    }

    /**
     * Start turn action cache.
     */
    private ArrayList<StartTurnAction> _endTurnActionsCache;
    /**
     * Built once. The service argument is only used on the first call.
     */
    private ArrayList<StartTurnAction> getEndTurnActions(GameContextService service) {
        if (_endTurnActionsCache != null) {
            return _endTurnActionsCache;
        }
        var actions = new ArrayList<StartTurnAction>();
        actions.add(new HandleTurnStartProcs(service));
        actions.add(new HandleMovementDisabled(service));
        actions.add(new HandleMesmerized(service));
        actions.add(new HandlePathEnded(service));
        actions.add(new HandlePathContinue(service));
        actions.add(new HandleMusicOverride(service));
        actions.add(new HandleOverworldLocationPopup(service));
        actions.add(new HandleHoldMousePathing(service));
        _endTurnActionsCache = actions;
        return _endTurnActionsCache;
    }

    /**
     * Begins turn ending routine, does not specify ability data.
     *
     * @param endTurnReason Reason turn is ending.
     * @param ticks         How many ticks to charge for this turn.
     */
    public void endTurn(EndTurnReason endTurnReason, int ticks) {
        // The ticks given here may be replaced when the event computes its turn ticks.
        endTurn(endTurnReason, ticks, null);
    }

    /**
     * Begins turn ending routine, does not specify ability data.
     *
     * @param endTurnReason Reason turn is ending.
     */
    public void endTurn(EndTurnReason endTurnReason) {
        // Charges the default 100 ticks.
        endTurn(endTurnReason, 100, null);
    }

    /**
     * Begin the end-turn routine. This will set the player state to "World" and fire the turn complete event to allow
     * cleanup processing to take place.
     *
     * @param endTurnReason Reason turn is ending.
     * @param abilityData   Relevant ability data used this turn.
     */
    public void endTurn(EndTurnReason endTurnReason, AbilityData abilityData) {
        endTurn(endTurnReason, 100, abilityData);
    }

    private void endTurn(EndTurnReason endTurnReason,
                         int ticks,
                         AbilityData abilityData) {
        // If we've already ended the turn and revoked interaction, return out of routine.
        if (inState(PlayerState.WorldCleanup, PlayerState.World)) {
            return;
        }
        _endTurn(endTurnReason, ticks, abilityData);
    }

    private void _endTurn(EndTurnReason endTurnReason, int ticks, AbilityData abilityData) {
        lastEndTurnReason = endTurnReason;
        // Track whether the ability done this turn does not aggro.
        service.lastEndTurnAbilityDoesNotAggro = abilityData != null && abilityData.doesNotAggro();
        // Ticks are computed when the event is built, before any door delay.
        var turnEndEvent = new PlayerTurnCompleteEvent(endTurnReason, ticks, abilityData);
        // Set this state to "World" to disallow mouse inputs.
        setState(PlayerState.World);
        // If turn end reason is door, wait.
        if (endTurnReason == EndTurnReason.Door) {
            ICommand endTurnCommand = () -> EventBus.fire(turnEndEvent);
            var turnChain = new Chain(service, "End Turn");
            // The turn-complete event fires only after this wait in the chain.
            turnChain.thenWait("Door", 250);
            turnChain.thenExecute(new CommandChainItem("Turn End", endTurnCommand));
            turnChain.start();
        } else {
            // Fire event.
            EventBus.fire(turnEndEvent);
        }

    }

    /**
     * Sets the player state and enables or disables movement, path highlighting and ability interaction to match it.
     */
    public void setState(PlayerState value) {
        var pms = service.playerMovementService;
        var hps = service.highlightPathService;
        var abs = service.hotbarService;
        // Repeating the current state skips all enable, disable and hover-refresh side effects.
        if (value == this.state) return;
        if (GameSettings.debugMode && GameSettings.developerMode) {
            Utils.devDebugPrintln(state + " -> " + value);
        }
        this.state = value;
        if (value == PlayerState.Waiting) {
            pms.clearPathKeepUseEntity();
            pms.enableMovement();
            hps.enableHighlighting();
            abs.enableAbilityInteraction();
            // Re-fires the hover for the tile under the cursor so the highlight updates without
            // mouse movement.
            refreshMouseHover();
            return;
        }
        if (value == PlayerState.World) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.disableAbilityInteraction();
            return;
        }
        if (value == PlayerState.WorldCleanup) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.disableAbilityInteraction();
            return;
        }
        if (value == PlayerState.PlayerTurnCleanup) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.disableAbilityInteraction();
            return;
        }
        if (value == PlayerState.PlayerAttacking) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.disableAbilityInteraction();
            return;
        }
        if (value == PlayerState.PlayerWaitingForTarget) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.enableAbilityInteraction();
            refreshMouseHover();
            return;
        }
        if (value == PlayerState.MapEdit) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.disableAbilityInteraction();
            return;
        }
        if (value == PlayerState.CutScene) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.disableAbilityInteraction();
            return;
        }
        // PlayerMesmerized matches no branch here and only changes the field.
        if (value == PlayerState.PlayerMoving) {
            pms.disableMovement();
            hps.disableHighlighting();
            abs.disableAbilityInteraction();
        }
    }

    private void refreshMouseHover() {
        var mouseStatus = service.mouseStatusService;
        var tileHover = service.tileHoverService;
        // Nothing is refreshed when mouse input is turned off in settings.
        if (!GameSettings.enableMouseInput) {
            return;
        }
        mouseStatus.frameUpdate(true);
        var currentHoverTile = tileHover.hoverTile;
        if (currentHoverTile != null) {
            EventBus.fire(new TileHoverEvent(currentHoverTile));
        }
    }

    public PlayerState getState() {
        return state;
    }

    public boolean inState(PlayerState value) {
        return state == value;
    }

    public boolean inState(PlayerState value1, PlayerState value2) {
        return state == value1 || state == value2;
    }

    public boolean inState(PlayerState value1, PlayerState value2, PlayerState value3) {
        return state == value1 || state == value2 || state == value3;
    }

    @Override
    public void saveState() {
        var globalDataService = service.globalDataService;
        // Only the last end reason is persisted. The state, the mesmerized flag and the
        // replacement queue are not.
        globalDataService.setData("last_turn_end_reason", lastEndTurnReason);
    }

    @Override
    public void loadState() {
        var globalDataService = service.globalDataService;
        lastEndTurnReason = globalDataService.getData("last_turn_end_reason", EndTurnReason.class);
    }
}
