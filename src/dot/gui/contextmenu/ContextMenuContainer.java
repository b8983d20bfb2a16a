/*
 * Holds at most one ContextMenu at a time and closes it when the mouse, with either button, is
 * pressed outside its box. setContextMenu replaces any open menu, raises this container to the
 * top, removes the tooltip and pushes focus. hideContextMenu undoes the focus and hides the menu.
 */
package dot.gui.contextmenu;

import dalrovel.gui.GuiManager;
import dalrovel.gui.UxAbstractElement;

import java.awt.Graphics2D;
import java.util.ArrayList;

public class ContextMenuContainer extends UxAbstractElement {

    private ContextMenu contextMenu;

    public ContextMenuContainer() {
        super();
        // The container has no shape of its own, so this flag lets it see presses anywhere and
        // close the menu on outside clicks.
        alwaysConsumeMouseEvent = true;
    }

    @Override
    protected void _draw(Graphics2D g) { }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        if (contextMenu == null) return false;
        // A press inside the menu is left for the menu's own links.
        if (contextMenu.shape.contains(x, y)) return false;

        hideContextMenu();

        return false;
    }

    @Override
    protected boolean _mouseRightFirstPressed(int x, int y) {
        if (contextMenu == null) return false;
        if (contextMenu.shape.contains(x, y)) return false;

        hideContextMenu();

        return false;
    }

    public void setContextMenu(int x, int y, ArrayList<ContextMenuOption> options) {
        // Closing first keeps only one menu open and removes the old one's focus entry.
        hideContextMenu();

        contextMenu = new ContextMenu(x, y, options);
        childItems.add(contextMenu);

        GuiManager.Instance.bringToTop(this);
        GuiManager.Instance.clearTooltip();
        GuiManager.Instance.setFocusPushStack(this);
    }

    public void hideContextMenu() {
        // Children are cleared before the null check, so this also empties the container when no
        // menu is set.
        childItems.clear();
        if (contextMenu == null) return;

        GuiManager.Instance.removeFocusItem(this);
        contextMenu.setVisible(false);

        contextMenu = null;
    }
}
