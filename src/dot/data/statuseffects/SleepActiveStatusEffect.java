/*
 * Turn-limited sleep effect that disables movement, interaction and abilities through three
 * modifiers of 1.0; the name comes from the caller or a localized default.
 */
package dot.data.statuseffects;

import dot.data.DefinedStatModifiers;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Objects;

public class SleepActiveStatusEffect extends TurnActiveStatusEffect {

	private static final long serialVersionUID = 8245709674861914267L;

	/**
	 * Minimum damage value given at construction, saved with the effect by default serialization.
	 */
	public int wakeupMinDamage;

	public SleepActiveStatusEffect(String statusText, int wakeupMinDamage) {
		key = "status_asleep";
		icon = "status_asleep";
		color = new Color(0x6294E3);
		// A null statusText falls back to the localized default "Sleeping".
		name = Objects.requireNonNullElse(statusText, JavaScanner.M("Sleeping"));
		nameText = LocalizableText.T(name);
		description = JavaScanner.M(
				"You have fallen into deep slumber, and are unable to perform any action. Receiving damage\nmay cancel the effect.\n");
		descriptionText = LocalizableText.T(description);
		statusType = JavaScanner.M("Status Effect");
		// Starts at 50 turns; getNameWithDuration adds the count only when hasTurns is true.
		turns = 50;
		this.wakeupMinDamage = wakeupMinDamage;

		modifiers = new ArrayList<>();
		modifiers.add(DefinedStatModifiers.MovementDisabled.of(1.0));
		modifiers.add(DefinedStatModifiers.InteractionDisabled.of(1.0));
		modifiers.add(DefinedStatModifiers.AbilitiesDisabled.of(1.0));
	}
}
