/*
 * One clickable row in the enchantment list. Clicking a row that overlaps the scroll area hands
 * its enchantment to the details pane and marks the row selected. Drawing subtracts the scroll
 * start from the row's position, highlights it when selected or hovered, and colours the name by
 * whether it can be crafted or is supported.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.enchantments.Enchantment;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class EnchantListCategoryEnchantment extends UxConcreteElement {
	public final Enchantment enchantment;
	
	private final Rectangle scrollArea;
	private final EnchantingPaneDetails enchantingPaneDetails;
	private final Font font;
	
	public boolean isSupported;
	public boolean isSelected;
	public boolean canCraft;
	
	public EnchantListCategoryEnchantment(
			final int x,
			final int y,
			final Enchantment item,
			final EnchantingPaneDetails enchantingPaneDetails,
			final Rectangle scrollArea
			) {
		// Base size is 178 by 20, scaled below by the UI factor.
		super(new Rectangle(x, y, 178, 20));
		
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		
		// With draw override on, rendering goes through _overrideDraw, which takes the scroll
		// offset.
		this.setDrawOverride(true);
		this.enchantment = item;
		
		this.enchantingPaneDetails = enchantingPaneDetails;
		this.scrollArea = scrollArea;
		// isSupported is left false, so a new row draws grey until a caller sets it.
		this.canCraft = false;
		
		this.font = Utils.uiScale(DefinedFonts.Text16);
	}
	
	@Override
	protected boolean _mouseFirstPressed(final int x, final int y) {
		// A row lying wholly outside the visible scroll area ignores the press; a partly visible
		// row still responds.
		if (!this.shape.intersects(this.scrollArea)) return false;
		
		if (this.enchantingPaneDetails != null) {
			this.enchantingPaneDetails.selectEnchantment(this.enchantment);
		}
		
		// Only this row's flag is set here.
		this.isSelected = true;
		
		return true;
	}
	
	@Override
	protected void _draw(final Graphics2D g) {
	}
	
	/**
	 * Draws the entry offset by the given scroll position.
	 */
	@Override
	public void _overrideDraw(final Graphics2D g, final int xStart, final int yStart) {
		// The row's shape is in content coordinates; subtracting the scroll start gives its
		// on-screen position.
		final Rectangle drawArea = new Rectangle(this.shape.x - xStart, this.shape.y - yStart, this.shape.width, this.shape.height);
		
		if (this.isSelected || this.isMouseInside) {
			g.setColor(new Color(0x31393C));
			g.fill(drawArea);
		}
		
		// Green for craftable takes precedence over the white or grey of supported or unsupported.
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
		final String name = GameContextService.L(this.enchantment.nameText);
		g.drawString(name, drawArea.x + Utils.uiScale(25), drawArea.y + Utils.uiScale(15));
	}
}
