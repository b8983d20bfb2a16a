/*
 * Shows a popup grid of icon items; choosing an item passes its data to a callback and closes the
 * popup. The static factories size the popup with getSelectorWidth. One places it beside a parent
 * element with an arrow, switching to the parent's left side when the right side would leave the
 * screen. The other centers it on the screen. The constructor keeps a full copy of the items,
 * shrinks the height to fit the rows, then calls refresh. refresh repositions the pane and
 * rebuilds its single GridItemSelectionScrollArea child from the current item list. When
 * allowFiltering is set, typed keys edit filterText and narrow that list. Closing resets the
 * cursor and clears the tooltip after a chained delay.
 */
package dot.gui.griditemselection;

import dot.GameContextService;
import dot.Main;
import dot.chaining.Chain;
import dot.data.ImageBank;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.TooltipCreator;

import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.KeyObserver;
import dalrovel.runnablequeue.RunnableQueue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Objects;
import java.util.stream.Collectors;

public class GridItemSelection<T> extends Pane implements KeyObserver {

    /**
     * This defaults to false, and keyPressed ignores every key until it is set.
     */
    public boolean allowFiltering;
    /**
     * The current filter, drawn in _draw just above the pane.
     */
    public String filterText = "";
    private BufferedImage arrow = null;
    private final GameContextService service;
    private final GridItemSelectedCallback<T> callback;
    /**
     * items is the current, possibly filtered, list; masterItems is the full copy taken in the
     * constructor.
     */
    private ArrayList<GridSelectionItem<T>> items;
    private ArrayList<GridSelectionItem<T>> masterItems;
    private final UxConcreteElement positionParent;
    private final boolean leftArrow;
    /**
     * The vertical offset of the arrow within the pane, set in refresh once the pane's height is
     * known.
     */
    private int yArrowAdd;
    public TooltipCreator tooltipCreator;

    /**
     * BORDER is the unscaled border thickness; HEIGHT is the unscaled maximum height before
     * adjustSize shrinks it.
     */
    public static final int BORDER = 2;
    public static final int HEIGHT = 300;

    public static <T> GridItemSelection<T> gridSelection(
            @NotNull GameContextService service,
            @NotNull GridItemSelectedCallback<T> callback,
            @NotNull ArrayList<GridSelectionItem<T>> items,
            int defaultWidth,
            UxConcreteElement positionParent) {

        Main gameStateManager = service.gameStateManager;

        // The width is computed before choosing a side, so the overflow test below uses the final
        // width.
        int selectorWidth = getSelectorWidth(items, defaultWidth);

        int screenWidth = gameStateManager.getScreenWidth();

        // local space variables
        int margin = Utils.uiScale(18);

        // The default position is to the right of the parent, separated by the scaled margin.
        int x = positionParent.shape.x + positionParent.shape.width + margin;

        boolean leftArrow = true;

        // check if selector will be off-screen on the right side
        if (x + selectorWidth > screenWidth) {
            // The pane is mirrored onto the parent's left side, and leftArrow=false makes the
            // constructor flip the arrow image.
            x = positionParent.shape.x - margin - selectorWidth;

            leftArrow = false;
        }

        // y is passed as 0 because refresh centers the pane vertically on the parent.
        return new GridItemSelection<>(service, callback, null, items, x, selectorWidth, HEIGHT, positionParent, leftArrow);
    }

    public static <T> GridItemSelection<T> gridSelection(
            @NotNull GameContextService service,
            @NotNull GridItemSelectedCallback<T> callback,
            @NotNull ArrayList<GridSelectionItem<T>> items) {

        Main gameStateManager = service.gameStateManager;
        int screenWidth = gameStateManager.getScreenWidth();

        // Half the screen width is used only if no item has an icon.
        int selectorWidth = getSelectorWidth(items, screenWidth / 2);

        // With no parent, no arrow is loaded and refresh centers the pane on the screen.
        return new GridItemSelection<>(service, callback, null, items, 0, selectorWidth, HEIGHT, null, false);
    }

