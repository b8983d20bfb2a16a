/*
 * Keeps the top-level UI elements in one list whose order is the draw order: later entries paint
 * over earlier ones and get mouse events first. Additions and removals are mostly queued and
 * applied at the start of each draw. Each draw then restacks the HUD if a restack was requested,
 * draws every element, and runs commands queued with onNext. Mouse input first settles hover
 * exits, drag release and tooltip closing, then goes either to the focus elements alone in focus
 * mode or to every element from top to bottom. Focus layers are saved on a stack and restored one
 * at a time as focus is cleared.
 */
package dalrovel.gui;

import dot.gui.Pane;
import dot.gui.sidepanes.skilldetails.SkillDetailsPane;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.input.MouseStatus;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Predicate;

public class GuiManager {

    /**
     * Mouse y of the previous scroll-drag event; handleScroll sends the change since then, so
     * scroll resets it when a scroll drag starts.
     */
    public int lastScrollY = 0;
    /**
     * Element being scroll-dragged; set by scroll only while none is active, and cleared by
     * mouseUpdate once the left button is up.
     */
    public UxConcreteElement scrollBarElement = null;
    /**
     * Cursor position relative to the dragged element's corner at grab time, so the grab point
     * stays under the cursor while dragging.
     */
    public Point dragOffset = null;
    public UxConcreteElement dragElement = null;
    public UxConcreteElement activeTooltip = null;
    /**
     * Shared instance used by the static helpers and by code that reaches the manager through
     * GuiManager.Instance.
     */
    public static GuiManager Instance = new GuiManager();
    /**
     * Live element list; draw walks it first to last, and mouseUpdate walks it last to first.
     */
    public ArrayList<UxElement> items;
    public final ArrayList<UxElement> toAdd;
    public ArrayList<UxElement> toRemove;
    /**
     * Elements that reported the mouse inside them; soft references let a dropped element be
     * pruned on the next check instead of being held here.
     */
    public ArrayList<SoftReference<UxConcreteElement>> hoverElements;
    /**
     * Commands run once, after the next completed draw.
     */
    private ArrayList<ICommand> onNexts;

    private UxConcreteElement activeTooltipParent;
    private boolean activeTooltipCloseOnMouseOutside;

    /**
     * While isFocusMode is true, only these elements receive mouse events.
     */
    public ArrayList<UxElement> focusElements;
    /**
     * Saved earlier focus layers, newest last; clearFocus restores the last one.
     */
    public ArrayList<ArrayList<UxElement>> focusStack;
    /**
     * Set when the hud height elements have to be rearranged on the next draw
     */
    private boolean updateHudHeight = false;

    private int screenHeight;
    private int screenWidth;
    public boolean isFocusMode;

    public static void resetUiScale() {
        // The copy lets resetScale add or remove items without breaking this loop.
        final var cloneList = new ArrayList<>(Instance.items);

        for (var item : cloneList) {
            if (item instanceof UxScalingElement scalingElement) {
                scalingElement.resetScale();
            }
        }
    }

    public static void refreshEverything() {
        final var cloneList = new ArrayList<>(Instance.items);

        for (var item : cloneList) {
            // The chain is exclusive, so an element that is both localization and screen-size
            // dependent is only relocalized here.
            if (item instanceof LocalizationDependent localizationDependent) {
                localizationDependent.relocalize();
            } else if (item instanceof UxScalingElement scaling) {
                scaling.resetScale();
            } else if (item instanceof ScreenSizeDependent screenSizeDependent) {
                screenSizeDependent.resize();
            } else if (item instanceof Redrawable redrawable) {
                redrawable.redraw();
            }
        }
    }

    public void clearItems() {
        // Only queued, so the items stay drawn until the next draw applies the removal.
        toRemove.addAll(items);
    }

    public void clearAll() {
        // todo should we save one more frame and hide it?
        clearTooltip();
        clearItems();
        // Pending additions are dropped, including a tooltip set this frame, so nothing reappears
        // after the clear.
        toAdd.clear();

        focusElements.clear();
        hoverElements.clear();
        focusStack.clear();
        isFocusMode = false;

        // These also reset the parent when no tooltip was active, a case clearTooltip leaves
        // untouched.
        activeTooltip = null;
        activeTooltipParent = null;
    }

    // Private lock object for synchronizing on
    private final Object lock = new Object();

