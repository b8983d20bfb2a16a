/*
 * Draws a green tooltip line for potions, unidentified potions and poisons giving the
 * QuartermasteryPotionStacking weight reduction as a whole percent, checking the same item types
 * as the stacking interceptor.
 */
package modules.skills.interaction.quartermastery;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.data.ItemToolTipExtender;
import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;

import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;

public class QuartermasteryPotionStackingTooltipExtender extends ItemToolTipExtender {

    private final GameContextService service;

    public QuartermasteryPotionStackingTooltipExtender(GameContextService service) {
        super("QuartermasteryPotionStackingTooltipExtender");
        this.service = service;
    }

    @Override
    public int draw(Graphics2D g, ItemStack itemStack, int yAt) {
        var player = service.player;
        var item = itemStack.itemData;

        if( !(item.isType("potion") || item.isType("potion_unidentified") || item.isType("poison")) ) {
            return yAt;
        }

        double bonus = player.statsComponent.getTotal("QuartermasteryPotionStacking");

        // Zero or negative totals draw nothing, so players without the bonus see no line.
        if( bonus <= 0 ) {
            return yAt;
        }

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(Color.green);

        var text = L("-%1$s%% weight (Potion Stacking)",
                __description__("%1$s is the weight reduction in percents, e.g. \"50\"."),
                (int)(bonus * 100));

        // The returned yAt is one scaled line lower, telling the caller where the next tooltip
        // line starts.
        g.drawString( text, Utils.uiScale(12), yAt += Utils.uiScale(18) );

        return yAt;
    }
}
