/*
 * Hidden status effect keyed reputation, with a fixed color, a localized name, an empty modifier
 * list and null descriptions.
 */
package dot.data.statuseffects;

import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class ReputationStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 5818469752175029642L;

	public ReputationStatusEffect() {
		shouldHide = true;
		color = new Color(0xFA6E4B);
		name = JavaScanner.M("Reputation");
		nameText = LocalizableText.T(name);
		key = "reputation";
		statusType = JavaScanner.M("hidden");

		// Non-null, so loops over modifiers such as getGroupingKey work.
		modifiers = new ArrayList<>();
	}
}
