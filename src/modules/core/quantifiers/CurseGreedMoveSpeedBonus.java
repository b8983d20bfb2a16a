/*
 * Turns the player's gold into a negative move-speed value: 5 plus one per full 100 gold, capped
 * at 50, then negated.
 */
package modules.core.quantifiers;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;

public class CurseGreedMoveSpeedBonus implements Quantifier {

    @Override
    public String getKey() {
        return "CurseGreedMoveSpeedBonus";
    }

    public static int compute(GameContextService game) {
        int amount = 5;

        ItemStack playerCurrency = game.playerInventory.getItem("gold");

        if (playerCurrency != null) {
            amount += (int) Math.floor(playerCurrency.amount / 100.0);
        }

        // For example, 730 gold gives 5 + 7 = 12 and returns -12. 4500 gold gives 50 after the cap
        // and returns -50.
        amount = Math.min(amount, 50);

        return -amount;
    }

    @Override
    public double getCount(GameContextService game, Entity source, Params params) {
        return compute(game);
    }

}
