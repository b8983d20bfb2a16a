/*
 * Draws the travel weariness row: a sleep icon, a label, a bar filled in proportion to
 * service.playerWeariness and that value as a percentage, with a highlight border while the mouse
 * is inside. Hovering builds a WearinessBarTooltip placed beside the element, and leaving clears
 * it.
 */
package dot.gui.sidepanes.character;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.overworld.overworldHud.WearinessBarTooltip;

import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class CharacterPaneTravelWeariness extends UxConcreteElement {
    private final GameContextService service;
    private WearinessBarTooltip toolTip;

    public CharacterPaneTravelWeariness(GameContextService service, int x, int y) {
        super(new Rectangle(x, y, 310, 55));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.service = service;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // A new tooltip is built on every mouse move, then repositioned relative to this element
        // by placeRightLeftTop.
        toolTip = new WearinessBarTooltip(x, y, service);
        service.toolTipPositionService.placeRightLeftTop(toolTip, this);
        GuiManager.Instance.setTooltip(this, toolTip);
        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        toolTip = null;
        GuiManager.Instance.clearTooltip();
        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        // With the origin shifted by -20 and -51, the icon lands at shape.x+4, shape.y+9, the
        // label baseline at shape.y+23 and the bar from shape.y+29 down to shape.y+44.
        int x = shape.x - Utils.uiScale(20);
        int y = shape.y - Utils.uiScale(51);

        double weariness = service.playerWeariness;
        BufferedImage icon = ImageBank.instance.getImage("ui_sleep_icon");
        icon = Utils.uiScaleAlias(icon);
        g.drawImage(icon, x + Utils.uiScale(24), y + Utils.uiScale(60), null);

        int xText = Utils.uiScale(71);
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(new Color(15198183));
        g.drawString(GameContextService.L("Travel Weariness"), x + xText, y + Utils.uiScale(74));

        int xBar = xText;
        int yBar = Utils.uiScale(80);
        int barWidth = Utils.uiScale(250);
        int barHeight = Utils.uiScale(15);

        g.setColor(new Color(6978431)); //#6a7b7f
        g.fillRect(x + xBar, y + yBar, barWidth, barHeight);

        // Weariness is read as a fraction; for example, 0.4 with a 250-wide bar fills
        // (int)(0.4*249) = 99 px, starting 1 px inside the outline, and shows 40%.
        int barFilled = (int)(weariness * (barWidth-1));
        g.setColor(new Color(8343064)); //#7f4e18
        g.fillRect(x + xBar + 1, y + yBar + 1, barFilled, barHeight-1);

        g.setColor(Color.BLACK);
        // The outline is drawn after the fill so it stays on top.
        g.drawRect(x + xBar, y + yBar, barWidth, barHeight);

        g.setFont(Utils.uiScale(DefinedFonts.Text14));
        g.setColor(new Color(15198183));
        g.drawString((int)(weariness * 100) + "%", x + Utils.uiScale(174), y + Utils.uiScale(92));

        if(isMouseInside) {
            g.setColor(DefinedColors.PanelBorderHighlight);
            g.draw(shape);
        }
    }
}
