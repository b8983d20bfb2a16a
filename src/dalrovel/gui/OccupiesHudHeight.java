/*
 * Lets an element join the vertical HUD stack built by GuiManager: items are sorted by getOrder,
 * each is moved to the summed height of those before it, and its own height is added for the next.
 * The defaults read and move the shape of UxConcreteElement implementers, keep x, and give other
 * implementers zero height.
 */
package dalrovel.gui;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;

public interface OccupiesHudHeight<T extends OccupiesHudHeight<T>> {
    default HudHeightOrder getOrder() {
        return null;
    }

    /**
     * This is the height of the element which subsequent elements should add
     */
    default int getHeight() {
        if (this instanceof UxConcreteElement element) {
            return element.shape.height;
        }
        return 0;
    }

    default void relocate(int heightBefore) {
        if (this instanceof UxConcreteElement element) {
            element.move(element.shape.x, heightBefore);
        }
    }

    default void relocate(int heightBefore, int index, ArrayList<OccupiesHudHeight<?>> heightItems) {
        relocate(heightBefore);
    }

    static ArrayList<OccupiesHudHeight<?>> order(Collection<OccupiesHudHeight<?>> heightItems) {
        final var result = heightItems.stream()
                .sorted(Comparator.comparing(OccupiesHudHeight::getOrder))
                .collect(Utils.toArrayList());
        return result;
    }
}
