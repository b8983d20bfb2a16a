/*
 * A square hotbar slot that holds an optional content object (ability or item) and hands drawing,
 * tooltips, presses and triggering to it, passing itself so the content can read its shape and
 * state. An empty slot draws only the key binding, and only when it sits on the toolbar. A drag
 * starts only when there is content and continues only while the hotbar service is picking
 * abilities; _startDrag records the starting corner so resetDrag can snap the icon back, and
 * _finishDrag fires a move event with the drop point. Keyboard focus uses select,
 * checkKeyboardTooltip and deselect, which toggle highlightSelected and show or clear a persistent
 * tooltip.
 */
package dot.gui.hotbar;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.events.HotbarIconMovedEvent;
import dot.gui.hotbar.hotbarcontent.AbilityHotbarIconContent;
import dot.gui.hotbar.hotbarcontent.HotbarIconContent;
import dot.gui.hotbar.hotbarcontent.ItemHotbarIconContent;
import dot.gui.hud.HotbarIconPosition;
import dot.interaction.abilities.HotbarService;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.KeyboardInputService;
import dalrovel.input.MouseStatus;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;

public class HotbarIcon extends UxConcreteElement {

    private final GameContextService service;
    /**
     * Fixed once in the constructor.
     */
    public final HotbarIconPosition position;
    /**
     * Switches on toolbar-only behaviour: the key binding on an empty slot, the drop-target shade,
     * and hiding tooltips while abilities are being picked.
     */
    public boolean isOnToolbar;
    public HotbarIconContent content;
    /**
     * Non-null only from the first _startDrag until resetDrag, and holds the shape's corner from
     * before the drag.
     */
    public Point dragStart;
    /**
     * Blocks presses and trigger; in _mouseDragged it reports the event handled without dragging.
     */
    public boolean disableInteraction;
    public boolean highlightSelected; // This should be considered to be something like a mouse hovering. even if the user isn't actually hovering the mouse over it.
    /**
     * Combined with highlightSelected in _draw to choose one of three border colours.
     */
    public boolean highlightPicked;

    public HotbarIcon(int x, int y, GameContextService service, boolean isOnToolbar, HotbarIconPosition position) {

        // The rectangle is built at the unscaled size and only its width and height are scaled
        // afterwards, so x and y stay exactly as passed.
        super(new Rectangle(x, y, ABILITY_ICON_SIZE, ABILITY_ICON_SIZE));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.service = service;
        this.isOnToolbar = isOnToolbar;
        this.position = position;
    }

    /**
     * Same reference counts as equal, which also covers both being null. Otherwise two contents
     * match only if they are the same subclass and wrap the same ability or item object. Two
     * separate ability contents whose wrappers point at one ability are equal. Any other subclass
     * gives false.
     */
    public boolean hasSameContent(HotbarIconContent compare) {

        if (compare == content) {
            return true;
        }

        if (content == null) {
            return false;
        }

        if (compare == null) {
            return false;
        }

        if (compare instanceof AbilityHotbarIconContent) {

            AbilityHotbarIconContent abilityContentCompare = (AbilityHotbarIconContent) compare;

            if (content instanceof AbilityHotbarIconContent) {

                AbilityHotbarIconContent abilityContent = (AbilityHotbarIconContent) content;

                return abilityContentCompare.wrapper.ability == abilityContent.wrapper.ability;
            } else {

                return false;
            }

        } else if (compare instanceof ItemHotbarIconContent) {

            ItemHotbarIconContent itemContentCompare = (ItemHotbarIconContent) compare;

            if (content instanceof ItemHotbarIconContent) {

                ItemHotbarIconContent itemContent = (ItemHotbarIconContent) content;

                return itemContentCompare.item == itemContent.item;
            } else {
                return false;
            }
        }

        return false;
    }
    public static final int ABILITY_ICON_SIZE = 42;
    public static final int ABILITY_ICON_PADDING = 4;

    @Override
    protected boolean _mouseMoved(int mouse_x, int mouse_y) {

        if (content == null) {
            return false;
        }

        if (isOnToolbar) {

            HotbarService hotbarService = service.hotbarService;

            if (hotbarService.isPickingAbilities()) {
                return false;
            }
        }

        if (GuiManager.Instance.dragElement == this) {
            return false;
        }

        // The short overload passes closeOnMouseOutside as true, unlike keyboard selection.
        content.showToolTip(this, mouse_x, mouse_y);

        return true;
    }

    @Override
    protected boolean _mouseExited(int mouse_x, int mouse_y) {

        if (content != null) {
            content.mouseExited(this, mouse_x, mouse_y);
        }

        // Cleared even when the slot is empty, so a leftover tooltip never stays after the mouse
        // leaves.
        GuiManager.Instance.clearTooltip();

        return true;
    }

    @Override
    protected boolean _mouseEntered(int mouse_x, int mouse_y) {

        if (content != null) {
            content.mouseEntered(this, mouse_x, mouse_y);
        }

        return false;
    }

    public boolean isBeingDragged() {
        return dragStart != null;
    }

    /**
     * Puts the shape back at its pre-drag corner and ends the drag state; does nothing if no drag
     * is recorded.
     */
    public void resetDrag() {

        if (dragStart == null) {
            return;
        }

        shape.x = dragStart.x;
        shape.y = dragStart.y;
        dragStart = null;
    }