    public GuiManager() {
        items = new ArrayList<>();
        toAdd = new ArrayList<>();
        toRemove = new ArrayList<>();
        focusElements = new ArrayList<>();
        focusStack = new ArrayList<>();
        hoverElements = new ArrayList<>();
        onNexts = new ArrayList<>();
        isFocusMode = false;
    }

    public void queueHudHeightUpdate() {
        updateHudHeight = true;
    }

    /**
     * Flagging every OccupiesHudHeight element lets the next draw restack the HUD whenever such an
     * element enters or leaves the list.
     */
    private void checkHudHeightUpdate(UxElement item) {
        if (item instanceof OccupiesHudHeight) {
            queueHudHeightUpdate();
        }
    }

    public void addItem(UxElement item) {
        items.add(item);
        checkHudHeightUpdate(item);
    }

    public void addItem(int index, UxElement item) {
        items.add(index, item);
        checkHudHeightUpdate(item);
    }

    public void addQueued() {
        if (toAdd.isEmpty()) return;

        synchronized (toAdd) {
            // to handle, queued elements will add elements
            ArrayList<UxElement> cloned = (ArrayList) toAdd.clone();

            // Null entries are skipped rather than added to items.
            for (UxElement entity : cloned) {
                if (entity == null) continue;

                addItem(entity);
            }

            toAdd.clear();
        }
    }

    public void draw(Graphics2D g) {
        addQueued();
        // Additions go in before removals, so an element queued for both in the same frame ends up
        // removed.
        removeQueued();

        // The restack runs after both queues are applied, so positions reflect this frame's set of
        // elements before anything is drawn.
        if (updateHudHeight) {
            updateHudHeight = false;
            rearrangeHudHeightElements(null);
        }

        final var clonedList = new ArrayList<>(items);

        for (var item : clonedList) {
            item.draw(g);
        }
        // Snapshot then clear: a command that queues another onNext gets it run after the
        // following draw, not in this loop.
        final var queuedOnNexts = new ArrayList<>(onNexts);
        onNexts.clear();
        for (ICommand onNext : queuedOnNexts) {
            onNext.execute();
        }
    }

    public void update(double delta) {
        // Iterates items itself, not a copy, so adding or removing items directly during an update
        // would make the iterator throw; queueAdd and queueRemove avoid that.
        for (UxElement item : items) {
            if (item instanceof IUpdater) {
                ((IUpdater) item).update(delta);
            }
            item.updateChildren(delta);
        }
    }

    public void queueAdd(UxElement entity) {
        synchronized (toAdd) {
            toAdd.add(entity);
        }
    }

    public void queueRemove(UxElement entity) {
        synchronized (toRemove) {
            toRemove.add(entity);
        }
    }

    /**
     * Removes the element and, recursively, every element in its childItems tree; for an element
     * not in the list, the only effect is the HUD flag.
     */
    public void removeItem(UxElement item) {
        if (item == null) return;

        items.remove(item);
        checkHudHeightUpdate(item);

        for (var child : new ArrayList<>(item.childItems)) {
            removeItem(child);
        }
    }

    public void removeQueued() {
        if (toRemove.isEmpty()) return;

        synchronized (toRemove) {
            // to handle, queued elements will add elements
            ArrayList<UxElement> cloned = (ArrayList) toRemove.clone();

            for (UxElement entity : cloned) {
                if (entity == null) continue;

                removeItem(entity);
            }

            toRemove.clear();
        }
    }

    public void resize(int width, int height) {
        // Stored sizes bound the clamping in handleDrag and snapToScreen.
        screenHeight = height;
        screenWidth = width;

        // call all items resize method
        for (var childItem : items) {
            if (childItem instanceof ScreenSizeDependent) {
                ((ScreenSizeDependent) childItem).resize();
            }
        }
    }

