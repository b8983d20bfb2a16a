/*
 * Hidden status effect keyed cannot_escape, carrying one PlayerEscapePrevention modifier of 1.0
 * and a fixed color.
 */
package dot.data.statuseffects;

import dot.data.DefinedStatModifiers;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class PlayerCannotEscapeStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 5818469752175029642L;

	public PlayerCannotEscapeStatusEffect() {
		shouldHide = true;
		color = new Color(0xFA6E4B);
		name = JavaScanner.M("Cannot Escape");
		// nameText and descriptionText are built from the same strings as name and description, so
		// the localized and plain fields agree.
		nameText = LocalizableText.T(name);
		key = "cannot_escape";
		statusType = JavaScanner.M("hidden");
		description = JavaScanner.M("A magical force keeps you from escaping.");
		descriptionText = LocalizableText.T(description);

		modifiers = new ArrayList<>();
		modifiers.add(DefinedStatModifiers.PlayerEscapePrevention.of(1.0));
	}
}