    /**
     * Adds columns one at a time. For k columns the width is 2*edge + scrollbar + 2*border +
     * k*card - gap. The loop stops when the width passes the limit minus one card, at 5 columns,
     * or at the item count, so 3 items give at most 3 columns.
     */
    public static <T> int getSelectorWidth(
            @NotNull ArrayList<@NotNull GridSelectionItem<T>> selectableItems,
            int defaultWidth) {

        // variables
        int pixelMaxWidth = Utils.uiScale(500);

        int pixelMarginInBetweenItems = Utils.uiScale(GridItemSelectionScrollArea.pixelMarginInBetweenItems);
        int pixelMarginEdge = Utils.uiScale(GridItemSelectionScrollArea.pixelMarginEdge);
        int pixelScrollBarWidth = Utils.uiScale(12);
        int pixelContainerBorder = Utils.uiScaleHalfDown(2);

        // preferred columns
        int preferredColumns = 5;

        int workingWidth = pixelMaxWidth;

        // An empty list returns the scaled maximum width, not defaultWidth.
        if (selectableItems.isEmpty()) return workingWidth;


        // Only the first non-null icon is measured; all cards are assumed to be that size.
        BufferedImage firstIcon = selectableItems.stream().map(x -> x.icon).filter(Objects::nonNull).findFirst().orElse(null);

        // never should be null but sanity check, go to default width
        if (firstIcon == null) return defaultWidth;

        int iconWidth = firstIcon.getWidth();

        int currentColumn = 0;
        int currentWidth = 0;

        int cardWidth = iconWidth + Utils.uiScaleHalfDown(1) * 2 + pixelMarginInBetweenItems;

        // Any width up to this value allows one more card, so the result cannot pass pixelMaxWidth
        // unless a single card is already wider.
        int stopSearchWidth = pixelMaxWidth - cardWidth;

        //
        // determine column width
        //
        do {
            currentColumn++;

            // The width is rebuilt from scratch on each pass rather than added to.
            currentWidth = pixelMarginEdge * 2;

            currentWidth += pixelScrollBarWidth;
            currentWidth += pixelContainerBorder * 2;

            // each column needs a new cardWidth
            currentWidth += currentColumn * cardWidth - pixelMarginInBetweenItems;

        } while (currentWidth <= stopSearchWidth &&
                currentColumn < preferredColumns &&
                currentColumn < selectableItems.size());

        // At least one column is always counted, because the loop body runs before its first test.
        return currentWidth;
    }
    @Override
    public boolean keyPressed(KeyEvent e) {

        // Returning false leaves the key unconsumed. Every other path returns true, even when no
        // character is added.
        if (!allowFiltering) return false;


        // if backspace then trim the string
        if (e.getKeyCode() == KeyEvent.VK_BACK_SPACE) {
            // Backspace on an empty filter leaves it empty but still refreshes the list.
            if (filterText.length() > 0) {
                filterText = filterText.substring(0, filterText.length() - 1);
            }
            refreshList(filterText);

            return true;
        }

        // For keys that have no character, getKeyChar returns CHAR_UNDEFINED, which is outside the
        // allowed set and so is ignored.
        String letter = e.getKeyChar() + "";

        // only append characters from the allowed set
        if (!letter.matches("^.*[^a-zA-Z0-9 \\_\\(\\)\\-\\[\\]\\.\\\\].*$")) {

            // The negated regex matches only when the single character is a letter, digit, space,
            // underscore, parenthesis, hyphen, square bracket, dot or backslash. For example, "a"
            // is added and "!" is skipped.
            filterText += letter;

        }

        refreshList(filterText);

        return true;
    }


    private void refreshList(String filterText) {

        // An empty filter restores the full list and refreshes right away.
        if (filterText == null || filterText.length() == 0) {
            items = masterItems;
            refresh();
            return;
        }

        // refresh the list
        items = masterItems.stream()
                .filter(x -> x.filterText != null)
                .filter(x -> x.filterText.contains(filterText))
                .collect(Collectors.toCollection(ArrayList::new));

        // Unlike the empty-filter case, a non-empty filter rebuilds the child list through
        // RunnableQueue rather than immediately.
        RunnableQueue.add(
                "griditemselection_refresh",
                this::refresh);
    }


    public GridItemSelection(
            @NotNull GameContextService service,
            @NotNull GridItemSelectedCallback<T> callback,
            TooltipCreator tooltipCreator,
            @NotNull ArrayList<GridSelectionItem<T>> items,
            int x, int width, int height,
            UxConcreteElement positionParent,
            boolean leftArrow){

        // y starts at 0; refresh sets the real position.
        super(new Rectangle(x, 0, width, height));

        this.service = service;
        this.callback = callback;
        this.tooltipCreator = tooltipCreator;
        this.items = items;
        // The copy lets filtering replace items without losing the original entries.
        masterItems = new ArrayList<>(this.items);
        this.positionParent = positionParent;
        this.leftArrow = leftArrow;

        shape.width = width;
        // The height is scaled here, and adjustSize can only shrink it.
        shape.height = Utils.uiScale(shape.height);


        // This must run before refresh, which centers the pane using shape.height.
        adjustSize();


        // The arrow is loaded only when the pane is anchored to a parent, and it is mirrored when
        // the pane sits on the parent's left side.
        if (positionParent != null) {
            this.arrow = ImageBank.instance.getImage("ui_skill_arrow");
            if (!this.leftArrow) this.arrow = GraphicsUtility.flipHorizontal(this.arrow);
        }

        // Runs when the pane closes: resets the cursor, then clears the tooltip through a chain
        // started here.
        onCloseExtend(() -> {

            service.cursorService.setAsNormal();

            // clear the tooltip after a short delay
            Chain delayedClearTooltip = new Chain(service,"Tooltip");

            delayedClearTooltip.thenWait("Delay", 100);

            delayedClearTooltip.thenExecute("Tooltip", () -> GuiManager.Instance.clearTooltip());
            delayedClearTooltip.start();
        });


        refresh();
    }

