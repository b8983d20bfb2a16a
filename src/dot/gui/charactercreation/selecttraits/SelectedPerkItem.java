/*
 * Shows one slot in a trait selection list, which is either empty (ability null) or holds an
 * ability with its name and icon. Hovering over a filled slot sets an action cursor and shows the
 * ability's tooltip. Pressing it resets the cursor, removes the tooltip and fires a
 * PerkListItemDeselected event carrying the slot. The slot does not empty itself on press. A
 * listener must call clear(), and select() fills the slot and loads its icon.
 */
package dot.gui.charactercreation.selecttraits;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.gui.CursorService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipPositionService;
import dot.gui.abilities.AbilityToolTip;
import dot.gui.charactercreation.selecttraits.events.PerkListItemDeselected;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SelectedPerkItem extends UxConcreteElement {

    private final int ICON_SIZE = 28;
    private final GameContextService service;

    /**
     * Null marks an empty slot. Drawing, hover and press all branch on it.
     */
    public AbilityData ability;
    /**
     * Scaled copy of the ability's image, made in select(). While it is null, drawing shows a
     * colored square instead.
     */
    private BufferedImage icon;

    private final Color backgroundColor = new Color(3225401);
    private final Color backgroundHighlightColor = new Color(3620159);

    public SelectedPerkItem(GameContextService service, AbilityData ability, int x, int y) {
        // Width is UI-scaled from 230, but height is set to the scaled 31 plus two fixed pixels,
        // not scaled as a whole.
        super(new Rectangle(x, y, 230, 31));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(31) + 2;

        this.ability = ability;
        this.service = service;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        CursorService cursorService = service.cursorService;
        ToolTipPositionService toolTipPositionService = service.toolTipPositionService;

        // Empty slots show no tooltip and report the move as unhandled.
        if (ability == null) return false;

        cursorService.setAsAction(this);
        AbilityToolTip toolTip = new AbilityToolTip(x, y, ability, service);
        // The tooltip is placed relative to this slot's bounds rather than the mouse point passed
        // in.
        toolTipPositionService.placeRightLeftTop(toolTip, this);

        GuiManager.Instance.setTooltip(this, toolTip);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        CursorService cursorService = service.cursorService;

        // The cursor is reset only if this slot set it, so another element's cursor is left alone.
        cursorService.clearIfSource(this);
        GuiManager.Instance.clearTooltip();
        return true;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        CursorService cursorService = service.cursorService;

        // Empty slots ignore presses, so no deselect event is fired for them.
        if (ability == null) return false;

        cursorService.setAsNormal();
        GuiManager.Instance.clearTooltip();
        // This only announces the deselect; the slot keeps its ability until some listener calls
        // clear().
        EventBus.fire(new PerkListItemDeselected(this));
        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (ability == null) {
            drawEmpty(g);
        } else {
            drawSelected(g);
        }
    }

    private void drawEmpty(Graphics2D g) {
        int x = shape.x;
        int y = shape.y;

        g.setColor(new Color(0x53585c));
        g.fill(shape);

        g.setColor(new Color(0x22282a));
        g.draw(shape);
    }

    private void drawSelected(Graphics2D g) {
        int x = shape.x;
        int y = shape.y;

        if (isMouseInside) {
            g.setColor(backgroundColor);
            g.fillRect(x, y, shape.width, shape.height);
        } else {
            g.setColor(backgroundHighlightColor);
            g.fillRect(x, y, shape.width, shape.height);
        }

        g.setColor(new Color(0x464e52));
        g.drawRect(x, y, shape.width, shape.height);

        // The ability name is localized on every draw.
        final String str = ability.nameText.localText();

        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text16));

        // The text sits right of the icon area, 40 scaled units in, with its baseline 23 scaled
        // units down.
        g.drawString(str, x + Utils.uiScale(40), y + Utils.uiScale(23));

        if (icon != null) {
            g.setColor(Color.black);
            // The black box starts one pixel before the icon and is two pixels larger, so a
            // one-pixel black border frames the icon on every side.
            g.fillRect(x + 2, y + 2, icon.getWidth() + 2, icon.getHeight() + 2);
            g.drawImage(icon, x + 3, y + 3, null);
        } else {
            // With no loaded icon, a square in the ability's own background color, sized like a
            // scaled icon, takes its place.
            g.setColor(ability.getBackgroundColor());
            g.fillRect(x + 3, y + 3, Utils.uiScale(28), Utils.uiScale(28));
        }

    }

    /**
     * Fills the slot. The image is fetched through getImageSafe and scaled to 28 scaled units
     * square, the same size as the fallback square.
     */
    public void select(AbilityData ability) {
        this.ability = ability;

        if (ability.icon != null) {
            BufferedImage imageIcon = ImageBank.instance.getImageSafe(ability.icon);
            icon = GraphicsUtility.scaleImage(imageIcon, Utils.uiScale(28), Utils.uiScale(28));
        }
    }

    /**
     * Empties the slot and drops the icon, so a later select starts fresh.
     */
    public void clear() {
        ability = null;
        icon = null;
    }
}
