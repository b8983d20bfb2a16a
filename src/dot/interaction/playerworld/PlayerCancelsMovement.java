/*
 * Stops the player's current path when a cancel-move input arrives. This only happens while the
 * player state is PlayerMoving, World or WorldCleanup and the movement service reports that the
 * player is actually moving. The path is then cleared with a camera reset, and the tile hover is
 * cleared.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.events.PlayerInputCancelMoveEvent;
import dot.gui.TileHoverService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerCancelsMovement implements IConsumes<PlayerInputCancelMoveEvent>, ISubscribes {

	private static final long serialVersionUID = 4385871331806048937L;

	private GameContextService service;

	public PlayerCancelsMovement(GameContextService service) {
		this.service = service;
	}

    @Override
	public void subscribe() {
    	EventBus.<PlayerInputCancelMoveEvent>subscribe(PlayerInputCancelMoveEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerInputCancelMoveEvent event) {
    	PlayerMovementService playerMovementService = service.playerMovementService;
    	PlayerStateService playerStateService = service.playerStateService;
    	TileHoverService tileHoverService = service.tileHoverService;
    	
    	// These are the same three states in which PlayerClicks turns a click into this cancel
    	// event.
    	if (!playerStateService.inState(PlayerState.PlayerMoving, PlayerState.World, PlayerState.WorldCleanup)) {
    		return;
    	}
    	
    	// The state alone is not enough. If no path is running, the cancel is ignored and the
    	// camera is not reset.
    	if (!playerMovementService.isPlayerMoving()) {
    		return;
    	}
    	
    	playerMovementService.clearPathWithCameraReset();
    	
    	// Clearing the hover removes any tile highlight left from the aborted path target.
    	tileHoverService.clearHover();
    }
}
