/*
 * Modal repair shop panel: it lists repairable items with prices, shows the player's currency and
 * the running total, and on accept repairs the selected items and charges the player. The
 * constructor resolves the currency item and lays out a content area between the top text and the
 * bottom buttons. It creates the RepairPaneItems child there and finds the player's currency
 * stack, falling back to a detached stack of amount 0. The total changes only when
 * recalculateTotal is called; accept compares it with the held amount, repairs, updates or removes
 * the currency stack, fires a trade event and closes. A cached frame image is drawn each frame,
 * and the wealth, total and error texts are drawn over it.
 */
package dot.gui.repairshop;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationValue.__value__;
import static dot.gui.DefinedUIConstants.getScaledButtonMargin;
import static dot.gui.DefinedUIConstants.getScaledContentAreaSmallPadding;
import static dot.gui.DefinedUIConstants.getScaledPanelBorderPadding;
import static dot.gui.DefinedUIConstants.getScaledPanelBottomButtonHeight;
import static dot.gui.DefinedUIConstants.getScaledPanelTopTitleHeight;
import static dot.gui.GuiUtils.addExitButton;
import static dot.gui.GuiUtils.drawFade;
import static dot.gui.GuiUtils.styleStandardButton;
import static dot.gui.GuiUtils.updateFade;
import static dot.gui.PanelBuilder.getPanelBackground;
import static dot.gui.PanelBuilder.getPanelContentArea;
import static dalrovel.Utils.uiScale;
import static dalrovel.eventbus.EventBus.fire;
import static dalrovel.graphics.GraphicsUtility.drawLeftString;
import static dalrovel.graphics.GraphicsUtility.getCompatibleImage;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.controls.KeyboardNavigationGroup;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.events.PlayerAcceptTradeEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.PanelBuilderDetails;
import dot.items.IConsumes;
import dot.items.PlayerInventory;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

public class RepairShopPane extends Pane implements ScreenSizeDependent, IUpdater, KeyboardNavigationGroup {
	
	private final GameContextService service;
	private final String discounts;
	private final double currencyMultiplier;
	private final ItemData currencyItem;
	private final LocalizableText currencyText;
	/**
	 * Either the stack the inventory returned or, when the player holds none, a detached stack of
	 * amount 0; accept and the cancel action handle both cases.
	 */
	private ItemStack playerCurrency;

	
	protected ScreenInfo screenInfo;

	// UI elements
	private RepairPaneItems repairItems;
	/**
	 * Set only when the player cannot afford the total; once set, it is drawn under the list until
	 * the pane closes.
	 */
	private String errorMessage;
	private Rectangle repairShopContents;
	/**
	 * Sum of the selected prices, refreshed only by recalculateTotal.
	 */
	private int total;

	private BufferedImage image;
	
	public RepairShopPane(GameContextService service, String discounts, String currencyKey, double currencyMultiplier) {
		// The 410 by 500 base size is scaled next, before any layout reads shape.
		super(new Rectangle(0, 0, 410, 500));
		PlayerInventory playerInventory = service.playerInventory;
		this.shape.width = uiScale(this.shape.width);
		this.shape.height = uiScale(this.shape.height);
		
		this.screenInfo = service.gameStateManager;
		
		this.alwaysConsumeMouseEvent = true;
		this.service = service;
		this.discounts = discounts;
		
		this.currencyItem = ItemBank.instance.get(currencyKey);
		// The currency name also feeds the symbol letter drawn after each price and after the
		// totals.
		this.currencyText = currencyItem.nameText;		
		this.currencyMultiplier = currencyMultiplier;
		
		addExitButton(this);
		
		// A bit of math calculation
		int padding = getScaledPanelBorderPadding();
		int titleHeight = getScaledPanelTopTitleHeight();
		int bottomButtonHeight = getScaledPanelBottomButtonHeight();
		int contentAreaPadding = getScaledContentAreaSmallPadding();
		
		int topTextHeight = uiScale(20);
		int bottomTextHeight = uiScale(25);
		

		// Create shop content area
		this.repairShopContents = new Rectangle(
				padding, padding + titleHeight + topTextHeight,
				shape.width - padding * 2,
				shape.height - padding * 2 - titleHeight - bottomButtonHeight - topTextHeight - bottomTextHeight);
		
		// Creates the repair items in relative position
		this.repairItems = new RepairPaneItems(this.service,
				shape.x + repairShopContents.x + contentAreaPadding, shape.y + repairShopContents.y + contentAreaPadding,
				repairShopContents.width - contentAreaPadding * 2, repairShopContents.height - contentAreaPadding *2,
				currencyMultiplier, currencyText, this.discounts);
		this.childItems.add(repairItems);
		
		
		// Checks player currency
		playerCurrency = this.service.playerInventory.getItem(currencyItem);
		// With no currency held, a zero stack is used so later reads of amount need no null
		// checks; it is not added to the inventory here.
		if (playerCurrency == null) {
			playerCurrency = new ItemStack(currencyItem, 0);
		}
		
		// Accept and cancel are positioned from shape.x and shape.y, so they are added only after
		// resize has centred the pane.
		resize();
		refresh();
		
		// Add OK/Cancel buttons
		this.addEnterCancelButtons();
		addEventHandlers();
	}
	
