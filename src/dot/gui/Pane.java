/*
 * Base class for closable panels that can center themselves on screen. Centering shifts the panel
 * up by a scaled 10 units plus adjustable offsets, and can optionally clamp the top-left corner at
 * 0. Shared padding and top-height constants are defined here for subclasses.
 */
package dot.gui;

import dot.GameContextService;
import dot.Main;

import dalrovel.Utils;

import java.awt.Rectangle;

public abstract class Pane extends UxClosableElement {

    public boolean escapeButtonQuits;

    public int xCenterOffset = 0;
    public int yCenterOffset = 0;
    public static final int Padding = 12;
    public static final int PaddingDouble = Padding * 2;
    public static final int TopHeight = 40;
    protected float fade = 0.05f;
    public static final int CENTER_Y_SHIFT = 10;

    public Pane(Rectangle shape) {
        super(shape);
        escapeButtonQuits = true;
    }

    protected void center(GameContextService service, boolean preventOutOfBounds) {
        Main screenInfo = service.gameStateManager;
        // Example at scale 1 with no offsets: a 1280x720 screen and a 400x300 pane give x = 440
        // and y = 210 - 10 = 200.
        int x = Utils.half(screenInfo.getScreenWidth() - shape.width) + xCenterOffset;
        int y = Utils.half(screenInfo.getScreenHeight() - shape.height) - Utils.uiScale(CENTER_Y_SHIFT) + yCenterOffset;

        // Clamping only lifts negative coordinates, which happen when the pane is larger than the
        // screen; overflow past the right or bottom edge is not limited.
        if (preventOutOfBounds) {
            x = Math.max(x, 0);
            y = Math.max(y, 0);
        }

        move(x, y);
    }

    protected void center(GameContextService service) {
        center(service, false);
    }
}
