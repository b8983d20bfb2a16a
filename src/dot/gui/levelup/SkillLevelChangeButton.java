/*
 * Small square button showing one label, such as "+" or "-", that runs its command on the first
 * mouse press and paints itself either at its own position or shifted by a scroll offset.
 */
package dot.gui.levelup;

import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SkillLevelChangeButton extends UxConcreteElement {
    public SkillLevelChangeButton(int x, int y, String text, ICommand command)
    {
        // 20 by 20 before UI scaling.
        super(new Rectangle(x, y, 20, 20));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.command = command;
        this.text = text;

        font = Utils.uiScale(DefinedFonts.Text20);
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        command.execute();
        return true;
    }

    @Override
    protected void _draw(Graphics2D g)
    {
        draw(g, shape.x, shape.y);
    }

    @Override
    public void _overrideDraw(Graphics2D g, int offsetX, int offsetY)
    {
        // The offsets are subtracted so the button follows the scroll position of the enclosing
        // pane.
        draw(g, shape.x - offsetX, shape.y - offsetY);
    }

    private void draw(Graphics2D g, int startX, int startY)
    {
        int x = startX;
        int y = startY;
        int width = shape.width;
        int height = shape.height;

        // Lighter fill while hovered.
        if (isMouseInside)
            g.setColor(new Color(0xBDBCBC));
        else
            g.setColor(new Color(0xA1A1A1));
        g.fillRect(x, y, width, height);

        g.setColor(Color.black);
        g.drawRect(x, y, width, height);

        g.setColor(Color.black);
        g.setFont(font);
        // The label sits 6 and 16 scaled pixels inside the square.
        g.drawString(text, x + Utils.uiScale(6), y + Utils.uiScale(16));
    }


    private ICommand command;
    private final String text;
    private final Font font;
}
