/*
 * Builds the bleed wound, with a bleed damage modifier of 0.25, and decides on each shouldRemove
 * call whether it clears. It never clears before a minimum number of turns in effect; after that
 * it clears on a random roll against odds raised by the BleedNaturalHealing stat and by high life,
 * or once past 350 turns.
 */
package dot.data.statuseffects.wounds;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.AutoRemoveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class BleedActiveStatusEffect extends AutoRemoveStatusEffect {

	private static final long serialVersionUID = 5919137312916926481L;

	public BleedActiveStatusEffect(){
		
		this.icon = "wounds_8";
		this.color = new Color(0xE5AE89);
		this.name = JavaScanner.M("Bleed");
		this.nameText = LocalizableText.T(this.name);
		this.key = "bleed";
		this.statusType = JavaScanner.M("wound");
		this.description = JavaScanner.M("Has a 25% chance to deal 1 damage every turn, and a small chance to remove itself over time.\n[p]\nCauterize with bandages or other medicine to heal immediately.\n");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.BleedDamage.of(0.25d));
	}
	
	@Override
	public boolean shouldRemove(Entity entity) {
		
		// The minimum is 30 turns cut by the healing stat and floored at 5: a bonus of 0.5 gives
		// 15, and a bonus of 0.9 gives 3, which is raised to 5.
		double minimumTurn = 30d;
		double healingBonus = entity.statsComponent.getTotal("BleedNaturalHealing");
		minimumTurn *= 1d - healingBonus;
		minimumTurn = Math.max(minimumTurn, 5d);
		if(this.turnsInEffect < minimumTurn) return false;
		// Base threshold of 0.01, scaled by the same bonus, so a bonus of 0.5 gives 0.015.
		double oddsToRemove = 0.01d * (1d + healingBonus);
		// Only life above 60 percent of total adds odds: with total 100 and life 90 that is 30
		// over, and 30/60*0.02 gives 0.01 extra.
		double halfLife = entity.lifeComponent.getTotalLife() * 0.6d;
		if(entity.lifeComponent.getLife() > halfLife){
			double lifeOverAmount = entity.lifeComponent.getLife() - halfLife;
			double percent = (lifeOverAmount / halfLife) * 0.02d;
			oddsToRemove += percent;
		}
		if(Utils.randDouble() <= oddsToRemove){
			if(entity.isPlayer())
				GameContextService.serviceLocator.notificationService.addMessage(GameContextService.L("Your bleed wound heals itself."),NotificationType.Standard);
			return true;
		}
		// Reached only when the roll fails.
		if(this.turnsInEffect > 350){
			if(entity.isPlayer())
				GameContextService.serviceLocator.notificationService.addMessage(GameContextService.L("Your bleed wound heals itself."),NotificationType.Standard);
			return true;
		}
		return false;
	}
}