	protected void refresh() {
		createImage();
	}

	private void createImage() {
		// Calculate panel boundary (including title)
		BufferedImage image = getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		// Draw a frame (with title)
		PanelBuilderDetails details = getPanelBackground(L("Repair"), shape.width, shape.height);
		
		g.drawImage(details.backgroundImage, 0, 0, null);
		
		// Draw a shop content area
		BufferedImage details2 = getPanelContentArea(repairShopContents.width, repairShopContents.height);
		g.drawImage(details2, repairShopContents.x, repairShopContents.y, null);
		
		this.image = image;
	}
	
	private void addEnterCancelButtons() {
		KeyBindings keyBindings = this.service.keyBindings;
		PlayerInventory playerInventory = this.service.playerInventory;
		final int buttonWidth = uiScale(100);
		final int buttonHeight = uiScale(34);
		final int buttonMargin = getScaledButtonMargin();
		final int panelPadding = getScaledPanelBorderPadding();
		// Buttons are laid out right to left from the inner bottom-right corner: cancel first,
		// then accept one margin and one button width further left.
		int yAt = shape.y + shape.height - panelPadding;
		int xAt = shape.x + shape.width - panelPadding;
		
		ComplexButton cancel, ok;
		xAt -= buttonWidth;
		yAt -= buttonHeight;

		ICommand actionCancel = () -> {
			// Cancelling while holding 0 of the currency removes that currency from the inventory
			// by its item data; with a positive amount the inventory is left as it is.
			if (playerCurrency.amount == 0)
				playerInventory.remove(playerCurrency.itemData);
			
			close();
			};
		
		// okay, cancel
		cancel = new ComplexButton(this.service, xAt, yAt, buttonWidth,
				keyBindings.printKey(L("Cancel"), "uiEscape"),
				actionCancel);
		
		this.childItems.add(cancel);
		styleStandardButton(cancel, buttonWidth, buttonHeight);
		
		xAt -= buttonMargin + buttonWidth;
		
		ok = new ComplexButton(this.service, xAt, yAt, buttonWidth,
				keyBindings.printKey(L("Accept"), "uiPrimary"),
				this::accept);

		this.childItems.add(ok);
		styleStandardButton(ok, buttonWidth, buttonHeight);
		
	}
	
	private void addEventHandlers() {
		KeyBindings keyBinding = this.service.keyBindings;

		// The primary key accepts directly; every other key press goes to keyboard navigation over
		// the item list.
		IConsumes<KeyPressedEvent> keyPressed = IConsumes.ifThenElse(keyBinding.keyPressMatcher("uiPrimary")
				, event -> accept()
				, this::keyboardKeyPressed);

		setUpEventHandlers(KeyPressedEvent.class, keyPressed
				, KeyReleasedEvent.class, (IConsumes<KeyReleasedEvent>) this::keyboardKeyReleased
				);
	}


	@Override
	public void resize() {
		// Center
		center(this.service);
	}
	
