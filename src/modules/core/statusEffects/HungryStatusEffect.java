/*
 * Defines the Hungry status effect; the constructor sets its display text and builds two
 * modifiers, one of them from a value supplied by the caller.
 */
package modules.core.statusEffects;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class HungryStatusEffect extends ActiveStatusEffect {

    private static final long serialVersionUID = -2020358725968279619L;

    public int turns;

    public HungryStatusEffect(double healthGainChange) {
        icon = "status_hunger";
        key = "hungry";
        color = new Color(12871702);
        name = JavaScanner.M("Hungry");
        nameText = LocalizableText.T(name);
        statusType = JavaScanner.M("Status Effect");
        description = JavaScanner.M("You are hungry and will not naturally regenerate health until you have eaten.\n");
        descriptionText = LocalizableText.T(description);

        modifiers = new ArrayList<>();
        // This is the same -5 cut to OnTurnWaitEnergyRecovery that StarvingStatusEffect applies.
        modifiers.add(DefinedStatModifiers.OnTurnWaitEnergyRecovery.of(-5.0));
        // The health gain change is used exactly as passed in, while StarvingStatusEffect takes
        // the same argument and lowers it by a further 0.2.
        modifiers.add(DefinedStatModifiers.OnTurnHealthGain.of(healthGainChange));
    }

}
