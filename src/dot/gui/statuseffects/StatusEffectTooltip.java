/*
 * Builds the tooltip image for one active status effect: a title with an optional wound icon and a
 * status-type subtitle, a description with dynamic values filled in for the target entity,
 * remaining turns, action text, modifiers and per-turn energy cost. Each draw helper takes the
 * current y and returns the y after what it drew, so sections stack top to bottom and skipped
 * sections take no space. The final y becomes the element's height, and refresh builds the image
 * twice so the background matches that height.
 */
package dot.gui.statuseffects;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.dynamicvalues.DynamicValueReplacer;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class StatusEffectTooltip extends UxConcreteElement {
    public BufferedImage image;
    private final ActiveStatusEffect statusEffect;
    private final GameContextService service;
    private final Entity entity;
    public BufferedImage iconOverride;

    public StatusEffectTooltip(int x, int y, GameContextService service, Entity entity, ActiveStatusEffect statusEffect,
                               BufferedImage iconOverride) {
        // The 280 by 200 size is in unscaled units; the height is only a first guess and is
        // replaced by the measured content height.
        super(new Rectangle(x, y, 280, 200));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.statusEffect = statusEffect;
        this.service = service;
        // A null entity means the player; the entity is used for modifiers and for dynamic value
        // replacement.
        if (entity == null) {
            this.entity = service.player;
        } else {
            this.entity = entity;
        }

        this.iconOverride = iconOverride;
        refresh();
    }

    public StatusEffectTooltip(int x, int y, GameContextService service, ActiveStatusEffect statusEffect,
                               BufferedImage iconOverride) {
        this(x, y, service, null, statusEffect, iconOverride);
    }

    public void refresh() {
        // The first pass measures and stores the content height; the second draws the background
        // and canvas at that height.
        createImage();
        createImage();
    }

    private void createImage() {
        var renderService = service.toolTipRenderService;
        // The canvas is only shape.height tall, so the first pass may cut off content below the
        // initial height, but y is still measured correctly for the second pass.
        var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        var g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        renderService.drawBackground(g, shape.width, shape.height);
        int yAt = Utils.uiScale(9);

        yAt = drawTitle(g, yAt);
        yAt = drawDescription(g, yAt);
        yAt += Utils.uiScale(13);
        yAt = drawTurnsRemaining(g, yAt);

        g.setColor(Color.white);
        yAt = drawActionText(g, yAt);

        // The render service draws the effect's modifiers, given the entity, and returns the y
        // below them.
        yAt = renderService.drawModifiers(g, yAt, entity, statusEffect.modifiers);

        yAt = drawEnergyCost(g, yAt);

        yAt += Utils.uiScale(13);

        this.shape.height = yAt;
        this.image = newImage;
        g.dispose();
    }

    private int drawActionText(Graphics2D g, int yAt) {
        var actionText = GameContextService.L(statusEffect.actionTextText);
        if (actionText == null) return yAt;
        g.setColor(Color.white);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        // Text wraps within the width, minus a scaled 12-pixel margin on each side.
        yAt = GraphicsUtility.drawTextArea(g, actionText, Utils.uiScale(12), this.shape.width - Utils.uiScale(24), yAt,
                Utils.uiScale(19), Utils.uiScale(16));
        return yAt;
    }

    private int drawDescription(Graphics2D g, int yAt) {
        var description = GameContextService.L(statusEffect.descriptionText);
        // A missing or empty description adds no space, not even the 10-pixel top gap.
        if (!StringUtils.stringExists(description)) return yAt;
        yAt += Utils.uiScale(10);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.setColor(DefinedColors.FadedText);

        var replacer = new DynamicValueReplacer(GameContextService.serviceLocator);
        // Placeholders in the description are replaced using the entity's Id before wrapping.
        description = replacer.execute(description, entity.Id);

        yAt = GraphicsUtility.drawTextArea(g, description, Utils.uiScale(12), this.shape.width - Utils.uiScale(24), yAt,
                Utils.uiScale(19), Utils.uiScale(16));
        return yAt;
    }

    private int drawEnergyCost(Graphics2D g, int yAt) {
        var energyCostString = statusEffect.energyCostString;
        if (energyCostString == null) return yAt;

        var textEnergy = energyCostString.get(service);
        // A cost of exactly "0" is skipped, the same as a null cost string.
        if (StringUtils.isEqual("0", textEnergy)) return yAt;

        g.setColor(DefinedColors.StaminaColor);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        var text = GameContextService.L("%1$s energy per turn", textEnergy);
        g.drawString(text, Utils.uiScale(12), yAt += Utils.uiScale(19));
        return yAt;
    }

    private int drawTurnsRemaining(Graphics2D g, int yAt) {
        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        // Only turn-based effects that have turns and don't hide them print a line; otherwise y is
        // unchanged.
        if (statusEffect instanceof TurnActiveStatusEffect turnsStatusEffect) {
            if (turnsStatusEffect.hasTurns && !turnsStatusEffect.hideTurns) {
                String text = GameContextService.L("Turns Remaining: %1$s", turnsStatusEffect.turns);
                g.drawString(text, Utils.uiScale(12), yAt += Utils.uiScale(19));
            }
        }
        return yAt;
    }

    private int drawTitle(Graphics2D g, int yAt) {
        var toolTipRenderService = service.toolTipRenderService;

        // The icon is drawn only for wound-like effects, and only when the override or the image
        // bank lookup produced an image.
        boolean showWoundIcon = statusEffect.isWoundLike();
        BufferedImage icon = iconOverride;
        if (icon == null) icon = ImageBank.instance.getImageUIScaledAliasSafe(statusEffect.icon);

        if (icon == null) showWoundIcon = false;

        int xAt = Utils.uiScale(12);
        if (showWoundIcon) {
            g.setColor(Color.black);
            // A black fill one pixel taller than the icon sits behind it; the title text then
            // shifts right by a scaled 35.
            g.fillRect(xAt, yAt + Utils.uiScale(5), icon.getWidth(), icon.getHeight() + 1);
            g.drawImage(icon, xAt, yAt + Utils.uiScale(5), null);
            xAt += Utils.uiScale(35);
        }

        // The name gets the largest font that fits within the width minus a scaled 51.
        int maxWidth = this.shape.width - Utils.uiScale(51);
        String name = GameContextService.L(statusEffect.nameText);
        Font selectedFont = GraphicsUtility.selectLargestFittingFont(g, name, maxWidth);

        g.setColor(Color.WHITE);
        g.setFont(selectedFont);
        g.drawString(name, xAt, yAt += Utils.uiScale(18));

        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        var statusType = GameContextService.L(statusEffect.statusType);
        String subTitle = StringUtils.capitalizeString(statusType);

        g.drawString(subTitle, xAt, yAt += Utils.uiScale(19));
        // An 11-pixel gap comes before the divider line, and the render service returns the y
        // below that line.
        yAt += Utils.uiScale(11);
        yAt = toolTipRenderService.drawTitleLine(g, this.shape.width, yAt);
        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.drawImage(image, this.shape.x, this.shape.y, null);
    }
}
