/*
 * Adds a number of turns to the first active status effect with a given key on the trigger's
 * target. Missing target or key returns false. A zero amount or an absent effect returns true with
 * nothing changed.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;

public class ExtendStatusEffect implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ExtendStatusEffect", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity creatingEntity, Params params) {
		Entity target = TriggerUtil.getTarget(service, creatingEntity, params);
		if (target == null)
			return false;

		// The "key" parameter has no default; without it the effect fails.
		String statusEffectKey = params.getStr("key", null);
		if (statusEffectKey == null)
			return false;
		
		int amount = params.getInt("amount", 0);
		if (amount == 0)
			return true;

		StatusEffectsService statusEffectsService = service.statusEffectsService;
		ActiveStatusEffect statusEffect = statusEffectsService.getFirstByKey(target, statusEffectKey);
		if (statusEffect == null)
			return true;

		// Only turn-based effects are lengthened. A negative amount shortens them, so 3 turns with
		// amount -2 leaves 1.
		if (statusEffect instanceof TurnActiveStatusEffect) {
			TurnActiveStatusEffect activeStatusEffect = (TurnActiveStatusEffect) statusEffect;
			activeStatusEffect.turns += amount;
			// The trace prints only when debug and developer mode are both on.
			if (GameSettings.debugMode && GameSettings.developerMode) {
				Utils.devDebugPrintln("ExtendStatusEffect: " + target + ": " + activeStatusEffect.key + ": +" + amount + " -> " + activeStatusEffect.turns );
			}
		}
		
		return true;
	}

}
