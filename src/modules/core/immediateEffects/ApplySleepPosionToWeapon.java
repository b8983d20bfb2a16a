/*
 * Attaches a one-hit sleep poison to the actor's weapon, using the same weapon checks and player
 * messages as ApplyPoisonToWeapon. Instead of stat modifiers, the poison carries a single sleep
 * status effect whose kind depends on the "wakeUpMinDamage" param. getDescription mirrors that
 * choice in a wiki-only text and returns null otherwise.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.WeaponPoison;
import dot.data.debug.GameSettings;
import dot.data.items.ItemStack;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationType;
import dot.items.events.PlayerPoisonAppliedEvent;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class ApplySleepPosionToWeapon implements ImmediateEffectFactory {

	public ImmediateEffect create() {
		return new ImmediateEffect("ApplySleepPosionToWeapon", this);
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

		ArrayList<ActiveStatusEffect> poisonEffects = new ArrayList<>();

		// A threshold above 2 selects deep sleep with key "deep_sleep"; for example 5 gives
		// "Deeply Sleeping" with threshold 5, while 2 stays normal "sleep" but still passes 2 as
		// its threshold.
		int wakeUpMinDamage = params.getInt("wakeUpMinDamage", 0);
		if (wakeUpMinDamage > 2) {
			// Deep sleep
			SleepActiveStatusEffect statusEffect = new SleepActiveStatusEffect(
					JavaScanner.M("Deeply Sleeping"), wakeUpMinDamage);
			statusEffect.key = "deep_sleep";
			poisonEffects.add(statusEffect);
		} else {
			// Normal sleep
			SleepActiveStatusEffect statusEffect = new SleepActiveStatusEffect(
					JavaScanner.M("Sleeping"), wakeUpMinDamage);
			statusEffect.key = "sleep";
			poisonEffects.add(statusEffect);
		}

		String name = params.getStr("name", JavaScanner.M("Sleep"));

		WeaponPoison weaponPoison = new WeaponPoison(name);
		// One hit remaining means the sleep effect is carried by the next single hit only.
		weaponPoison.hitsRemaining = 1;
		// The effects list replaces the poison's list rather than adding to it.
		weaponPoison.effects = poisonEffects;

		// Set on both the stats component and the weapon, as in ApplyPoisonToWeapon.
		combatComponent.setPoison(weaponPoison);
		weapon.setPoison(weaponPoison);
		if (actor.isPlayer()) {
			EventBus.fire(new PlayerPoisonAppliedEvent());
		}

		return true;
	}

	public String getDescription(GameContextService context, Params params) {
		if (GameSettings.isWikiMode) {
			StringBuilder description = new StringBuilder();

			// The default name here is the plain "Sleep", while execute uses the localized form.
			String name = params.getStr("name", "Sleep");
			int wakeUpMinDamage = params.getInt("wakeUpMinDamage", 0);

			description.append("Applies ").append(name).append(" poison to weapon");

			// Same threshold test as execute, so the text names the same sleep kind that would be
			// applied.
			if (wakeUpMinDamage > 2) {
				description.append(" (Deeply Sleeping: target will sleep until taking at least ")
						.append(wakeUpMinDamage)
						.append(" damage)");
			} else {
				description.append(" (Sleeping: target will sleep until taking damage)");
			}

			description.append(" for 1 hit");

			return description.toString();
		}
		return null;
	}
}
