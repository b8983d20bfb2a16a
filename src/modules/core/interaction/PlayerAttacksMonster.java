/*
 * Turns a player attack request into the start of an attack. The request must pass three checks in
 * order: the player is in the Waiting state, the target lies within the Range stat, and the
 * required ammo is available. Only then is the AttackCost stat taken from energy, the state
 * switched to PlayerAttacking and the basic attack animation started.
 */
package modules.core.interaction;

import dot.GameContextService;
import dot.combat.ModifyHealthService;
import dot.combat.animation.CombatAnimationService;
import dot.data.DefinedStatModifiers;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.events.PlayerInputAttackEntityEvent;
import dot.interaction.ammo.AmmoService;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerAttacksMonster implements IConsumes<PlayerInputAttackEntityEvent>, ISubscribes {

	private static final long serialVersionUID = -7096595338202238855L;

	private final GameContextService service;

	public PlayerAttacksMonster(final GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerInputAttackEntityEvent.class, this);
	}

	@Override
	public void consumeEvent(final PlayerInputAttackEntityEvent event) {

		final AmmoService ammoService = service.ammoService;
		final CombatAnimationService combatAnimationService = service.combatAnimationService;
		final ModifyHealthService modifyHealthService = service.modifyHealthService;
		final NotificationService notificationService = service.notificationService;
		final PlayerStateService playerStateService = service.playerStateService;

		final Entity player = service.player;

		// Verify player state
		final boolean stateCheck = playerStateService.inState(PlayerState.Waiting);
		// Any state other than Waiting is refused, so a second request made while an attack is
		// under way fails here.
		if (!stateCheck) {
			notificationService.addMessage(GameContextService.L("Can only attack on your turn"), NotificationType.InvalidAction);
			return;
		}

		// Verify weapon range
		final StatsComponent statsComponent = player.statsComponent;
		final double weaponRange = statsComponent.getTotal(DefinedStatModifiers.Range);
		final double distance = player.lineDistanceTo(event.entity);

		// Only a strictly greater distance fails, so a target exactly at Range can be attacked;
		// for example, range 1 at distance 1 passes.
		if (distance > weaponRange) {
			notificationService.addMessage(GameContextService.L("Enemy is out of range"), NotificationType.InvalidAction);
			return;
		}

		// Verify player has required amounts of ammo
		final boolean ammoCheckPasses = ammoService.playerHasRequiredAmmo();
		// No message is added here when ammo is missing.
		if (!ammoCheckPasses) {
			return;
		}

		// Pay attack cost
		final double attackCost = statsComponent.getTotal(DefinedStatModifiers.AttackCost);
		// A zero or negative cost leaves energy untouched; the cost is paid only after every check
		// has passed, so refused requests cost nothing.
		if (attackCost > 0) {
			modifyHealthService.addEnergy(player, -attackCost);
		}

		// Set before the animation starts, which moves the player out of Waiting.
		playerStateService.setState(PlayerState.PlayerAttacking);

		// Play the attack animation
		combatAnimationService.animateBasicAttack(player, event.entity);
	}
}
