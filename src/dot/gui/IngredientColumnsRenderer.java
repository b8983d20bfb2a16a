/*
 * Lays out item stacks as two columns of item buttons with an arrow between them, such as inputs
 * on the left and results on the right. drawIngredients measures each column's widest label,
 * vertically centers the shorter column against the taller one, and adds one ItemButton per stack
 * as a child of the given element. It draws only the arrow itself and returns the bottom y of the
 * taller column. Public flags control whether counts of carried items (and optionally nearby
 * storage) appear, the color that marks stacks the player has enough of, and the font. Label
 * building is shared by measuring and drawing, so widths match what is shown.
 */
package dot.gui;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class IngredientColumnsRenderer {

    private final GameContextService service;

    public boolean showLeftInventoryCount;
    public boolean showRightInventoryCount;
    public boolean includeNearbyStorage;

    /**
     * This is the unscaled icon size; ItemSourceIcon applies UI scaling.
     */
    private static final int nearbyIconSize = 14;
    /**
     * Created lazily by getNearbyIcon on first use, then reused for every row.
     */
    private BufferedImage nearbyIcon;

    public Color highlightColor;
    public Color textColor;
    public Font itemFont;
    public boolean showLeftAmountIfSingle;
    public boolean showRightAmountIfSingle;
    public boolean overrideDraw;

    public IngredientColumnsRenderer(GameContextService service, boolean overrideDraw) {
        this.service = service;

        highlightColor = new Color(0x04680B);
        textColor = null;
        showLeftInventoryCount = false;
        showRightInventoryCount = false;
        includeNearbyStorage = false;
        showLeftAmountIfSingle = true;
        showRightAmountIfSingle = true;
        itemFont = Utils.uiScale(DefinedFonts.Text17);
        this.overrideDraw = overrideDraw;
    }

    public IngredientColumnsRenderer(GameContextService service) {
        this(service, false);
    }

    /**
     * Row buttons are placed relative to concreteElement's origin, while the arrow is drawn at
     * xAt/midPoint on g directly.
     */
    public int drawIngredients(
        Graphics2D g,
        UxConcreteElement concreteElement,
        int xAt,
        int yAt,
        ArrayList<ItemStack> left,
        ArrayList<ItemStack> right
    ) {
        int columnStart = yAt;
        int leftWidth = getIngredientMaxWidth(g, left, showLeftInventoryCount, showLeftAmountIfSingle);
        int rightWidth = getIngredientMaxWidth(g, right, showRightInventoryCount, showRightAmountIfSingle);
        int leftX = xAt;
        // The right column starts 65 scaled units past the widest left entry, which leaves room
        // for the arrow drawn 15 units after the left column.
        int rightX = xAt + leftWidth + Utils.uiScale(65);

        // Each row is 27 scaled units tall, the same step addColumn uses.
        int leftBottom = columnStart + (left.size() * Utils.uiScale(27));
        int rightBottom = columnStart + (right.size() * Utils.uiScale(27));
        int lowPoint = Math.max(leftBottom, rightBottom);
        int midPoint = columnStart + (int)Math.round((lowPoint - columnStart) / 2.0);

        int leftY = yAt;
        int rightY = yAt;

        // Unscaled example: yAt 0, 3 left rows and 1 right row give leftBottom 81, rightBottom 27
        // and midPoint round(40.5) = 41. rightY becomes 27, so the single right row is centered
        // beside the left column. Equal heights leave both columns at yAt.
        if (leftBottom > rightBottom) {
            rightY = midPoint - Utils.uiScale(14);
        } else if (leftBottom < rightBottom) {
            leftY = midPoint - Utils.uiScale(14);
        }

        addColumn(
            concreteElement,
            left,
            showLeftInventoryCount,
            showLeftAmountIfSingle,
            leftX,
            leftY,
            leftWidth
        );
        addColumn(
            concreteElement,
            right,
            showRightInventoryCount,
            showRightAmountIfSingle,
            rightX,
            rightY,
            rightWidth
        );

        // The arrow is drawn only when there is a right column; it is centered vertically on
        // midPoint.
        if (right.size() > 0) {
            BufferedImage arrow = ImageBank.instance.getImageUIScaledAlias("crafting_arrow");
            g.drawImage(arrow, xAt + leftWidth + Utils.uiScale(15), midPoint - Utils.uiScale(17), null);
        }

        return lowPoint;
    }

    /**
     * This public overload measures the column width itself and returns the y just below the last
     * row.
     */
    public int addColumn(
        Graphics2D g,
        UxConcreteElement concreteElement,
        ArrayList<ItemStack> input,
        boolean showCount,
        boolean showCountIfSingle,
        int xAt,
        int yAt
    ) {
        int width = getIngredientMaxWidth(g, input, showCount, showCountIfSingle);
        return addColumn(concreteElement, input, showCount, showCountIfSingle, xAt, yAt, width);
    }

    /**
     * Adds one row per stack, advancing yAt by 27 scaled units each time. The result is the y
     * after the last row, or yAt unchanged for an empty list.
     */
    private int addColumn(
        UxConcreteElement concreteElement,
        ArrayList<ItemStack> input,
        boolean showCount,
        boolean showCountIfSingle,
        int xAt,
        int yAt,
        int width
    ) {
        ItemInteractionService itemInteractionService = service.itemInteractionService;

        for (ItemStack item : input) {
            Color colorReplace = textColor;
            LocalizableText textReplace = getText(item, showCount, showCountIfSingle);
            int carriedCount = 0;
            int nearbyCount = 0;

            if (showCount) {
                carriedCount = getCarriedCount(item);
                nearbyCount = getNearbyCount(item);

                // The row is highlighted when carried plus nearby covers the stack amount, e.g. 2
                // carried plus 1 nearby for an amount of 3. Nearby counts as 0 unless
                // includeNearbyStorage is set.
                if (carriedCount + nearbyCount >= item.amount) {
                    colorReplace = highlightColor;
                }
            }

            BufferedImage icon = itemInteractionService.getIconNoScaleSafe(item);
            // The coordinates are absolute: the element's shape origin is added to the column
            // offsets.
            ItemButton<ItemStack> itemButton = new ItemButton<ItemStack>(
                concreteElement.shape.x + xAt,
                concreteElement.shape.y + yAt,
                width,
                service,
                item,
                null,
                icon,
                null,
                null
            );
            itemButton.hideTooltipWeight();
            itemButton.showStorageCounts(carriedCount, nearbyCount);
            itemButton.setTextOverride(textReplace, colorReplace);
            // The nearby-storage icon trails only rows that have something in nearby storage.
            itemButton.setTrailingIcon(nearbyCount > 0 ? getNearbyIcon() : null);
            itemButton.setBackground(new Color(0, 0, 0, 0.01f));
            itemButton.setFont(itemFont);
            itemButton.redraw();

            if (overrideDraw) {
                itemButton.setDrawOverride(true);
            }

            // The button is appended straight to childItems rather than through addChildItem.
            concreteElement.childItems.add(itemButton);
            yAt += Utils.uiScale(27);
        }

        return yAt;
    }

    /**
     * Builds the row label. With showCount the name becomes "name (available)". Then, unless the
     * amount is 1 and showCountIfSingle is false, the amount is prefixed. For example, amount 2
     * with 5 available gives "2x Iron Ring (5)"; amount 1 with the single flag off gives "Iron
     * Ring (5)".
     */
    private LocalizableText getText(ItemStack item, boolean showCount, boolean showCountIfSingle) {
        LocalizableText text = item.getDescriptionNoCountText();

        if (showCount) {
            int itemCount = getCarriedCount(item) + getNearbyCount(item);
            text = LocalizableText.T(
                "%1$s (%2$s)",
                GameContextService.LocalizationDescription.__description__("""
                    %1$s is the name of the item, e.g. "Iron Ring".

                    %2$s is the total count of such items the player can use, e.g. "2".

                    E.g. "Iron Ring (2)".
                    """),
                text,
                itemCount
            );
        }

        if (!showCountIfSingle && item.amount == 1) {
            return text;
        }

        text = LocalizableText.T(
            "%1$sx %2$s",
            GameContextService.LocalizationDescription.__description__("""
                %1$s is the count of the items in the stack, e.g. "2".

                %2$s is the name of the item, e.g. "Iron Ring".

                E.g. "2x Iron Ring".
                """),
            item.amount,
            text
        );
        return text;
    }

    private int getCarriedCount(ItemStack item) {
        return service.reachableItemsService.getCarriedAmount(item.itemData);
    }

    /**
     * Returning 0 when nearby storage is excluded keeps both the highlight test and the trailing
     * icon driven by carried items only.
     */
    private int getNearbyCount(ItemStack item) {
        if (!includeNearbyStorage) {
            return 0;
        }

        return service.reachableItemsService.getNearbyAmount(item.itemData);
    }

    private BufferedImage getNearbyIcon() {
        if (nearbyIcon == null) {
            nearbyIcon = ItemSourceIcon.nearbyStorage(nearbyIconSize);
        }

        return nearbyIcon;
    }

    /**
     * Width per row is 36 scaled units plus the text width, plus the trailing icon when nearby
     * items exist, 20 per status marker and 4 more if any marker applies. The floor is 80 scaled
     * units. Example: 100-pixel text with two markers gives 36 + 100 + 40 + 4 = 180.
     */
    private int getIngredientMaxWidth(Graphics2D g, ArrayList<ItemStack> input, boolean showCount, boolean showCountIfSingle) {
        // The font is set on g so text is measured in the item font; it stays set on the caller's
        // graphics afterward.
        g.setFont(itemFont);
        int maxWidth = Utils.uiScale(80);

        for (ItemStack item : input) {
            LocalizableText textReplaceText = getText(item, showCount, showCountIfSingle);
            String textReplace = textReplaceText.localText();
            int width = Utils.uiScale(36) + GraphicsUtility.getWidth(g, textReplace);

            if (showCount && getNearbyCount(item) > 0) {
                width += ItemButton.getTrailingIconWidth(getNearbyIcon());
            }

            boolean hasIcon = false;

            if (!item.isGoodCondition()) {
                hasIcon = true;
                width += Utils.uiScale(20);
            }

            if (item.isBolstered()) {
                hasIcon = true;
                width += Utils.uiScale(20);
            }

            if (item.isLoaded()) {
                hasIcon = true;
                width += Utils.uiScale(20);
            }

            if (item.isCursed()) {
                hasIcon = true;
                width += Utils.uiScale(20);
            }

            if (item.hasPoison()) {
                hasIcon = true;
                width += Utils.uiScale(20);
            }

            if (item.isStudied()) {
                hasIcon = true;
                width += Utils.uiScale(20);
            }

            if (hasIcon) {
                width += Utils.uiScale(4);
            }

            if (width > maxWidth) {
                maxWidth = width;
            }
        }

        return maxWidth;
    }
}
