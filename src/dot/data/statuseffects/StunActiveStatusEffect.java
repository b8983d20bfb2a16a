/*
 * Creates a turn-limited stunned status that applies three disabling modifiers, for movement,
 * interaction and abilities, each with value 1.
 */
package dot.data.statuseffects;

import dot.data.DefinedStatModifiers;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class StunActiveStatusEffect extends TurnActiveStatusEffect {

	private static final long serialVersionUID = 76057743991539220L;

	/**
	 * Turns are stored as passed, with no range check, so the caller alone sets how long the stun
	 * lasts.
	 */
	public StunActiveStatusEffect(int turns) {
		this.key = "status_stunned";
		this.icon = "status_stunned";
		this.color = new Color(0x5C6888);
		this.name = JavaScanner.M("Stunned");
		this.nameText = LocalizableText.T(this.name);
		this.statusType = JavaScanner.M("Status Effect");
		this.description = JavaScanner.M("You are stunned and cannot perform most actions.");
		this.descriptionText = LocalizableText.T(this.description);
		this.turns = turns;
		// Replaces the empty list that the inherited no-argument constructor already made.
		this.modifiers = new ArrayList<>();
		this.modifiers.add(DefinedStatModifiers.MovementDisabled.of(1));
		this.modifiers.add(DefinedStatModifiers.InteractionDisabled.of(1));
		this.modifiers.add(DefinedStatModifiers.AbilitiesDisabled.of(1));
	}
}
