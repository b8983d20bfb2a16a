/*
 * Defines a severe bleed wound that lasts 10 turns and deals a base 2 damage plus an optional
 * bonus. The damage value feeds both the formatted description and the BleedDamage modifier, so
 * the two agree. A fresh BleedActiveStatusEffect is stored as postEffectAlt, the regular bleed
 * that the description says follows.
 */
package dot.data.statuseffects.wounds;

import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class SevereBleedActiveStatusEffect extends TurnActiveStatusEffect
{

	private static final long serialVersionUID = 4086556403193348530L;
	public static final double baseDamage = 2;

    public SevereBleedActiveStatusEffect()
    {
        // No bonus, so the wound deals exactly baseDamage, 2.
        this(0);
    }

    public SevereBleedActiveStatusEffect(double bonusDamage)
    {
        super();
        this.icon = "wounds_1";
        this.color = new Color(0xE5AE89);
        String name = JavaScanner.M("Bleed (severe)");
        this.name = name;
        this.nameText = LocalizableText.T(name);

        this.statusType = JavaScanner.M("wound");

        this.key = "bleed_severe";

        // A bonus of 1.5 gives 3.5, which displayRound turns into the text for %1$s.
        double damage = baseDamage + bonusDamage;
        String damageText = Utils.displayRound(damage);

        // Translator Note: %1$s is a formattable number
        String format = JavaScanner.M("Deals %1$s damage every turn. Becomes a regular bleed wound after 10 turns.\n[p]\nCauterize with bandages or other medicine to heal immediately.\n");
        this.description = StringUtils.format(format, damageText);
        // The raw format and its argument are kept together so the localizable form can be rebuilt
        // from the format.
        this.descriptionText = LocalizableText.T(format, damageText);
        this.turns = 10;
        this.modifiers = new ArrayList<>();
        this.modifiers.add(DefinedStatModifiers.BleedDamage.of(damage));

        this.postEffectAlt = new BleedActiveStatusEffect();
    }
}
