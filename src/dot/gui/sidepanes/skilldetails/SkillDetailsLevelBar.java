/*
 * Draws a skill's level panel into a cached image: the level with an optional cap, the focus
 * points aligned to the right, an XP progress bar, and the XP numbers. refresh redraws everything,
 * and _draw only blits the result, so the owner must call refresh after level or XP changes. On
 * hover it builds the experience tooltip, stacked with an investment tooltip when the skill has a
 * positive investment, and places it beside the bar.
 */
package dot.gui.sidepanes.skilldetails;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.skills.PlayerSkills;
import dot.data.skills.SkillData;
import dot.data.skills.XpChart;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.abilities.DoubleVerticalToolTip;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.ColoredString;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SkillDetailsLevelBar extends UxConcreteElement {

    private final GameContextService service;
    private final SkillData skill;

    private UxConcreteElement toolTip;
    private BufferedImage image;

    public SkillDetailsLevelBar(GameContextService service, SkillData skill, int x, int y) {
        super(new Rectangle(x, y, 280, 55));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.skill = skill;
        this.service = service;

        refresh();
    }

    public void refresh() {
        PlayerSkills playerSkills = service.playerSkills;

        // Unlike the tooltips, the panel has a fixed size, so a single pass at shape size is
        // enough.
        BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        int yAt = Utils.uiScale(24);
        int xAt = 0;
        int padding = Utils.uiScale(3);
        int level = playerSkills.getSkillLevel(skill);
        int max = service.playerExperienceService.getMaxLevel(skill);

        ArrayList<ColoredString> texts = new ArrayList<>();
        texts.add(new ColoredString(GameContextService.L("Level %1$s", level), new Color(14606561), Utils.uiScale(DefinedFonts.Text20)));
        // A cap of -1 means no cap, and the " / max" suffix is left out.
        if (max != -1) texts.add(new ColoredString(" / " + max, new Color(11185580), Utils.uiScale(DefinedFonts.Text16)));
        GraphicsUtility.drawString(g, texts, padding, yAt);

        int skillPoints = playerSkills.getSkillPoints(skill);
        texts = new ArrayList<>();
        texts.add(new ColoredString(GameContextService.L("Focus Points") + " ", DefinedColors.PanelText, Utils.uiScale(DefinedFonts.Text16)));
        texts.add(new ColoredString("" + skillPoints, DefinedColors.AbilityColor, Utils.uiScale(DefinedFonts.Text16Bold)));
        GraphicsUtility.drawLeftString(g, texts, 0, yAt, shape.width - padding * 2);

        double levelXp = playerSkills.getSkillXp(skill);
        // Progress is the fraction of XP between GetNextLevelXp(level - 1) and
        // GetNextLevelXp(level). For example, start 100, end 300 and XP 200 give 0.5; at scale 1
        // the width is 280 - 6 = 274, so 273 * 0.5 fills 136 pixels.
        int startXp = XpChart.GetNextLevelXp(level - 1);
        int endXp = XpChart.GetNextLevelXp(level);
        double percentToNextLevel = (levelXp - startXp) / (double)(endXp - startXp);

        int width = shape.width - padding * 2;
        // The clamp keeps the fill inside the track when XP lies outside the two thresholds. When
        // end equals start, the division gives infinity or NaN, and the int cast followed by the
        // clamp still lands in range.
        int barFilled = (int)((width - 1) * percentToNextLevel) ;
        if (barFilled < 0) barFilled = 0;
        else if (barFilled > width - 1) barFilled = width - 1;

        int barHeight = Utils.uiScale(16);

        yAt += Utils.uiScale(7);

        // The track is drawn first, then the fill over it, then the frame image on top, at x 0 and
        // shifted up by the padding.
        g.setColor(new Color(8355711));
        g.fillRect(padding + 1, yAt, width, barHeight);
        g.setColor(new Color(5589317));
        g.fillRect(padding + 1, yAt, barFilled, barHeight);

        BufferedImage experienceBar = ImageBank.instance.getImageUIScaled("ui_experiencebar");
        g.drawImage(experienceBar, xAt, yAt - padding, null);

        yAt += Utils.uiScale(13);

        g.setFont(Utils.uiScale(DefinedFonts.Text14));
        g.setColor(Color.WHITE);

        String levelXpDisplay = StringUtils.friendlyDisplay(levelXp);
        String endXpDisplay = StringUtils.friendlyDisplay(endXp);

        GraphicsUtility.drawCenteredString(g, levelXpDisplay + " / " + endXpDisplay, 0,
                yAt, shape.width);
        g.dispose();

        this.image = image;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        ExperienceTooltip tooltip1 = new ExperienceTooltip(x, y, skill, service);

        // Investment is read at hover time, so the pairing follows its current value.
        int investment = service.playerSkills.getSkillInvestment(skill.key);
        if (investment > 0) {
            InvestmentTooltip tooltip2 = new InvestmentTooltip(x, y, skill, service);
            toolTip = new DoubleVerticalToolTip(x, y, tooltip1, tooltip2);
        }
        else {
            toolTip = tooltip1;
        }

        service.toolTipPositionService.placeRightLeftTop(toolTip, this);
        GuiManager.Instance.setTooltip(this, toolTip);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        // Drops the reference so the tooltip is rebuilt on the next hover.
        toolTip = null;
        GuiManager.Instance.clearTooltip();

        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }

        // Outlines the panel while the pointer is over it.
        if (isMouseInside) {
            g.setColor(DefinedColors.PanelBorderHighlight);
            g.draw(shape);
        }
    }
}
