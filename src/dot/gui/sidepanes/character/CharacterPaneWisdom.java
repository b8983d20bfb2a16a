/*
 * Draws the wisdom row, with the same layout as the travel weariness row: an icon, a label with
 * the level, a skill point count when any are unspent, and a bar plus percentage showing progress
 * from the current level's start threshold to the next level's. Hovering builds a WisdomTooltip
 * placed beside the element, and leaving clears it.
 */
package dot.gui.sidepanes.character;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.skills.XpChart;
import dot.deployment.localization.JavaScanner;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class CharacterPaneWisdom extends UxConcreteElement {
    private final GameContextService service;
    private WisdomTooltip toolTip;

    public CharacterPaneWisdom(GameContextService service, int x, int y) {
        super(new Rectangle(x, y, 310, 55));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.service = service;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // A new tooltip is built on every mouse move; its constructor renders the whole image each
        // time.
        toolTip = new WisdomTooltip(x, y, service);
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
        // With the origin shifted by -20 and -51, the icon lands at shape.x+4, shape.y+9 and the
        // bar at shape.y+29.
        int x = shape.x - Utils.uiScale(20);
        int y = shape.y - Utils.uiScale(51);

        int wisdomLevel = service.playerSkills.wisdom;
        double wisdomXp = service.playerSkills.wisdom_xp;

        BufferedImage icon = ImageBank.instance.getImage("ui_wisdom_icon");
        icon = Utils.uiScaleAlias(icon);
        g.drawImage(icon, x + Utils.uiScale(24), y + Utils.uiScale(60), null);

        int xText = Utils.uiScale(71);
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(new Color(15198183));
        String textWisdom = GameContextService.L("Wisdom (level %1$s)", wisdomLevel);
        g.drawString(textWisdom, x + xText, y + Utils.uiScale(74));

        int sp = service.playerSkills.skillPoints;
        // Unspent skill points are drawn to the right of the label only when there is at least
        // one, pluralized by their count.
        if(sp > 0) {
            g.setFont(Utils.uiScale(DefinedFonts.Text15));
            g.setColor(new Color(3335987));
            String text = StringUtils.pluralizeLocal(sp, JavaScanner.M("Skill Point"));
            g.drawString(text, x + Utils.uiScale(244), y + Utils.uiScale(74));
        }

        int xBar = xText;
        int yBar = Utils.uiScale(80);
        int barWidth = Utils.uiScale(250);
        int barHeight = Utils.uiScale(15);

        g.setColor(new Color(6978431)); //#6a7b7f
        g.fillRect(x + xBar, y + yBar, barWidth, barHeight);

        // Progress runs from the previous level's threshold to the current level's. Because
        // wisdomXp is a double, the division is not integer division. For example, with thresholds
        // 100 and 300 and 150 xp, progress is 0.25, which fills (int)(0.25*249) = 62 px and shows
        // 25%.
        int startXp = XpChart.GetNextLevelXp(wisdomLevel - 1);
        int endXp = XpChart.GetNextLevelXp(wisdomLevel);
        double percentToNextLevel = (wisdomXp - startXp) / (endXp-startXp);

        int barFilled = (int)(percentToNextLevel * (barWidth-1));
        g.setColor(new Color(8343064)); //#7f4e18
        g.fillRect(x + xBar + 1, y + yBar + 1, barFilled, barHeight-1);

        g.setColor(Color.BLACK);
        g.drawRect(x + xBar, y + yBar, barWidth, barHeight);

        g.setFont(Utils.uiScale(DefinedFonts.Text14));
        g.setColor(new Color(15198183));
        g.drawString((int)(percentToNextLevel * 100) + "%", x + Utils.uiScale(174), y + Utils.uiScale(92));

        if(isMouseInside) {
            g.setColor(DefinedColors.PanelBorderHighlight);
            g.draw(shape);
        }
    }
}
