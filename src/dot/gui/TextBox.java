/*
 * A single-line text field that takes focus on a mouse press and edits its public text from key
 * events while selected. keyPressed handles Enter and Tab, which give up focus, and Backspace.
 * keyTyped appends typed characters that pass nonTextInputPattern and fit under maxLength. _draw
 * paints a border, an inner fill and the text, with a trailing caret while selected.
 */
package dot.gui;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.KeyObserver;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.regex.Pattern;

public class TextBox extends UxConcreteElement implements KeyObserver {

    private final Font font;
    /**
     * Public, so callers may read or replace the content directly; its length is checked against
     * maxLength only when typing.
     */
    public String text;
    public boolean isSelected;
    private Color selectColor = new Color(0xe2c500);
    private Color highlightColor = new Color(0xa3a9ac);
    private Color backgroundColor = new Color(0x8a9093);
    private Color borderColor = new Color(0x878787);
    /**
     * Defaults to 25 and counts UTF-16 chars, not visible glyphs.
     */
    private int maxLength;

    public TextBox(final ScreenInfo screenInfo, final int x, final int y, final int width) {
        super(new Rectangle(x, y, width, 30));
        
        this.shape.height = Utils.uiScale(this.shape.height);
        this.font = Utils.uiScale(DefinedFonts.Text18);
        this.text = "";
        this.isSelected = false;
        this.maxLength = 25;
    }

    @Override
    protected void _draw(final Graphics2D g) {
        if (this.isSelected) {
            g.setColor(this.selectColor);
            g.fill(this.shape);
        }
        else {
            g.setColor(this.borderColor);
            g.fill(this.shape);
        }

        if (this.isMouseInside) {
            g.setColor(this.highlightColor);
            // The inner fill is inset 2 pixels on each side, leaving the border colour (yellow
            // when selected) as a 2-pixel frame.
            g.fillRect(this.shape.x + 2, this.shape.y + 2, this.shape.width - 4, this.shape.height - 4);
        }
        else {
            g.setColor(this.backgroundColor);
            g.fillRect(this.shape.x + 2, this.shape.y + 2, this.shape.width - 4, this.shape.height - 4);
        }
            
        // The black outline is drawn only when not selected, so a selected box shows just its
        // yellow frame.
        if (!this.isSelected) {
            g.setColor(Color.black);
            g.drawRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);
        }

        g.setColor(Color.BLACK);
        g.setFont(this.font);

        if (this.isSelected) {
            // Appending "|" shows a caret at the end; no caret position is tracked, so edits only
            // ever happen at the end of the text.
            g.drawString(this.text + "|", this.shape.x + Utils.uiScale(6), this.shape.y + Utils.uiScale(20));
        }
        else {
            g.drawString(this.text, this.shape.x + Utils.uiScale(6), this.shape.y + Utils.uiScale(20));
        }
    }

    /**
     * There is no check against the current text: a lower limit leaves longer text in place and
     * blocks typing until Backspace brings it below the limit.
     */
    public void setMaxLength(final int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        this.isSelected = true;
        return true;
    }
    
    @Override
    public boolean keyPressed(final KeyEvent e) {
        if (!this.isSelected) {
            return false;
        }
        
        // Enter and Tab both only drop focus; the text is kept as typed.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.isSelected = false;
            return true;
        }
        
        if (e.getKeyCode() == KeyEvent.VK_TAB) {
            this.isSelected = false;
            return true;
        }
        
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
            return true;
        }

        // While selected, every key press is reported as handled, including keys that change
        // nothing.
        return true;
    }

    /**
     * Matches a string that holds any character that is not a Unicode word character, a space or
     * punctuation; matching input is rejected. Tabs, control characters and symbols such as "+" or
     * "€" match, so keepTextInput turns "a+b!" into "ab!".
     */
    public static final Pattern nonTextInputPattern = Pattern.compile("^.*[^\\w \\p{P}].*$", Pattern.UNICODE_CHARACTER_CLASS);
    /**
     * Checks each char on its own against the pattern and keeps only those that do not match.
     */
    public static String keepTextInput(final String text) {
        final var sb = new StringBuilder();
        for (final char c : text.toCharArray()) {
            if (!TextBox.nonTextInputPattern.matcher(""+c).matches()) {
                sb.append(c);
            }
        }
        return sb.toString();
    }


    @Override
    public boolean keyTyped(final KeyEvent e) {
        if (!this.isSelected) {
            return false;
        }
        
        int eventId = e.getID();
        if (eventId != KeyEvent.KEY_TYPED) {
            return false;
        }

        int keyCode = e.getKeyCode();
        // AWT gives KEY_TYPED events an undefined key code, so real typed characters pass here and
        // anything else is ignored.
        if (keyCode != KeyEvent.VK_UNDEFINED) {
            return false;
        }
        
        // Characters past the limit are dropped but still reported as handled.
        if (this.text.length() >= this.maxLength) {
            //limit to maxLength characters.
            return true;
        }

        char keyChar = e.getKeyChar();
        String input = ""+keyChar;
        
        // Control characters that arrive as typed events, such as the backspace or Enter
        // character, are not word, space or punctuation, so the pattern rejects them and they
        // never reach the text.
        if (!TextBox.nonTextInputPattern.matcher(input).matches()) {
            this.text += input;
        }
        
        return true;
    }
}
