/*
 * Renders one inventory item as a slot widget. At build time it picks a size (normal, large or
 * tiny), fetches the item's icon and paints two cached images: a highlighted one for hover and a
 * plain one. Drawing copies whichever cached image matches isMouseInside, shifted left by the
 * margin the buffers carry. Mouse movement and exit go to an ItemTooltipHandler, and presses run
 * whichever public ICommand field applies. Call redraw again after the stack changes, since
 * drawing only reads the cached images.
 */
package dot.gui.inventory;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemStack;
import dot.gui.DefinedFonts;
import dot.gui.ItemTooltipHandler;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.input.MouseStatus;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ItemSlot extends UxConcreteElement implements Redrawable {

	/**
	 * Both buffers are shape.width+10 by shape.height+16 (scaled). This leaves 5 units of margin
	 * on each side and a strip below the slot for the small status icons.
	 */
	private final BufferedImage onImage, offImage, icon;
	private final GameContextService service;
	public final ItemStack itemStack;
	public final InventoryItem inventoryItem;
	private final boolean isLarge;
	private final boolean isTiny;
	public ICommand leftClickAction, rightClickAction;
	private ItemTooltipHandler itemTooltipHandler;
	/**
	 * Runs instead of leftClickAction when the press is modified; null makes such a press do
	 * nothing.
	 */
	public ICommand modifiedClickAction = null;

	public ItemSlot(GameContextService service, int x, int y, boolean isLarge, boolean isTiny, ItemStack itemStack, InventoryItem inventoryItem, ICommand rightClickAction, ICommand leftClickAction) {
		super(new Rectangle(x, y, 40, 40));
		// The 40x40 base is scaled here, and the large and tiny cases below overwrite the height
		// or both sides, so the last assignment wins: a slot flagged both large and tiny ends up
		// 28x28.
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.isLarge = isLarge;
		this.isTiny = isTiny;

		this.service = service;
		this.inventoryItem = inventoryItem;
		this.itemStack = itemStack;
		this.rightClickAction = rightClickAction;
		this.leftClickAction = leftClickAction;

		itemTooltipHandler = new ItemTooltipHandler(service, this, itemStack);

		if (isLarge)
			shape.height = Utils.uiScale(55);

		if (isTiny) {
			shape.height = Utils.uiScale(28);
			shape.width = Utils.uiScale(28);
		}

		// Tiny slots use the normal icon and all others the large one; redraw skips a null icon.
		if (isTiny)
			icon = service.itemInteractionService.getIcon(itemStack);
		else
			icon = service.itemInteractionService.getIconLarge(itemStack);

		// The buffers are sized only after shape is final, so they match the chosen slot size.
		onImage = GraphicsUtility.getCompatibleImage(shape.width + Utils.uiScale(10), shape.height + Utils.uiScale(16), 6);
		offImage = GraphicsUtility.getCompatibleImage(shape.width + Utils.uiScale(10), shape.height + Utils.uiScale(16), 6);

		redraw();
	}

	//#region Draw
	@Override
	public void redraw() {
		// Paints the same layout once into each buffer, and each Graphics is disposed right after
		// use.
		Graphics2D onImageGraphics = onImage.createGraphics();
		GraphicsUtility.setRenderingTips(onImageGraphics);
		redraw(onImageGraphics, true);
		onImageGraphics.dispose();
		Graphics2D offImageGraphics = offImage.createGraphics();
		GraphicsUtility.setRenderingTips(offImageGraphics);
		redraw(offImageGraphics, false);
		offImageGraphics.dispose();
	}

	public void redraw(Graphics2D g, boolean isOn) {
		Composite before = g.getComposite();
		// The Clear composite wipes the whole buffer to transparent, so a repaint never shows the
		// previous contents; the old composite is restored before painting.
		g.setComposite(AlphaComposite.Clear);
		g.fillRect(0, 0, shape.width + Utils.uiScale(10), shape.height + Utils.uiScale(16));
		g.setComposite(before);

		// The hover state lays an 8% white wash over the same dark fill.
		if (isOn) {
			g.setColor(new Color(0x181818));
			g.fillRect(Utils.uiScale(5), 0, shape.width, shape.height);
			g.setColor(new Color(1f, 1f, 1f, 0.08f));
			g.fillRect(Utils.uiScale(5), 0, shape.width, shape.height);
		} else {
			g.setColor(new Color(0x181818));
			g.fillRect(Utils.uiScale(5), 0, shape.width, shape.height);
		}

		if (icon != null) {
			int yAt = 0;
			int xAt = Utils.uiScale(5);
			// Large slots push the icon down by 10 units, while tiny ones replace both offsets
			// with their own.
			if (isLarge)
				yAt += Utils.uiScale(10);
			if (isTiny) {
				yAt = Utils.uiScale(4);
				xAt = Utils.uiScale(9);
			}
			g.drawImage(icon, xAt, yAt, null);
		}

		// Tiny slots show only the icon, with no count and no status strip.
		if (isTiny)
			return;

		// A count is drawn only for stacks of two or more.
		if (this.itemStack.amount > 1) {
			g.setColor(Color.white);
			g.setFont(Utils.uiScale(DefinedFonts.Text14));
			GraphicsUtility.drawLeftString(g, "" + this.itemStack.amount, this.shape.width + Utils.uiScale(2), Utils.uiScale(36));
		}

		// Status icons run left to right along the strip below the slot, 11 units apart, and only
		// present flags take a place. Before scaling, a bolstered and poisoned item shows icons at
		// x=2 and x=13.
		int xAt = Utils.uiScale(2);
		int yAt = shape.height + Utils.uiScale(7);
		int iconWidth = Utils.uiScale(11);

		ItemCondition itemCondition = itemStack.getItemCondition();
		if (itemCondition != ItemCondition.Good) {
			String iconStr = null;
			// Conditions without a case here leave iconStr null, and no icon is drawn for them.
			switch (itemCondition) {
				case Worn: iconStr = "inventory_worn_small"; break;
				case Damaged: iconStr = "inventory_damaged_small"; break;
				case Broken: iconStr = "inventory_broken_small"; break;
			}

			if (iconStr != null) {
				BufferedImage icon = Utils.uiScaleAlias(ImageBank.instance.getImage(iconStr));
				g.drawImage(icon, xAt, yAt, null);
				xAt += iconWidth;
			}
		}

		if (itemStack.isBolstered()) {
			BufferedImage icon = Utils.uiScaleAlias(ImageBank.instance.getImage("inventory_bolster_small"));
			g.drawImage(icon, xAt, yAt, null);
			xAt += iconWidth;
		}

		if (itemStack.isLoaded()) {
			BufferedImage icon = Utils.uiScaleAlias(ImageBank.instance.getImage("inventory_loaded_small"));
			g.drawImage(icon, xAt, yAt, null);
			xAt += iconWidth;
		}

		if (itemStack.isCursed()) {
			BufferedImage icon = Utils.uiScaleAlias(ImageBank.instance.getImage("inventory_cursed_small"));
			g.drawImage(icon, xAt, yAt, null);
			xAt += iconWidth;
		}

		if (itemStack.hasPoison()) {
			BufferedImage icon = Utils.uiScaleAlias(ImageBank.instance.getImage("inventory_poisoned_small"));
			g.drawImage(icon, xAt, yAt, null);
			xAt += iconWidth;
		}

	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		// While this slot is being dragged, hover is not handled and the tooltip is not updated.
		if (GuiManager.Instance.dragElement == this)
			return false;
		itemTooltipHandler._mouseMoved(x, y);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		itemTooltipHandler._mouseExited(x, y);
        return true;
	}

	//#endregion

	//#region Internal

	@Override
	public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
		drawShared(g, shape.x - xOffset, shape.y - yOffset);
	}

	@Override
	protected void _draw(Graphics2D g) {
		drawShared(g, shape.x, shape.y);
	}

	/**
	 * Subtracting 5 undoes the left margin built into the buffers, so the slot's dark box lands
	 * exactly on shape.
	 */
	private void drawShared(Graphics2D g, int x, int y) {
		if (isMouseInside)
			g.drawImage(onImage, x - Utils.uiScale(5), y, null);
		else
			g.drawImage(offImage, x - Utils.uiScale(5), y, null);
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		MouseStatus mouseStatus = service.mouseStatus;
		// A modified press runs only modifiedClickAction, never leftClickAction, and the press is
		// still reported as handled.
		if (mouseStatus.isModified) {
			if (modifiedClickAction != null)
				modifiedClickAction.execute();
			return true;
		}
		if (leftClickAction != null)
			leftClickAction.execute();
		return true;
	}

	@Override
	protected boolean _mouseRightFirstPressed(int x, int y) {
		if (rightClickAction != null)
			rightClickAction.execute();
		return true;
	}

	//#endregion

	//#region Shared

	public void closeTooltip() {
		itemTooltipHandler.closeTooltip();
	}

	/**
	 * Re-evaluates the tooltip from the current mouse position, but only when the pointer lies
	 * inside this slot's shape.
	 */
	public void refreshTooltip() {
		int x = service.mouseStatus.mouse_x;
		int y = service.mouseStatus.mouse_y;
		if (shape.contains(x, y))
			itemTooltipHandler._mouseMoved(x, y);
	}

	//#endregion
}
