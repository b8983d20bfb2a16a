/*
 * Builds a weapon poison from the effect's params and attaches it to the actor's equipped weapon
 * and to its stats component. execute first requires a stats component, an equipped weapon and a
 * weapon that is not already poisoned, and tells the player why when one of the weapon checks
 * fails. It then reads a name, a hit count and a list of stat modifiers from params.
 * getDescription reads the same params the same way to build a text that is returned only in wiki
 * mode.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.WeaponPoison;
import dot.data.debug.GameSettings;
import dot.data.items.ItemStack;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.items.events.PlayerPoisonAppliedEvent;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

public class ApplyPoisonToWeapon implements ImmediateEffectFactory {

	public ImmediateEffect create() {
		return new ImmediateEffect("ApplyPoisonToWeapon", this);
	}

	public boolean execute(GameContextService context, Entity actor, Params params) {
		StatsComponent combatComponent = actor.statsComponent;
		if (combatComponent == null) {
			return false;
		}

		ItemStack weapon = actor.getWeaponStack();
		if (weapon == null) {
			if (actor.isPlayer()) {
				context.notificationService.addMessage(
						GameContextService.L("A weapon must be equipped to apply poison"),
						NotificationType.InvalidAction);
			}
			return false;
		}

		// Cannot stack poisons
		if (weapon.hasPoison()) {
			if (actor.isPlayer()) {
				context.notificationService.addMessage(
						GameContextService.L("Weapon is already poisoned"),
						NotificationType.InvalidAction);
			}
			return false;
		}

		String name = params.getStr("name", JavaScanner.M("Toxin"));

		WeaponPoison weaponPoison = new WeaponPoison(name);

		// The hit count is raised to at least 5, so the random range hits-4 to hits+4 never starts
		// below 1; the default 18 gives 14 to 22, and a value of 2 becomes 5, giving 1 to 9.
		int hits = params.getInt("hits", 18);
		if (hits <= 5) {
			hits = 5;
		}
		weaponPoison.hitsRemaining = Utils.randInt(hits - 4, hits + 4);

		// The first modifier always exists and defaults to PoisonChance at 0.3 when "stat" and
		// "amount" are absent.
		String statKey = params.getStr("stat", "PoisonChance");
		StatModifierType stat = StatModifierTypes.instance.get(statKey);
		double amount = params.getDouble("amount", 0.3);
		StatModifier poisonModifier = new StatModifier(stat, amount);
		weaponPoison.modifiers.add(poisonModifier);

		// Extra modifiers come from stat2/amount2 up to stat19/amount19; the first empty or
		// missing statN ends the list, so stat4 is ignored if stat3 is absent, and a missing
		// amountN becomes 0.
		for (int i = 2; i < 20; i++) {
			statKey = params.getStr("stat" + i, "");
			if (statKey.isEmpty()) {
				break;
			}
			stat = StatModifierTypes.instance.get(statKey);
			amount = params.getDouble("amount" + i, 0d);
			poisonModifier = new StatModifier(stat, amount);
			weaponPoison.modifiers.add(poisonModifier);
		}

		// The same poison object goes to both the stats component and the weapon stack.
		actor.statsComponent.setPoison(weaponPoison);
		weapon.setPoison(weaponPoison);
		if (actor.isPlayer()) {
			EventBus.fire(new PlayerPoisonAppliedEvent());
		}

		return true;
	}

	public String getDescription(GameContextService context, Params params) {
		// Outside wiki mode no description is produced and null is returned.
		if (GameSettings.isWikiMode) {
			StringBuilder description = new StringBuilder();

			String name = params.getStr("name", JavaScanner.M("Toxin"));
			int hits = params.getInt("hits", 18);
			if (hits <= 5) {
				hits = 5;
			}

			description.append("Applies ").append(name).append(" to weapon (");
			String statKey = params.getStr("stat", "PoisonChance");
			double amount = params.getDouble("amount", 0.3);
			StatModifierType stat = StatModifierTypes.instance.get(statKey);
			description.append(stat.getFormattedText(amount));

			boolean hasAdditionalModifiers = false;
			for (int i = 2; i < 20; i++) {
				statKey = params.getStr("stat" + i, "");
				if (statKey.isEmpty()) {
					break;
				}
				hasAdditionalModifiers = true;
				amount = params.getDouble("amount" + i, 0d);
				stat = StatModifierTypes.instance.get(statKey);
				description.append(", ").append(stat.getFormattedText(amount));
			}

			// Uses the same clamped hit count as execute, so the printed range matches the one
			// rolled there.
			int minHits = hits - 4;
			int maxHits = hits + 4;
			if (minHits <= 0) {
				minHits = 1;
			}
			description.append(") for ").append(minHits).append("-").append(maxHits).append(" hits");

			return description.toString();
		}
		return null;
	}
}