    /**
     * Returns whether the event was consumed, which is always true in focus mode and while a drag
     * or scroll drag is active.
     */
    public boolean mouseUpdate(MouseStatus e) {
        checkForMouseExits(e.mouse_x, e.mouse_y);

        // Releasing the left button ends any drag or scroll drag before the event is routed, and
        // the dragged element gets _finishDrag first.
        if (!e.left_isDown) {
            if (dragElement != null) {
                dragElement._finishDrag(e);
                dragElement = null;
                dragOffset = null;
            }
            if (scrollBarElement != null) {
                scrollBarElement = null;
                lastScrollY = 0;
            }
        }

        // handle dragging
        if (e.left_isDragged) {
            // after the left mouse is pressed
            // be sure to ignore ui interactions and any dragging
            if (dragElement != null) {
                handleDrag(e);
            } else if (scrollBarElement != null) {
                handleScroll(e);
            }
        }

        // A tooltip opened with closeOnMouseOutside closes as soon as the cursor leaves the
        // parent's shape, not the tooltip's.
        if (activeTooltip != null && activeTooltipParent != null && activeTooltipCloseOnMouseOutside) {
            final var mouseHoverShape = (activeTooltipParent).shape;
            if (!mouseHoverShape.contains(e.mouse_x, e.mouse_y)) {
                GuiManager.Instance.clearTooltip();
            }
        }

        if (isFocusMode) {
            final var clone = new ArrayList<>(focusElements);

            for (var childItem : clone) {
                childItem.mouseUpdate(e);
            }

            // Focus mode swallows every event, even one no focus element used, so nothing outside
            // focusElements reacts.
            e.isConsumed = true;
            return true;
        }

        // mouse over/pressed uses reverse iteration to start on elements on top of the screen
        final var itemsToCheck = new ArrayList<>(items);
        Collections.reverse(itemsToCheck);
        for (var childItem : itemsToCheck) {
            if (childItem == null) continue;

            // Abstract elements are left to the second pass, after every concrete element has had
            // its turn.
            if (childItem instanceof UxAbstractElement) continue;

            // Once something consumes the event, lower elements only see it if they set
            // alwaysConsumeMouseEvent.
            if ((e.isConsumed) && !childItem.alwaysConsumeMouseEvent) continue;

            childItem.mouseUpdate(e);
        }

        // do abstract elements last always
        for (var childItem : itemsToCheck) {

            if (childItem == null) continue;
            if (!(childItem instanceof UxAbstractElement)) continue;

            if ((e.isConsumed) && !childItem.alwaysConsumeMouseEvent) continue;

            childItem.mouseUpdate(e);
        }

        // An active drag or scroll claims the event even if no element consumed it, keeping input
        // from reaching anything beneath.
        if (dragElement != null) {
            e.isConsumed = true;
        }
        if (scrollBarElement != null) {
            e.isConsumed = true;
        }

        return e.isConsumed;
    }

    private void handleScroll(MouseStatus e) {
        // Example: lastScrollY 100 and mouse_y 112 pass 12 to the element, then 112 becomes the
        // new reference.
        var yChange = e.mouse_y - lastScrollY;
        scrollBarElement._mouseScrollDrag(yChange);
        lastScrollY = e.mouse_y;
    }

    /**
     * Cleared references and elements that no longer flag the mouse inside are dropped silently.
     * Hidden elements, and those whose shape no longer contains (x, y), are dropped and told
     * mouseExit.
     */
    private void checkForMouseExits(int x, int y) {
        final var cloneList = new ArrayList<>(hoverElements);

        for (var elementReference : cloneList) {
            final var element = elementReference.get();

            if (element == null) {
                hoverElements.remove(elementReference);
            } else if (!element.isMouseInside) {
                hoverElements.remove(elementReference);
            }
            // check if the element is actually visible
            else if (!element.isVisible()) {
                hoverElements.remove(elementReference);
                element.mouseExit(x, y);
            }
            // actually check if the mouse is inside it now
            else if (!element.shape.contains(x, y)) {
                hoverElements.remove(elementReference);
                element.mouseExit(x, y);
            }
        }
    }

    private void handleDrag(MouseStatus e) {
        // Example: screenWidth 800, width 200, mouse_x 750 and offset 10 give 740, which is
        // clamped to maxX 600; the lower bound is 1, not 0.
        int newX = e.mouse_x - dragOffset.x;
        int maxX = screenWidth - dragElement.shape.width;
        if (newX > maxX) newX = maxX;
        if (newX < 1) newX = 1;
        int newY = e.mouse_y - dragOffset.y;
        int maxY = screenHeight - dragElement.shape.height;
        if (newY > maxY) newY = maxY;
        if (newY < 1) newY = 1;
        dragElement.move(newX, newY);
    }

    /**
     * Applies the same clamp as handleDrag to the element's current position.
     */
    public void snapToScreen(UxConcreteElement element) {
        int newX = element.shape.x;
        int newY = element.shape.y;
        int maxX = screenWidth - element.shape.width;
        if (newX > maxX) newX = maxX;
        if (newX < 1) newX = 1;
        int maxY = screenHeight - element.shape.height;
        if (newY > maxY) newY = maxY;
        if (newY < 1) newY = 1;
        element.move(newX, newY);
    }

    public void setScreenHeight(int value) {
        this.screenHeight = value;
    }

