/*
 * Supplies small square icons that mark where items come from, either carried or nearby storage.
 * Each loads a fixed ImageBank key and scales it to a square of the UI-scaled size.
 */
package dot.gui;

import dot.data.ImageBank;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.image.BufferedImage;

public final class ItemSourceIcon {

    private static final String carriedImageKey = "lootbag_1";
    private static final String nearbyStorageImageKey = "smallchest_closed";

    private ItemSourceIcon() {}

    public static BufferedImage carried(int size) {
        return get(carriedImageKey, size);
    }

    public static BufferedImage nearbyStorage(int size) {
        return get(nearbyStorageImageKey, size);
    }

    private static BufferedImage get(String imageKey, int size) {
        BufferedImage image = ImageBank.instance.getImageSafe(imageKey);

        // If the image is missing, null is returned instead of a scaled copy, so callers may
        // receive null.
        if (image == null) {
            return null;
        }

        int scaled = Utils.uiScale(size);
        return GraphicsUtility.scaleImageAlias(image, scaled, scaled);
    }
}
