/*
 * Message pop-up with a localized title and text, a close button and optional extra action buttons
 * in a row to its left. refreshWithButton is the layout entry point. It resets the size and draws
 * the image twice so the height fits the text. It then rebuilds every button, centres the pane and
 * adds the exit button. resetScale repeats that whole pass, and update advances the background
 * fade that _draw paints beneath the image.
 */
package dot.gui.popup;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.sound.SoundService;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PopupPane extends Pane implements ScreenSizeDependent, IUpdater, UxScalingElement {

	protected final ScreenInfo screenInfo;
	protected final LocalizableText title;
	protected final GameContextService service;
	protected LocalizableText text;
	/**
	 * doClose decides whether pressing the button also closes the pop-up after running the action.
	 */
	public record PopupAction(LocalizableText label, ICommand action, boolean doClose) {}
	protected LocalizableText closeButtonLabel = LocalizableText.T("Ok");
	protected ComplexButton closeButton;
	protected BufferedImage image;
	/**
	 * Stays empty for the three-argument constructor, so only the close button is shown.
	 */
	protected ArrayList<PopupAction> customButtons = Utils.emptyArrayList();

	public static final int WIDTH = 400;
	public static final int HEIGHT = 400;
	public static final int BUTTON_WIDTH = 80;
	public static final int BUTTON_HEIGHT = 30;
	public static final int BUTTON_MARGIN = 10;
	public static final int BUTTON_Y_SHIFT = 42;
	public static final int TITLE_Y_SHIFT = 30;

	public PopupPane(final GameContextService service, final LocalizableText title, final LocalizableText text) {
		super(new Rectangle(0, 0, WIDTH, HEIGHT));
		shape.width = Utils.uiScale(WIDTH);
		shape.height = Utils.uiScale(HEIGHT);
		this.screenInfo = service.gameStateManager;
		this.title = title;
		this.text = text;
		this.service = service;
		refreshWithButton();
	}

	public PopupPane(final GameContextService service, final LocalizableText title, final LocalizableText text,
			final LocalizableText closeButtonLabel, List<PopupAction> customButtons) {
		super(new Rectangle(0, 0, WIDTH, HEIGHT));
		shape.width = Utils.uiScale(WIDTH);
		shape.height = Utils.uiScale(HEIGHT);
		this.screenInfo = service.gameStateManager;
		this.title = title;
		this.service = service;
		this.text = text;
		this.closeButtonLabel = closeButtonLabel;
		// The list is copied so the caller's list is left untouched, then reversed because buttons
		// are laid out right to left. Given [A, B], the row reads A, B, then the close button.
		this.customButtons = new ArrayList<>(customButtons);
		Collections.reverse(this.customButtons);
		refreshWithButton();
	}

	public void refresh() {
		image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		final var g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		// background
		g.setColor(DefinedColors.PanelBackground);
		g.fillRect(0, 0, shape.width, shape.height);
		g.setColor(Color.BLACK);
		g.drawRect(0, 0, shape.width - 1, shape.height - 1);
		// title
		GuiUtils.drawTitleScaled(g, GameContextService.L(title), 0, Utils.uiScale(TITLE_Y_SHIFT), shape.width);
		int yAt = Utils.uiScale(TITLE_Y_SHIFT + 17);
		// details
		g.setFont(Utils.uiScale(DefinedFonts.Text18));
		g.setColor(DefinedColors.PanelText);
		var text = GameContextService.L(this.text);
		// Newline tags in the localized text are turned into line breaks before the text is
		// wrapped.
		text = StringUtils.replaceNewlineTags(text);
		yAt = GraphicsUtility.drawTextArea2(g, text, Utils.uiScale(DefinedFonts.Text18),
				Utils.uiScale(DefinedFonts.Text18Bold), Utils.uiScale(DefinedFonts.Text18Italics),
				Utils.uiScale(12), shape.width - Utils.uiScale(24), yAt,
				Utils.uiScale(21), Utils.uiScale(21));
		// Height becomes the end of the text plus 60 scaled pixels, leaving room for the button
		// row 42 above the bottom.
		shape.height = yAt + Utils.uiScale(60);
	}

	@Override
	public void resize() {
		center(service);
	}

	@Override
	public void update(final double delta) {
		fade = GuiUtils.updateFade(fade, delta);
	}

	@Override
	protected void _draw(final Graphics2D g) {
		GuiUtils.drawFade(g, service, fade, true);
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
	}

	protected void refreshWithButton() {
		SoundService soundService = service.soundService;
		childItems.clear();
		// Size is reset first so that repeated calls, such as those from resetScale, start from
		// the defaults rather than from the last measured height.
		shape.width = Utils.uiScale(WIDTH);
		shape.height = Utils.uiScale(HEIGHT);
		// The first call measures the text and sets the height; the second draws the image at that
		// height.
		refresh();
		refresh();
		int buttonWidth = Utils.uiScale(BUTTON_WIDTH);
		int buttonHeight = Utils.uiScale(BUTTON_HEIGHT);
		int buttonMargin = Utils.uiScale(BUTTON_MARGIN);
		// The close button sits one margin from the right edge. At width 400 unscaled it starts at
		// 310, and each custom button steps 90 further left, to 220, 130 and so on.
		int xAt = shape.x + shape.width - buttonWidth - buttonMargin;
		int yAt = shape.y + shape.height - Utils.uiScale(BUTTON_Y_SHIFT);
		closeButton = new ComplexButton(service, xAt, yAt, buttonWidth, GameContextService.L(closeButtonLabel), () -> {
			soundService.playSound("page_02");
			close();
		});
		childItems.add(closeButton);
		closeButton.textFont = Utils.uiScale(DefinedFonts.Text16);
		closeButton.textColor = DefinedColors.PanelText;
		closeButton.shape.height = buttonHeight;
		for (PopupAction popupAction : customButtons) {
			xAt -=  buttonWidth + buttonMargin;
			ComplexButton button = new ComplexButton(service, xAt, yAt, buttonWidth, GameContextService.L(popupAction.label), () -> {
				soundService.playSound("page_02");
				popupAction.action.execute();
				// Extra buttons run their action first and close the pop-up only when doClose is
				// set.
				if (popupAction.doClose) close();
			});
			childItems.add(button);
			button.textFont = Utils.uiScale(DefinedFonts.Text16);
			button.textColor = DefinedColors.PanelText;
			button.shape.height = buttonHeight;
		}
		// Centring runs once every button has been created.
		resize();
		GuiUtils.addExitButtonOld(this);
	}

	@Override
	public void resetScale() {
		// Scaled sizes depend on the UI scale, so the whole layout is rebuilt.
		refreshWithButton();
	}
}
