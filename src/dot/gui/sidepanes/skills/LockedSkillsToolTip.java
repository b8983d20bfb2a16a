/*
 * Builds a tooltip with a title, wrapped explanation text, and a list of display-only skill
 * buttons for every discovered skill of one skill type. The title and text are painted once into a
 * cached image, and the element's height is set to fit whatever was laid out. Drawing just copies
 * that image. The skill list is built as child elements, which are replaced on every rebuild.
 */
package dot.gui.sidepanes.skills;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.data.skills.SkillSet;
import dot.data.skills.SkillState;
import dot.data.skills.SkillTypeData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class LockedSkillsToolTip extends UxConcreteElement {

    private final LocalizableText title;
    private final LocalizableText text;
    private final GameContextService service;
    private final SkillTypeData type;
    /**
     * Cached rendering produced by createImage and reused by every draw.
     */
    private BufferedImage image;

    public LockedSkillsToolTip(GameContextService service,
                               LocalizableText title,
                               LocalizableText text,
                               SkillTypeData type) {
        // Starts 200 units high; this is only a first guess that createImage replaces with the
        // content height.
        super(new Rectangle(0, 0, 306, 200));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.title = title;
        this.text = text;
        this.service = service;
        this.type = type;

        this.refresh();
    }

    protected void refresh() {
        // The first pass computes the final height, the second draws with it
        this.createImage();
        this.createImage();
    }

    private void createImage() {
        ToolTipRenderService renderService = this.service.toolTipRenderService;

        // The image takes the height left by the previous pass, not the one computed further down.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        renderService.drawBackground(g, shape.width, shape.height);
        int yAt = renderService.drawTitle(g, GameContextService.L(title), shape.width);
        yAt = drawText(g, yAt);
        g.dispose();

        // Adds 13 scaled pixels of spacing between the text and the first skill row.
        yAt += Utils.uiScale(13);
        ArrayList<SkillSet> skillSets = service.playerSkills.skillSets.values().stream()
                .filter(x -> x.skill.type == type)
                .filter(x -> x.state == SkillState.Discovered)
                .collect(Collectors.toCollection(ArrayList::new));
        // Clearing first keeps repeated rebuilds from stacking duplicate buttons.
        this.childItems.clear();
        int xAt = Utils.uiScale(12);
        for (SkillSet skillSet : skillSets) {
            SkillData skill = skillSet.skill;
            // Example at scale 1: if the text ends at 100, two skills get rows at 113 and 151, and
            // the final height is 189 + 13 = 202.
            SkillButton button = new SkillButton(
                    xAt, yAt,
                    282, 33,
                    skill, null, service, skill.smallIcon, false
            );
            // Marked display-only before the explicit redraw, so the XP bar and points marker are
            // left out; the constructor was told not to draw.
            button.isDisplayOnly = true;
            button.redraw();
            yAt += Utils.uiScale(38);
            this.childItems.add(button);
        }

        yAt += Utils.uiScale(13);
        shape.height = yAt;
        image = newImage;
    }

    private int drawText(Graphics2D g, int yAt) {
        yAt += Utils.uiScale(10);
        g.setColor(DefinedColors.FadedText);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        String text = this.text.localText();
        // Wraps the text with a 12-pixel scaled margin on each side and returns the y just below
        // the last line.
        yAt = GraphicsUtility.drawTextArea(
                g,
                text,
                Utils.uiScale(12),
                shape.width - Utils.uiScale(24),
                yAt,
                Utils.uiScale(18),
                Utils.uiScale(16)
        );
        return yAt;
    }

    private int drawTitle(Graphics2D g, int yAt) {
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));
        String title = this.title.localText();
        yAt += Utils.uiScale(18);
        g.drawString(
                title,
                Utils.uiScale(12),
                yAt
        );
        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.drawImage(image, shape.x, shape.y, null);
    }
}
