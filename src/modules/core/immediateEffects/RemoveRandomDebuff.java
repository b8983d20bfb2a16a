/*
 * Immediate effect that, after a chance roll, removes one randomly chosen debuff from
 * service.player and posts a notification naming it. The entity passed to execute is not used. The
 * "chance" parameter defaults to 1. A chance of zero or less, a failed roll, or no eligible debuff
 * ends the effect without change, and every path returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.deployment.localization.JavaScanner.M;

public class RemoveRandomDebuff implements ImmediateEffectFactory {                                  

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("RemoveRandomDebuff", this);
	}

	@Override
	public boolean execute(GameContextService service, Entity entity,
			Params params) {

		NotificationService notificationService = service.notificationService;
		Entity player = service.player;
		StatusEffectsService statusEffectsService = service.statusEffectsService;

		double removeWoundChance = params.getDouble("chance", 1);
		
		// Non-positive chances return before any roll is made.
		if (removeWoundChance <= 0) return true;
		if (!Utils.roll(removeWoundChance)) return true;

		ArrayList<ActiveStatusEffect> debuffs = statusEffectsService.getByType(player, "debuff");
		if (debuffs.isEmpty()) return true;
		
		// The "fatigued" effect is taken out of the pool, so a player whose only debuff is fatigue
		// keeps it and nothing is removed.
		debuffs = debuffs.stream()
			.filter(x -> !"fatigued".equals(x.key))
			.collect(Utils.toArrayList());
		
		if (debuffs.isEmpty()) return true;
		
		// The pick is uniform over the remaining list, and the message uses the removed effect's
		// own name text, so it names exactly the debuff taken away.
		ActiveStatusEffect toRemove = Utils.randomItem(debuffs);
		statusEffectsService.remove(player, toRemove);
		
		String text = L("%1$s dissipates", __description__("%1$s is the name of the status effect."), toRemove.nameText );
		notificationService.addMessage(text, NotificationType.Standard);
		
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return M("Randomly removes 1 debuff");
	}
}
