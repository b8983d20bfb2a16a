/*
 * Provides the small sort button of the inventory pane. Pressing it opens the sort menu at the
 * button's position, passing the selectable sort types, the active type read from the initializer,
 * and the selector that applies a chosen type. The only drawing is a translucent fill on hover.
 * The short constructor ties all three to the player inventory's own sort state.
 */
package dot.gui.sidepanes.inventory;

import dot.GameContextService;
import dot.items.PlayerInventory;
import dot.items.PlayerInventorySortType;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.function.Supplier;

public class InventoryPaneSort extends UxConcreteElement
{

    private final ScreenInfo screenInfo;
    private final GameContextService service;
    private final PlayerInventory inventory;
    private UxConcreteElement toolTip;
    private final ArrayList<PlayerInventorySortType> selectableSortTypes;
    private final Supplier<PlayerInventorySortType> initializer;
    private final Consumer<PlayerInventorySortType> selector;

    public InventoryPaneSort(GameContextService service, ScreenInfo screenInfo, int x, int y,
                             final ArrayList<PlayerInventorySortType> selectableSortTypes,
                             final Supplier<PlayerInventorySortType> initializer,
                             final Consumer<PlayerInventorySortType> selector)
    {
        // The base size of 23 by 19 is scaled in place after the superclass receives the
        // rectangle.
        super(new Rectangle(x, y, 23, 19));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.screenInfo = screenInfo;
        this.service = service;
        inventory = service.playerInventory;

        this.selectableSortTypes = selectableSortTypes;
        this.initializer = initializer;
        this.selector = selector;
    }

    public InventoryPaneSort(GameContextService service, ScreenInfo screenInfo, int x, int y)
    {
        // Defaults: the pane's shared list of selectable types, the active type derived from the
        // inventory's sortTypes, and a selector that calls sortItems on the player inventory.
        this(service, screenInfo, x, y, InventoryPane.selectableSortTypes,
                () -> PlayerInventorySortType.getCurrent(service.playerInventory.sortTypes),
                (sortType) -> service.playerInventory.sortItems(sortType)
        );
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y)
    {
        // initializer.get() runs on every press, so the menu opens on the type active at that
        // moment, not the one active at construction.
        service.guiCreationService.showInventorySortMenu(shape.x, shape.y, selectableSortTypes, initializer.get(), selector);
        return true;
    }

    @Override
    protected void _draw(Graphics2D g)
    {
        if (isMouseInside)
        {
            // White with alpha 0x25, filled inset by a scaled 3 pixels on each side, hence the 6
            // taken from width and height.
            g.setColor(new Color(0x25FFFFFF, true));
            g.fillRect(shape.x + Utils.uiScale(3), shape.y + Utils.uiScale(3), shape.width - Utils.uiScale(6), shape.height - Utils.uiScale(6));
        }
    }
}