    /**
     * Shrinks the pane's height to the rows actually needed. The row count rounds up, so 7 items
     * in 3 columns give (7+2)/3=3 rows.
     */
    private void adjustSize() {

        BufferedImage firstIcon = items.stream().map(x -> x.icon).filter(Objects::nonNull).findFirst().orElse(null);

        // no icon to measure
        if (firstIcon == null) return;

        // variables
        final int marginBorder = Utils.uiScaleHalfDown(2);
        final int marginEdge = Utils.uiScale(GridItemSelectionScrollArea.pixelMarginEdge);
        final int marginIcon = Utils.uiScale(GridItemSelectionScrollArea.pixelMarginInBetweenItems);
        final int scrollbarWidth = Utils.uiScale(12);

        final int iconWidth = firstIcon.getWidth();
        final int iconHeight = firstIcon.getHeight();

        // card border
        int iconBorder = Utils.uiScaleHalfDown(1);

        int cardWidth = iconWidth + iconBorder * 2 + marginIcon;
        int cardHeight = iconHeight + iconBorder * 2 + marginIcon;


        // One gap is added back because the last card in a row has no gap after it.
        int effectiveWidth = shape.width - marginBorder * 2 - scrollbarWidth - marginEdge * 2 + marginIcon;

        int columnCount = effectiveWidth / cardWidth;
        int rowCount = (items.size() + (columnCount - 1)) / columnCount;


        // One gap is subtracted because the last row has no gap below it.
        int effectiveHeight = marginBorder * 2 + marginEdge * 2 + cardHeight * rowCount - marginIcon;

        shape.height = Math.min(shape.height, effectiveHeight);

        // When the content height is used, everything fits, so the space kept for the scrollbar is
        // removed from the width.
        if (shape.height == effectiveHeight) {
            shape.width -= scrollbarWidth;
        }
    }

    private void refresh() {
        Main gameStateManager = service.gameStateManager;

        // The children are rebuilt from scratch on every call.
        childItems.clear();

        // The scroll area receives a snapshot, so later filtering does not change the list it laid
        // out.
        ArrayList<GridSelectionItem<T>> clone = new ArrayList<>(items);

        // nothing to show
        if (clone.isEmpty()) return;


        if (positionParent != null) {

            Rectangle positionShape = positionParent.shape;

            // center vertically on the parent element
            int newY = positionShape.y + Utils.half(positionShape.height) - Utils.half(shape.height);

            move(shape.x, newY);

            if (arrow != null) {
                // Centers the arrow vertically against the pane.
                this.yArrowAdd = Utils.half(shape.height) - Utils.half(arrow.getHeight());
            }
        } else {
            int screenWidth = gameStateManager.getScreenWidth();
            int screenHeight = gameStateManager.getScreenHeight();


            // Centered on the screen, clamped at 0 so the top-left corner stays visible when the
            // pane is larger than the screen.
            int x = (screenWidth - shape.width) / 2;
            int y = (screenHeight - shape.height) / 2;

            move(Math.max(x, 0), Math.max(y, 0));
        }

        int borderThickness = Utils.uiScaleHalfDown(BORDER);

        // The scroll area is inset by the border thickness on every side, leaving the border
        // visible.
        GridItemSelectionScrollArea<T> scrollArea = new GridItemSelectionScrollArea<>(
                service,
                shape.x + borderThickness, shape.y + borderThickness,
                shape.width - borderThickness * 2, shape.height - borderThickness * 2,
                clone, callback, tooltipCreator, this);

        childItems.add(scrollArea);


    }


    @Override
    protected void _draw(Graphics2D g) {


        // border
        g.setColor(DefinedColors.SelectionComponentHighlight);
        // The whole shape is filled with the highlight color; the inner fill below leaves only a
        // border ring of it.
        g.fillRect(shape.x, shape.y, shape.width, shape.height);

        int borderThickness = Utils.uiScaleHalfDown(BORDER);

        g.setColor(new Color(0x444D51));
        g.fillRect(shape.x + borderThickness, shape.y + borderThickness, shape.width - borderThickness * 2, shape.height - borderThickness * 2);

        if (arrow != null) {

            if (leftArrow) {
                // A left arrow sits just outside the left edge, and a right arrow just outside the
                // right edge.
                g.drawImage(arrow, shape.x - arrow.getWidth(), shape.y + yArrowAdd, null);
            } else {
                g.drawImage(arrow, shape.x + shape.width, shape.y + yArrowAdd, null);
            }
        }

        if (filterText != null && filterText.length() > 0) {
            g.setColor(Color.white);
            g.setFont(DefinedFonts.Text16);
            // The filter text is drawn above the pane, where the y offset is negative.
            g.drawString(filterText, shape.x + Utils.uiScale(10), shape.y - Utils.uiScale(22));
        }

    }


}
