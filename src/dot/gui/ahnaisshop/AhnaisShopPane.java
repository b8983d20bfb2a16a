/*
 * Shows the altar panel where oaths are traded for rewards. refresh paints the whole panel once
 * into a cached image and rebuilds the child buttons, with prices computed from purchase counters
 * in global data. _draw then only paints that image over a fade. Each purchase button fires an
 * AltarOptionSelectedEvent, and the handler subscribed in the constructor turns it into payment,
 * the offer's effect and another refresh. The handler is unsubscribed when the pane closes.
 */
package dot.gui.ahnaisshop;

import static dot.GameContextService.C;
import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.ahnaisshop.events.AltarOptionSelectedEvent;
import dot.services.data.GlobalDataService;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class AhnaisShopPane extends Pane implements ScreenSizeDependent, IUpdater {

	final GameContextService service;
	protected ScreenInfo screenInfo;

	public AhnaisShopPane(GameContextService service) {
		super(new Rectangle(0, 0, 410, 480));

		// The base size is scaled for the UI before centering, since centering and layout read
		// these dimensions.
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		this.screenInfo = service.gameStateManager;
		this.alwaysConsumeMouseEvent = true;
		this.service = service;
		// Centering must come before refresh, because the buttons built there are placed at
		// absolute positions offset by shape.x and shape.y.
		this.resize();
		this.refresh();
		this.addEventHandlers();
	}

	private BufferedImage image;

	/**
	 * Starting prices in oaths; each earlier purchase of the same offer adds a fifth of its base
	 * price.
	 */
	public static final int WISDOM_BASE_PRICE = 25;
	public static final int GOLD_BASE_PRICE = 50;
	public static final int HEALTH_BASE_PRICE = 100;

	/**
	 * Global data keys that count purchases per offer; the effect methods increment them and
	 * getOffers turns them into prices.
	 */
	public static final String WISDOM_COUNT_KEY = "ahnais_wisdom_count";
	public static final String GOLD_COUNT_KEY = "ahnais_gold_count";
	public static final String HEALTH_COUNT_KEY = "ahnais_health_count";

	protected void refresh() {
		// Buttons from the previous build are dropped so that a refresh does not stack duplicates.
		childItems.clear();
		BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		int padding = DefinedUIConstants.getScaledPanelBorderPadding();
		int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
		int bottomHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();

		PanelBuilderDetails details = PanelBuilder.getPanelBackground(L("Altar of Ahnais"), shape.width, shape.height);
		g.drawImage(details.backgroundImage, 0, 0, null);

		int xAt = padding;
		int yAt = padding + titleHeight;
		yAt += Utils.uiScale(14);

		yAt = addOathsTitle(g, xAt, yAt);

		// The content area fills the space between the oath line and the bottom button row.
		BufferedImage content = PanelBuilder.getPanelContentArea(shape.width - padding * 2,
				shape.height - yAt - bottomHeight - padding);
		g.drawImage(content, xAt, yAt, null);

		yAt = addOffers(g, xAt, yAt);

		addCloseButton();
		GuiUtils.addExitButton(this);

		g.dispose();
		this.image = image;
	}

	private int addOathsTitle(Graphics2D g, int xAt, int yAt) {
		// Read afresh on every refresh, so the count shown follows each purchase.
		int oaths = Utils.parseInt(service.flags.get(Constants.OATH_KEY), 0);
		int padding = DefinedUIConstants.getScaledPanelBorderPadding();

		final ColoredStringLine text = C(
				"[color:PanelText,font:Text20;A]You have\n[color:BolsteredItem,font:Text20Bold]%1$s[format:A] Oaths of the Fallen\n",
				GameContextService.LocalizationDescription.__description__("%1$s is the number of Oaths of the Fallen, e.g. \"17\"."), oaths);

		GraphicsUtility.drawCenteredStringScaled(g, text, xAt, yAt, shape.width - padding * 2);
		yAt += Utils.uiScale(20);
		return yAt;
	}

	private int addOffers(Graphics2D g, int xAt, int yAt) {
		int oaths = Utils.parseInt(service.flags.get(Constants.OATH_KEY), 0);
		// The icon sits in a column left of the text; the text x is pushed past it, and the icon
		// is drawn back at xAt minus this offset.
		int iconOffset = Utils.uiScale(52) + DefinedUIConstants.getScaledContentAreaPadding();
		int buttonWidth = Utils.uiScale(135);
		int textLineHeight = Utils.uiScale(21);
		int altarOptionPadding = Utils.uiScale(58);

		yAt += DefinedUIConstants.getScaledContentAreaPadding();
		yAt += Utils.uiScale(12);

		xAt += DefinedUIConstants.getScaledContentAreaPadding();
		xAt += iconOffset + Utils.uiScale(2);

		ArrayList<AhnaisShopAltarOffer> offers = getOffers();

		for (AhnaisShopAltarOffer offer : offers) {
			// An offer whose icon is not found is still listed, only without an image.
			BufferedImage icon = ImageBank.instance.getImageUIScaledAliasSafe(offer.iconKey);

			if (icon != null) {
				g.drawImage(icon, xAt - iconOffset, yAt + Utils.uiScale(8), null);
			}

			yAt += textLineHeight;
			g.setColor(DefinedColors.PanelText);
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			g.drawString(offer.description, xAt, yAt);
			yAt += Utils.uiScale(10);

			// The button gets screen coordinates by adding the pane origin, while the text is
			// drawn into the cached image at pane-relative positions.
			ComplexButton purchaseButton = new ComplexButton(service, shape.x + xAt, shape.y + yAt, buttonWidth,
					L("Offer %1$s Oaths", offer.price),
					() -> EventBus.fire(new AltarOptionSelectedEvent(offer)));
			// Unaffordable offers are disabled here, and the handler checks the price again on its
			// own.
			if (oaths < offer.price) {
				purchaseButton.isEnabled = false;
			}
			childItems.add(purchaseButton);
			GuiUtils.styleStandardButton(purchaseButton, buttonWidth);

			yAt += altarOptionPadding;
		}
		return yAt;
	}

	private ArrayList<AhnaisShopAltarOffer> getOffers() {
		final GlobalDataService globalDataService = service.globalDataService;
		int wisdomCount = globalDataService.getInt(AhnaisShopPane.WISDOM_COUNT_KEY, 0);
		int goldCount = globalDataService.getInt(AhnaisShopPane.GOLD_COUNT_KEY, 0);
		int healthCount = globalDataService.getInt(AhnaisShopPane.HEALTH_COUNT_KEY, 0);

		// Integer math: e.g. 3 wisdom purchases give 25 + 75/5 = 40 and 2 health purchases give
		// 100 + 200/5 = 140; the bases are multiples of 5, so each purchase adds exactly 5, 10 or
		// 20 oaths.
		final int wisdomPrice = WISDOM_BASE_PRICE + WISDOM_BASE_PRICE * wisdomCount / 5;
		final int goldPrice = GOLD_BASE_PRICE + GOLD_BASE_PRICE * goldCount / 5;
		final int healthPrice = HEALTH_BASE_PRICE + HEALTH_BASE_PRICE * healthCount / 5;

		ArrayList<AhnaisShopAltarOffer> offers = new ArrayList<>();
		// Each effect lambda captures the service so it can run later from the event handler.
		offers.add(new AhnaisShopAltarOffer(L("Receive 50 wisdom, plus 10% of level"), "altar_scroll",
				() -> AhnaisShopAltarOfferEffect.wisdom(service), wisdomPrice));
		offers.add(new AhnaisShopAltarOffer(L("Receive 200 gold"), "altar_coins",
				() -> AhnaisShopAltarOfferEffect.gold(service), goldPrice));
		offers.add(new AhnaisShopAltarOffer(L("Permanently gain +1 health"), "altar_heart",
				() -> AhnaisShopAltarOfferEffect.health(service), healthPrice));
		return offers;
	}

	private void addEventHandlers() {
		final ArrayList<EventReference> eventListeners = new ArrayList<EventReference>();
		eventListeners.add(new EventReference(AltarOptionSelectedEvent.class, AhnaisShopInteraction.itemSelected(this)));

		// Subscribing links selection events to the purchase handler for as long as this pane is
		// open.
		for (EventReference eventListener : eventListeners) {
			eventListener.subscribe();
		}

		// Unsubscribing on close stops a closed pane from still handling selection events.
		onCloseExtend(() -> {
			for (EventReference listener : eventListeners) {
				listener.unsubscribe();
			}
		});
	}

	private void addCloseButton() {
		final int buttonWidth = Utils.uiScale(90);
		final int buttonHeight = Utils.uiScale(34);
		final int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();
		// Anchored to the bottom-right corner inside the border padding, in screen coordinates.
		int yAt = shape.y + shape.height - panelPadding;
		int xAt = shape.x + shape.width - panelPadding;
		xAt -= buttonWidth;
		yAt -= buttonHeight;
		AhnaisShopPane parent = this;

		ComplexButton cancel = new ComplexButton(service, xAt, yAt, buttonWidth, L("Close"), () -> parent.close());
		cancel.shape.height = buttonHeight;
		childItems.add(cancel);
		GuiUtils.styleStandardButton(cancel, buttonWidth, buttonHeight);
	}

	@Override
	public void resize() {
		this.center(service);
	}

	@Override
	public void update(double delta) {
		// The fade amount advances each frame and is passed to drawFade in _draw.
		this.fade = GuiUtils.updateFade(fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g) {
		GuiUtils.drawFade(g, service, fade);

		// The image is null until the first refresh has finished.
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
	}

}
