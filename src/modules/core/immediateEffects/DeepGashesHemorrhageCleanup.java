/*
 * Turns each hemorrhage bleed on an entity into a plain or severe bleed. execute gets the entity's
 * bleeds from the status effects service and passes each one to stopHemorrhage. stopHemorrhage
 * skips any effect whose name lacks "Hemorrhage". Otherwise it calls
 * DeepGashesHemorrhage.multiplyBleedDamage with 0.5 on the effect's modifiers and rewrites the
 * name and localized description using the value returned. A severe bleed also sends its alternate
 * post-effect through the same method.
 */
package modules.core.immediateEffects;

import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.Logger;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;

import java.util.ArrayList;

public class DeepGashesHemorrhageCleanup implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("DeepGashesHemorrhageCleanup", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {

		StatusEffectsService statusEffectsService = gcs.statusEffectsService;

		// A null entity is rejected before getBleeds is called, and false reports that the effect
		// did not apply.
		if (entity == null) {
			Logger.warning("HemorrhageCleanup: Entity is null.");
			return false;
		}

		ArrayList<ActiveStatusEffect> bleedEffects = statusEffectsService.getBleeds(entity);
		for(ActiveStatusEffect bleedEffect : bleedEffects) {
			stopHemorrhage(bleedEffect);
		}

		return true;
	}

	private static void stopHemorrhage(ActiveStatusEffect bleedEffect) {

		if (!bleedEffect.name.contains("Hemorrhage")) {
			return;
		}

		// Reduce damage
		double damage = DeepGashesHemorrhage.multiplyBleedDamage(bleedEffect.modifiers, 0.5);
		// A non-positive result is taken to mean the bleed has no damage modifier, so the name and
		// description stay as they were.
		if (damage <= 0){
			Logger.warning("stopHemorrhage: Bleed has no bleed damage modifier.");
			return;
		}

		// Update description
		if (bleedEffect.key.contains("severe")) {
			String name = M("Bleed (severe)");
			bleedEffect.name = name;
			bleedEffect.nameText = T(name);

			String textDamage = Utils.displayRound(damage);
			String descriptionFormat = M("Deals %1$s damage every turn. Becomes a regular bleed wound after 10 turns.\n[p]\nCauterize with bandages or other medicine to heal immediately.\n");
			bleedEffect.description = StringUtils.format(descriptionFormat, textDamage);
			bleedEffect.descriptionText = T(descriptionFormat, textDamage);

			// Do alternate
			stopHemorrhage(((SevereBleedActiveStatusEffect) bleedEffect).postEffectAlt);
		}
		else {
			String name = M("Bleed");
			bleedEffect.name = name;
			bleedEffect.nameText = T(name);

			// For a regular bleed the value is a chance and is shown as a percent: 0.25 becomes
			// "25", and the "%%" in the format prints a literal percent sign, giving "25%".
			String textPercent = Utils.displayRound(damage * 100);
			String descriptionFormat = M("Has a %1$s%% chance to deal 1 damage every turn, and a small chance to remove itself\nover time.\n[p]\nCauterize with bandages or other medicine to heal immediately.\n");
			bleedEffect.description = StringUtils.format(descriptionFormat, textPercent);
			bleedEffect.descriptionText = T(descriptionFormat,textPercent );
		}


	}

	@Override
	public String getDescription(GameContextService gcs, Params params) {
		return null;
	}
}
