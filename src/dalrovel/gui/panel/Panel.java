package dalrovel.gui.panel;

import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;

/***
 * This a generic class for panels.
 *
 */
public abstract class Panel extends UxConcreteElement {

    /***
     * Height of the title bar.
     */
    public static final int titleBarHeight = 20;

    public PanelRenderer panelRenderer;

    public ScreenInfo screenInfo;

    public String title;

    public boolean titleHover;

    public Panel(ScreenInfo screenInfo, Rectangle shape) {
        this(screenInfo, shape, null);
    }

    public Panel(ScreenInfo screenInfo, Rectangle shape, String title) {
        super(shape);
        this.title = title;
        this.screenInfo = screenInfo;
        // Every panel starts with the blue renderer. Assign panelRenderer afterwards to change its
        // look.
        this.panelRenderer = new BluePanelRenderer();
        this.titleHover = false;

        // The 16x16 button sits 19 pixels left of the right edge and 2 pixels down. That keeps it
        // inside the 20 pixel title bar with 3 pixels to spare on the right. For example, x=100
        // and width=200 put it at 281..296.
        PanelExitButton panelExitButton = new PanelExitButton(this, shape.x + shape.width - 19, shape.y + 2);
        addChildItem(panelExitButton);
    }

    @Override
    public void _draw(Graphics2D g) {
        //Begin by drawing the background.
        panelRenderer.draw(g, this);
        //Call the subclass to draw it's content.
        drawContent(g);
    }

    @Override
    protected boolean _mouseClicked(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mouseDragged(int x, int y) {
        // A drag is treated as a title-bar drag when y is at most shape.y + titleBarHeight, or at
        // most 10.
        if (y > 10 && y > shape.y + titleBarHeight) {
            //Below the title bar, consume the event.
            return true;
        } else {
            //Else, dragged on the title bar, drag the panel.
            GuiManager.Instance.drag(this, x, y);
            return false;
        }
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        // Clearing the hover here keeps the title highlight from staying on after the mouse
        // leaves.
        titleHover = false;
        return false;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // The rightmost 25 pixels are left out so the highlight does not show over the exit
        // button.
        if (y <= shape.y + titleBarHeight
                && x <= shape.x + shape.width - 25) {
            //Hovering over the title bar, left of the exit button.
            titleHover = true;
        } else {
            titleHover = false;
        }
        return false;
    }

    @Override
    protected boolean _mousePressed(int x, int y) {
        return false;
    }

    /***
     * Draws the content of this panel.
     */
    protected abstract void drawContent(Graphics2D graphics2D);

    /**
     * Shifts this element, and its children, keeping it inside the screen.
     *
     * @param x_pixel
     * @param y_pixel
     */
    @Override
    public void shift(int x_pixel, int y_pixel) {
        // The panel is clamped so it stays fully on screen. The right and bottom checks run last,
        // so a panel larger than the screen ends with a negative x or y. For example, width 900 on
        // an 800 screen gives x = -100.
        int new_x = this.shape.x + x_pixel;
        int new_y = this.shape.y + y_pixel;

        if (new_x < 0) {
            new_x = 0;
        }

        if (new_x > screenInfo.getScreenWidth() - shape.width) {
            new_x = screenInfo.getScreenWidth() - shape.width;
        }

        if (new_y < 0) {
            new_y = 0;
        }

        if (new_y > screenInfo.getScreenHeight() - shape.height) {
            new_y = screenInfo.getScreenHeight() - shape.height;
        }

        // Pass on the clamped delta, not the requested one, so children move by the same amount as
        // the panel.
        super.shift(new_x - shape.x, new_y - shape.y);
    }
}
