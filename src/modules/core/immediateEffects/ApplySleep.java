/*
 * Puts the actor to sleep through the status effects service, with an optional "player_only" param
 * that limits it to the player. It returns false without applying anything when that limit
 * excludes the actor or the actor has no status effect component.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;

public class ApplySleep implements ImmediateEffectFactory {

	public ImmediateEffect create() {
		return new ImmediateEffect("ApplySleep", this);
	}

	public boolean execute(GameContextService context, Entity actor, Params params) {
		StatusEffectComponent statusEffects = actor.statusEffectComponent;
		StatusEffectsService statusEffectsService = context.statusEffectsService;

		// The player-only check runs before the component check; both failures return false.
		boolean playerOnly = params.getBoolean("player_only", false);
		if (playerOnly && !actor.isPlayer()) {
			return false;
		}

		if (statusEffects == null) {
			return false;
		}

		// The second argument is 0, the slot that ApplySleepPosionToWeapon fills with
		// wakeUpMinDamage.
		SleepActiveStatusEffect sleepEffect = new SleepActiveStatusEffect(JavaScanner.M("Sleeping"), 0);
		statusEffectsService.applySleep(actor, sleepEffect);

		return true;
	}

	public String getDescription(GameContextService context, Params params) {
		return null;
	}
}
