/*
 * Draws one paragraph wrapped by GraphicsUtility.drawTextArea at a series of widths, each on a
 * green box sized to the measured text. Each width is drawn twice: first in white on the white
 * background to learn how far down the text reaches, then for real in black.
 */
package dot.mapgen3.demos;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class TextDemo extends GameManager implements MouseListener {

    private boolean shouldGenerate = false;

    public static void main(String[] args) {
        new TextDemo("Text Demo");
    }

    public TextDemo(final String title) {
        super(title);

        addMouseListener(this);

        loop();
    }

    private void generate() {

    }

    @Override
    public void update(final Graphics2D g, final double delta) {
        //clear screen
        g.setColor(Color.white);
        g.fillRect(0, 0, 2000, 2000);

        // Input: Text
        int xAt = 10;
        int yAt = 30;
        String text = "Lorem ipsum dolor sit amet, consectetur adipiscing elit, sed do eiusmod " +
                "tempor incididunt ut labore et dolore magna aliqua. If the current line width exceeds the specified width, we create a new line by joining the words.";

        // Widths run 200, 213, ... up to 408, giving 17 boxes.
        for (int width = 200 ; width < 420 ; width+=13) {
            // Size cycles with width: 200 % 6 = 2 gives 12 points, and 408 % 6 = 0 gives 10.
            final Font font = new Font("Arial", Font.PLAIN, 10+(width % 6));
            g.setFont(font);

            // Measure Height
            int before = yAt;
            // White text on the white background is invisible; this pass only measures, taking the
            // returned y as the text's bottom.
            g.setColor(Color.white);
            int after = GraphicsUtility.drawTextArea(g, text, xAt, width, yAt, 19, 19);
            int height = after - before;

            // Render Area Draw.
            g.setColor(Color.green);
            // Ten pixels taller than the measured text, and drawn before the black text so it lies
            // behind it.
            g.fillRect(xAt, yAt, width, height+10);
            g.setColor(Color.black);
            yAt = GraphicsUtility.drawTextArea(g, text, xAt, width, yAt, 19, 19);

            yAt += 30;
            // Starts a new column 400 pixels to the right once the next box would begin within 100
            // pixels of the screen bottom.
            if (yAt > screenHeight - 100) {
                yAt = 30;
                xAt = xAt + 400;
            }
        }

        Utils.sleep(15);
    }

    @Override
    public void windowResized() {

    }

    @Override
    public void containerLostFocus() {

    }

    @Override
    public void containerGainedFocus() {

    }

    @Override
    public void mouseClicked(MouseEvent e) {
        shouldGenerate = true;
    }

    @Override
    public void mousePressed(MouseEvent e) {

    }

    @Override
    public void mouseReleased(MouseEvent e) {

    }

    @Override
    public void mouseEntered(MouseEvent e) {

    }

    @Override
    public void mouseExited(MouseEvent e) {

    }
}
