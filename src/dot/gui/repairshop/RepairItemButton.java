/*
 * Item row for the repair shop that adds a right-aligned repair price to the normal item button
 * and draws only the damaged-state icon. The price is fixed at construction, and RepairPaneItems
 * reads it back when totalling the selected rows.
 */
package dot.gui.repairshop;

import static dot.GameContextService.L;
import static dalrovel.Utils.uiScale;
import static dalrovel.graphics.GraphicsUtility.drawLeftString;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.gui.inventory.ItemButton;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.EnumSet;

public class RepairItemButton  extends ItemButton<ItemStack> implements Redrawable {
	public final int price;
	private final LocalizableText currencyText;
	
	public static final EnumSet<ItemState> damagedItemStates = EnumSet.of(ItemState.Damaged);

	public RepairItemButton(int x, int y, int width,
			GameContextService service, ItemStack itemStack, InventoryItem item, BufferedImage icon,
			ICommand rightClickAction, ICommand leftClickAction, int price, LocalizableText currencyText) {
		super(x, y, width, service, itemStack, item, icon, rightClickAction, leftClickAction, false);
		this.price = price;
		this.currencyText = currencyText;
		// Redrawn once price and currencyText are set, because redraw(g, isOn) reads both to paint
		// the price.
		redraw();
	}
	
	@Override
	protected void drawIcons(Graphics2D g) {
		drawIcons(g, damagedItemStates);
	}

	@Override
	public void redraw(Graphics2D g, boolean isOn) {
		super.redraw(g, isOn);
		
		String currencyName = L(currencyText);
		// The symbol is the first letter of the localised currency name, lower-cased. For example,
		// "Gold" gives 'g', so a price of 1200 shows as "1,200g" in a locale that groups with
		// commas.
		char currencySymbol = currencyName.toLowerCase().charAt(0);
		
		String formattedPrice = NumberFormat.getInstance().format(price);
		
		// The price is right-aligned 28 scaled pixels in from the row's right edge.
		drawLeftString(g, formattedPrice + currencySymbol,
				shape.width - uiScale(28), uiScale(19));
		
	}
	

}
