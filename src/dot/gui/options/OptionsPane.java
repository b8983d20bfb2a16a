/*
 * Builds the options window: a category list on the left and a content area on the right, with OK,
 * Apply and Cancel buttons along the bottom. refresh sizes the pane from scaled constants and
 * rebuilds every child and the pre-drawn background, and it runs again on rescale. A selected list
 * item swaps the content area's controls, and any option change enables Apply. Applying commits
 * the content area's cached changes, matches music to the volume and refreshes hotbar keys.
 * Closing reverts slider previews.
 */
package dot.gui.options;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.deployment.localization.JavaScanner;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiCreationService;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.hud.HotbarIconPosition;
import dot.gui.options.events.OptionChangedEvent;
import dot.gui.options.events.OptionListItemSelected;
import dot.gui.popup.PopupPane;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxScalingElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collection;

public class OptionsPane extends Pane
implements ScreenSizeDependent, UxScalingElement, GuiCreationService.IClickToClose
{
	private GameContextService service;
	private OptionCategoriesScrollArea scrollArea;
	private OptionsContentArea contentArea;
	/**
	 * Null until this instance makes its first selection; selectItem uses that to skip the click
	 * sound for the category opened at construction.
	 */
	public String lastCategoryLocal;

	private Rectangle listingBounds;
	private Rectangle contentBounds;
	private BufferedImage image;

	/**
	 * Static, so the last viewed category outlives this pane and createElements reopens it in the
	 * next one.
	 */
	public static String lastCategory = null;

	private GuiUtils.OkCancelButtons buttons;

	/**
	 * Consumes left or right presses outside the pane and closes it.
	 */
	public class ClickToClose extends UxAbstractElement
	{
		/**
		 * Copied when the pane's fields are initialised, before refresh scales it and resize
		 * centers it, so it holds the unscaled 700x600 rectangle at the origin until the first
		 * draw calls refresh.
		 */
		private final Rectangle optionsShape = new Rectangle(OptionsPane.this.shape);

		@Override
		protected boolean _mouseRightFirstPressed(int x, int y)
		{
			return _mouseFirstPressed(x, y);
		}

		@Override
		protected boolean _mouseFirstPressed(int x, int y)
		{
			if (optionsShape.contains(x, y))
			{
				// Returning false leaves presses inside the pane to its own elements.
				return false;
			}

			OptionsPane.this.close();
			return true;
		}

		public void refresh()
		{
			optionsShape.setBounds(OptionsPane.this.shape);
		}
	}

	public final ClickToClose clickToClose = new ClickToClose();

	public static final int WIDTH = 700;
	public static final int HEIGHT = 600;

	/**
	 * Apply stays disabled after building until an OptionChangedEvent arrives, because nothing has
	 * changed yet.
	 */
	public OptionsPane(GameContextService service)
	{
		super(new Rectangle(0,0,WIDTH, HEIGHT));

		this.service = service;

		this.refresh();
		this.resize();

		if (buttons != null)
		{
			buttons.applyButton.isEnabled = false;
		}
	}

	@Override
	protected Collection<EventReference<?>> getEventHandlers()
	{
		// Only enables Apply; the changed values stay in the content area until applyOptions
		// commits them.
		IConsumes<OptionChangedEvent> onOptionChanged = e ->
		{
			if (this.buttons != null)
			{
				this.buttons.applyButton.isEnabled = true;
			}
		};

		return EventReference.listOf(
			OptionListItemSelected.class, e -> selectItem(e.item),
			OptionChangedEvent.class, onOptionChanged);
	}

	@Override
	public void resetScale()
	{
		// Every size is computed with Utils.uiScale at build time, so a new scale needs a full
		// rebuild and a new centering.
		this.refresh();
		this.resize();
	}

	@Override
	public UxAbstractElement getClickToClose() { return this.clickToClose; }

	private void applyOptions(boolean closeAfterApply)
	{
		var guiCreationService = service.guiCreationService;
		var soundService = service.soundService;

		// Caching first makes the visible category's edits part of what applyCachedChanges
		// commits.
		contentArea.cacheChanges();
		PopupPane maybePopup = contentArea.applyCachedChanges();
		musicCheck();

		if (buttons != null)
		{
			soundService.playSound("ui_tight_24");
			buttons.applyButton.isEnabled = false;
		}

		HotbarIconPosition.refreshKeys(service);

		if (closeAfterApply)
		{
			this.close();
		}

		// The popup is rescaled and shown after the optional close, so OK closes the pane and
		// leaves the popup on screen.
		if (maybePopup != null)
		{
			maybePopup.resetScale();
			guiCreationService.showPopup(maybePopup);
		}
	}

	private void apply()
	{
		applyOptions(false);
	}

	/**
	 * For example, a volume of 0 stops the music and 0.3 starts playback.
	 */
	private void musicCheck()
	{
		float currentVolume = service.musicService.getVolume();
		if (currentVolume <= 0)
		{
			service.musicService.stopMusic();
		}
		else
		{
			service.musicService.play();
		}
	}

	/**
	 * Discarding relies on _onClose, which reverts slider previews and matches music to the
	 * restored volume.
	 */
	private void cancel()
	{
		this.close();
	}

	private void ok()
	{
		applyOptions(true);
	}

	@Override
	protected void _onClose()
	{
		service.optionsService.revertSliderPreviews();
		musicCheck();
	}

	private void createElements()
	{
		var categories = new ArrayList<OptionCategory>();

		// The second argument is the key matched against lastCategory; the first is the translated
		// label.
		categories.add(new OptionCategory(JavaScanner.M("General"), "General", "setting_general"));
		categories.add(new OptionCategory(JavaScanner.M("Movement"), "Movement", "setting_movement"));
		categories.add(new OptionCategory(JavaScanner.M("Audio"), "Audio", "setting_audio"));
		categories.add(new OptionCategory(JavaScanner.M("Graphics"), "Graphics", "setting_graphics"));
		categories.add(new OptionCategory(JavaScanner.M("Controls"), "Controls", "setting_controls"));

		int topPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
		int sidePadding = DefinedUIConstants.getScaledContentAreaSmallPadding();

		// Options Categories List
		scrollArea = new OptionCategoriesScrollArea(service, listingBounds.x + sidePadding, listingBounds.y + topPadding,
			// Width
			listingBounds.width - (sidePadding * 2),
			// Height
			listingBounds.height - (topPadding * 2),
			// Items
			categories);
		childItems.add(scrollArea);

		// Options Content
		contentArea = new OptionsContentArea(service, contentBounds.x + sidePadding, contentBounds.y + topPadding,
			// Width
			contentBounds.width - (sidePadding * 2),
			// Height
			contentBounds.height - (topPadding * 2),
			// Categories
			null);
		childItems.add(contentArea);

		final OptionListItem category = scrollArea.optionListItems.stream()
			.filter(x -> x.optionCategory.key.equals(lastCategory))
			.findFirst().orElse(null);

		// Falls back to the first category, so the list must not be empty; this covers the first
		// opening and keys that no longer exist.
		if (category == null)
		{
			selectItem(scrollArea.optionListItems.get(0));
		}
		else
		{
			selectItem(category);
		}
	}

	private void selectItem(OptionListItem item)
	{
		// After a rebuild on rescale lastCategoryLocal is already set, so the sound plays then
		// too.
		if (lastCategoryLocal != null)
		{
			service.soundService.playSound("ui_tight_24");
		}

		lastCategory = item.optionCategory.key;
		lastCategoryLocal = item.optionCategory.key;

		// Caches the outgoing category's edits before its controls are replaced, so switching
		// categories does not lose them.
		contentArea.cacheChanges();

		contentArea.setCategoryControls(item.optionCategory.key);
		scrollArea.selectItem(item);
	}

	protected void refresh()
	{
		// Cleared first so a rebuild on rescale does not stack duplicate children.
		this.childItems.clear();

		this.shape.x = 0;
		this.shape.y = 0;

		this.shape.width = Utils.uiScale(WIDTH);
		this.shape.height = Utils.uiScale(HEIGHT);

		GuiUtils.addExitButton(this);

		// Bounds must exist before createElements positions the list and content area.
		calculateElementBounds();
		createElements();
		// Created after createElements, so buttons is still null during the first selectItem; the
		// Apply handlers check for null.
		buttons = GuiUtils.addOkCancelButtons(service, this, this::apply, this::ok, this::cancel);

		createImage();
	}

	private void calculateElementBounds()
	{
		int panelPadding = DefinedUIConstants.getScaledPanelBorderPadding();
		int bottomHeight = DefinedUIConstants.getScaledPanelBottomButtonHeight();
		int topHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();

		int scrollAreaWidth = Utils.uiScale(200);
		int contentBetweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();

		int panelWidth = shape.width;
		int panelHeight = shape.height;

		// For example, with 600 height, 10 padding, 40 bottom and 30 title, the list is
		// 600-20-40-30 = 510 high; with 700 width, 200 list and 10 margin, content is 470 wide at
		// x 220.
		int scrollAreaHeight = panelHeight - panelPadding * 2 - bottomHeight - topHeight;

		int contentWidth = panelWidth - scrollAreaWidth - panelPadding * 2 - contentBetweenMargin;
		int contentAreaX = scrollAreaWidth + panelPadding + contentBetweenMargin;
		int contentHeight = panelHeight - panelPadding * 2 - bottomHeight - topHeight;

		listingBounds = new Rectangle(panelPadding, panelPadding + topHeight, scrollAreaWidth, scrollAreaHeight);
		contentBounds = new Rectangle(contentAreaX, panelPadding + topHeight, contentWidth, contentHeight);
	}

	private void createImage()
	{
		// The background is drawn once per refresh so _draw only has to blit one image.
		var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		var g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		// Background Image
		{
			int panelWidth = shape.width;
			int panelHeight = shape.height;

			PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Options"), false, panelWidth, panelHeight);
			g.drawImage(details.backgroundImage, 0, 0, null);
		}

		// Listing area background
		{
			BufferedImage listingBackground = PanelBuilder.getPanelContentArea(listingBounds.width, listingBounds.height);
			g.drawImage(listingBackground, listingBounds.x, listingBounds.y, null);
		}

		// Inner Content Area Background
		{
			BufferedImage contentBackground = PanelBuilder.getPanelContentArea(contentBounds.width, contentBounds.height);
			g.drawImage(contentBackground, contentBounds.x, contentBounds.y, null);
		}

		g.dispose();

		image = newImage;
	}

	@Override
	public void resize()
	{
		center(service);
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		// Dims the whole screen behind the pane.
		if (GameSettings.enableGuiFade)
		{
			g.setColor(new Color(0, 0, 0, 0.5f));
			g.fillRect(0, 0, service.gameStateManager.getScreenWidth(), service.gameStateManager.getScreenHeight());
		}

		if (image != null)
		{
			g.drawImage(image, shape.x, shape.y, null);
		}

		// Runs every frame so the close region follows the pane after centering or rescaling.
		clickToClose.refresh();
	}
}
