package dot.gui.inventory;

import dot.GameContextService;
import dot.controls.KeyboardNavigable;
import dot.data.debug.GameSettings;
import dot.data.enchantments.EnchantmentType;
import dot.data.items.AppliedEnchantment;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.ItemTooltipHandler;
import dot.interaction.enchantments.EnchantingService;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.KeyboardInputService;
import dalrovel.input.MouseStatus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.EnumSet;
import java.util.function.Function;

/**
 * A self-contained button for items.
 * <p>
 * An ItemButton may have right click actions, left click actions,
 * and if modified (eg. CTRL/Shift held) its modifiedClickAction action will be called instead of leftClickAction.
 *
 * @param <Item_Stack_T> Scope reduction. This can be any type of ItemStack, and the derived ItemButton
 */
public class ItemButton<Item_Stack_T extends ItemStack>
    extends UxConcreteElement
    implements Redrawable, KeyboardNavigable
{
    /**
     * A cached drawing for the state where the mouse is over the button.
     */
    protected       BufferedImage              onImage;
    /**
     * A cached drawing for the state where the mouse is not over the button.
     */
    protected       BufferedImage              offImage;
    /**
     * Scaled once in the constructor and may be null; redraw skips drawing it when null.
     */
    protected final BufferedImage              icon;
    /**
     * This is the full game context.
     */
    @NotNull
    protected final GameContextService         service;
    /**
     * The itemStack of the item can have valuable metadata about it
     * that is useful for drawing this button.
     */
    @NotNull
    public final    Item_Stack_T               itemStack;
    /**
     * If this is an inventory item then there is probably a good deal
     * about this button that is useful for drawing.
     */
    public final    InventoryItem              inventoryItem;
    /**
     * This is the action to call when the button is hit.
     */
    public          ICommand                   leftClickAction;
    public          ICommand                   rightClickAction;
    /**
     * For some buttons the text should be something other than
     * the itm's description.
     */
    private         LocalizableText            textOverride;
    /**
     * A small icon to trail after the text.
     */
    private         BufferedImage              trailingIcon;
    /**
     * The tooltip sometimes has a great deal of flexibility.
     */
    private final   ItemTooltipHandler         itemTooltipHandler;
    /**
     * This is an action to call if this button is hit with CTRL or SHIFT held.
     */
    public          ICommand                   modifiedClickAction = null;
    /**
     * These are colors that can override the standard ones.
     */
    protected       Color                      textColorOverride = null;
    protected       Color                      backgroundOverride = null;
    protected       Font                       fontOverride = null;
    /**
     * Is this button represent something that is presently selected?
     */
    public          boolean                    isSelected = false;
    /**
     * Is this button presently keyboard selected?
     */
    protected       boolean                    isKeyboardSelected = false;
    /**
     * There are usually exactly one item button for each item.
     * When the keyboard is dealing with a new one, it needs to know if it exists in the list.
     * Usually this identity is just going to be this.itemStack, but it can be overridden by this keyboardIdentityWrapper.
     */
    public          Function<Object, IdentityWrapper<Object>> keyboardIdentityWrapper = null;

    /**
     * These apply only when backgroundOverride is null. A flat override replaces both fill and
     * outline.
     */
    public final static Color STANDARD_BACKGROUND_COLOR = new Color(2633264);
    public final static Color STANDARD_SELECTION_COLOR = new Color(4817773);
    public final static Color STANDARD_OUTLINE_COLOR = new Color(4607570);
    public static final int ICON_AT_SHIFT = 3;
    public static final int TEXT_AT_WIDTH = 28;
    public static final int TEXT_AT_HEIGHT = 19;
    public static final int ICON_RIGHT_SHIFT = 23;

    public static final int TRAILING_ICON_GAP = 4;

    /**
     * Both the constructor height and the vertical text nudge in redraw depend on this value, so
     * changing it moves the text baseline too.
     */
    public static int getStandardHeight() {
        return Utils.uiScale(27) - Utils.uiScaleHalfDown(1);
    }

    public enum ItemState {
        Damaged,
        Favorite,
        Bolstered,
        Loaded,
        Cursed,
        Poisoned,
        /** An item that has been read */
        Read,
        Studied
    }

    /**
     * Shared by every button through drawIcons(g). Changing this set changes which state icons all
     * buttons draw.
     */
    public static final EnumSet<ItemState> allItemStates = EnumSet.allOf(ItemState.class);

    public ItemButton(
        int x,
        int y,
        int width,
        @NotNull GameContextService service,
        @NotNull Item_Stack_T itemStack,
        InventoryItem inventoryItem,
        BufferedImage icon,
        ICommand rightClickAction,
        ICommand leftClickAction,
        boolean doRedraw) {
        // The 27 here is replaced at once by the scaled standard height; the width is not scaled.
        super(new Rectangle(x, y, width, 27));
        //The vanilla height of the hot buttons is 27.
        this.shape.height = getStandardHeight();
        this.service = service;
        this.inventoryItem = inventoryItem;
        this.itemStack = itemStack;
        this.rightClickAction = rightClickAction;
        this.leftClickAction = leftClickAction;
        // Scaled here once; the trailing icon set later is drawn at whatever size it is given.
        this.icon = Utils.uiScaleAlias(icon);
        this.itemTooltipHandler = new ItemTooltipHandler(service, this, itemStack);

        // The cached images are sized from shape after the height fix. A later change to shape
        // needs new images, as setBackground makes.
        onImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
        offImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
        textOverride = null;
        //By default, both click actions mean the same thing.
        this.modifiedClickAction = leftClickAction;
        // When false, both cached images stay blank until redraw() is called, so a caller can set
        // overrides before the first draw.
        if (doRedraw) {
            redraw();
        }
    }

    public ItemButton(
        int x,
        int y,
        int width,
        @NotNull GameContextService service,
        @NotNull Item_Stack_T itemStack,
        InventoryItem inventoryItem,
        BufferedImage icon,
        ICommand rightClickAction,
        ICommand leftClickAction) {
        // This form always draws immediately.
        this(x, y, width, service, itemStack, inventoryItem, icon, rightClickAction, leftClickAction, true);
    }

    /**
     * Replace the card name with other text.
     *
     * @param textOverride The new text to draw on the face of the card.
     * @param color        Allow colour overrides.
     */
    public void setTextOverride(LocalizableText textOverride, Color color) {
        // Setters like this one only store the value. Nothing shows until redraw() is called.
        this.textOverride = textOverride;
        this.textColorOverride = color;
    }

    public void setTrailingIcon(BufferedImage icon) {
        this.trailingIcon = icon;
    }
    /**
     * Returns 0 for no icon. Only the gap is scaled, matching the offset used in drawTrailingIcon.
     */
    public static int getTrailingIconWidth(BufferedImage icon) {
        if (icon == null) {
            return 0;
        }
        return Utils.uiScale(TRAILING_ICON_GAP) + icon.getWidth();
    }

    public void hideTooltipWeight() {
        itemTooltipHandler.hideWeight = true;
    }

    /**
     * This is called on itemButtons showing items in the inventory.
     */
    public void showStorageCounts(int carried, int nearby) {
        itemTooltipHandler.carriedCount = carried;
        itemTooltipHandler.nearbyStorageCount = nearby;
    }

    /**
     * Displays the tooltip just under the item button.
     */
    public void showToolTipBottom() {
        itemTooltipHandler.showBottom = true;
    }

    @Override
    public void redraw() {
        // Both states are redrawn every time, so a hover change needs no repaint, only a switch of
        // the cached image.
        Graphics2D g = onImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        redraw(g, true);
        g.dispose();
        Graphics2D g2 = offImage.createGraphics();
        GraphicsUtility.setRenderingTips(g2);
        redraw(g2, false);
        g2.dispose();
    }

    /**
     * Backgrounds can be drawn in different colors.
     *
     */
    protected void drawBackground(Graphics2D g, Color backgroundColor, Color outlineColor) {
        GraphicsUtility.drawBorderArea(g,
            backgroundColor,
            outlineColor,
            0,
            0,
            shape.width,
            shape.height,
            Utils.uiScaleHalfDown(1));
    }

    /**
     * Draw the background of the card.
     *
     */
    protected void drawBackground(Graphics2D g) {
        //This can override many other coloring options.
        if (backgroundOverride != null) {
            // A flat override skips the outline and ignores isSelected.
            g.setColor(backgroundOverride);
            g.fillRect(0, 0, shape.width, shape.height);
            return;
        }
        Color backgroundColor;
        //The background color is based on whether
        //the current item is set to selected.
        if (isSelected) {
            backgroundColor = STANDARD_SELECTION_COLOR;
        }
        else {
            backgroundColor = STANDARD_BACKGROUND_COLOR;
        }
        drawBackground(g, backgroundColor, STANDARD_OUTLINE_COLOR);
    }

    private void drawTrailingIcon(Graphics2D g, int xAt, int baselineAt) {
        if (trailingIcon == null) {
            return;
        }
        // The icon's bottom sits uiScale(2) below the text baseline.
        g.drawImage(trailingIcon,
            xAt + Utils.uiScale(TRAILING_ICON_GAP),
            baselineAt - trailingIcon.getHeight() + Utils.uiScale(2),
            null);
    }

    /**
     * Override if the special handling of different item states is undesired.
     * @param iconItemStates Whitelist of which item states (favorite, poisoned, etc.) can get icons.
     */
    protected void drawIcons(Graphics2D g, EnumSet<ItemState> iconItemStates) {
        // Icons are anchored from the right edge, so they stay in place whatever the button width.
        int xAt = shape.width - Utils.uiScale(ICON_RIGHT_SHIFT);
        GuiUtils.drawItemIcons(g, inventoryItem, itemStack, xAt, iconItemStates);
    }
    protected void drawIcons(Graphics2D g) {
        drawIcons(g, allItemStates);
    }

    /**
     * Draw the card button.
     *
     * @param isOn Is the mouse currently over this button.
     */
    public void redraw(Graphics2D g, boolean isOn) {
        EnchantingService enchantingService = service.enchantingService;
        drawBackground(g);

        //if it's on, make a semitransparent white rectangle over it.
        if (isOn) {
            // This is a 20% white overlay, inset by one pixel on each side. The keyboard outline
            // is drawn after it, so the outline stays on top.
            g.setColor(new Color(1f, 1f, 1f, 0.2f));
            g.fillRect(1, 1, shape.width - 2, shape.height - 2);
        }

        if (isKeyboardSelected) {
            g.setColor(DefinedColors.PanelBorderHighlight);
            // Width and height minus one keep the one-pixel stroke inside the image.
            g.drawRect(0, 0, shape.width - 1, shape.height - 1);
        }

        //Draw the icon at a slight offset.
        int iconAt = Utils.uiScale(ICON_AT_SHIFT);
        if (icon != null) {
            g.drawImage(icon, iconAt, iconAt, null);
        }

        //Draw the text.
        if (fontOverride == null) {
            g.setFont(Utils.uiScale(DefinedFonts.Text17));
        }
        else {
            g.setFont(fontOverride);
        }
        //The text color follows the item's enchantment, if it has one.
        AppliedEnchantment enchantment = this.itemStack.enchantment;
        // Colour precedence is the default, then the enchantment colour, and textColorOverride
        // wins over both.
        if (enchantment == null) {
            g.setColor(new Color(0xEAECED));
        }
        else {
            EnchantmentType enchantmentType = enchantment.enchantment.type;
            Color          color            = enchantingService.getEnchantmentColor(enchantmentType);
            g.setColor(color);
        }
        if (textColorOverride != null) {
            g.setColor(textColorOverride);
        }

        int xAt = Utils.uiScale(TEXT_AT_WIDTH);
        int yAt = Utils.uiScale(TEXT_AT_HEIGHT);
        //This nudges the position vertically by half the difference between the expected height,
        //and the actual height.
        int heightStandard = getStandardHeight();
        // Example: height 30 against standard 27 gives a shift of 3 and moves yAt down 1, since
        // integer division truncates. A shift of -3 gives (-4)/2 = -2, and -2 gives (-3)/2 = -1.
        int heightShift = shape.height - heightStandard;
        if (heightShift > 0) {
            yAt += heightShift / 2;
        }
        else if (heightShift < 0) {
            yAt += (heightShift - 1) / 2;
        }
        //Some buttons override the text with something besides the description.
        final String drawnText;
        if (textOverride != null) {
            drawnText = textOverride.localText();
        }
        else {
            drawnText = itemStack.getDescriptionText().localText();
        }
        g.drawString(drawnText, xAt, yAt);
        // The trailing icon follows the measured width of the text actually drawn, override or
        // description.
        drawTrailingIcon(g, xAt + GraphicsUtility.getWidth(g, drawnText), yAt);
        drawIcons(g);
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // While this button is being dragged, the tooltip is not updated and false is returned.
        if (GuiManager.Instance.dragElement == this) {return false;}
        itemTooltipHandler._mouseMoved(x, y);
        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        itemTooltipHandler._mouseExited(x, y);
        return true;
    }

    @Override
    public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
        // Offsets are subtracted, so the caller can draw the button relative to another origin.
        drawShared(g, shape.x - xOffset, shape.y - yOffset);
    }

    @Override
    protected void _draw(Graphics2D g) {
        drawShared(g, shape.x, shape.y);
    }

    private void drawShared(Graphics2D g, int x, int y) {
        // Only picks a cached image. Stale images show until redraw() is called.
        if (isMouseInside) {
            g.drawImage(onImage, x, y, null);
        }
        else {
            g.drawImage(offImage, x, y, null);
        }
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        MouseStatus mouseStatus = service.mouseStatus;
        //If a modifier key is held, do the modified action.
        if (mouseStatus.isModified) {
            if(modifiedClickAction != null){
                modifiedClickAction.execute();
            }
            return true;
        }
        if(leftClickAction != null){
            leftClickAction.execute();
        }
        return true;
    }

    @Override
    protected boolean _mouseRightFirstPressed(int x, int y) {
        // Reported as handled even with no right-click action.
        if(rightClickAction != null){
            rightClickAction.execute();
        }
        return true;
    }

    /**
     * Remove the presently open tool tip.
     */
    public void closeTooltip() {
        itemTooltipHandler.closeTooltip();
    }

    /**
     * This can be used when the contents of the presently used item button have changed,
     * eg. an item stack has gotten more plentiful, and its price needs to be updated.
     */
    public void refreshTooltip() {
        MouseStatus mouseStatus = this.service.mouseStatus;
        // Nothing happens without mouse status. The tooltip refreshes only if the pointer is
        // inside this button.
        if (mouseStatus == null) {return;}
        int x = mouseStatus.mouse_x;
        int y = mouseStatus.mouse_y;
        if (shape.contains(x, y)) {
            itemTooltipHandler._mouseMoved(x, y);
        }
    }

    /**
     * Replaces the standard background with a flat color.
     */
    public void setBackground(Color color) {
        // New images replace the drawn ones, so the button is blank until redraw() is called.
        onImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        offImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        backgroundOverride = color;
    }

    /**
     * May be called on this to override the standard default font.
     */
    public void setFont(Font itemFont) {
        this.fontOverride = itemFont;
    }

    @Override
    public boolean isKeyboardSelected() {
        return isKeyboardSelected;
    }

    @Override
    public void keyboardSelect() {
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        //Don't open a second tooltip if already selected.
        if (isKeyboardSelected) {return;}
        // Set before redraw so the keyboard outline is included in both cached images.
        isKeyboardSelected = true;
        redraw();
        // The tooltip opens only if the setting is on or "compareItems" is held; otherwise
        // selection shows no tooltip.
        if (GameSettings.keyboardShowTooltipsWhenActive || keyboardInputService.isPressed("compareItems")) {
            itemTooltipHandler._mouseMoved(shape.x, shape.y, false);
        }
    }
    @Override
    public void keyboardCheckInfoTooltip() {
        KeyboardInputService keyboardInputService = service.keyboardInputService;
        // Any tooltip is cleared when the button is not selected or neither condition holds.
        boolean showTooltip = (isKeyboardSelected && (
            GameSettings.keyboardShowTooltipsWhenActive ||
                keyboardInputService.isPressed("compareItems")));
        if (showTooltip) {
            itemTooltipHandler._mouseMoved(shape.x, shape.y, false);
        }
        else {
            GuiManager.Instance.clearTooltipFromParent(this);
        }
    }

    @Override
    public void keyboardDeselect() {
        // Deselecting an unselected button does nothing, so there is no redraw and the tooltip is
        // not cleared.
        if (!isKeyboardSelected) {return;}
        isKeyboardSelected = false;
        redraw();
        //Tell the tooltip to go away.
        GuiManager.Instance.clearTooltipFromParent(this);
    }

    @Override
    public void keyboardConfirm() {
        // Keyboard confirm always uses the left action, whatever modifier is held.
        if(leftClickAction != null){
            leftClickAction.execute();
        }
    }

    /**
     * Override if a more complex type identity of this needs to be retained, beyond itemStack.
     */
    @Override
    public Object keyboardGetIdentity() {
        if (keyboardIdentityWrapper != null) {
            // The wrapper receives itemStack, and its result replaces itemStack as the identity.
            return keyboardIdentityWrapper.apply(itemStack);
        }
        return itemStack;
    }
}
