/*
 * Tracks player hunger through the shared service.playerHungerCount counter and the Hungry and
 * Starving status effects. Each execute first checks for an active effect of type "food". If one
 * is present, it resets the counter to a random number of turns and clears any hunger debuff.
 * Otherwise it subtracts a per-check amount chosen from the player's life, energy and last
 * end-turn reason. Once the counter reaches zero it ensures the Hungry debuff, and it switches to
 * Starving below -350. The existing debuff is removed before the other one is added, so the two
 * are not applied together.
 */
package dot.interaction.commands;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.interaction.playerstate.EndTurnReason;
import dot.interaction.playerstate.PlayerStateService;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.ICommand;
import dalrovel.Utils;

import java.util.ArrayList;

import modules.core.statusEffects.HungryStatusEffect;
import modules.core.statusEffects.StarvingStatusEffect;

public class PlayerHungryCheckCommand implements ICommand
{
	private static final long serialVersionUID = -6169622411849653895L;
	private GameContextService service;

	public PlayerHungryCheckCommand(GameContextService service)
	{
		this.service = service;
	}

	/**
	 * Returns true and resets hunger only when a "food" effect is active; otherwise it returns
	 * false and leaves the counter untouched.
	 */
	public boolean checkIfNotHungry()
	{
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		ArrayList<ActiveStatusEffect> food = statusEffectsService.getByType(player,"food");

		if (food.isEmpty())
		{
			return false;
		}

		//Reset the hunger count to a random number of turns, scaled by hunger avoidance

		double stat = 1.0 + player.statsComponent.getTotal("HungerAvoidance");
		// With HungerAvoidance 0.2, stat is 1.2, so a roll of 190 gives 228 turns before hunger
		// starts.
		double turnsUntilHungry = Utils.randInt(178 , 205) * stat;

		service.playerHungerCount = Utils.weightedRound(turnsUntilHungry);

		removeDebuff();

		return true;
	}

	@Override
	public void execute()
	{
		Entity player = service.player;
		PlayerStateService playerStateService = service.playerStateService;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		boolean notHungry = checkIfNotHungry();

		if (notHungry)
		{
			return;
		}

		EndTurnReason lastEndTurnReason = playerStateService.lastEndTurnReason;
		double baseHunger = 1.0;
		boolean goodStats = true;

		LifeComponent playerLife = player.lifeComponent;
		// Life more than 3 below its total marks poor stats. For example, with a total of 20, a
		// life of 16 fails (16 < 17) while 17 passes; energy uses the same rule.
		if (playerLife.getLife() < playerLife.getTotalLife() - 3)
		{
			goodStats = false;
		}

		EnergyComponent playerEnergy = player.energyComponent;
		if(playerEnergy.getEnergy() < playerEnergy.getTotalEnergy() - 3)
		{
			goodStats = false;
		}

		// A player near full health and energy loses 0.05 per check, and otherwise 1.5. Starting
		// from 200, that takes 4000 checks or about 134 checks to reach zero.
		if(goodStats)
		{
			baseHunger = 0.05;
		}
		else
		{
			baseHunger = 1.5;
		}

		// Turns ended by overworld movement cost nothing, overriding both rates.
		if (lastEndTurnReason == EndTurnReason.OverworldMovement)
		{
			baseHunger = 0;
		}

		service.playerHungerCount -= baseHunger;

		// Only a count of zero or below reaches the debuff logic.
		if (service.playerHungerCount > 0.0)
		{
			//Not yet starving or hungry
			return;
		}

		// Only the first Hungry or Starving effect found is taken; the result is null when the
		// player has neither.
		ActiveStatusEffect hungerDebuff = player.statusEffectComponent.activeStatusEffects.statusEffects
				.stream()
				.filter(x -> x instanceof HungryStatusEffect || x instanceof StarvingStatusEffect)
				.findFirst()
				.orElse(null);

		//We have been depleted (350 counts in to the negative)
		if (service.playerHungerCount < -350)
		{
			// This branch is reached only below -350, which at 1.5 per check is about 234 checks
			// after the count first hits zero.
			if (hungerDebuff instanceof StarvingStatusEffect)
			{
				//We have already been given the debuff, so we shouldn't add or remove anything else
				return;
			}

			// Any Hungry effect is removed before Starving is added, so the player ends with just
			// the starving debuff.
			statusEffectsService.remove(player,hungerDebuff);
			addStarvingDebuff();
			return;
		}

		if (hungerDebuff instanceof HungryStatusEffect)
		{
			//We have already been given the debuff, so we shouldn't add or remove anything else
			return;
		}

		//Remove the previous debuff, if any
		statusEffectsService.remove(player,hungerDebuff);

		//Apply the hunger debuff
		addHungerDebuff();
	}

	private void addHungerDebuff()
	{
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		StatSet healthGainStat = player.statsComponent.get(DefinedStatModifiers.OnTurnHealthGain);
		// Only the base, skill and passive parts of OnTurnHealthGain are summed and then negated.
		// For example, base 1 with skills 0.5 gives an effect value of -1.5, which offsets that
		// gain.
		double healthGainReduction = healthGainStat.base + healthGainStat.skillsBonus + healthGainStat.passiveBonus;

		HungryStatusEffect hungryStatusEffect = new HungryStatusEffect(-healthGainReduction);

		statusEffectsService.add(player,hungryStatusEffect);
	}

	/**
	 * Uses the same reduction as addHungerDebuff but builds a StarvingStatusEffect, used once the
	 * count drops below -350.
	 */
	private void addStarvingDebuff()
	{
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		StatSet healthGainStat = player.statsComponent.get(DefinedStatModifiers.OnTurnHealthGain);
		double healthGainReduction = healthGainStat.base + healthGainStat.skillsBonus + healthGainStat.passiveBonus;

		StarvingStatusEffect hungryStatusEffect = new StarvingStatusEffect(-healthGainReduction);

		statusEffectsService.add(player,hungryStatusEffect);
	}

	/**
	 * Called by checkIfNotHungry when food resets the counter; it removes only the first Hungry or
	 * Starving effect found.
	 */
	public void removeDebuff()
	{
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		ActiveStatusEffect hungerDebuff = player.statusEffectComponent.activeStatusEffects.statusEffects
				.stream()
				.filter(x -> x instanceof HungryStatusEffect || x instanceof StarvingStatusEffect)
				.findFirst()
				.orElse(null);

		if (hungerDebuff == null)
		{
			return;
		}

		statusEffectsService.remove(player,hungerDebuff);
	}
}
