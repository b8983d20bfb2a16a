/*
 * Builds a mark-type status keyed duudahls_mark that trades a heavy healing efficiency cut of 0.8
 * for gains in decay resist, maximum health, maximum energy and damage.
 */
package dot.data.statuseffects.wounds;

import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;

public class DecayActiveStatusEffect extends ActiveStatusEffect {
	
	private static final long serialVersionUID = 8652992077077923347L;

	public DecayActiveStatusEffect(){
		this.icon = "wounds_10";
		this.color = new Color(0x814E32);
		this.name = JavaScanner.M("Duudahl's Mark");
		this.nameText = LocalizableText.T(this.name);
		this.statusType = JavaScanner.M("mark");
		this.description = JavaScanner.M("");
		this.descriptionText = LocalizableText.T(this.description);
		this.key = "duudahls_mark";
		// Built in one call from an array, instead of being added one by one to a new list as the
		// other wounds do.
		this.modifiers = Utils.arrayListOf(new StatModifier[]{
				DefinedStatModifiers.DecayResist.of(0.25d),
				DefinedStatModifiers.MaximumHealth.of(66d),
				DefinedStatModifiers.MaxEnergy.of(66d),
				DefinedStatModifiers.Damage.of(0.66d),
				DefinedStatModifiers.HealingEfficiency.of(-0.8d)});
	}
}
