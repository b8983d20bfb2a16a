/*
 * Ability content for a hotbar slot: it triggers the ability through an AbilityUseAttemptEvent,
 * shows an ability tooltip above the slot and draws the ability icon. On the toolbar it draws a
 * cached composite image, built at the slot size minus a scaled border. The image layers the
 * cropped icon, the key binding, a dark overlay when the ability cannot be used, the cooldown
 * count and a hover shade. Entering or leaving the mouse calls redraw, which rebuilds that image
 * for the icon remembered from the last draw. Off the toolbar it draws only the cropped icon
 * inside a black frame.
 */
package dot.gui.hotbar.hotbarcontent;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityHighlightType;
import dot.data.abilities.AbilityWrapper;
import dot.data.debug.GameSettings;
import dot.engine.component.StatsComponent;
import dot.events.AbilityUseAttemptEvent;
import dot.gui.DefinedFonts;
import dot.gui.GuiCreationService;
import dot.gui.abilities.AbilityToolTip;
import dot.gui.hotbar.HotbarIcon;
import dot.interaction.abilities.HotbarService;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.KeyHandler;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class AbilityHotbarIconContent extends HotbarIconContent implements Redrawable {

    private final GameContextService service;
    /**
     * When null, a press opens the ability picker instead of using an ability.
     */
    public AbilityWrapper wrapper;
    /**
     * The UI-scaled ability icon with the scaled border cropped from every edge. It is loaded
     * lazily once and shared by both drawing paths.
     */
    private BufferedImage _iconBackground;
    /**
     * Cached toolbar composite; null means it is rebuilt on the next toolbar draw.
     */
    private BufferedImage image;
    /**
     * Set on every draw so redraw knows which icon's size and state to rebuild for.
     */
    private HotbarIcon _latestHotbarIcon;

    public AbilityHotbarIconContent(GameContextService service, AbilityWrapper wrapper) {
        this.service = service;
        this.wrapper = wrapper;
    }

    @Override
    public void trigger() {

        if (wrapper == null) {
            return;
        }

        EventBus.fire(new AbilityUseAttemptEvent(wrapper));
    }

    @Override
    public void showToolTip(HotbarIcon hotbarIcon, int mouse_x, int mouse_y, boolean closeOnMouseOutside) {

        UxConcreteElement toolTip = null;

        // Created at the mouse point, then repositioned above the icon by placeTop.
        toolTip = new AbilityToolTip(mouse_x, mouse_y, wrapper.ability, service);

        service.toolTipPositionService.placeTop(toolTip, hotbarIcon);

        GuiManager.Instance.setTooltip(hotbarIcon, toolTip, closeOnMouseOutside);
    }

    @Override
    public void _overrideDraw(HotbarIcon icon, Graphics2D g, int offsetX, int offsetY) {
        drawShared(icon, g, icon.shape.x - offsetX, icon.shape.y - offsetY);
    }

    @Override
    public void draw(HotbarIcon icon, Graphics2D g) {
        drawShared(icon, g, icon.shape.x, icon.shape.y);
    }

    public void drawShared(HotbarIcon icon, Graphics2D g, int x, int y) {

        _latestHotbarIcon = icon;

        if (!icon.isOnToolbar) {
            // Dropping the cache makes a later toolbar draw rebuild the image at that icon's size
            // and state.
            image = null;
            drawNotOnToolbar(g, icon, x, y);
            return;
        }

        if (image == null) {
            createImage(icon);
        }

        if (image != null) {

            // The composite is smaller than the shape by one border per side, so drawing it inset
            // by one border centres it in the slot.
            int borderThinkness = Utils.uiScale(1);

            g.drawImage(image,
                    x + borderThinkness,
                    y + borderThinkness,
                    null
            );
        }

        drawHighlights(g, icon, x, y);
    }

    /**
     * Yellow for Toggled, red for SelectingTarget, nothing otherwise. The outline is drawn on the
     * full shape rather than inset, with a band one scaled border thick.
     */
    private void drawHighlights(Graphics2D g, HotbarIcon icon, int x, int y) {

        AbilityHighlightType highlight = wrapper.getHighlight();
        Rectangle shape = icon.shape;

        if (highlight == AbilityHighlightType.Toggled) {
            g.setColor(Color.YELLOW);
        } else if (highlight == AbilityHighlightType.SelectingTarget) {
            g.setColor(Color.RED);
        } else {
            return;
        }

        int borderThinkness = Utils.uiScale(1);

        for (int i = 0; i < borderThinkness; i++) {
            g.drawRect(x + i, y + i, shape.width - 1 - i * 2, shape.height - 1 - i * 2);
        }

    }

    private void drawNotOnToolbar(Graphics2D g, HotbarIcon icon, int x, int y) {

        AbilityData ability = wrapper.ability;
        Rectangle shape = icon.shape;

        int borderThinkness = Utils.uiScale(1);

        // Draw it!
        x += borderThinkness;
        // Shifts by the scaled border to match the crop below.
        y += borderThinkness;

        // _iconBackground is shared with createImage; both paths crop it by the same scaled
        // border.
        if (_iconBackground == null && ability.icon != null) {

            // With a border of 2, a 42 px image is cropped from (2, 2) to 38 by 38, the same inner
            // area the composite uses.
            _iconBackground = ImageBank.instance.getImageUIScaledAliasSafe(ability.icon);
            if (_iconBackground != null) {

                _iconBackground = GraphicsUtility.cropImage(_iconBackground, new Rectangle(borderThinkness, borderThinkness, _iconBackground.getWidth() - borderThinkness * 2, _iconBackground.getHeight() - borderThinkness * 2));
            }
        }

        // Background?
        if (_iconBackground != null) {
            g.drawImage(_iconBackground, x, y, null);
        }

        if (!icon.isOnToolbar) {
            g.setColor(Color.BLACK);
            // Drawn from the unshifted corner; the width minus one is needed because drawRect
            // covers width plus one pixels.
            g.drawRect(x - borderThinkness, y - borderThinkness, shape.width - 1, shape.height - 1);
        }
    }

    /**
     * Ordering matters: background, key binding, disable overlay, cooldown text, then hover shade,
     * each painted over the last. A 42 px shape with a border of 1 gives a 40 by 40 image. Hover
     * is folded into the cache, so the image must be rebuilt when the mouse enters or leaves.
     */
    private void createImage(HotbarIcon icon) {

        AbilityData ability = wrapper.ability;
        Rectangle shape = icon.shape;

        int borderThinkness = Utils.uiScale(1);

        // Create a new buffered image
        int width = shape.width - 2 * borderThinkness;
        int height = shape.height - 2 * borderThinkness;

        BufferedImage newImage = GraphicsUtility.getCompatibleImage(width, height, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        if (_iconBackground == null && ability.icon != null) {

            _iconBackground = ImageBank.instance.getImageUIScaledAliasSafe(ability.icon);
            if (_iconBackground != null) {

                Rectangle cutout = new Rectangle(
                        borderThinkness,
                        borderThinkness,
                        _iconBackground.getWidth() - borderThinkness * 2,
                        _iconBackground.getHeight() - borderThinkness * 2);
                _iconBackground = GraphicsUtility.cropImage(_iconBackground, cutout);
            }
        }

        // Background?
        if (_iconBackground != null) {
            g.drawImage(_iconBackground, 0, 0, null);
        }

        // Shifted back by one border because the image origin sits one border inside the icon's
        // shape.
        GraphicsUtility.drawIconKeyBinding(icon, g, -borderThinkness);

        boolean drawDisableOverlay = drawDisableOverlay();
        if (drawDisableOverlay) {

            g.setColor(new Color(0f, 0f, 0f, 0.45f));
            g.fillRect(0, 0, width, height);
        }

        // Cool down
        if (wrapper.turnsCoolDown > 0) {

            g.setColor(Color.WHITE);
            g.setFont(Utils.uiScale(DefinedFonts.Text20));

            // Centred across the image width at a scaled vertical position of 31.
            GraphicsUtility.drawCenteredString(g, wrapper.turnsCoolDown + "", 0, Utils.uiScale(31), width);
        }

        // No hover shade over an already-darkened icon, or on the icon that is itself being
        // dragged.
        if (!drawDisableOverlay && icon.isMouseInside && GuiManager.Instance.dragElement != icon) {
            g.setColor(new Color(0f, 0f, 0f, 0.17f));
            g.fillRect(0, 0, width, height);
        }

        // Done!
        g.dispose();
        // The graphics context is disposed before the finished image replaces the cache.
        image = newImage;
    }

    @Override
    public void mouseRightFirstPressed(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {
    }

    @Override
    public boolean mouseFirstPressed(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {

        GuiCreationService guiCreationService = service.guiCreationService;
        HotbarService hotbarService = service.hotbarService;
        KeyHandler keyHandler = service.keyHandler;

        if (hotbarService.isPickingAbilities()) {
            return false;
        }

        if (wrapper == null) {

            guiCreationService.showAbilityPicker();
            return false;
        }

        if (wrapper.ability == null) {
            return false;
        }

        if (GameSettings.debugMode && GameSettings.developerMode && keyHandler.shift) {

            hotbarService.useAbility(wrapper, true);
            return false;
        }

        EventBus.fire(new AbilityUseAttemptEvent(wrapper));

        return false;
    }

    @Override
    public void mouseEntered(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {
        // Rebuilds the cache so the hover shade, which the image bakes in, follows the mouse.
        redraw();
    }

    @Override
    public void mouseExited(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {
        redraw();
    }

    /**
     * Checks run in order and the first hit darkens the icon: cooldown, unmet requirements, then a
     * positive AbilitiesDisabled total unless the ability overrides it. Last comes missing energy,
     * which a Toggled ability skips, so an active toggle is not greyed for lacking energy.
     */
    private boolean drawDisableOverlay() {

        if (wrapper == null) {
            return false;
        }

        if (wrapper.turnsCoolDown > 0) {
            return true;
        }

        if (!wrapper.playerHasRequirements) {
            return true;
        }

        StatsComponent playerStats = service.player.statsComponent;
        if (service.player.statsComponent.getTotal(DefinedStatModifiers.AbilitiesDisabled) > 0 && !wrapper.ability.overridesAbilitiesDisabled) {
            return true;
        }

        AbilityHighlightType highlight = wrapper.getHighlight();

        if (highlight != AbilityHighlightType.Toggled) {
            boolean hasEnergy = service.abilityService.hasEnergy(wrapper.ability, false);
            if (!hasEnergy) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void redraw() {

        if (_latestHotbarIcon == null) {
            image = null;
            return;
        }

        createImage(_latestHotbarIcon);
    }
}
