/*
 * Defines the Over Encumbered status effect, with its display text and five fixed modifiers set in
 * the constructor.
 */
package modules.core.statusEffects;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class OverEncumberedActiveStatusEffect extends ActiveStatusEffect {


    private static final long serialVersionUID = -1879563826461370795L;

    public OverEncumberedActiveStatusEffect() {
        icon = "status_encumbered";
        color = new Color(12861206);
        name = JavaScanner.M("Over Encumbered");
        nameText = LocalizableText.T(name);
        key = "over_encumbered";
        statusType = JavaScanner.M("Status Effect");
        description = JavaScanner.M("You are carrying so many items you cannot move.");
        descriptionText = LocalizableText.T(description);

        modifiers = new ArrayList<>();
        // Stronger than EncumberedActiveStatusEffect: twice its energy penalty, and -100 dodge
        // instead of -10. Besides disabling mobility it also disables movement and sets
        // PlayerEscapePrevention. It uses the same icon key but a different color value.
        modifiers.add(DefinedStatModifiers.OnTurnEnergyRecovery.of(-10.0));
        modifiers.add(DefinedStatModifiers.Dodge.of(-100.0));
        modifiers.add(DefinedStatModifiers.MovementDisabled.of(1.0));
        modifiers.add(DefinedStatModifiers.MobilityDisabled.of(1.0));
        modifiers.add(DefinedStatModifiers.PlayerEscapePrevention.of(1.0));
    }
}
