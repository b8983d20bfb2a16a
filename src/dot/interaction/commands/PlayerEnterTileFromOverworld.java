/*
 * Opens the overworld location pane for the tile the player is standing on. It takes the GUI,
 * notification, movement and player-state services and the player from the shared
 * GameContextService. If the player is not in the Waiting state, it shows a notification and
 * stops. Otherwise it looks up a location entity at the player's map position. The pane is shown
 * only when that entity exists and has an overworld location component. Every other case returns
 * without feedback.
 */
package dot.interaction.commands;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.gui.GuiCreationService;
import dot.interaction.OverworldMovementService;
import dot.interaction.notification.NotificationService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.ICommand;
import dalrovel.map.MapPosition;

public class PlayerEnterTileFromOverworld implements ICommand
{
	private static final long serialVersionUID = 5651661203137850221L;
	private GameContextService service;

	public PlayerEnterTileFromOverworld(GameContextService service)
	{
		this.service = service;
	}

	@Override
	public void execute()
	{
		GuiCreationService guiCreationService = service.guiCreationService;
		NotificationService notificationService = service.notificationService;
		OverworldMovementService overworldMovementService = service.overworldMovementService;
		PlayerStateService playerStateService = service.playerStateService;
		Entity player = service.player;

		// The state is checked before any lookup, so a moving player gets a message instead of a
		// pane.
		if (!playerStateService.inState(PlayerState.Waiting))
		{
			notificationService.notify("Cannot explore while moving");
			return;
		}

		MapPosition playerPosition = player.getMapPosition();
		Entity location = overworldMovementService.getLocationAtTile(playerPosition,true);

		if (location == null)
		{
			return;
		}

		OverworldLocationComponent overworldLocation = location.overworldLocationComponent;

		if (overworldLocation == null)
		{
			return;
		}

		guiCreationService.showOverworldLocationPane(location);
	}
}
