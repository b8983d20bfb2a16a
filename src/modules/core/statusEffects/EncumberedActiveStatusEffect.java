/*
 * Defines the Encumbered status effect: its localizable name and description and four fixed stat
 * modifiers, all set in the constructor.
 */
package modules.core.statusEffects;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class EncumberedActiveStatusEffect extends ActiveStatusEffect {

    private static final long serialVersionUID = 1282194493988490421L;

    public EncumberedActiveStatusEffect() {
        icon = "status_encumbered";
        color = new Color(12871702);
        name = JavaScanner.M("Encumbered");
        nameText = LocalizableText.T(name);
        key = "encumbered";
        statusType = JavaScanner.M("Status Effect");
        description = JavaScanner.M("Your movements are sluggish while carrying over capacity.");
        descriptionText = LocalizableText.T(description);

        modifiers = new ArrayList<>();
        // This is a milder set than OverEncumberedActiveStatusEffect: -5 energy recovery and -10
        // dodge against -10 and -100 there, plus a movement speed cut, and mobility disabled while
        // movement itself stays enabled.
        modifiers.add(DefinedStatModifiers.OnTurnEnergyRecovery.of(-5.0));
        modifiers.add(DefinedStatModifiers.Dodge.of(-10.0));
        modifiers.add(DefinedStatModifiers.MoveSpeedBonus.of(-20.0));
        modifiers.add(DefinedStatModifiers.MobilityDisabled.of(1.0));
    }
}
