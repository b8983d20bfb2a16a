/*
 * Clickable row inside a ContextMenu that shows a localized label and runs its command when first
 * pressed. It highlights while the mouse is over it. Enter and exit events are reported as
 * unhandled.
 */
package dot.gui.contextmenu;

import dot.GameContextService;
import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class ContextMenuLink extends UxConcreteElement {

    private final LocalizableText text;
    private final ICommand command;

    public ContextMenuLink(int x, int y, int width, LocalizableText text, ICommand command) {
        super(new Rectangle(x, y, width, 15));
        // The width is given already scaled by the caller, so only the height is scaled here.
        shape.height = Utils.uiScale(15);
        this.text = text;
        this.command = command;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (isMouseInside) {
            g.setColor(new Color(0x705a0b));
            g.fill(shape);
        }

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(Color.white);

        // Localized on every draw, so a language change shows without rebuilding the menu.
        var str = GameContextService.L(text);
        g.drawString(str, shape.x + Utils.uiScale(10), shape.y + Utils.uiScale(12));
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // The command runs on the first press; a null command would fail here.
        command.execute();
        return false;
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        return false;
    }
}
