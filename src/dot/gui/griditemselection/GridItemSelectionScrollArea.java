/*
 * Lays out item icons as buttons, row by row, inside a scroll pane, and reports the total content
 * height to ScrollPane. Every button takes the size of the first non-null icon plus a border.
 * Clicking a button sends its item's data to the callback and then closes the owning pane. The
 * constructor calls refresh once; drawing routes each child through overrideDraw with the pane's
 * offsets.
 */
package dot.gui.griditemselection;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.Pane;
import dot.gui.TooltipCreator;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Objects;

public class GridItemSelectionScrollArea<T> extends ScrollPane {

    private final GridItemSelectedCallback<T> callback;

    private final Pane parent;
    private final GameContextService service;

    private ArrayList<GridSelectionItem<T>> items;

    private int contentHeight;

    public TooltipCreator tooltipCreator;

    /**
     * These unscaled margins are shared with GridItemSelection, so its size calculation and this
     * layout agree.
     */
    public static final double pixelMarginInBetweenItems = 4;
    public static final double pixelMarginEdge = 4;

    
    public GridItemSelectionScrollArea(
            GameContextService service,
            int x, int y, int width, int height,
            ArrayList<GridSelectionItem<T>> items,
            GridItemSelectedCallback<T> callback,
            TooltipCreator tooltipCreator,
            Pane parent) {

        super(x, y, width, height, null, false);
        this.showScrollBarAlways = false;

        this.drawBorder = false;
        this.scrollbarSeparation = 0;

        this.service = service;
        this.items = items;
        this.callback = callback;
        this.tooltipCreator = tooltipCreator;

        this.parent = parent;

        refresh();
    }

    private void refresh() {

        // remove the previously created item buttons
        childItems.removeIf(x -> x instanceof ComplexButton);

        if (items.isEmpty()) return;

        int padding = Utils.uiScale(pixelMarginEdge);

        // used in refresh to determine when to stop putting icons left to right and start new row
        int xMaxWidth = this.shape.x + this.shape.width;

        int buttonBetweenMargin = Utils.uiScale(pixelMarginInBetweenItems);

        int xStart = shape.x + padding;
        int yStart = shape.y + padding;

        int yAt = yStart;
        int xAt = xStart;


        BufferedImage firstIcon = items.stream().map(x -> x.icon).filter(Objects::nonNull).findFirst().orElse(null);

        // no icons to lay out
        if (firstIcon == null) {

            // With no icons, no buttons are made and contentHeight keeps its earlier value.
            recalculateScroll();

            return;
        }

        // card border
        int iconBorder = Utils.uiScaleHalfDown(1);

        int buttonWidth = firstIcon.getWidth() + iconBorder * 2;
        int buttonHeight = firstIcon.getHeight() + iconBorder * 2;

        int xRotatedAt = this.shape.width;


        for (GridSelectionItem<T> item : items) {
            // The command runs the callback before closing the parent, so the callback still sees
            // the popup open.
            ICommand command = () -> {
                callback.itemSelected(item.data);
                parent.close();
            };

            ComplexButton button = new ComplexButton(service, xAt, yAt, item.icon, command);

            button.shape.width = buttonWidth;
            button.shape.height = buttonHeight;
            button.setDrawOverride(true);
            button.tooltipCreator = tooltipCreator;
            button.data = item.data;

            childItems.add(button);


            // Wraps when another button would not fit. For example, with shape.x 0, width 100,
            // padding 4, buttons 30 wide and a gap of 4: the first button sits at 4 and the second
            // at 38. Then 72+30+4=106>100, so each row holds two buttons.
            xAt += buttonWidth + buttonBetweenMargin;

            int newAreaWidth = xAt + buttonWidth + padding;

            if (newAreaWidth > xMaxWidth) {
                xRotatedAt = xAt;
                xAt = xStart;
                yAt += buttonHeight + buttonBetweenMargin;
            }
        }

        //
        // we don't need the scroll bar if the contents fit
        //

        if (xAt == xStart) {
            // had an exact multiple so don't draw like we missed a jump
            this.contentHeight = (yAt - buttonBetweenMargin - yStart) + padding * 2;
        } else {
            // there was a leftover row to draw
            this.contentHeight = yAt + buttonHeight - yStart + padding * 2;
        }


        // With two full rows of height h and gap g, yAt ends back at xStart on a new row, so the
        // height is 2h+g+2*padding. If that fits in the pane, no scrollbar is drawn.
        if (contentHeight <= shape.height) {
            this.scrollbarWidth = 0;
        }


        // This runs after contentHeight is set, because recalculateScroll relies on
        // getContentsHeight.
        recalculateScroll();
    }

    @Override
    protected int getContentsHeight() {
        // Returns the height computed by the last refresh that laid out buttons.
        return contentHeight;
    }


    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {

        GraphicsUtility.setRenderingTips(g);

        // Loops over a copy, so changes to childItems during drawing cannot disturb the loop.
        var clonedList = new ArrayList<UxElement>(childItems);

        for (UxElement item : clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }


}
