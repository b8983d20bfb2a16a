package dot.gui;

import dalrovel.gui.UxConcreteElement;

/**
 * Builds the tooltip for a hovered element; mx and my are the mouse coordinates.
 */
public interface TooltipCreator {

    /**
     * Create a tooltip element for a given element and mouse position
     * @param element Hovered element
     */
    UxConcreteElement create(UxConcreteElement element, int mx, int my);

}
