/*
 * Central path for changing an entity's life, shield and energy. When the entity is the player,
 * each change fires an EventBus event so listeners can refresh. heal and overheal scale positive
 * amounts by HealingEfficiency and send negative results to dealDamage. addEnergy scales gains by
 * EnergyRecoveryEfficiency. dealDamage and setTotalLife fire PlayerDiedEvent only while
 * playerComponent.isDead is unset.
 */
package dot.combat;

import dot.GameContextService;
import dot.Logger;
import dot.data.DefinedStatModifiers;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.StatsComponent;
import dot.events.PlayerDiedEvent;
import dot.events.PlayerEnergyChangedEvent;
import dot.events.PlayerHealthChangedEvent;
import dot.events.PlayerShieldChangedEvent;

import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class ModifyHealthService {

	private final GameContextService service;

	public ModifyHealthService(GameContextService service) {
		this.service = service;
	}

	/**
	 * Apply damage to an entity.
	 */
	public void dealDamage(Entity entity, double damage, LocalizableText killedBySource) {

		// A null entity or a missing life component only logs a warning.
		if (entity == null) {
			Logger.warning("No entity to deal damage to.");
			return;
		}

		LifeComponent lifeComponent = entity.lifeComponent;

		if (lifeComponent == null) {
			Logger.warning("Trying to deal damage to lifeless entity '" + entity + "'.");
			return;
		}

		lifeComponent.dealDamage(damage);

		// The damage is always passed to the component, but the health event fires only for a
		// positive amount.
		if (damage > 0) {
			if (entity.isPlayer()) {
				EventBus.fire(PlayerHealthChangedEvent.theEvent);
			}
		}

		// Death is judged after the damage. A dead entity that is not the player gets no further
		// handling here.
		boolean isDead = lifeComponent.getLife() <= 0;

		if (!isDead) {
			return;
		}

		if (entity.isPlayer()) {
			// The isDead check keeps a second death event from firing while the player is already
			// flagged dead.
			if (!entity.playerComponent.isDead) {
				EventBus.fire(new PlayerDiedEvent(killedBySource));
			}
			return;
		}
	}

	/**
	 * Directly set an entity's life to an amount.
	 */
	public void setLife(Entity entity, double amount) {
		// No null checks, and for the player the event fires even if the value did not change.
		entity.lifeComponent.setLife(amount);

		if (entity.isPlayer()) {
			EventBus.fire(PlayerHealthChangedEvent.theEvent);
		}
	}

	/**
	 * Directly change an entity's TOTAL LIFE, not current life. You could kill
	 * them doing this.
	 */
	public void setTotalLife(Entity entity, double totalLife) {
		LifeComponent lifeComponent = entity.lifeComponent;

		boolean isPlayer = entity.isPlayer();
		// Alive is captured before the change, so the death event fires only when this call takes
		// life from above zero to zero or less.
		boolean alive = lifeComponent.getLife() > 0;

		lifeComponent.setTotalLife(totalLife);

		boolean dead = lifeComponent.getLife() <= 0;

		if (isPlayer) {
			EventBus.fire(PlayerHealthChangedEvent.theEvent);
		}

		if (alive && dead && isPlayer) {
			if (!entity.playerComponent.isDead) {
				EventBus.fire(new PlayerDiedEvent(LocalizableText.T("0 life total")));
			}
		}
	}

	/**
	 * No null checks. For the player the energy event fires on every call.
	 */
	public void setTotalEnergy(Entity entity, double totalEnergy) {
		entity.energyComponent.setMaxEnergy(totalEnergy);

		if (entity.isPlayer()) {
			EventBus.fire(PlayerEnergyChangedEvent.theEvent);
		}
	}

	/**
	 * Increase the current health of the entity, allowing it to go above max.
	 *
	 * @return The amount actually healed
	 */
	public double overheal(Entity entity, double health) {

		if (entity == null) {
			Logger.warning("No entity to overheal.");
			return 0;
		}

		LifeComponent lifeComponent = entity.lifeComponent;

		if (lifeComponent == null) {
			Logger.warning("Trying to overheal lifeless entity '" + entity + "'.");
			return 0;
		}

		// heal works for negative numbers too
		if (health < 0) {
			// A negative amount becomes damage before efficiency applies and is returned as given.
			// For example, -5 deals 5 damage and returns -5.
			dealDamage(entity, -health, LocalizableText.T("confusion"));
			return health;
		}

		{// Healing efficiency
			StatsComponent statsComponent = entity.statsComponent;

			if (statsComponent != null) {
				// Efficiency is added to 1, so 0.5 turns 10 into 15, while -1.5 turns 10 into -5,
				// which the next branch deals as damage.
				double healingEfficiency = 1 + statsComponent.getTotal(DefinedStatModifiers.HealingEfficiency);
				health *= healingEfficiency;
			}

		}

		// healing efficiency makes healing negative, deal some damage
		if (health < 0) {
			dealDamage(entity, -health, LocalizableText.T("healing"));
			return health;
		}

		// Replaced by the amount the component actually applied, which is both returned and used
		// to decide whether to fire the event.
		health = lifeComponent.overheal(health);

		if (health != 0) {
			if (entity.isPlayer()) {
				EventBus.fire(PlayerHealthChangedEvent.theEvent);
			}
		}

		return health;
	}

	/**
	 * Increase the current health of the entity to max.
	 */
	public void fullheal(Entity entity) {

		if (entity == null) {
			Logger.warning("No entity to fully heal.");
			return;
		}

		LifeComponent lifeComponent = entity.lifeComponent;

		if (lifeComponent == null) {
			Logger.warning("Trying to fully heal lifeless entity '" + entity + "'.");
			return;
		}

		if (lifeComponent.isFullHealth()) {
			return;
		}

		// An int, so the component's life values are whole numbers here.
		int healAmount = lifeComponent.getTotalLife() - lifeComponent.getLife();

		lifeComponent.heal(healAmount);

		if (healAmount != 0) {
			if (entity.isPlayer()) {
				EventBus.fire(PlayerHealthChangedEvent.theEvent);
			}
		}
	}

	/**
	 * Increase the current health of the entity; Do not surpass max health.
	 */
	public double heal(Entity entity, double health) {

		if (entity == null) {
			Logger.warning("No entity to heal.");
			return 0;
		}

		LifeComponent lifeComponent = entity.lifeComponent;

		if (lifeComponent == null) {
			Logger.warning("Trying to heal lifeless entity '" + entity + "'.");
			return 0;
		}

		// heal works for negative numbers too
		if (health < 0) {
			dealDamage(entity, -health, LocalizableText.T("confusion"));
			return health;
		}

		{ // Healing efficiency
			StatsComponent statsComponent = entity.statsComponent;

			if (statsComponent != null) {
				double healingEfficiency = 1 + statsComponent.getTotal(DefinedStatModifiers.HealingEfficiency);
				health *= healingEfficiency;
			}
		}

		// healing efficiency makes healing negative, deal some damage
		if (health < 0) {
			dealDamage(entity, -health, LocalizableText.T("healing"));
			return health;
		}

		// nothing to heal at full health
		if (lifeComponent.isFullHealth()) {
			return 0;
		}

		health = lifeComponent.heal(health);

		if (health != 0) {
			if (entity.isPlayer()) {
				EventBus.fire(PlayerHealthChangedEvent.theEvent);
			}
		}

		return health;
	}

	public void setShield(Entity entity, double amount) {
		entity.lifeComponent.setShield(amount);

		if (entity.isPlayer()) {
			EventBus.fire(new PlayerShieldChangedEvent());
		}
	}

	/**
	 * Add an amt to an entity's shield.
	 */
	public void addShield(Entity entity, double amount) {

		if (entity == null) {
			Logger.warning("No entity to add shield to.");
			return;
		}

		LifeComponent lifeComponent = entity.lifeComponent;

		if (lifeComponent == null) {
			Logger.warning("Trying add shield to lifeless entity '" + entity + "'.");
			return;
		}

		// A negative amount removes shield rather than adding it. A zero amount still reaches
		// addShield but fires no event.
		if (amount < 0) {
			lifeComponent.removeShield(-amount);
		}
		else {
			lifeComponent.addShield(amount);
		}

		if (amount != 0) {
			if (entity.isPlayer()) {
				EventBus.fire(new PlayerShieldChangedEvent());
			}
		}
	}

	public void setEnergy(Entity entity, double amount) {
		// The component reports whether the value changed, and only a change fires the event.
		boolean energyChanged = entity.energyComponent.setEnergy(amount);

		if (energyChanged) {
			if (entity.isPlayer()) {
				EventBus.fire(PlayerEnergyChangedEvent.theEvent);
			}
		}
	}

	public double addEnergy(Entity entity, double amount, boolean allowOver) {
		if (entity == null) {
			Logger.warning("No entity to add energy to.");
			return 0;
		}

		EnergyComponent energyComponent = entity.energyComponent;

		if (energyComponent == null) {
			Logger.warning("Trying to add energy to energyless entity '" + entity + "'.");
			return 0;
		}

		// Energy losses skip recovery efficiency and return the amount as given.
		if (amount < 0) {
			boolean energyChanged = energyComponent.removeEnergy(-amount);

			if (energyChanged) {
				if (entity.isPlayer()) {
					EventBus.fire(PlayerEnergyChangedEvent.theEvent);
				}
			}

			return amount;
		}

		StatsComponent statsComponent = entity.statsComponent;

		if (statsComponent != null) {
			double recoveryEfficiency = statsComponent.getTotal(DefinedStatModifiers.EnergyRecoveryEfficiency);

			if (recoveryEfficiency != 0) {
				// For example, an efficiency of 0.25 turns 8 into 10. The scaled request is
				// returned, not whatever the component accepted.
				amount *= (1 + recoveryEfficiency);
			}
		}

		boolean energyChanged = energyComponent.addEnergy(amount, allowOver);

		if (energyChanged) {
			if (entity.isPlayer()) {
				EventBus.fire(PlayerEnergyChangedEvent.theEvent);
			}
		}

		return amount;
	}

	public double addEnergy(Entity entity, double amount) {
		// Capped at the maximum energy.
		return addEnergy(entity, amount, false);
	}

	public double addEnergyOver(Entity entity, double amount) {
		// Allowed to go above the maximum energy.
		return addEnergy(entity, amount, true);
	}

}