    public void setScreenWidth(int value) {
        this.screenWidth = value;
    }

    /**
     * Moving the element to the end makes it drawn last and offered mouse events first; if it is
     * not in the list, nothing changes.
     */
    public void bringToTop(UxElement element) {
        if (items.remove(element)) {
            items.add(element);
        }
    }

    /**
     * Only the first caller wins until the button is released; mouseX is not used.
     */
    public void scroll(UxConcreteElement element, int mouseX, int mouseY) {
        if (scrollBarElement != null) {
            return;
        }

        lastScrollY = mouseY;
        this.scrollBarElement = element;
    }

    public void drag(UxConcreteElement element, int mouseX, int mouseY) {
        if (dragElement != null) {
            return;
        }

        bringToTop(element);
        // Example: an element at (100, 50) pressed at (130, 60) gets offset (30, 10), so the
        // cursor at (400, 300) later moves it to (370, 290) before clamping.
        dragOffset = new Point(mouseX - element.shape.x, mouseY - element.shape.y);
        dragElement = element;
        dragElement._startDrag();
    }

    public void setTooltip(UxConcreteElement parent, UxConcreteElement tooltip, boolean closeOnMouseOutside) {
        // Setting the same tooltip again only updates the parent and close flag, so it is not
        // added twice; a new tooltip swaps in at the next draw.
        if (activeTooltip == tooltip) {
            activeTooltipParent = parent;
            activeTooltipCloseOnMouseOutside = closeOnMouseOutside;
            return;
        }

        if (activeTooltip != null) {
            toRemove.add(activeTooltip);
        }

        activeTooltipParent = parent;
        activeTooltip = tooltip;
        activeTooltipCloseOnMouseOutside = closeOnMouseOutside;
        toAdd.add(tooltip);
    }

    public void setTooltip(UxConcreteElement parent, UxConcreteElement tooltip) {
        setTooltip(parent, tooltip, true);
    }

    public void clearTooltip(UxConcreteElement element) {
        // Removal is queued even when the element is not the active tooltip; the tracking fields
        // clear only when it is.
        toRemove.add(element);
        if (activeTooltip == element) {
            activeTooltip = null;
            activeTooltipParent = null;
        }
    }

    public void clearTooltip() {
        if (activeTooltip != null) {
            toRemove.add(activeTooltip);
            activeTooltip = null;
            activeTooltipParent = null;
        }
    }

    public void clearTooltipFromParent(UxConcreteElement element) {
        // only removes the active tooltip if it was created by the given element,
        // so an element exiting late doesn't remove a tooltip made by a different element

        if (activeTooltip != null) {
            if (activeTooltipParent == element) {
                toRemove.add(activeTooltip);
                activeTooltip = null;
                activeTooltipParent = null;
            }
        }
    }

    /**
     * Enters focus mode without adding an element, keeping whatever focusElements already holds.
     */
    public void setFocus() {
        synchronized (lock) {
            isFocusMode = true;

            // just clear tooltips if they exist
            clearTooltip();

            // run mouse exits on all hovers
            checkForMouseExits(-1, -1);
        }
    }

    /**
     * Example: with A focused, pushing B stores [A] on the stack and leaves focus [B]; clearFocus
     * then restores [A], and a second clearFocus leaves focus mode.
     */
    public void setFocusPushStack(UxElement element) {
        if (!focusElements.isEmpty()) {
            focusStack.add(new ArrayList<>(focusElements));
            focusElements.clear();
        }

        // clear focus elements should be called in the command
        setFocus(element);
    }

    /**
     * Joins the current layer and is brought to the top; hovers and the tooltip are cleared
     * because other elements stop getting mouse events.
     */
    public void setFocus(UxElement element) {
        synchronized (lock) {
            isFocusMode = true;
            focusElements.add(element);
            bringToTop(element);

            // just clear tooltips if they exist
            clearTooltip();

            // run mouse exits on all hovers
            checkForMouseExits(-1, -1);
        }
    }

    /**
     * Pops one saved layer if there is one and stays in focus mode; focus mode ends only when the
     * stack is empty.
     */
    public void clearFocus() {
        synchronized (lock) {
            if (!focusStack.isEmpty()) {
                final var last = focusStack.get(focusStack.size() - 1);
                focusStack.remove(last);
                focusElements.clear();
                focusElements.addAll(last);
                return;
            }

            isFocusMode = false;
            focusElements.clear();
        }
    }

