/*
 * Builds a tooltip that shows the localized title and description of the "investment_tooltip" game
 * text, followed by the player's investment in one skill. It uses the same two-pass sizing as the
 * experience tooltip: the first pass measures the height into shape.height, and the second
 * repaints the background at that height. The investment is read once in the constructor, so a
 * later refresh redraws the stored value; a changed investment needs a new tooltip.
 */
package dot.gui.sidepanes.skilldetails;

import dot.GameContextService;
import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.skills.SkillData;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class InvestmentTooltip extends UxConcreteElement {

    private final GameContextService service;
    private final int investment;
    private final SkillData skill;
    private BufferedImage image;

    public InvestmentTooltip(int x, int y, SkillData skill, GameContextService service) {
        super(new Rectangle(x, y, 300, 200));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.service = service;
        this.skill = skill;

        // The value is captured here and never re-read. The level bar creates this tooltip only
        // when the value is positive.
        investment = service.playerSkills.getSkillInvestment(skill.key);

        refresh();
    }

    protected void refresh() {
        createImage();

        // second pass draws the background at the height measured by the first
        createImage();
    }

    private void createImage() {
        ToolTipRenderService renderService = service.toolTipRenderService;

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, 800, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        // Uses shape.height from the previous pass, or the constructor's 200 scaled on the first
        // pass.
        renderService.drawBackground(g, shape.width, shape.height);

        // Starts at 0, unlike the experience tooltip's uiScale(0); drawTitle does the first
        // advance.
        int yAt = 0;

        GameText gameText = GameTextBank.instance.get("investment_tooltip");

        String title = gameText.titleText.localText();
        String text = gameText.textText.localText();

        yAt = renderService.drawTitle(g, title, this, yAt);
        yAt = renderService.drawDescription(g, text, this, yAt);

        yAt += Utils.uiScale(13);

        yAt = drawDetails(g, yAt);

        yAt += Utils.uiScale(13);

        // The measured height drives the second pass's background and the size used for tooltip
        // placement.
        shape.height = yAt;

        g.dispose();

        image = newImage;
    }

    private int drawDetails(Graphics2D g, int yAt) {
        g.setColor(Color.white);
        g.setFont(Utils.uiScale(DefinedFonts.Text18));

        // The baseline moves down one scaled step before drawing, matching the other tooltips'
        // line spacing.
        String text = GameContextService.L("Investment: %1$s", investment);

        g.drawString(text, Utils.uiScale(12), yAt += Utils.uiScale(19));

        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.drawImage(image, shape.x, shape.y, null);
    }
}
