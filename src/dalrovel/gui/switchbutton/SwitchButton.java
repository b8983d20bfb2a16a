/*
 * An on/off toggle drawn as a 40x18 box. It shows "On" on green or "Off" on gray, with the
 * description text to the left. Each click asks the action for the new state.
 */
package dalrovel.gui.switchbutton;

import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SwitchButton extends UxConcreteElement {

    public String description;

    public Font font;

    public boolean isOn = false;

    private final SwitchAction switchAction;

    public SwitchButton(int x, int y, String description, SwitchAction switchAction, boolean isOn) {
        // The box starts 120 pixels right of x because the description is drawn at shape.x - 120,
        // which puts its start back at the given x. For example, x=10 places the box at 130 and
        // the text at 10.
        super(new Rectangle(x + 120, y, 40, 18));
        this.switchAction = switchAction;
        this.description = description;
        font = new Font("Arial", Font.PLAIN, 11);
        this.isOn = isOn;
    }

    @Override
    public void _draw(Graphics2D g) {
        String text = "";
        if (isOn) {
            g.setColor(Color.green);
            text = "On";
        } else {
            g.setColor(Color.gray);
            text = "Off";
        }
        g.fill(this.shape);
        g.setColor(Color.black);
        g.setFont(font);
        g.drawString(text, shape.x + 12, shape.y + 14);
        g.drawString(description, shape.x - 120, shape.y + 14);
    }

    @Override
    protected boolean _mouseClicked(int x, int y) {
        // The opposite of the current state is passed, and whatever execute returns is stored. An
        // action can keep the switch unchanged by returning the old value.
        isOn = switchAction.execute(!isOn);
        return false;
    }

    @Override
    protected boolean _mouseDragged(int x, int y) {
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

    @Override
    protected boolean _mouseMoved(int x, int y) {
        return false;
    }

    @Override
    protected boolean _mousePressed(int x, int y) {
        return false;
    }
}
