/*
 * A one-turn wind-up status effect that counts down at the start of a turn. recalculate rebuilds
 * its stat modifiers from level, from turns and from whether the player has the "WindUpImproved"
 * stat. Level sets the size of the damage and stun-chance bonuses. Every modifier is multiplied by
 * turns, so the bonuses shrink to nothing once turns reaches zero.
 */
package modules.skills.statusEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class WindupStatusEffect extends TurnActiveStatusEffect {

	private static final long serialVersionUID = 7406037995659131139L;
	public int level;

	public WindupStatusEffect(int level) {
		icon = "flails_1";
		color = new Color(13655828);
		name = JavaScanner.M("Wind Up");
		nameText = LocalizableText.T(name);
		key = "windup";
		statusType = JavaScanner.M("Status Effect");
		description = JavaScanner.M("Your flail whirls menacingly over your head; ready to strike with brutal precision.\n");
		descriptionText = LocalizableText.T(description);
		turns = 1;
		reduceOnStartOfTurn = true;
		this.level = level;
	}

	public void recalculate(GameContextService service) {
		// Building a new list on each call keeps repeated recalculations from stacking modifiers
		// on top of earlier ones.
		modifiers = new ArrayList<>();

		// Any level other than 2 or 3, including 0 or 1, keeps the base values. For example, level
		// 3 with turns 1 gives Damage 0.30, Accuracy 5 and StunChance 0.05.
		double damage = 0.20d;
		if (level == 2) damage = 0.25d;
		if (level == 3) damage = 0.30d;

		modifiers.add(DefinedStatModifiers.Damage.of(damage * turns));
		modifiers.add(DefinedStatModifiers.Accuracy.of(5 * turns));

		double stunChance = .03d;
		if (level == 2) stunChance = .04d;
		if (level == 3) stunChance = .05d;

		modifiers.add(DefinedStatModifiers.StunChance.of(stunChance * turns));

		// Any positive total for this stat adds the three resistances below, each scaled by turns
		// like the other bonuses. A total of zero or less adds none of them.
		double isImproved = service.player.statsComponent.getTotal("WindUpImproved");
		if (isImproved > 0d) {
			modifiers.add(DefinedStatModifiers.StunResist.of(.10d * turns));
			modifiers.add(DefinedStatModifiers.KnockbackResist.of(.10d * turns));
			modifiers.add(DefinedStatModifiers.PhysicalResist.of(.05d * turns));
		}
	}
}
