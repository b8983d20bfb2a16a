/*
 * One clickable row in the enchanting item list. A press on a row that overlaps the scroll area
 * hands its inventory item to the details pane and marks it selected. Drawing shifts the row by
 * the scroll start, highlights it when selected or hovered, and colours the name green, white or
 * grey from canCraft and isSupported.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class EnchantListCategoryItem extends UxConcreteElement {
	
	public final InventoryItem item;
	
	private final Rectangle scrollArea;
	private final EnchantingPaneDetails enchantingPaneDetails;
	private final Font font;
	
	public boolean isSupported;
	public boolean isSelected;
	public boolean canCraft;
	
	public EnchantListCategoryItem(
			final int x,
			final int y,
			final InventoryItem item,
			final EnchantingPaneDetails enchantingPaneDetails,
			final Rectangle scrollArea
			) {
		// Base size is 250 by 20, scaled below by the UI factor.
		super(new Rectangle(x, y, 250, 20));
		
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		
		this.setDrawOverride(true);
		this.item = item;
		
		this.enchantingPaneDetails = enchantingPaneDetails;
		this.scrollArea = scrollArea;
		// Rows start as supported, so they draw white until a caller sets isSupported false.
		this.isSupported = true;
		this.canCraft = false;
		
		this.font = Utils.uiScale(DefinedFonts.Text16);
	}
	
	@Override
	protected boolean _mouseFirstPressed(final int x, final int y) {
		// A row lying wholly outside the scroll area ignores the press, so rows scrolled out of
		// view cannot be picked.
		if (!this.shape.intersects(this.scrollArea)) return false;
		
		if (this.enchantingPaneDetails != null) {
			this.enchantingPaneDetails.selectEnchantItem(this.item);
		}
		// Only this row's flag is set here.
		this.isSelected = true;
		
		return true;
	}
	
	/**
	 * Draws the entry offset by the given scroll position.
	 */
	@Override
	public void _overrideDraw(final Graphics2D g, final int xStart, final int yStart) {
		// Converts the row's content coordinates to screen coordinates by subtracting the scroll
		// start.
		final Rectangle drawArea = new Rectangle(this.shape.x - xStart, this.shape.y - yStart, this.shape.width, this.shape.height);
		
		if (this.isSelected || this.isMouseInside) {
			g.setColor(new Color(0x31393C));
			g.fill(drawArea);
		}
		
		// Craftable green wins over the supported or unsupported colour.
		if (this.canCraft) {
			g.setColor(Color.green);
		}
		else {
			if (this.isSupported) {
				g.setColor(Color.white);
			}
			else {
				g.setColor(new Color(0xAAAAAA));
			}
		}
		
		g.setFont(this.font);
		
		// draw name
		g.drawString(GameContextService.L(this.item.itemStack.itemData.nameText), drawArea.x + Utils.uiScale(25), drawArea.y + Utils.uiScale(15));
	}
}
