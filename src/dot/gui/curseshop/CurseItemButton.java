package dot.gui.curseshop;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.EnumSet;

/**
 * Item button for the curse shop that shows the cost of lifting the curse and always draws the
 * item as cursed.
 */
public class CurseItemButton extends ItemButton<ItemStack> implements Redrawable  {
	public final int price;
	/**
	 * Every button shares this one set, so it must not be modified.
	 */
	public static final EnumSet<ItemState> curseItemState = EnumSet.of(ItemState.Cursed);

	/**
	 * Instantiates a new curse item button.
	 *
	 * @param x                The x coord of the upper-left of the curse item button.
	 * @param y                The y coord of the upper-left of the curse item button.
	 * @param width            The width of the curse item button.
	 * @param service          The game-wide, non-component-specific shared game context service.
	 * @param itemStack        The item stack being shown by this element.
	 * @param item             The item this element is showing.
	 * @param icon             The image representing the item.
	 * @param rightClickAction The action to execute when the button is right-clicked.
	 * @param leftClickAction  The action to execute when the button is left-clicked.
	 * @param price            The amount of polished stone required to remove the curse from this item.
	 */
	public CurseItemButton(int x, int y, int width,
						GameContextService service,
						ItemStack itemStack,
						InventoryItem item,
						BufferedImage icon,
						ICommand rightClickAction,
						ICommand leftClickAction,
						int price) {
		super(x, y, width, service, itemStack, item, icon, rightClickAction, leftClickAction, false);
		this.price = price;
		// Redrawn here, after price is set, so the image includes the price.
		redraw();
	}

	/**
	 * Draws the item's state icons, always showing it as cursed.
	 *
	 * @param g Graphics object to draw with.
	 */
	@Override
	protected void drawIcons(Graphics2D g) {
		drawIcons(g, curseItemState);
	}

	/**
	 * Draw the button onto the graphics element at the button's coordinates.
	 *
	 * @param g    The graphics element to draw onto.
	 * @param isOn Is the button "on?"
	 */
	@Override
	public void redraw(Graphics2D g, boolean isOn) {
		super.redraw(g, isOn);

		// Formats with the default locale, so grouping follows it, e.g. 1200 may show as "1,200".
		var priceString = NumberFormat.getInstance().format(price);
		var currencyName = GameContextService.L("Polished Stone");
		// The localised name must not be empty; its first letter, lower-cased, is the suffix, e.g.
		// a name starting with "P" and a price of 120 give "120p".
		var currencySymbol = currencyName.toLowerCase().charAt(0);
		GraphicsUtility.drawLeftString(g, priceString + currencySymbol, shape.width - Utils.uiScale(28), Utils.uiScale(19));
	}
}
