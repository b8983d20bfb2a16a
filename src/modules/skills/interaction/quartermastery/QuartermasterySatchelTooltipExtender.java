/*
 * Draws a green tooltip line giving the satchel weight change for one item type and stat name
 * chosen at construction, so one class serves several satchel bonuses, each built with its own
 * pair.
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

public class QuartermasterySatchelTooltipExtender extends ItemToolTipExtender {

    private final GameContextService service;
    private String type;
    private String statName;

    public QuartermasterySatchelTooltipExtender(GameContextService service, String statName, String itemType) {
        // Deriving the name from the stat gives instances for different stats distinct names.
        super(statName + "TooltipExtender");
        this.service = service;
        this.statName = statName;
        this.type = itemType;
    }

    @Override
    public int draw(Graphics2D g, ItemStack itemStack, int yAt) {
        var player = service.player;
        var item = itemStack.itemData;

        if( !item.isType(type) ) {
            return yAt;
        }

        double bonus = player.statsComponent.getTotal(statName);

        // Only zero is skipped, so a negative total is drawn; the text adds no minus sign, so a
        // total of -0.4 shows as "-40% weight (satchel)".
        if( bonus == 0 ) {
            return yAt;
        }

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(Color.green);

        var text = L("%1$s%% weight (satchel)",
                __description__("%1$s is the weight reduction in percents, e.g. \"-40\"."),
                (int)(bonus * 100));

        g.drawString( text, Utils.uiScale(12), yAt += Utils.uiScale(18) );

        return yAt;
    }
}
