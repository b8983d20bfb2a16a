package dot.gui.curseshop;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.controls.KeyboardNavigationGroup;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.events.KeyPressedEvent;
import dot.events.KeyReleasedEvent;
import dot.events.PlayerAcceptTradeEvent;
import dot.events.PlayerCurseRemovedEvent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.items.IConsumes;
import dot.items.PlayerInventory;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.text.NumberFormat;

/**
 * Opened when the player enters the curse shop. Used for trading polished stone to remove curses from items.
 */
public class CurseShopPane extends Pane implements ScreenSizeDependent, IUpdater, KeyboardNavigationGroup {

	private final GameContextService service;
	/**
	 * The player's stack of polished stone.
	 */
	private ItemStack playerStone;
	/**
	 * Information about the physical dimensions, density, etc. of the screen we're rendering to.
	 */
	protected ScreenInfo screenInfo;
	/**
	 * Area the player can mouse over and select items to be uncursed.
	 */
	private CursePaneItems curseItems;
	/**
	 * Error message to be displayed under the items portion of the curse shop pane.
	 */
	private String errorMessage;
	/**
	 * Container for items.
	 */
	private Rectangle curseShopContents;
	/**
	 * Total number of polished stones player is trading.
	 */
	private int total;
	/**
	 * The background image of the shop pane.
	 */
	private BufferedImage image;

	/**
	 * Initializes a CurseShopPane. Creates the main pane and title box.
	 */
	public CurseShopPane(GameContextService service) {
		// Base size is 396 by 500, scaled to the UI scale on the next lines.
		super(new Rectangle(0, 0, 396, 500));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		screenInfo = service.gameStateManager;
		alwaysConsumeMouseEvent = true;
		this.service = service;

		GuiUtils.addExitButton(this);

		// Initialize content areas
		int padding = DefinedUIConstants.getScaledPanelBorderPadding();
		int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		int bottomButtonHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();
		int contentAreaPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
		// These rows hold the heading and wealth text above the list and the total and error text
		// below it.
		int topTextHeight = Utils.uiScale(20);
		int bottomTextHeight = Utils.uiScale(25);

		// Set areas
		curseShopContents = new Rectangle(padding, padding + titleHeight + topTextHeight,
				shape.width - (padding * 2),
				shape.height - (padding * 2) - titleHeight - bottomButtonHeight - topTextHeight - bottomTextHeight);

		// Add player inventory
		curseItems = new CursePaneItems(this.service,
				shape.x + curseShopContents.x + contentAreaPadding,
				shape.y + curseShopContents.y + contentAreaPadding,
				curseShopContents.width - (contentAreaPadding * 2),
				curseShopContents.height - (contentAreaPadding * 2));
		childItems.add(curseItems);

		// Datagrab to know how much gold does player have
		var goldItemType = ItemBank.instance.items.get("polished_stone");
		// getItem gives null when the player holds no polished stone; a zero-amount stack that is
		// not in the inventory stands in.
		playerStone = service.playerInventory.getItem(goldItemType);

		if(playerStone == null)
			playerStone = new ItemStack(goldItemType, 0);

		// Must run before the buttons are added, since they are placed from shape.x and shape.y
		// after centring.
		resize();
		refresh();
		addEnterCancelButtons();
		addEventHandlers();
	}

	/**
	 * Redraws the curse shop.
	 */
	protected void refresh()
	{
		createImage();
	}

	/**
	 * Draws the BufferedImage using graphics primitives
	 */
	private void createImage()
	{
		BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);

		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		// Draw the panel frame.
		PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Cursed Items"), shape.width, shape.height);
		g.drawImage(details.backgroundImage, 0, 0, null);

		// Draw the content area.
		BufferedImage contentArea = PanelBuilder.getPanelContentArea(curseShopContents.width,
				curseShopContents.height);
		g.drawImage(contentArea, curseShopContents.x, curseShopContents.y, null);
		g.dispose();

