/*
 * Draws one quest as a fixed 290 by 26 box with a filled background, a border and the quest title.
 * Both draw paths go through drawShared. The override path subtracts the scroll offsets because
 * shape holds unscrolled coordinates.
 */
package dot.gui.sidepanes.questpane;

import dot.gui.DefinedFonts;
import dot.quests.data.Quest;

import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class QuestListItem extends UxConcreteElement {

    /**
     * Each color packs its red, green and blue components into a single 0xRRGGBB integer.
     */
    private Color backgroundColor = new Color((40 << 16) + (46 << 8) + 48);
    private Color borderColor = new Color((70 << 16) + (78 << 8) + 82);
    private Color textColor = new Color((234 << 16) + (236 << 8) + 237);

    private final Quest quest;

    public QuestListItem(int x, int y, Quest quest) {
        super(new Rectangle(x, y, 290, 26));
        this.quest = quest;
    }

    @Override
    public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
        drawShared(g, shape.x - xOffset, shape.y - yOffset);
    }

    @Override
    protected void _draw(Graphics2D g) {
        drawShared(g, shape.x, shape.y);
    }

    private void drawShared(Graphics2D g, int x, int y) {
        if(isMouseInside) {
            g.setColor(Color.yellow);
        } else {
            g.setColor(Color.white);
        }

        g.setColor(backgroundColor);
        g.fillRect(x, y, shape.width, shape.height);
        g.setColor(borderColor);
        g.drawRect(x, y, shape.width, shape.height);

        g.setFont(DefinedFonts.Text17);
        g.setColor(textColor);
        // The title baseline sits 16 pixels below the box top and 8 pixels in from the left edge.
        g.drawString(quest.title, x + 8, y + 16);
    }
}
