/*
 * Renders a fixed-height clickable bar with centred localized text, and shows a tooltip element
 * below it while the pointer is over it. Hovering switches to the highlight fill plus a
 * translucent white overlay. Moving the pointer places the tooltip and registers it with the
 * shared GUI manager, and leaving clears it. A press or a direct execute call runs the optional
 * command.
 */
package dot.gui.sidepanes.skills;

import dot.GameContextService;
import dot.gui.DefinedFonts;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class LockedSkillsButton extends UxConcreteElement {

    private final ScreenInfo screenInfo;
    private final GameContextService service;
    private final ICommand action;
    private final LocalizableText text;
    /**
     * Must be non-null when passed in, since the constructor shifts its y position.
     */
    private UxConcreteElement toolTip;
    /**
     * Horizontal text offset from the left edge; -1 means not yet measured, and the first draw
     * fills it in.
     */
    private int textOffset;
    private Color highlightColor = new Color(0x556366);
    private Color backgroundColor = new Color(0x3E474B);

    public LockedSkillsButton(GameContextService service,
                              ScreenInfo screenInfo,
                              int x, int y, int width,
                              ICommand action,
                              LocalizableText text,
                              UxConcreteElement tooltip) {
        super(new Rectangle(x, y, width, 28));
        // Only the height is UI-scaled; the width is used as given, so callers pass an already
        // scaled width.
        shape.height = Utils.uiScale(shape.height);
        this.service = service;
        this.screenInfo = screenInfo;
        this.action = action;
        this.toolTip = tooltip;
        this.text = text;
        this.textOffset = -1;
        this.toolTip.shape.y += 3;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // While this element is being dragged, the move is not handled and no tooltip is shown.
        if (GuiManager.Instance.dragElement == this) {
            return false;
        }
        // Runs on every move, so the tooltip follows the button if the button has moved.
        this.service.toolTipPositionService.placeBottom(this.toolTip, this);
        GuiManager.Instance.setTooltip(this, this.toolTip);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {

        if (this.toolTip != null) {
            GuiManager.Instance.clearTooltip(toolTip);
        }

        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (this.isMouseInside) {
            g.setColor(this.highlightColor);
        } else {
            g.setColor(this.backgroundColor);
        }

        g.fillRect(shape.x, shape.y, shape.width, shape.height);

        if (this.isMouseInside) {
            g.setColor(new Color(1f, 1f, 1f, .2f));
            g.fillRect(shape.x, shape.y, shape.width, shape.height);
        }

        g.setColor(new Color(0xEAECED));

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        String text = this.text.localText();
        // Centre the text once; the width does not change afterwards
        if (this.textOffset == -1) {
            // Example: a 145-pixel-wide bar with text of half-width 40 gives an offset of 72.5 -
            // 40, truncated to 32.
            this.textOffset = (int) ((shape.width / 2.0) - GraphicsUtility.getHalfWidth(g, text));
        }
        // The baseline sits 6 scaled pixels below the vertical middle so the glyphs look centred.
        int yOffset = (int) (shape.height / 2.0) + Utils.uiScale(6);
        g.drawString(text, shape.x + textOffset, shape.y + yOffset);
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // With no command, returning false leaves the press unhandled.
        if (this.action == null) {
            return false;
        }
        this.action.execute();
        return true;
    }

    public void execute() {
        if (this.action == null) {
            return;
        }
        this.action.execute();
    }
}