		this.image = image;
	}

	/**
	 * Create the buttons used to dispose of the modal when performed.
	 */
	private void addEnterCancelButtons()
	{
		KeyBindings keyBindings = service.keyBindings;
		PlayerInventory playerInventory = service.playerInventory;

		int buttonWidth = Utils.uiScale(100);
		int buttonHeight = Utils.uiScale(34);

		int buttonMargin = DefinedUIConstants.getScaledButtonMargin();
		int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();

		// Buttons sit at the bottom-right inside the padding: Cancel rightmost, Accept one margin
		// to its left.
		int yAt = shape.y + shape.height - panelPadding;
		int xAt = shape.x + shape.width - panelPadding;

		// Cancel button contains the close().
		xAt -= buttonWidth;
		yAt -= buttonHeight;

		// Remove due to 0 polished stones
		ICommand actionCancel = () -> {
			// Drops a stone entry left at zero before closing.
			if(playerStone.amount == 0)
				playerInventory.remove(playerStone.itemData);
			close();
		};

		var cancel = new ComplexButton(service, xAt, yAt, buttonWidth,
				keyBindings.printKey(GameContextService.L("Cancel"), "uiEscape"),
				actionCancel);

		childItems.add(cancel);
		GuiUtils.styleStandardButton(cancel, buttonWidth, buttonHeight);

		// Accept button contains the accept().
		xAt -= buttonMargin + buttonWidth;

		var ok = new ComplexButton(service, xAt, yAt, buttonWidth,
				keyBindings.printKey(GameContextService.L("Accept"), "uiPrimary"),
				this::accept);

		childItems.add(ok);
		GuiUtils.styleStandardButton(ok, buttonWidth, buttonHeight);
	}

	/**
	 * Subscribe to the keyboard events handled by the shop pane.
	 */
	private void addEventHandlers()
	{
		KeyBindings keyBinding = service.keyBindings;
		// The uiPrimary key accepts; every other key press goes to keyboard navigation.
		IConsumes<KeyPressedEvent> keyPressed = IConsumes.ifThenElse(keyBinding.keyPressMatcher("uiPrimary"),
				event -> accept(), this::keyboardKeyPressed);
		setUpEventHandlers(
				KeyPressedEvent.class, keyPressed,
				KeyReleasedEvent.class, (IConsumes<KeyReleasedEvent>) this::keyboardKeyReleased
		);
	}

	/**
	 * If the screen size has changed, we may need to adjust the size/position of the pane.
	 */
	@Override
	public void resize()
	{
		center(service);
	}

	/**
	 * Called when player accepts the selected items to be uncursed.
	 * Removes their curses and deducts the polished stone cost.
	 */
	private void accept()
	{
		Entity player = service.player;
		PlayerInventory playerInventory = service.playerInventory;
		StatusEffectsService statusEffectService = service.statusEffectsService;

		// Do nothing if there is nothing to do
		if(total == 0)
		{
			close();
			return;
		}

		// Not enough polished stone to uncurse items
		if(total > playerStone.amount)
		{
			// The pane stays open with the selection kept, so the player can deselect items.
			errorMessage = GameContextService.L("Not enough polished stone");
			return;
		}

		// Get set of removed curses
		var curseEffectSet = curseItems.performCurseRemove();

		// Get the player's status effects matching the removed curses
		var playerStatusEffects = player.statusEffectComponent.activeStatusEffects.statusEffects;
		// Only effects the player currently has and that match a removed curse are removed;
		// matching uses ActiveStatusEffect equality.
		var curseEffectList = playerStatusEffects.stream()
				.filter(curseEffectSet::contains).collect(Utils.toArrayList());

		// Remove curses from player
		statusEffectService.remove(player, curseEffectList);

		// Remove polished stone cost
		playerStone.amount -= total;

		var goldItemType = ItemBank.instance.items.get("polished_stone");
		var playerGoldInventory = playerInventory.getItem(goldItemType);

		if(playerGoldInventory == null && playerStone.amount > 0)
			playerInventory.addItem(new InventoryItem(playerStone));

		// An emptied stack is removed so no zero-amount stone entry remains; <= also covers a
		// negative amount.
		if(playerStone.amount <= 0)
			playerInventory.remove(playerStone.itemData);

		// Fired after curses and stone are settled and before the pane closes.
		EventBus.fire(PlayerAcceptTradeEvent.theEvent);
		EventBus.fire(PlayerCurseRemovedEvent.theEvent);
		close();
	}

	/**
	 * Updates the fade level of the CurseShopPane.
	 *
	 * @param delta Time Elapsed
	 */
	@Override
	public void update(double delta) {
		fade = GuiUtils.updateFade(fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g) {
		// Darkens the region around the pane.
		GuiUtils.drawFade(g, service, fade);

		// Skips the frame image if it has not been built yet.
		if(image != null)
			g.drawImage(image, shape.x, shape.y, null);

		// Draw the polished stones owned and the total cost
		drawMoney(g);

		if(errorMessage != null) {
			g.setColor(DefinedColors.ErrorText);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));

			int xErrorText = curseItems.shape.x;
			// Error text sits 26 scaled pixels below the list, in the row reserved by
			// bottomTextHeight, left-aligned with the list.
			int yErrorText = curseItems.shape.y + curseItems.shape.height + Utils.uiScale(26);
			g.drawString(errorMessage, xErrorText, yErrorText);
		}
	}

	/**
	 * Draws the current amount of polished stones and the cost of the items to be traded.
	 *
	 * @param g The graphics element to draw with.
	 */
	private void drawMoney(Graphics2D g)
	{
		var currencyName = GameContextService.L("Polished Stone");
		var currencySymbol = currencyName.toLowerCase().charAt(0);
		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text20));

		int padding = DefinedUIConstants.getScaledPanelBorderPadding();
		int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		g.drawString(GameContextService.L("Select items to uncurse"),
				shape.x + padding,
				shape.y + padding + titleHeight + Utils.uiScale(10));

		// Only the magnitude is shown, so a negative amount would appear without its sign.
		String playerWealth = NumberFormat.getInstance().format(Math.abs(playerStone.amount));

		var descriptionPlayerWealth = GameContextService.L("Player %1$s%2$s_::_currency",
				GameContextService.LocalizationValue.__value__("Player %1$s%2$s"),
				GameContextService.LocalizationDescription.__description__( """
					%1$s is the amount of currency player has, e.g. "73".
					
					%2$s is the currency symbol, e.g. "g".
					
					E.g. "Player 73g".
					"""),
				playerWealth, currencySymbol);

		GraphicsUtility.drawLeftString(g, descriptionPlayerWealth,
				shape.x + shape.width - padding,
				shape.y + padding + titleHeight + Utils.uiScale(10));

		String total = NumberFormat.getInstance().format(Math.abs(this.total));
		var descriptionTotal = GameContextService.L("Total %1$s%2$s_::_currency",
				GameContextService.LocalizationValue.__value__("Total %1$s%2$s"),
				GameContextService.LocalizationDescription.__description__( """
					%1$s is the total cost, e.g. "16".
					
					%2$s is the currency symbol, e.g. "g".
					
					E.g. "Total 16g".
					"""),
				total, currencySymbol);

		GraphicsUtility.drawLeftString(g, descriptionTotal,
				shape.x + shape.width - padding,
				curseItems.shape.y + curseItems.shape.height + Utils.uiScale(28));
	}

	/**
	 * Called whenever the selected items are updated.
	 * Forces the recalculate of the total cost.
	 */
	public void recalculateTotal()
	{
		// accept uses this cached total, so it must be called after every selection change or the
		// charge will be stale.
		total = curseItems.recalculateTotal();
	}

	@Override
	public CursePaneItems keyboardDelegate() {
		// Keyboard navigation is handed to the item list.
		return curseItems;
	}
}
