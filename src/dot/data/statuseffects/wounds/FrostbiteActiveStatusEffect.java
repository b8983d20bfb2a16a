/*
 * Builds the frostbite wound, a status with a fixed icon, color and localized text whose modifiers
 * take 5 from accuracy and 5 from maximum energy and add 0.1 to frostbite resist.
 */
package dot.data.statuseffects.wounds;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class FrostbiteActiveStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 381866046958362099L;

	/**
	 * Takes no arguments, so all instances are alike.
	 */
	public FrostbiteActiveStatusEffect(){
		
		this.icon = "wounds_4";
		this.color = new Color(0x414756);
		this.name = JavaScanner.M("Frostbite");
		this.nameText = LocalizableText.T(this.name);
		this.key = "frostbite";
		this.statusType = JavaScanner.M("wound");
		this.description = JavaScanner.M("Frozen toes and fingers make your movements clumsy, reducing accuracy and energy.\n[p]\nTreat with thawing ointment or other medicine.\n");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.Accuracy.of(-5d));
		this.modifiers.add(DefinedStatModifiers.MaxEnergy.of(-5d));
		// Raises its own resist while active, matching the 0.1 the burn wound adds.
		this.modifiers.add(DefinedStatModifiers.FrostbiteResist.of(0.1d));
	}
}