	private void accept() {
		// A total of 0 closes without charging, repairing or firing the trade event.
		if (this.total == 0) {
			// Means: just cancel
			this.close();
			return;
		}
		
		// Example: a total of 120 with 100 held sets the error and changes nothing, and the pane
		// stays open.
		if (this.total > playerCurrency.amount) {
			errorMessage = L("You do not have enough %1$s", __description__("%1$s is the currency item name, e.g. \"gold\"."), currencyItem.nameText);
			return;
		}
		// Repairs happen only after the affordability check passes, and before the amount is
		// reduced.
		this.repairItems.performRepair();
		
		
		playerCurrency.amount -= this.total;
		
		// If the inventory has no stack for the currency and some amount remains, the stack is
		// added. If the amount has reached 0 or below, the currency is removed.
		ItemStack playerGoldInventory = this.service.playerInventory.getItem(currencyItem);
		if (playerGoldInventory == null && playerCurrency.amount > 0)
			this.service.playerInventory.addItem(new InventoryItem(playerCurrency));
		
		if (playerCurrency.amount <= 0)
			this.service.playerInventory.remove(playerCurrency.itemData);

		// Fired only after a successful charge; the cancel and zero-total paths close without it.
		fire(PlayerAcceptTradeEvent.theEvent);
		// You may go now
		close();
	}

	@Override
	public void update(double delta) {
		fade = updateFade(fade, delta);
	}
	
	@Override
	protected void _draw(Graphics2D g) {
		drawFade(g, this.service, fade);
		
		// Draws
		if (image!= null)
			g.drawImage(image, shape.x, shape.y, null);
		
		// Show player wealth
		drawMoney(g);

		if (errorMessage != null) {
			g.setColor(DefinedColors.ErrorText);
			g.setFont(uiScale(DefinedFonts.Text16));
			int xErrorText = repairItems.shape.x;
			// The error line is drawn left-aligned 26 scaled pixels below the list, on roughly the
			// same baseline as the right-aligned total drawn at 28.
			int yErrorText= repairItems.shape.y + repairItems.shape.height + uiScale(26);
			g.drawString(errorMessage, xErrorText, yErrorText);
		}
	}
	

	private void drawMoney(Graphics2D g) {
		String currencyName = L(currencyItem.nameText);
		// Same rule as the rows: the first letter of the localised name, lower-cased.
		char currencySymbol = currencyName.toLowerCase().charAt(0);
		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text20));
		
		int padding = getScaledPanelBorderPadding();
		int titleHeight = getScaledPanelTopTitleHeight();
		
		g.drawString(L("Select items to repair"), shape.x + padding, shape.y + padding + titleHeight + uiScale(10));
		
		// How much money player has
		String playerWealth = NumberFormat.getInstance().format(Math.abs(playerCurrency.amount));
		String playerWealthString = L("Player %1$s%2$s_::_currency"
				, __value__("Player %1$s%2$s")
				, __description__("%1$s is the amount of currency player has, e.g. \"73\".\n"
						+ "\n"
						+ "%2$s is the currency symbol, e.g. \"g\".\n"
						+ "\n"
						+ "E.g. \"Player 73g\".\n"
				)
				, playerWealth, currencySymbol);
		
		drawLeftString(g, playerWealthString
				, shape.x + shape.width - padding, shape.y + padding + titleHeight + uiScale(10));
		
		// Total price
		String total = NumberFormat.getInstance().format(Math.abs(this.total));
		// This local total shadows the field and holds the formatted text of this.total, drawn
		// right-aligned just below the list.
		String totalCost = L("Total %1$s%2$s_::_currency"
				, __value__("Total %1$s%2$s")
				, __description__("%1$s is the total cost, e.g. \"16\".\n"
						+ "\n"
						+ "%2$s is the currency symbol, e.g. \"g\".\n"
						+ "\n"
						+ "E.g. \"Total 16g\".\n"
				)
				, total, currencySymbol);
		
		drawLeftString(g, totalCost
				, shape.x + shape.width - padding, repairItems.shape.y + repairItems.shape.height + uiScale(28));
	}

	public void recalculateTotal() {
		// Must be called after the selection changes; otherwise accept and drawMoney both use the
		// previous total.
		this.total = this.repairItems.recalculateTotal();
	}

	@Override
	public RepairPaneItems keyboardDelegate() {
		return repairItems;
	}
}
