/*
 * Draws one shop list entry as an item button. Items flagged as moved get a highlighted
 * background, and no state icons are drawn. A price label uses the local number format followed by
 * the first letter of the currency name. Stacks of more than one show the per-item price with a
 * localized "each" suffix, while single items show the total. Both prices are fixed at
 * construction, and the constructor's redraw call draws them.
 */
package dot.gui.shop;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.gui.inventory.ItemButton;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;
import java.util.EnumSet;

public class ShopItemButton extends ItemButton<ShopItem> implements Redrawable{
	/**
	 * Stack total and single-item price as the pane computed them when the button was built; later
	 * repricing needs a new button to show.
	 */
	private final int price;
	private final int priceEach;
	private final LocalizableText currencyText;
	
	public ShopItemButton(int x, int y, int width, GameContextService service, LocalizableText currencyText, ShopItem itemStack, BufferedImage icon, ICommand rightClickAction, ICommand leftClickAction, int price, int priceEach) {
		super(x,y,width,service,itemStack,null, icon, rightClickAction, leftClickAction, false);
		this.price = price;
		this.priceEach = priceEach;
		this.currencyText = currencyText;
		redraw();
	}
	
	@Override
	protected void drawBackground(Graphics2D g) {
		Color backgroundColor;
		// Moved items use the selection color so they stand apart from unmoved entries.
		if (itemStack.isMoved) {
			backgroundColor = STANDARD_SELECTION_COLOR;
		} else {
			backgroundColor = STANDARD_BACKGROUND_COLOR;
		}
		
		drawBackground(g, backgroundColor, STANDARD_OUTLINE_COLOR);
	}
	
	/**
	 * Shared empty set, so drawIcons draws no state icons on shop entries.
	 */
	public final static EnumSet<ItemState> noneItemStates = EnumSet.noneOf(ItemState.class);
	
	@Override
	protected void drawIcons(Graphics2D g) {
		drawIcons(g, noneItemStates);
	}
	
	@Override
	public void redraw(Graphics2D g, boolean isOn) {
		super.redraw(g, isOn);
		String currencyName = L(currencyText);
		// The symbol is the lowercased first character of the localized currency name.
		char currencySymbol = currencyName.toLowerCase().charAt(0); 
		String formattedPrice;
		// For a stack of 3 priced 4 each, this shows the per-item text, e.g. "4g ea", rather than
		// the total of 12.
		if (itemStack.amount > 1) {
			String textPrice = NumberFormat.getInstance().format(priceEach) +  currencySymbol;
			formattedPrice = L("%1$s ea",__description__("%1$s is the price of a single item, e.g. \"4g\".\n"
					+ "E.g. \"4g ea\".\n"
					+ "\n"
					+ "\"ea\" in this case is an abbreviation of \"each\". You can think of it as if we first get\n"
					+ "the text fragment \"%1$s each\", e.g. \"4g each\", and then abbreviate it to \"4g ea\".\n"),textPrice);
		} else {
			formattedPrice = NumberFormat.getInstance().format(price) +  currencySymbol;
		}
		// Drawn left-aligned at scaled offsets, limited to the button width minus a scaled margin.
		GraphicsUtility.drawLeftString(g, formattedPrice, uiScale(28), uiScale(19), shape.width - uiScale(36));
	}
}
