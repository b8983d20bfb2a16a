/*
 * Builds the burn wound, a status with a fixed icon, color and localized text whose modifiers take
 * 0.025 from crit chance and 8 from maximum health and add 0.1 to burn resist.
 */
package dot.data.statuseffects.wounds;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class BurnActiveStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 2006182930276522312L;

	public BurnActiveStatusEffect(){
		
		this.icon = "wounds_2";
		this.color = new Color(0xFA6E4B);
		this.name = JavaScanner.M("Burn");
		this.nameText = LocalizableText.T(this.name);
		this.key = "burn";
		this.statusType = JavaScanner.M("wound");
		this.description = JavaScanner.M("Deep tissue burns affect your will to fight, reducing maximum health and critical hit\nchance.\n[p]\nTreat with soothing balm or other medicine.\n");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.CritChance.of(-0.025d));
		this.modifiers.add(DefinedStatModifiers.MaximumHealth.of(-8d));
		// Raises burn resist while active, as frostbite does for its own resist; blight instead
		// lowers its own.
		this.modifiers.add(DefinedStatModifiers.BurnResist.of(0.1d));
	}
}
