/*
 * Defines the Exhausted status effect, whose constructor sets its display text and two fixed
 * penalties.
 */
package modules.core.statusEffects;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class ExhaustedStatusEffect extends ActiveStatusEffect {

    private static final long serialVersionUID = -9047379614069449638L;

    public int turns;

    public ExhaustedStatusEffect() {
        icon = "status_exhausted";
        color = new Color(12871702);
        name = JavaScanner.M("Exhausted");
        nameText = LocalizableText.T(name);
        key = "exhausted";
        statusType = JavaScanner.M("Status Effect");
        description = JavaScanner.M("Starting your turn with 0 energy will cause you to become exhausted until next turn.\n");
        descriptionText = LocalizableText.T(description);

        modifiers = new ArrayList<>();
        // Damage is cut by 0.2 while Accuracy drops by 10, the same fraction-sized and
        // whole-number scales that WeaponClumsinessActiveStatusEffect uses for these two stats.
        modifiers.add(DefinedStatModifiers.Damage.of(-0.2));
        modifiers.add(DefinedStatModifiers.Accuracy.of(-10.0));
    }

}
