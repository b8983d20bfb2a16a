/*
 * Renders the wisdom tooltip into a cached image: a background, the title and description of the
 * "wisdom_tooltip" text, the total xp and next-level threshold, a divider, and the xp rate with a
 * breakdown by source. The height is only known after drawing, so createImage stores the final y
 * as shape.height, and refresh runs it twice so the second background uses the measured height.
 * _draw only blits the cached image.
 */
package dot.gui.sidepanes.character;

import dot.GameContextService;
import dot.combat.StatSet;
import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.skills.PlayerSkills;
import dot.data.skills.XpChart;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class WisdomTooltip extends UxConcreteElement {
    private final GameContextService service;
    private BufferedImage image;

    public WisdomTooltip(int x, int y, GameContextService service) {
        super(new Rectangle(x, y, 350, 245));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.service = service;
        refresh();
    }

    protected void refresh() {
        // the second pass draws the background with the height measured by the first
        createImage();
        createImage();
    }

    private void createImage() {
        ToolTipRenderService renderService = service.toolTipRenderService;

        // The canvas is 800 px tall whatever shape.height is, so the first pass can draw the
        // content before its height is known.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, 800, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        // On the first pass shape.height is the scaled 245 from the constructor; on the second
        // pass it is the height measured by the first.
        renderService.drawBackground(g, shape.width, shape.height);

        int yAt = 0;

        GameText gameText = GameTextBank.instance.get("wisdom_tooltip");
        String title = GameContextService.L(gameText.titleText);
        String text = GameContextService.L(gameText.textText);
        yAt = renderService.drawTitle(g, title, this, yAt);
        yAt = renderService.drawDescription(g,text, this, yAt);

        yAt += Utils.uiScale(13);
        yAt = drawDetails(g, yAt);

        yAt += Utils.uiScale(17);
        renderService.drawDividerLine(g, shape.width, 0, yAt);

        yAt += Utils.uiScale(13);
        yAt = drawXpRate(g, yAt);

        yAt += Utils.uiScale(13);

        // The measured height is the last baseline plus a 13-unit bottom margin, and the next pass
        // draws its background to it.
        shape.height = yAt;

        image = newImage;
    }

    private int drawXpRate(Graphics2D g, int yAt) {
        Entity player = service.player;
        StatsComponent statsComponent = player.statsComponent;

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);

        // The rate starts at 1.0 and adds each bonus stat's total; for example, a WisdomGained
        // total of 0.25 gives 1.25, shown by displayAsPercent.
        double rate = 1.0;
        // Both loops walk this list, so the headline rate and the per-source breakdown cover the
        // same stats.
        ArrayList<String> xpBonusStats = new ArrayList<>();
        xpBonusStats.add("WisdomGained");
        for (String bonusStat : xpBonusStats) {
            rate+=statsComponent.getTotal(bonusStat);
        }

        int padding = Utils.uiScale(12);
        int yPush = Utils.uiScale(19);

        String textRate = GameContextService.L("Wisdom Rate: %1$s", StringUtils.displayAsPercent(rate));
        // yAt advances by 19 scaled units before each line is drawn, so the value returned is the
        // baseline of the last line.
        g.drawString(textRate, padding, yAt += yPush);

        // StatSet(0.0) is the starting sum. Each source line below is drawn only when its bonus is
        // above zero, so zero and negative sources produce no line.
        StatSet total = new StatSet(0.0);
        for (String bonusStat : xpBonusStats) {
            StatSet matching = statsComponent.get(bonusStat);
            total.add(matching);
        }

        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.setColor(DefinedColors.FadedText);
        if(total.equipmentBonus > 0) {
            String value = StringUtils.displayAsPercent(total.equipmentBonus, true);
            String text = GameContextService.L("%1$s from Equipment", value);
            g.drawString(text, padding, yAt += yPush);
        }
        if(total.effectsBonus > 0) {
            String value = StringUtils.displayAsPercent(total.effectsBonus, true);
            String text = GameContextService.L("%1$s from Status Effects", value);
            g.drawString(text, padding, yAt += yPush);
        }
        if(total.passiveBonus > 0) {
            String value = StringUtils.displayAsPercent(total.passiveBonus, true);
            String text = GameContextService.L("%1$s from Passives", value);
            g.drawString(text, padding, yAt += yPush);
        }
        if(total.skillsBonus > 0) {
            String value = StringUtils.displayAsPercent(total.skillsBonus, true);
            String text = GameContextService.L("%1$s from Skills", value);
            g.drawString(text, padding, yAt += yPush);
        }

        return yAt;
    }

    private int drawDetails(Graphics2D g, int yAt) {
        PlayerSkills playerSkills = service.playerSkills;

        int padding = Utils.uiScale(12);
        int yPush = Utils.uiScale(19);

        double wisdom_xp = playerSkills.wisdom_xp;
        int wisdom = playerSkills.wisdom;

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);

        // The total is rounded to one decimal place. The next-level value is the same XpChart
        // threshold that ends the progress bar in CharacterPaneWisdom.
        String textTotal = GameContextService.L("Total Wisdom: %1$s", Utils.round(wisdom_xp, 1));
        g.drawString(textTotal, padding, yAt += yPush);

        int nextLevelXp = XpChart.GetNextLevelXp(wisdom);
        String textNext = GameContextService.L("Next level: %1$s", nextLevelXp);
        g.drawString(textNext, padding, yAt += yPush);

        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The image is drawn at the current shape position, so a later placeRightLeftTop move
        // needs no redraw.
        g.drawImage(image, shape.x, shape.y, null);
    }
}
