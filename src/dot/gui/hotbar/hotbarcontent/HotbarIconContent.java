/*
 * Base for what a HotbarIcon holds; the icon forwards triggers, tooltips, drawing and mouse events
 * here, passing itself so one content can render into whichever icon hosts it. The short
 * showToolTip defaults to closing on mouse-out. Mouse enter and exit do nothing unless a subclass
 * overrides them.
 */
package dot.gui.hotbar.hotbarcontent;

import dot.gui.hotbar.HotbarIcon;

import java.awt.Graphics2D;

public abstract class HotbarIconContent {

    public abstract void trigger();

    public abstract void showToolTip(HotbarIcon hotbarIcon, int mouse_x, int mouse_y, boolean closeOnMoseOutside);

    public void showToolTip(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {
        showToolTip(hotbarIcon, mouse_x, mouse_y, true);
    }

    public abstract void draw(HotbarIcon hotbarIcon, Graphics2D g);

    public abstract void _overrideDraw(HotbarIcon hotbarIcon, Graphics2D g, int offsetX, int offsetY);

    public abstract void mouseRightFirstPressed(HotbarIcon hotbarIcon, int mouse_x, int mouse_y);

    public abstract boolean mouseFirstPressed(HotbarIcon hotbarIcon, int mouse_x, int mouse_y);

    public void mouseEntered(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {
    }

    public void mouseExited(HotbarIcon hotbarIcon, int mouse_x, int mouse_y) {
    }
}
