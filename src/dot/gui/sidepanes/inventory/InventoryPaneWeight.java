/*
 * Shows the player's carried weight against the maximum and explains both numbers in a tooltip on
 * hover. Mouse movement builds and schedules the tooltip, and leaving the element clears it. _draw
 * renders the "current / max" text centred in the element above a hover fill.
 */
package dot.gui.sidepanes.inventory;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.SimpleToolTip;
import dot.items.PlayerInventory;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class InventoryPaneWeight extends UxConcreteElement {

    private final ScreenInfo screenInfo;
    private final GameContextService service;
    private final PlayerInventory inventory;
    private UxConcreteElement toolTip;

    public InventoryPaneWeight(GameContextService service, ScreenInfo screenInfo, int x, int y) {
        // The base size of 75 by 36 is scaled in place right after construction, as the sort
        // button does.
        super(new Rectangle(x, y, 75, 36));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.screenInfo = screenInfo;
        this.service = service;
        inventory = service.playerInventory;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // While this element's own tooltip is the active one, further moves do nothing. This stops
        // the tooltip from being rebuilt on every mouse move.
        if (toolTip != null && toolTip == GuiManager.Instance.activeTooltip) {
            return false;
        }

        LocalizableText text = LocalizableText.T("The number on the left is your current weight. The number on the right is the maximum weight\nyou can carry.\n[p]\nCarrying more than your maximum will cause you to become encumbered. At +20 weight over the\nmaximum you will become over-encumbered.\n");
        toolTip = new SimpleToolTip(LocalizableText.T("Inventory Weight"), text, x, y);
        // The new tooltip is positioned against this element, then shown only after the delay of
        // 300 under the "WisdomOrb" key.
        service.toolTipPositionService.placeRightLeft(toolTip, this);
        service.guiCreationService.showTooltipAfterDelay("WisdomOrb", toolTip, this, 300);
        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        // Clears the global tooltip only if this element created one. The field is then reset so
        // the next move builds a fresh tooltip.
        if (toolTip != null) {
            GuiManager.Instance.clearTooltip();
            toolTip = null;
        }
        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (isMouseInside) {
            g.setColor(new Color(0x25FFFFFF, true));
            g.fillRect(shape.x + Utils.uiScale(3), shape.y + Utils.uiScale(3), shape.width - Utils.uiScale(6), shape.height - Utils.uiScale(6));
        }

        String weightStr = inventory.getDisplayWeight() + " / " + inventory.getMaxWeight();
        // Long strings switch to the smaller font. "12 / 150" is 8 characters and uses Text15,
        // while "120 / 150" is 9 and drops to Text14.
        if (weightStr.length() > 8) {
            g.setFont(Utils.uiScale(DefinedFonts.Text14));
        } else {
            g.setFont(Utils.uiScale(DefinedFonts.Text15));
        }
        g.setColor(DefinedColors.PanelText);
        // The text is centred across the full element width, with its baseline a scaled 23 pixels
        // below the top.
        GraphicsUtility.drawCenteredString(g, weightStr, shape.x, shape.y + Utils.uiScale(23), shape.width);
    }

}
