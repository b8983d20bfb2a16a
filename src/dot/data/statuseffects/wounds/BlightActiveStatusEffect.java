/*
 * Builds the blight wound, a status with a fixed icon, color and localized text whose modifiers
 * add 0.04 to damage received, take 2 from maximum health and take 0.02 from blight resist.
 */
package dot.data.statuseffects.wounds;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class BlightActiveStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 4243939204649535725L;

	public BlightActiveStatusEffect(){
		
		this.icon = "wounds_6";
		this.color = new Color(0xFA6E4B);
		this.name = JavaScanner.M("Blight");
		this.nameText = LocalizableText.T(this.name);
		this.key = "blight";
		this.statusType = JavaScanner.M("wound");
		this.description = JavaScanner.M("Afflicted by a blight, you become more vulnerable to enemy onslaughts.\n[p]\nTreat with blight cream or other medicine.\n");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.DamageReceived.of(0.04d));
		this.modifiers.add(DefinedStatModifiers.MaximumHealth.of(-2d));
		// Lowers its own resist, whereas the burn, crippled and frostbite wounds add to theirs.
		this.modifiers.add(DefinedStatModifiers.BlightResist.of(-0.02d));
	}
}
