/*
 * Draws one selectable row in the disenchant item list and turns a click on it into a selection.
 * The row draws itself through the override path, which receives the list's scroll offset, and
 * ignores clicks while it lies outside the visible scroll area. A click passes the item to the
 * details panel, which clears every row's flag and redraws, and then marks this row as selected.
 */
package dot.gui.enchanting.dechant;

import static dot.GameContextService.L;

import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * Represents a single dechantable item in the list.
 */
public class DechantListCategoryItem extends UxConcreteElement {
    
    private final ItemStack item;
    private final Rectangle scrollArea;
    private final DechantPaneDetails dechantPaneDetails;
    private final Font font;
    public boolean isSelected;
    
    public DechantListCategoryItem(int x, int y, ItemStack item, DechantPaneDetails dechantPaneDetails, Rectangle scrollArea) {
        // The base size of 270 by 20 is scaled right after construction.
        super(new Rectangle(x, y, 270, 20));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);
        // With draw override on, drawing goes through _overrideDraw with an offset, which is why
        // _draw is empty.
        this.setDrawOverride(true);
        this.item = item;                       
        this.dechantPaneDetails = dechantPaneDetails;
        this.scrollArea = scrollArea;    
        this.font = Utils.uiScale(DefinedFonts.Text16);
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // A row that does not intersect the visible scroll area does not take the click, and false
        // leaves the event unconsumed. A partly visible row still takes it.
        if (!shape.intersects(scrollArea)) {
            // Out of scroll area
            return false;            
        }
        if (dechantPaneDetails != null) {
            dechantPaneDetails.selectItem(this.item);
        }
        // This must come after selectItem, which clears isSelected on every row; set any earlier,
        // this flag would be cleared again.
        this.isSelected = true;       
        return true;
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        // Should be drawn during _overrideDraw instead        
    }

    @Override
    public void _overrideDraw(Graphics2D g, int xStart, int yStart) {
        // Highlight the item if selected or the mouse is hovering over it
        Rectangle drawArea = new Rectangle(this.shape.x - xStart, this.shape.y - yStart, this.shape.width, this.shape.height);
        if (this.isSelected || this.isMouseInside) {
            g.setColor(new Color(0x31393C));
            g.fill(drawArea);
        }                
        
        // Draw the item's name
        g.setFont(this.font);
        g.setColor(Color.white);
        
        LocalizableText nameText = item.getNameText();
        String name = L(nameText);       
        // The name is drawn 25 units in and at a baseline 15 units down inside the 20-unit-tall
        // row.
        g.drawString(name, drawArea.x + Utils.uiScale(25), drawArea.y + Utils.uiScale(15));
    }
    
}
