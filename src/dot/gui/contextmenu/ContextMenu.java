/*
 * Popup menu with a dark box, one ContextMenuLink child per option, stacked vertically. refresh()
 * sizes the box from the option count. The positioned constructor then places a link for each
 * option in order, 18 scaled units apart.
 */
package dot.gui.contextmenu;

import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class ContextMenu extends UxConcreteElement {

    public ArrayList<ContextMenuOption> options;

    /**
     * Leaves shape null, which _draw checks for, and adds no links.
     */
    public ContextMenu() {
        super(null);
        options = new ArrayList<>();
    }

    public ContextMenu(int x, int y, ArrayList<ContextMenuOption> options) {
        super(null);

        this.options = options;

        // Must run before the links are placed, because their positions are read from the new
        // shape.
        refresh(x, y);

        int link_x = shape.x + Utils.uiScale(3);
        // This starts 13 units above the top, so adding 18 before the first link puts it 5 units
        // below the top, the second at 23, and so on.
        int link_y = shape.y - Utils.uiScale(13);
        int link_width = shape.width - Utils.uiScale(6);

        for (ContextMenuOption option : this.options) {
            link_y += Utils.uiScale(18);
            ContextMenuLink link = new ContextMenuLink(link_x, link_y, link_width, option.text, option.command);
            addChildItem(link);
        }
    }

    @Override
    protected boolean _mousePressed(int x, int y) {
        // Presses on the menu background are reported as unhandled.
        return false;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (shape == null) return;

        g.setColor(Color.darkGray);
        g.fill(shape);
        g.setColor(Color.black);
        g.draw(shape);
    }

    public void clearOptions() {
        // Clears only the option list; links already added as children stay.
        options.clear();
    }

    public void refresh(int x, int y) {
        // Width is a fixed 119 scaled units; height is 18 per option plus 7. Three options give
        // 3*18 + 7 = 61 at scale 1.
        shape = new Rectangle(x, y, Utils.uiScale(119), (options.size() * Utils.uiScale(18)) + Utils.uiScale(7));
    }
}
