/*
 * Hidden special status effect for insight gained from reading, created with no modifiers.
 */
package dot.data.statuseffects;

import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class ReadingInsightActiveStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 5758038579796514202L;

	/**
	 * The same constant is assigned to key in the constructor.
	 */
	public static final String KEY = "reading_insight";

	public ReadingInsightActiveStatusEffect() {
		name = JavaScanner.M("Insight");
		nameText = LocalizableText.T(name);
		key = KEY;
		statusType = JavaScanner.M("special");
		description = JavaScanner.M("Insight gained from reading books");
		descriptionText = LocalizableText.T(description);
		shouldHide = true;

		// Empty but non-null, so getGroupingKey and isNegative can loop over it; isNegative
		// returns true for an empty list.
		modifiers = new ArrayList<>();

	}
}
