/*
 * Hidden, fixed status effect for cautious overworld movement: it sets the key, the localized
 * name, the type and the description, then installs a fixed list of overworld stat modifiers.
 */
package dot.data.statuseffects;

import dot.data.DefinedStatModifiers;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class MoveCautiouslyStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = 5818469752175029642L;

	public MoveCautiouslyStatusEffect() {
		shouldHide = true;
		key = "move_cautiously";
		name = JavaScanner.M("Move Cautiously");
		nameText = LocalizableText.T(name);
		statusType = JavaScanner.M("hidden");
		description = JavaScanner.M("You are moving cautiously.");
		descriptionText = LocalizableText.T(description);

		// Each modifier comes from a DefinedStatModifiers entry with the given amount: 0.5 for the
		// weariness multiplier, -0.5 for movement speed and 0.9 for each of the three safety
		// stats.
		modifiers = new ArrayList<>();
		modifiers.add(DefinedStatModifiers.OverworldWearinessMultiplier.of(0.5));
		modifiers.add(DefinedStatModifiers.OverworldMovementSpeed.of(-0.5));
		modifiers.add(DefinedStatModifiers.OverworldSafety.of(0.9));
		modifiers.add(DefinedStatModifiers.OverworldGremlinSafety.of(0.9));
		modifiers.add(DefinedStatModifiers.OverworldBanditSafety.of(0.9));
	}
}
