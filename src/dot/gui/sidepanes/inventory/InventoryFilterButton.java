/*
 * A square, scale-aware toggle button for an inventory side pane. It prerenders three bitmaps of
 * its icon for the hover, idle and selected states, and each frame it draws one of them according
 * to its selection and hover state. On a first press it runs its command and marks itself
 * selected.
 */
package dot.gui.sidepanes.inventory;

import dot.data.ImageBank;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class InventoryFilterButton extends UxConcreteElement implements Redrawable {
    
    private final BufferedImage icon;
    private final ICommand command;
    
    private final BufferedImage onImage;
    private final BufferedImage offImage;
    private final BufferedImage selectedImage;
    
    /**
     * True selects flat colour fills and false selects the filter-box background; it is final, so
     * every redraw uses the same style.
     */
    private final boolean oldDraw;
    
    /**
     * Public, and nothing in this class ever sets it back to false.
     */
    public boolean isSelected;
    
    public InventoryFilterButton(int x, int y, boolean isSelected, BufferedImage icon, ICommand command, boolean oldDraw) {
        // The 26-unit base size is scaled in place, so shape keeps the given x and y but gets a
        // scaled width and height.
        super(new Rectangle(x, y, 26, 26));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        
        this.icon = icon;
        this.command = command;
        this.isSelected = isSelected;
        this.oldDraw = oldDraw;
        
        // All three buffers match the scaled shape size, so they are allocated only after the
        // scaling above.
        onImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
        offImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        selectedImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
        
        // Must follow the buffer allocation, since both redraw paths draw into these images.
        redraw();
    }
    
    
    @Override
    public void redraw() {
        if (oldDraw) {
            redrawWithFlatFills();
        }
        else {
            redrawWithFilterboxBackground();
        }
    }

    public void redrawWithFlatFills() {
        Graphics2D onImageGraphics = onImage.createGraphics();
        GraphicsUtility.setRenderingTips(onImageGraphics);
        onImageGraphics.setColor(new Color(0x383f42));
        onImageGraphics.fillRect(0, 0, shape.width, shape.height);
        // The icon sits inset by a scaled 5 units on both axes, the same in every state and both
        // styles.
        onImageGraphics.drawImage(icon, Utils.uiScale(5), Utils.uiScale(5), null);
        
        Graphics2D offImageGraphics = offImage.createGraphics();
        GraphicsUtility.setRenderingTips(offImageGraphics);
        offImageGraphics.setColor(new Color(0x2d3336));
        offImageGraphics.fillRect(0, 0, shape.width, shape.height);
        offImageGraphics.drawImage(icon, Utils.uiScale(5), Utils.uiScale(5), null);

        Graphics2D selectImageGraphics = selectedImage.createGraphics();
        GraphicsUtility.setRenderingTips(selectImageGraphics);
        selectImageGraphics.setColor(new Color(0x202426));
        selectImageGraphics.fillRect(0, 0, shape.width, shape.height);
        selectImageGraphics.drawImage(icon, Utils.uiScale(5), Utils.uiScale(5), null);
    }
    
    public void redrawWithFilterboxBackground() {
        // Fetched and scaled on every redraw; the hover and selected images draw it identically,
        // so in this style the two look the same.
        final BufferedImage iconBackground = Utils.uiScaleAlias(ImageBank.instance.getImage("ui_inventory_filterbox_01"));
        
        Graphics2D onImageGraphics = onImage.createGraphics();
        GraphicsUtility.setRenderingTips(onImageGraphics);
        onImageGraphics.drawImage(iconBackground, 0, 0, null);
        onImageGraphics.drawImage(icon, Utils.uiScale(5), Utils.uiScale(5), null);
        
        Graphics2D offImageGraphics = offImage.createGraphics();
        GraphicsUtility.setRenderingTips(offImageGraphics);
        // Transparent
        offImageGraphics.drawImage(icon, Utils.uiScale(5), Utils.uiScale(5), null);

        Graphics2D selectImageGraphics = selectedImage.createGraphics();
        GraphicsUtility.setRenderingTips(selectImageGraphics);
        selectImageGraphics.drawImage(iconBackground, 0, 0, null);
        selectImageGraphics.drawImage(icon, Utils.uiScale(5), Utils.uiScale(5), null);
    }
    

    @Override
    protected void _draw(Graphics2D g) {
        // Selection outranks hover, so a selected button never shows the hover image.
        if (isSelected) {
            g.drawImage(selectedImage, shape.x, shape.y, null);
        }
        else if (isMouseInside) {
            g.drawImage(onImage, shape.x, shape.y, null);
        }
        else {
            g.drawImage(offImage, shape.x, shape.y, null);
        }
    }


    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // A press on an already-selected button is consumed without running the command again.
        if (isSelected)
            return true;
        
        // Runs before the flag is set, so the command still sees this button unselected.
        command.execute();
        
        isSelected = true;
        
        return true;
    }

}
