/*
 * Builds the crippled wound, a status with a fixed icon, color and localized text whose modifiers
 * cut move speed by 30, disable mobility and add 0.2 to cripple resist.
 */
package dot.data.statuseffects.wounds;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class CrippleActiveStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 4291959247788569967L;

	public CrippleActiveStatusEffect(){
		
		this.icon = "wounds_5";
		this.color = new Color(0x814E32);
		this.name = JavaScanner.M("Crippled");
		this.nameText = LocalizableText.T(this.name);
		this.key = "crippled";
		this.statusType = JavaScanner.M("wound");
		this.description = JavaScanner.M("Significantly impedes movement and prevents jumping or other athletic-based abilities.\n[p]\nSet crippled limbs with a splint or other medicine.\n");
		this.descriptionText = LocalizableText.T(this.description);
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.MoveSpeedBonus.of(-30d));
		// Passes 1, the same value the stun uses for its disabling modifiers.
		this.modifiers.add(DefinedStatModifiers.MobilityDisabled.of(1d));
		// This is larger than the 0.1 that the burn and frostbite wounds add to their own resists.
		this.modifiers.add(DefinedStatModifiers.CrippleResist.of(0.2d));
	}
}
