package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.PlayerMovementService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.events.PlayerInputAttackEntityEvent;
import dot.events.PlayerInputMoveEvent;
import dot.events.PlayerInputSelectCreatureEvent;
import dot.events.PlayerInputTalkSpecificEvent;
import dot.interaction.dialog.TownDialogService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

/**
 * Talks to a friendly creature or begins an attack on a monster, or queues the player up to walk to it first.
 * 
 */
public class PlayerSelectsMonster implements IConsumes<PlayerInputSelectCreatureEvent>, ISubscribes {
	private static final long serialVersionUID = -176568636738133976L;

	private final GameContextService service;

	public PlayerSelectsMonster(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputSelectCreatureEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerInputSelectCreatureEvent event) {
		Entity player = service.player;
		PlayerMovementService playerMovementService = service.playerMovementService;
		TownDialogService townDialogService = service.townDialogService;

		// Friendly creatures are talked to instead of attacked.
		Entity creature = event.entity;
		// One distance value serves both tests: talking needs at most 1, attacking needs at most
		// the weapon range.
		double distance = player.lineDistanceTo(creature);

		// Friendliness is tested first, so a friendly creature is never attacked through this
		// path, even when it is in range.
		if (townDialogService.isDialogFriendly(creature)) {
			if (distance <= 1) {
				EventBus.fire(new PlayerInputTalkSpecificEvent(creature));
			} else {
				// As with attacks, the creature becomes the end target of the path so the walk
				// ends in using it.
				playerMovementService.endPathUseEntity = creature;
				EventBus.fire(new PlayerInputMoveEvent());
			}
			return;
		}

		// If the creature is within range of the player's attack, attack him. 
		double weaponRange = player.statsComponent.getTotal(DefinedStatModifiers.Range);

		if (distance <= weaponRange) {
			// Attack the selected creature. 
			EventBus.fire(new PlayerInputAttackEntityEvent(creature));
		} else {
			// Otherwise, plot a path to that creature and walk to him before attacking. 
			playerMovementService.endPathUseEntity = creature;
			EventBus.fire(new PlayerInputMoveEvent());
		}
	}
}
