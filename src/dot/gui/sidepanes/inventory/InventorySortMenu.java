/*
 * Builds a pop-up "Sort By" menu that stacks one button per selectable sort type, highlighting the
 * button whose type matches the current selection. The constructor sizes the pane from the number
 * of choices and lays the buttons out top to bottom. Clicking a button closes the menu and then
 * passes that button's sort type to the supplied selector. resize positions the pane relative to
 * the x, y given to the constructor rather than its current position.
 */
package dot.gui.sidepanes.inventory;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.items.PlayerInventorySortType;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.function.Consumer;

public class InventorySortMenu extends Pane implements ScreenSizeDependent
{

    /**
     * These unscaled defaults are replaced by UI-scaled values in the constructor before any
     * button is built.
     */
    private int actionButtonHeight = 22;
    private int actionButtonWidth = 124;
    private final GameContextService service;
    private final int anchorX;
    private final int anchorY;

    protected ScreenInfo screenInfo;
    private Color backgroundColor = new Color(0x181818);
    private Color textColor = new Color(0xE4E4E4);

    public InventorySortMenu(GameContextService service, int x, int y, ArrayList<PlayerInventorySortType> selectableSortTypes,
                             PlayerInventorySortType selectedSortType, Consumer<PlayerInventorySortType> sortTypeSelector)
    {
        // The shape starts with zero size; width and height are computed below once the button
        // size is known.
        super(new Rectangle(x, y, 0, 0));
        actionButtonHeight = Utils.uiScale(22);
        actionButtonWidth = Utils.uiScale(124);

        this.service = service;
        this.anchorX = x;
        this.anchorY = y;

        int topSpacing = Utils.uiScale(26);
        shape.width = actionButtonWidth + Utils.uiScale(4);
        // With scale 1 and three sort types, height is 26 + 4 + 3 * 22 = 96 and width is 124 + 4 =
        // 128.
        shape.height = topSpacing + Utils.uiScale(4) + (actionButtonHeight * selectableSortTypes.size());

        // The 2-unit inset keeps the buttons inside the border that _draw paints around the pane.
        int xAt = x + Utils.uiScale(2);
        int yAt = y + topSpacing + Utils.uiScale(2);

        this.screenInfo = service.gameStateManager;

        for (PlayerInventorySortType sortType : selectableSortTypes)
        {
            String text = GameContextService.L(sortType.toMenuText());
            ComplexButton button = new ComplexButton(service, xAt, yAt, text,
                    () -> {
                        // The menu closes before the selector receives the chosen type.
                        this.close();
                        sortTypeSelector.accept(sortType);
                    });

            styleButton(button, sortType, selectedSortType);
            childItems.add(button);
            // Buttons are stacked edge to edge with no gap between them.
            yAt += actionButtonHeight;
        }
        resize();
    }

    private void styleButton(ComplexButton button, PlayerInventorySortType sortType, PlayerInventorySortType currentSortType)
    {
        button.borderColor = new Color(0x8C8C8C);
        button.borderSize = 0;

        // Types are compared by reference, so only the identical instance is highlighted.
        boolean isSelected = currentSortType == sortType;
        button.setHighlight(isSelected);

        button.backgroundColor = new Color(0x181818);
        button.highlightColor = new Color(0x40391D);
        button.hoverBackgroundColor = new Color(0x40391D);
        button.textColor = new Color(0xE4E4E4);
        button.textOffsetX = Utils.uiScale(6);
        button.textOffsetY = Utils.uiScale(16);
        button.shape.height = actionButtonHeight;
        button.shape.width = actionButtonWidth;
        button.textFont = Utils.uiScale(DefinedFonts.Text16);
    }

    @Override
    protected void _draw(Graphics2D g)
    {
        // This first fill becomes a 2-unit frame once the inner rectangle below is painted over
        // it.
        g.setColor(new Color(0x444D51));
        g.fillRect(shape.x, shape.y, shape.width, shape.height);

        g.setColor(backgroundColor);
        g.fillRect(shape.x + Utils.uiScale(2),
                shape.y + Utils.uiScale(2),
                shape.width - Utils.uiScale(4),
                shape.height - Utils.uiScale(4));

        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text17));
        // The title baseline at 21 sits inside the 26-unit top spacing reserved above the first
        // button.
        GraphicsUtility.drawCenteredString(g, GameContextService.L("Sort By"), shape.x, shape.y + Utils.uiScale(21), shape.width);
    }

    @Override
    public void resize()
    {
        // The offset applies to the x, y passed to the constructor, so repeated calls place the
        // menu at the same spot.
        move(anchorX - Utils.uiScale(106), anchorY + Utils.uiScale(19));
    }
}
