/*
 * Picks the image for a wound icon. For an effect sourced from the inventory, it composes the
 * associated item's icon over a background image. Otherwise, or whenever any step of that fails,
 * it falls back to the effect's own icon from ImageBank.
 */
package dot.gui.statuseffects;

import dot.data.ImageBank;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.statuseffects.ActiveStatusEffect;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class WoundIconUtil {
    public static BufferedImage getIconImage(ActiveStatusEffect activeStatusEffect) {
        BufferedImage image = null;
        if (activeStatusEffect.isInventorySource) {
            image = getIconImageFromItem(activeStatusEffect);
        }
        if (image != null) {
            return image;
        }
        image = ImageBank.instance.getImageUIScaledAliasSafe(activeStatusEffect.icon);
        return image;
    }

    private static BufferedImage getIconImageFromItem(ActiveStatusEffect activeStatusEffect) {
        String inventoryItemKey = activeStatusEffect.associatedItemKey;
        // Each missing piece returns null, which sends getIconImage to the fallback icon.
        if (inventoryItemKey == null) {
            return null;
        }

        ItemData item = ItemBank.instance.getSafe(inventoryItemKey);
        if (item == null) {
            return null;
        }

        BufferedImage itemIcon = ImageBank.instance.getImageUIScaledSafe(item.icon);
        if (itemIcon == null) {
            return null;
        }

        BufferedImage woundIconBackground = ImageBank.instance.getImageUIScaledSafe("wounds_14");
        if(woundIconBackground == null){
            return null;
        }

        // A new ARGB image is allocated on every call, sized to the background and keeping
        // transparency from both layers.
        BufferedImage image = new BufferedImage(woundIconBackground.getWidth(), woundIconBackground.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();

        //draw background, then the item icon centered on it
        g.drawImage(woundIconBackground, 0, 0, null);

        int x = 0;
        int y = 0;
        // Offsets apply only when the background is larger: a 28-wide background and a 20-wide
        // item give x = 4, while a larger item is drawn at 0 and clipped to the background's
        // bounds.
        if(woundIconBackground.getWidth() > itemIcon.getWidth()){
            x = (woundIconBackground.getWidth() - itemIcon.getWidth()) / 2;
        }
        if(woundIconBackground.getHeight() > itemIcon.getHeight()){
            y = (woundIconBackground.getHeight() - itemIcon.getHeight()) / 2;
        }

        g.drawImage(itemIcon, x, y, null);
        g.dispose();

        return image;
    }
}
