/*
 * Immediate effect that poisons an entity a configurable number of times on a single probability
 * roll, unless the player has unlocked a named prevention ability. The two description methods
 * mirror each other, one returning a plain string and the other localizable text. Each reports
 * prevention, a high chance or an ordinary chance.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.PlayerAbilities;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatusEffectComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

public class ApplyPoison implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ApplyPoison", this);
	}
	
	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		StatusEffectComponent statusEffects = entity.statusEffectComponent;
		StatusEffectsService statusEffectsService = service.statusEffectsService;
		PlayerAbilities playerAbilities = service.playerAbilities;
		
		// Without a status effect component the effect fails with false. Every other path returns
		// true, including prevention and a failed roll.
		if (statusEffects == null) return false;
		
		if (entity.isPlayer()) {
			// Prevention is checked only for the player; other entities are poisoned whatever the
			// prevention parameter says.
			String preventionAbility = params.getStr("prevention", null);
			if (preventionAbility != null) {
				boolean isUnlocked = playerAbilities.isAbilityUnlocked(preventionAbility);
				if (isUnlocked) return true;
			}
		}
		
		int count = params.getInt("count", 1);
		double chance = params.getDouble("chance", 1.0);
		// One roll covers all stacks: with chance 0.3 and count 3, the entity gets either three
		// poison applications or none.
		if (!Utils.roll(chance)) return true;
		
		for (int x=0; x<count; x++) {
			statusEffectsService.applyPoison(entity);
		}
		
		return true;
	}
	
	@Override
	public String getDescription(GameContextService service, Params params) {
		PlayerAbilities playerAbilities = service.playerAbilities;
		
		double chance = params.getDouble("chance", 1.0);
		
		String preventionAbility = params.getStr("prevention", null);
		// The description checks the player's abilities without knowing the target, so it reports
		// prevention whenever that ability is unlocked.
		if (preventionAbility != null) {
			boolean isUnlocked = playerAbilities.isAbilityUnlocked(preventionAbility);
			if (isUnlocked) {
				AbilityData ability = AbilityBank.instance.get(preventionAbility);
				return ability.name + " - poison chance prevented";
			}
		}
		
		// The threshold is strictly above one half: chance 0.5 reads as an ordinary chance and 0.6
		// as high. The count does not affect the text.
		if (chance > 0.5) return JavaScanner.M("High chance to apply poison");
		
		return JavaScanner.M("Chance to apply poison");
	}
	
	@Override
	public LocalizableText getDescriptionText(GameContextService service, Params params) {
		PlayerAbilities playerAbilities = service.playerAbilities;
		
		double chance = params.getDouble("chance", 1.0);
		
		String preventionAbility = params.getStr("prevention", null);
		// Makes the same decision as getDescription, but passes the ability name as a localizable
		// argument instead of concatenating it.
		if (preventionAbility != null) {
			boolean isUnlocked = playerAbilities.isAbilityUnlocked(preventionAbility);
			if (isUnlocked) {
				AbilityData ability = AbilityBank.instance.get(preventionAbility);
				return LocalizableText.T("%1$s - poison chance prevented", GameContextService.LocalizationDescription.__description__("%1$s is the ability name, e.g. \"Natural Immunity\"."), ability.nameText);
			}
		}
		
		if (chance > 0.5) return LocalizableText.T("High chance to apply poison");
		
		return LocalizableText.T("Chance to apply poison");
	}

}
