/*
 * Reacts to the player's death by setting the player's dead flag, removing the player entity
 * through the entity placer, and then opening the game-over window with the killer from the event.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.PlayerDiedEvent;
import dot.gui.GuiCreationService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerDied implements IConsumes<PlayerDiedEvent>, ISubscribes {
	private static final long serialVersionUID = -393474634837063558L;
	private GameContextService service;

	public PlayerDied(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerDiedEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerDiedEvent e) {
		service.player.playerComponent.isDead = true;
		service.entityPlacerService.killEntity(service.player, null);

		GuiCreationService guiCreationService = service.guiCreationService;
		// Opened last, after the player is already marked dead and removed.
		guiCreationService.showGameOverWindow(e.killedBy);
	}

}
