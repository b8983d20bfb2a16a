/*
 * A flat-coloured button 22 pixels high that runs its command on the first mouse press while
 * enabled. Its fill colour is chosen by precedence: disabled, then highlighted, then normal. A
 * translucent overlay shows when the mouse is over an enabled button. isEnabled is a public field
 * and setHighlight switches the highlight. Both take effect on the next draw.
 */
package dot.gui;

import dalrovel.ICommand;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SimpleButton extends UxConcreteElement
    {
    private final ScreenInfo screenInfo;
    private final ICommand action;
    public boolean isEnabled;

    private int textOffset;
    private String text;
    private boolean isHighlighted;
    private Color highlightColor = new Color(0x8E936D);
    private Color backgroundColor = new Color(0x343C3E);
    private Color disabledColor = new Color(0x3F4A4D);


    public SimpleButton(ScreenInfo screenInfo, int x, int y, int width, String text, ICommand action)
        {
        // A text offset of -1 tells _draw to centre the text.
        this(screenInfo, x, y, width, -1, text, action);
        }
        
        
    public SimpleButton(ScreenInfo screenInfo, int x, int y, int width, int textOffset, String text, ICommand action)
        {
        super(new Rectangle(x, y, width, 22));
        this.screenInfo = screenInfo;
        this.text = text;
        this.action = action;
        this.textOffset = textOffset;

        this.isHighlighted = false;
        this.isEnabled = true;
        }


    @Override
    protected void _draw(Graphics2D g)
        {
        // The disabled colour wins over the highlight, so a disabled button never shows as
        // highlighted.
        if (!this.isEnabled)
            {
            g.setColor(this.disabledColor);
            }
        else if (this.isHighlighted)
            {
            g.setColor(this.highlightColor);
            }
        else
            {
            g.setColor(this.backgroundColor);
            }

        g.fillRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);

        // The hover overlay brightens the fill only while the button is enabled.
        if (this.isMouseInside && this.isEnabled)
            {
            g.setColor(new Color(1.0f, 1.0f, 1.0f, 0.2f));
            g.fillRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);
            }

        if (this.isEnabled)
            g.setColor(Color.black);
        else
            g.setColor(new Color(0x2D3538));
            
        g.drawRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);

        if (this.isEnabled)
            g.setColor(new Color(0xEAECED));
        else
            g.setColor(new Color(0x7D8588));
            
        // The font must be set before the centring step because the half-width measurement uses
        // the current font.
        g.setFont(DefinedFonts.Text15);

        // Without a given offset, center the text horizontally.
        if (this.textOffset == -1)
            textOffset = (int)(this.shape.width / 2.0 - GraphicsUtility.getHalfWidth(g, this.text));

        // The vertical baseline is half the height plus 6, so 17 for the 22-pixel button.
        int yOffset = (int)(this.shape.height / 2.0) + 6;
        g.drawString(this.text, this.shape.x + this.textOffset, this.shape.y + yOffset);
        }


    @Override
    protected boolean _mouseFirstPressed(int x, int y)
        {
        // Both paths return true; a disabled button just skips the action.
        if (!this.isEnabled)
            return true;
            
        this.execute();
        return true;
        }


    public void setHighlight(boolean value)
        {
        this.isHighlighted = value;
        }


    /**
     * Can be called directly, which skips the isEnabled check in _mouseFirstPressed. A null action
     * makes it do nothing.
     */
    public void execute()
    	{
    	if (this.action == null)
    		return;
    		
    	this.action.execute();
    	}
    }
