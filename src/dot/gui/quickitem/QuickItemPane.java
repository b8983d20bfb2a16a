/*
 * Shows a small centred panel that lists a given set of inventory items for a target entity; the
 * title becomes "Give to <name>" when the target is not the player. The constructor scales the
 * base size and builds the child list through refresh. Then resize works out how many rows fit on
 * screen, sets the height, centres the panel and calls refresh again so the list is rebuilt at the
 * new position. Title and background are rendered once into a cached image, which is drawn each
 * frame over the fade. Row clicks come back as use-item events handled by QuickItemInteraction.
 */
package dot.gui.quickitem;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.gui.DefinedUIConstants.getScaledPanelBorderPadding;
import static dalrovel.Utils.uiScale;
import static dalrovel.graphics.GraphicsUtility.getCompatibleImage;

import dot.GameContextService;
import dot.controls.KeyboardNavigationGroup;
import dot.data.items.InventoryItem;
import dot.engine.component.Entity;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.quickitem.events.QuickItemUseItemEvent;
import dot.items.IConsumes;

import dalrovel.IUpdater;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.IDrawable;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

public class QuickItemPane extends Pane implements ScreenSizeDependent, IDrawable, IUpdater, KeyboardNavigationGroup {
	
	/**
	 * The QuickItemPaneItems child gets this same list, and its gatherInventoryItems sorts it in
	 * place.
	 */
	final ArrayList<InventoryItem> items;
	
	private final GameContextService service;
	private final LocalizableText title;
	private final Entity target;
	private BufferedImage image;
	
	// UI elements
	public QuickItemPaneItems quickItems;
	
	// State
	private int itemCountEffective;
	
	public QuickItemPane(GameContextService service, LocalizableText title, ArrayList<InventoryItem> items, Entity target) {
		super(new Rectangle (0,0, 350, 350));
		this.shape.width = uiScale(this.shape.width);
		this.shape.height = uiScale(this.shape.height);
		this.title = title;
		this.items = items;
		this.alwaysConsumeMouseEvent = true;
		this.service = service;
		this.target = target;
		
		// This first refresh runs before resize has set itemCountEffective. The refresh at the end
		// of resize rebuilds the list with the final height and centred origin.
		refresh();
		
		// Size and center according to the item count
		resize();
	}
	
	private void refresh() {
		
		// Clearing first is needed because refresh runs more than once; without it every call
		// would stack another item list on the pane.
		this.childItems.clear();

		// Create item buttons
		refreshLootItems();
		
		redraw();
	}
	

	@Override
	protected List<EventReference<?>> getEventHandlers() {

		// Use-item events fired by the rows go to the QuickItemInteraction handler, which closes
		// this pane once an option has run.
		return EventReference.listOf(
				QuickItemUseItemEvent.class, QuickItemInteraction.itemSelected(this),
				KeyPressedEvent.class, (IConsumes<KeyPressedEvent>) this::keyboardKeyPressed,
				KeyReleasedEvent.class, (IConsumes<KeyReleasedEvent>) this::keyboardKeyReleased);
	}

	private void redraw() {
		int width = shape.width;
		int height = shape.height;
		
		BufferedImage image = getCompatibleImage(width, height, 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		BufferedImage backgroundImage = PanelBuilder.getPanelContentArea(width, height);
		g.drawImage(backgroundImage, 0, 0, null);
		
		// For any target other than the player, the given title is replaced by a "Give to" heading
		// with the target's name, in a different font.
		if (!target.isPlayer()) {
			String modifiedTitleText = GameContextService.L("Give to %1$s", __description__("%1$s is the name of the target, e.g. \"Friendly Hawk\".\n"
					+ "E.g. \"Give to Friendly Hawk\".\n"
			), target.getNameText());
			GuiUtils.drawTitleNoLine(g, modifiedTitleText, 0, 0, width, DefinedFonts.RiseOfKingdom22);
		}
		else {
			GuiUtils.drawTitleNoLine(g, L(title), 0, 0, width);
		}
		
		// If there are no items, draws an "Empty" label
		if (items.isEmpty()) {
			g.setColor(Color.WHITE);
			g.setFont(uiScale(DefinedFonts.Text16));
			g.drawString(L("Empty"), uiScale(12), uiScale(60));
		}

		
		this.image = image;
	}
	
	@Override
	public void resize() {
		// Overall panel
		int screenHeight = this.service.gameStateManager.getScreenHeight();
		final int screenBorderPadding = uiScale(32);
		int maxHeight = screenHeight - screenBorderPadding * 2;

		// Worked example at scale 1, with a 768 pixel screen and a border padding of 10: maxHeight
		// is 704 and the header is 60.
		int height = uiScale(50) + getScaledPanelBorderPadding();

		int itemHeight = uiScale(27);
		
		int itemShift = uiScale(8);
		// Continuing the example, (704 - 60 + 8) / 27 = 24 rows at most; Math.max keeps at least
		// one row on very small screens. Adding itemShift here offsets subtracting it from the
		// final height, which drops the gap after the last row.
		int itemMax = Math.max((maxHeight - height + itemShift) /itemHeight, 1);
		int itemCount = items.size();
		int itemCountEffective = Math.min(itemMax,  itemCount);
		
		// With 5 items the height becomes 60 + 5 * 27 - 8 = 187. With no items it stays at the
		// header height, leaving room for the "Empty" label.
		if (itemCountEffective > 0)
			height += itemCountEffective * itemHeight - itemShift;

		this.itemCountEffective = itemCountEffective;
		
		shape.height = height;
		// Centring uses the new height. The following refresh rebuilds the child list, because its
		// coordinates come from shape.x and shape.y.
		center(this.service);
		refresh();
	}

	@Override
	public QuickItemPaneItems keyboardDelegate() {
		return quickItems;
	}
	
	public void refreshLootItems() {
		// Child coordinates are absolute screen positions taken from the pane's current origin, so
		// the list must be rebuilt whenever the pane moves.
		int x = shape.x + uiScale(15);
		int y = shape.y + uiScale(50);
		int itemHeight = uiScale(27);
		int itemPaneWidth = shape.width - uiScale(30);
		// The height covers only itemCountEffective rows; the child drops its scrollbar only when
		// every item fits into it.
		int itemPaneHeight = itemCountEffective * itemHeight - 1;
		
		quickItems = new QuickItemPaneItems(service, items, x, y, itemPaneWidth, itemPaneHeight, target);
		this.childItems.add(quickItems);
	}

	@Override
	public void update(double delta) {
		// The fade level advances with elapsed time and is drawn as the backdrop in _draw.
		fade = GuiUtils.updateFade(fade, delta);
	}
	
	@Override
	protected void _draw(Graphics2D g) {
		GuiUtils.drawFade(g, this.service, fade);
		
		if (image != null)
			g.drawImage(image, shape.x, shape.y, null);
	}
	
	
	
}