    @Override
    public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {

        if (content == null) {

            if (isOnToolbar) {
                GraphicsUtility.drawIconKeyBinding(this, g);
            }

            return;
        }

        content._overrideDraw(this, g, xOffset, yOffset);
    }

    @Override
    protected void _draw(Graphics2D g) {

        if (content != null) {

            content.draw(this, g);

        } else {

            if (isOnToolbar) {
                GraphicsUtility.drawIconKeyBinding(this, g);
            }
        }

        // A faint white fill marks this toolbar slot as a drop target while another element is
        // dragged over it.
        if (isOnToolbar && isMouseInside) {

            // Draw that square
            UxConcreteElement draggedElement = GuiManager.Instance.dragElement;
            if (draggedElement != null && draggedElement != this) {
                g.setColor(new Color(1f, 1f, 1f, 0.15f));
                g.fill(shape);
            }
        }

        if (!highlightSelected && !highlightPicked) {
            return;
        }

        if (highlightSelected && highlightPicked) {
            g.setColor(SELECTED_PICKED_COLOR);
        } else if (highlightSelected) {
            g.setColor(SELECTED_COLOR);
        } else {
            g.setColor(PICKED_COLOR);
        }

        // If uiScaleHalfDown(2) returns 2, offset is 3, so the frame starts 3 px outside each edge
        // and is 6 px wider and taller than the shape.
        int borderThickness = Utils.uiScaleHalfDown(2);
        int offset = (int) (borderThickness * 1.5);

        int x = shape.x - offset;
        int y = shape.y - offset;
        int width = shape.width + offset * 2;
        int height = shape.height + offset * 2;

        // Each pass draws a one-pixel outline inset by i, so the passes stack into a solid band
        // borderThickness wide.
        for (int i = 0; i < borderThickness; i++) {
            g.drawRect(x + i, y + i, width - 1 - i * 2, height - 1 - i * 2);
        }
    }
    public static final Color SELECTED_COLOR = new Color(0x72c5ff);
    public static final Color PICKED_COLOR = new Color(0x70ffac);
    public static final Color SELECTED_PICKED_COLOR = new Color(0x70fff3);

    @Override
    protected void _finishDrag(MouseStatus e) {

        super._finishDrag(e);

        // Fired after the base drag handling, carrying the release point so listeners can decide
        // where the icon lands.
        EventBus.fire(new HotbarIconMovedEvent(this, e.mouse_x, e.mouse_y));
        return;
    }

    @Override
    protected void _startDrag() {

        if (content == null) {
            return;
        }

        GuiManager.Instance.clearTooltip();

        super._startDrag();

        if (dragStart == null) {
            dragStart = new Point(shape.x, shape.y);
        }
    }

    @Override
    protected boolean _mouseRightFirstPressed(int x, int y) {

        if (content == null) {
            return true;
        }

        if (disableInteraction) {
            return true;
        }

        content.mouseRightFirstPressed(this, x, y);

        return true;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {

        if (content == null) {
            return true;
        }

        if (disableInteraction) {
            return true;
        }

        return content.mouseFirstPressed(this, x, y);

    }

    @Override
    protected boolean _mouseDragged(int x, int y) {

        if (content == null) {
            return false;
        }

        if (disableInteraction) {
            return true;
        }

        if (!service.hotbarService.isPickingAbilities()) {
            return false;
        }

        GuiManager.Instance.drag(this, x, y);
        return true;
    }

    /**
     * Activates the content without a mouse; does nothing when the slot is empty or disabled.
     */
    public void trigger() {

        if (content == null) {
            return;
        }

        if (disableInteraction) {
            return;
        }

        content.trigger();
    }

    /**
     * The highlight is set even for an empty slot. The tooltip is anchored at the icon's corner
     * and not closed on mouse-out, since no mouse hovers it. It appears if the setting is on or
     * the "compareItems" key is held.
     */
    public void select() {

        KeyboardInputService keyboardInputService = service.keyboardInputService;

        highlightSelected = true;
        if (content == null) {
            return;
        }

        if (GameSettings.keyboardShowTooltipsWhenActive || keyboardInputService.isPressed("compareItems")) {
            content.showToolTip(this, shape.x, shape.y, false);
        }
    }

    /**
     * Meant to be re-run as the key state changes, so pressing or releasing "compareItems" shows
     * or removes the tooltip for the selected icon. An empty slot leaves any tooltip as it is.
     */
    public void checkKeyboardTooltip() {

        KeyboardInputService keyboardInputService = service.keyboardInputService;
        
        if (content == null) {
            return;
        }

        boolean showTooltip = highlightSelected && (GameSettings.keyboardShowTooltipsWhenActive || keyboardInputService.isPressed("compareItems"));

        if (showTooltip) {
            content.showToolTip(this, shape.x, shape.y, false);
        } else {
            GuiManager.Instance.clearTooltipFromParent(this);
        }
    }

    /**
     * Clears only tooltips owned by this icon, leaving others in place.
     */
    public void deselect() {
        highlightSelected = false;
        GuiManager.Instance.clearTooltipFromParent(this);
    }
}
