/*
 * Defines the Momentum status effect, a turn-based effect whose modifiers grow with its turns
 * count. The constructor starts turns at 1 and builds no modifiers; recalculate rebuilds the whole
 * list from turns and the player's current stats, so it has to run again whenever either of them
 * changes.
 */
package modules.core.statusEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.deployment.localization.JavaScanner;

import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.util.ArrayList;

public class MomentumStatusEffect extends TurnActiveStatusEffect {

    private static final long serialVersionUID = 7406037995659131139L;

    public MomentumStatusEffect() {
        icon = "unarmed_2";
        color = new Color(13655828);
        name = JavaScanner.M("Momentum");
        nameText = LocalizableText.T(name);
        key = "momentum";
        statusType = JavaScanner.M("Status Effect");
        turns = 1;
    }

    public void recalculate(GameContextService service) {
        modifiers = new ArrayList<>();

        // Each damage bound is turns times the player's total for a stat looked up by name; with 3
        // turns and a total of 2 the bonus is 6.
        double minDamage = turns * service.player.statsComponent.getTotal("CombatMomentumMinimumDamage");
        modifiers.add(DefinedStatModifiers.MinimumDamage.of(minDamage));

        double maxDamage = turns * service.player.statsComponent.getTotal("CombatMomentumMaximumDamage");
        modifiers.add(DefinedStatModifiers.MaximumDamage.of(maxDamage));

        // Accuracy adds a flat 2 per turn, whatever the player's stats are, so 3 turns give +6.
        int accuracyBonus = turns * 2;
        modifiers.add(DefinedStatModifiers.Accuracy.of(accuracyBonus));
    }
}
