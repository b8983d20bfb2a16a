/*
 * Renders the rest option's tooltip as a cached image: a localized title and description from the
 * "rest_tooltip" text entry, then either a requirement warning or a list of what resting removes,
 * chosen from the player's weariness and active "fatigued" status effects. The image is built at
 * construction through refresh and blitted by _draw. Each build rewrites shape.height with the
 * measured content height.
 */
package dot.gui.sleepselection;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SleepSelectionRestTooltip extends UxConcreteElement {
    private final GameContextService service;
    private BufferedImage image;

    public SleepSelectionRestTooltip(int x, int y, GameContextService service) {
        // The 270 by 245 size is in unscaled units; the next lines scale both sides, and the
        // height is later replaced by the measured one.
        super(new Rectangle(x, y, 270, 245));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.service = service;
        refresh();
    }

    protected void refresh() {
        // Two passes are needed: the first draws the background at the initial height and stores
        // the measured content height in shape.height, so the second draws a background that fits
        // the content.
        createImage();
        createImage();
    }

    private void createImage() {
        var renderService = service.toolTipRenderService;
        // The canvas height is a fixed 800 pixels rather than shape.height, which leaves room for
        // the content before its height is known.
        var newImage = GraphicsUtility.getCompatibleImage(shape.width, 800, 6);
        var g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        renderService.drawBackground(g, shape.width, shape.height);
        int yAt = 0;

        var gameText = GameTextBank.instance.get("rest_tooltip");

        var title = gameText.titleText.localText();
        var text = gameText.textText.localText();

        yAt = renderService.drawTitle(g, title, this, yAt);
        yAt = renderService.drawDescription(g, text, this, yAt);
        yAt += Utils.uiScale(13);

        yAt = drawDetails(g, yAt);

        yAt += Utils.uiScale(16);
        // The final y becomes the element's height, which the second pass of refresh uses when
        // drawing the background.
        shape.height = yAt;

        image = newImage;
    }

    private int drawDetails(Graphics2D g, int yAt) {
        var playerStatusEffects = service.player.statusEffectComponent.activeStatusEffects;

        // Either condition allows resting: weariness above zero, or any active effect keyed
        // "fatigued".
        boolean hasWeariness = service.playerWeariness > 0;
        boolean hasFatigued = playerStatusEffects.statusEffects.stream().anyMatch(x -> "fatigued".equals(x.key));

        // With neither present, a single warning line is drawn; otherwise two lines list what
        // resting removes. Each line first advances yAt by a scaled 19, so yAt ends at the last
        // baseline.
        if (!hasWeariness && !hasFatigued) {
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.setColor(DefinedColors.WarningText);
            g.drawString(GameContextService.L("Requires weariness or fatigue wound."), Utils.uiScale(12),
                    yAt += Utils.uiScale(19));
        } else {
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.setColor(DefinedColors.PanelText);
            g.drawString(GameContextService.L("Remove all weariness"), Utils.uiScale(12), yAt += Utils.uiScale(19));
            g.drawString(GameContextService.L("Remove all fatigue wounds"), Utils.uiScale(12), yAt += Utils.uiScale(19));
        }
        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.drawImage(image, shape.x, shape.y, null);
    }
}
