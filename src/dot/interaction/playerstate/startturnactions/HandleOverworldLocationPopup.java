package dot.interaction.playerstate.startturnactions;

import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.gui.GuiCreationService;
import dot.interaction.OverworldMovementService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;

public class HandleOverworldLocationPopup implements StartTurnAction {

    private final GameContextService service;

    public HandleOverworldLocationPopup(GameContextService service) {
        this.service = service;
    }

    /**
     * Shows the location pane only when the player is waiting on the overworld, did not pass the
     * turn, and stands on a location tile that has a dungeon.
     */
    @Override
    public void execute(StartTurnContext context) {
        var player = service.player;
        var playerStateService = service.playerStateService;
        var playerMovementService = service.playerMovementService;
        var overworldMovementService = service.overworldMovementService;
        var guiCreationService = service.guiCreationService;
        var isOverworld = service.isOverworld;

        // If we're not in world view, don't bother.
        if (isOverworld == false) return;

        var currentState = playerStateService.getState();
        var isWaiting = currentState == PlayerState.Waiting;
        if (isWaiting == false) return;

        // Don't show the popup when the turn was passed.
        if (playerMovementService.turnWasPassed) return;

        // If we're not on a tile with a location, don't care.
        // Only for player.
        var location = overworldMovementService.getLocationAtTile(player.getMapPosition(), false);
        if (location == null) return;

        var locationModel = location.overworldLocationComponent;
        // This checks the same field as locationModel; a location entity without the component
        // shows no popup.
        if (location.overworldLocationComponent == null) return;

        // Only show the popup for locations with a dungeon.
        if (locationModel.hasDungeon() == false) return;

        // This runs at the start of every waiting turn, so the pane appears each time the player
        // stops on such a tile.
        guiCreationService.showOverworldLocationPane(location);
    }
}