    public void clearFocus(UxElement element) {
        synchronized (lock) {
            // Saved layers holding the element are discarded whole; the current layer is popped
            // only if it holds the element.
            focusStack.removeIf(focusList -> focusList.contains(element));

            // focus mode and isn't in focus
            if (!focusElements.contains(element)) {
                return;
            }

            clearFocus();
        }
    }

    public void mouseInside(UxConcreteElement element) {
        // Each call adds its own entry, and checkForMouseExits prunes each one separately.
        hoverElements.add(new SoftReference<>(element));
    }

    /**
     * @description used for when a command opens a pane and you only want it to execute when the pane is closed
     */
    public void executeAfterPaneIsClosed(ICommand command) {
        // Reads the shared Instance rather than this, and runs the command at once unless focus
        // mode is on and a Pane is among the focus elements; otherwise the first Pane found gets
        // it through onCloseExtend.
        if (!Instance.isFocusMode) {
            command.execute();
            return;
        }

        // don't put in any others that won't be the last pane in focus mode
        var pane = Instance.focusElements.stream()
                .filter(x -> x instanceof Pane)
                .findFirst()
                .orElse(null);

        if (pane == null) {
            command.execute();
            return;
        }

        ((Pane) pane).onCloseExtend(command);
    }

    public void removeFocusItem(UxElement item) {
        // Matches by identity, not equals.
        Predicate<UxElement> removePredicate = focusElement -> focusElement == item;

        synchronized (lock) {
            // Removes the item from every saved layer and discards layers left empty; an emptied
            // current layer makes clearFocus restore the previous layer or leave focus mode.
            focusStack.removeIf(focusList -> {
                focusList.removeIf(removePredicate);
                return focusList.isEmpty();
            });

            focusElements.removeIf(removePredicate);
            if (focusElements.isEmpty()) {
                clearFocus();
            }

        }
    }

    public void onNext(ICommand command) {
        onNexts.add(command);
    }

    public void addFocusItem(SkillDetailsPane element) {
        // When focus mode is already on, the element just joins the current layer, without
        // bringToTop or clearing the tooltip.
        if (!isFocusMode) {
            setFocus(element);
            return;
        }

        focusElements.add(element);
    }

    /**
     * Only visible items are included, sorted by getOrder.
     */
    public ArrayList<OccupiesHudHeight<?>> visibleHudHeightItemsInOrder() {
        final var items = new ArrayList<>(this.items);
        final var heightItems = new ArrayList<OccupiesHudHeight<?>>();

        // only visible elements
        // get all the items in the hud list
        for (var item : items) {
            if (!item.visible) continue;

            if (item instanceof OccupiesHudHeight<?> heightItem) {
                heightItems.add(heightItem);
            }
        }

        // order by the OccupiesHudHeight.getOrder() value
        return OccupiesHudHeight.order(heightItems);
    }

    /**
     * Sums the heights of the visible HUD items ordered before the given one; if it is not among
     * them, returns the total. Example: heights 20, 30, 10 give 50 for the third.
     */
    public int getHudHeightBefore(OccupiesHudHeight<?> hudHeightItem) {
        final var heightItems = visibleHudHeightItemsInOrder();
        var hudHeightBefore = 0;

        for (var heightItem : heightItems) {
            if (heightItem == hudHeightItem) {
                return hudHeightBefore;
            }
            hudHeightBefore += heightItem.getHeight();
        }
        return hudHeightBefore;
    }

    /**
     * @param element if the element was already existing, start the reposition after this element
     */
    public void rearrangeHudHeightElements(OccupiesHudHeight<?> element) {
        // Null restacks every item from y 0. Otherwise the heights up to and including the element
        // are summed, and only the items after it move. Example: heights 20, 30, 10 with the
        // second given relocate the third to 50. If the element is not found, nothing moves.
        final var heightItems = visibleHudHeightItemsInOrder();
        var hudHeightBefore = 0;

        final var size = heightItems.size();
        var index = 0;

        // find the new starting point item
        if (element != null) {
            // increase the offset by the height but start after this item
            OccupiesHudHeight<? extends OccupiesHudHeight<?>> heightItem;
            do {
                if (index >= size) {
                    break;
                }
                heightItem = heightItems.get(index++);
                hudHeightBefore += heightItem.getHeight();
            } while (heightItem != element);
        }

        for (; index < size; index++) {
            var heightItem = heightItems.get(index);
            // The index and full list are passed along; the default relocate ignores them.
            heightItem.relocate(hudHeightBefore, index, heightItems);
            hudHeightBefore += heightItem.getHeight();
        }
    }
}
