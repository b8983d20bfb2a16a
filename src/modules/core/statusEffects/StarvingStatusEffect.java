/*
 * Defines the Starving status effect; the constructor sets its display text and builds two
 * modifiers, one of them from a health change supplied by the caller.
 */
package modules.core.statusEffects;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class StarvingStatusEffect extends ActiveStatusEffect {

    private static final long serialVersionUID = 8730344087636400964L;

    public int turns;

    public StarvingStatusEffect(double healthGainChange) {
        icon = "status_starving";
        key = "starving";
        color = new Color(12861206);
        name = JavaScanner.M("Starving");
        nameText = LocalizableText.T(name);
        statusType = JavaScanner.M("Status Effect");
        description = JavaScanner.M("You are starving and will slowly take damage until you have eaten.");
        descriptionText = LocalizableText.T(description);

        modifiers = new ArrayList<>();
        modifiers.add(DefinedStatModifiers.OnTurnWaitEnergyRecovery.of(-5.0));
        // The health change is the caller's value minus 0.2, so 0 gives -0.2 and -0.5 gives -0.7;
        // HungryStatusEffect uses the value unchanged.
        modifiers.add(DefinedStatModifiers.OnTurnHealthGain.of(healthGainChange - 0.2));
    }

}
