/*
 * Adds a green line to the tooltip of bread items showing the QuartermasteryBreadPacking weight
 * reduction, only when that stat total is above zero.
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

public class QuartermasteryBreadPackingTooltipExtender extends ItemToolTipExtender {

    private final GameContextService service;

    public QuartermasteryBreadPackingTooltipExtender(GameContextService service) {
        super("QuarterMasteryBreadPackingTooltipExtender");
        this.service = service;
    }

    @Override
    public int draw(Graphics2D g, ItemStack itemStack, int yAt) {
        var player = service.player;
        var item = itemStack.itemData;

        // Returning yAt unchanged leaves the next tooltip line where it would have been.
        if( !item.is("bread") ) {
            return yAt;
        }

        var breadBonus = player.statsComponent.getTotal("QuartermasteryBreadPacking");

        if( breadBonus <= 0 ) {
            return yAt;
        }

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(Color.green);

        // The fraction becomes a whole percent by truncation: a total of 0.456 shows as "-45%
        // weight".
        var text = L("-%1$s%% weight (Bread Packing)",
                __description__("%1$s is the weight reduction in percents, e.g. \"70\"."),
                (int)(breadBonus * 100));

        // yAt is advanced by one scaled line height before drawing, so the text sits on the new
        // baseline and the caller gets the position for the next line.
        g.drawString( text, Utils.uiScale(12), yAt += Utils.uiScale(18) );

        return yAt;
    }
}
