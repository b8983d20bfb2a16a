/*
 * A UI-scaled 20x20 icon button that runs an ICommand on the first mouse press and shows a delayed
 * tooltip while hovered. Moving the mouse builds a SimpleToolTip above the button and hands it to
 * the GUI creation service, keyed by the root text of the title. Leaving the button clears the
 * global tooltip. A button without a tooltip title skips all tooltip handling.
 */
package dot.gui;

import dot.GameContextService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

public class SmallButton extends UxConcreteElement {
    
    private final ScreenInfo screenInfo;
    private final ICommand action;
    private final BufferedImage icon;
    /**
     * Root text of the tooltip title, used as the source key when the tooltip is scheduled.
     */
    private final String source;
    private final LocalizableText toolTipTitle;
    private final LocalizableText toolTipText;
    private final GameContextService service;
    /**
     * The last tooltip this button scheduled; null before the first hover and again after the
     * mouse leaves.
     */
    private SimpleToolTip toolTip;
    
    public SmallButton(final GameContextService service, final ScreenInfo screenInfo, final BufferedImage icon, final int x, final int y, 
                       final ICommand action, final LocalizableText toolTipTitle, final LocalizableText toolTipText) {
        super(new Rectangle(x, y, 20, 20));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);

        this.screenInfo = screenInfo;
        this.service = service;
        this.action = action;
        this.icon = icon;
        this.source = LocalizableText.rootText(toolTipTitle);
        this.toolTipTitle = toolTipTitle;
        this.toolTipText = toolTipText;
    }

    @Override
    protected boolean _mouseMoved(final int x, final int y) {
        var guiCreationService = this.service.guiCreationService;
        var tooltipPositionService = this.service.toolTipPositionService;

        if (this.toolTipTitle == null) {
            return false;
        }
        // While this button's own tooltip is the active one, further moves do nothing, so the
        // tooltip is not rebuilt on every mouse move.
        if ((this.toolTip != null) && (this.toolTip == GuiManager.Instance.activeTooltip)) {
            return false;
        }
        
        // The mouse position only seeds the constructor; placeTop then moves the tooltip to sit
        // centered above the button.
        this.toolTip = new SimpleToolTip(this.toolTipTitle, this.toolTipText, x, y);
        tooltipPositionService.placeTop(this.toolTip, this);
        
        // The tooltip is shown after a delay of 200 rather than at once.
        guiCreationService.showTooltipAfterDelay(this.source, this.toolTip, this, 200);
        return true;
    }
    @Override
    protected boolean _mouseExited(int x, int y) {
        if (this.toolTipTitle == null) {
            return false;
        }
        if (this.toolTip != null) {
            GuiManager.Instance.clearTooltip();
            this.toolTip = null;
        }
        return true;
    }
    
    @Override
    protected void _draw(final Graphics2D g) {
        // Hover look: a white overlay at 13% alpha, plus the icon brightened by multiplying each
        // colour channel by 1.25 while alpha keeps a factor of 1.0. A channel of 200 becomes 250,
        // and 220 would give 275, which RescaleOp clamps to 255.
        if (this.isMouseInside) {
            g.setColor(new Color(1.0f, 1.0f, 1.0f, 0.13f));
            g.fillRect(this.shape.x, this.shape.y, this.shape.width, this.shape.height);

            final float amount = 1.25f;
            RescaleOp rescale = new RescaleOp(new float[] {amount, amount, amount, 1.0f}, 
                                              new float[] {0, 0, 0, 0}, 
                                              null);
            g.drawImage(this.icon, rescale, this.shape.x, this.shape.y);
        }
        else {
            g.drawImage(this.icon, this.shape.x, this.shape.y, null);
        }
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        if (this.action == null) {
            return false;
        }
        
        this.action.execute();
        return true;
    }
    
    /**
     * Runs the same command as a mouse press, for callers outside mouse handling; a null action is
     * ignored.
     */
    public void execute() {
        if (this.action == null) {
            return;
        }
        
        this.action.execute();
    }
}
