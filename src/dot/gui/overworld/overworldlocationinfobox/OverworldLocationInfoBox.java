/*
 * Shows a pop-up panel over an overworld location tile, with a title bar, a flag button and a
 * details area, and lets the player open a flag picker beside it. The constructor builds the
 * image, positions the panel above the tile through resize, registers close hooks and subscribes
 * two event handlers that stay live until the panel closes. Clicking the flag button fires a
 * ShowFlagSelectionEvent. The handlers in OverworldLocationInfoBoxInteraction then toggle the
 * picker or place the chosen flag. The flagSelection field is shared state: createImage keeps it
 * as a child, and openFlagSelection and closeFlagSelection create it and drop it.
 */
package dot.gui.overworld.overworldlocationinfobox;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.FactionTile;
import dot.gui.ComplexButton;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.overworld.overworldLocation.OverworldLocationPaneDetails;
import dot.gui.overworld.overworldlocationinfobox.events.FlagSelectedEvent;
import dot.gui.overworld.overworldlocationinfobox.events.ShowFlagSelectionEvent;
import dot.render.Redrawable;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class OverworldLocationInfoBox extends Pane implements ScreenSizeDependent, Redrawable {

	private final GameContextService service;
	private final OverworldLocationComponent locationComponent;
	private final FactionTile factionInfluence;
	public final OverworldLocation location;
	public final Entity locationEntity;
	protected ScreenInfo screenInfo;
	private OverworldLocationPaneDetails locationDetails;
	private BufferedImage image;
	/**
	 * True only while resize leaves the panel centred directly above its tile. It decides whether
	 * the pointer arrow is drawn and whether the tile outline is skipped.
	 */
	private boolean normalPosition;
	public FlagSelection flagSelection;

	public OverworldLocationInfoBox(final GameContextService service, final Entity locationEntity,
			final OverworldLocationComponent location, final FactionTile factionInfluence) {
		// The base size is only a starting width for the details area; createImage overwrites both
		// width and height from the measured content.
		super(new Rectangle(0, 0, 240, 300));
		shape.width = Utils.uiScale(shape.width); 
		shape.height = Utils.uiScale(shape.height);
		alwaysConsumeMouseEvent = true;
		this.service = service;
		this.locationEntity = locationEntity;
		this.locationComponent = location;
		this.location = location.overworldLocation;
		this.factionInfluence = factionInfluence;
		redraw();
		// Deferred to the next game-state step. Once the panel is gone, the hover state is
		// recomputed for whatever lies under the cursor, and any open flag picker is torn down
		// with the panel.
		onCloseExtend(() -> service.gameStateManager.onNext(() -> {
			final var mouseOverWorldService = service.mouseOverWorldService;
			mouseOverWorldService.mouseMove(service.mouseStatus.mouse_x, service.mouseStatus.mouse_y);
			closeFlagSelection();
		}));
		addEventHandlers();
	}

	/**
	 * Both handlers are collected in one list so that the same references can be unsubscribed on
	 * close; otherwise the bus would keep calling into a closed panel.
	 */
	private void addEventHandlers() {
		var eventListeners = new ArrayList<EventReference>();
		eventListeners
				.add(new EventReference(ShowFlagSelectionEvent.class, OverworldLocationInfoBoxInteraction.itemSelected(this)));
		eventListeners
				.add(new EventReference(FlagSelectedEvent.class, OverworldLocationInfoBoxInteraction.flagSelected(this)));

		for (var eventListener : eventListeners) {
			eventListener.subscribe();
		}
		onCloseExtend(() -> {
			for (var listener : eventListeners) {
				listener.unsubscribe();
			}
		});
	}

	@Override
	public void redraw() {
		// createImage resizes shape from the LocationInfoDetails it builds. The first pass
		// measures, and the second draws the image and children at the measured size.
		createImage();
		createImage();
		// Positioning needs the final width and height, so it runs after both passes. It also sets
		// normalPosition, which the arrow step below reads.
		resize();
		// add location arrow icon
		if (normalPosition) {
			var arrow = ImageBank.instance.getImage("location_arrow");
			int xArrow = (int) Math.round((shape.width - arrow.getWidth()) / 2D);
			final var g = image.createGraphics();
			GraphicsUtility.setRenderingTips(g);
			// The image is 16 scaled pixels taller than the panel, so the arrow drawn three pixels
			// above the bottom edge hangs below the box toward the tile.
			g.drawImage(arrow, xArrow, shape.height - 3, null);
		}
	}

	private void createImage() {
		// Children are rebuilt on every pass; an open flag picker is re-added first so that a
		// redraw does not drop it.
		childItems.clear();
		if (flagSelection != null) {
			childItems.add(flagSelection);
		}

		final var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height + Utils.uiScale(16), 6);
		final var g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		// draw background
		final var width = shape.width;
		final var height = shape.height;
		var xAt = 0;
		var yAt = 0;
		final var titleBarHeight = Utils.uiScale(34);
		var colorBorder = new Color(1646112);
		var colorTitle = new Color(4213584);
		var colorBackground = new Color(3686981);
		GraphicsUtility.drawBorderArea(g, colorBackground, colorBorder, xAt, yAt, shape.width, shape.height, 2);
		g.setColor(colorTitle);
		g.fillRect(xAt + 2, yAt + 2, width - 4, titleBarHeight);
		// draw title
		var titleNameText = location.getTitleNameText();
		String titleName = titleNameText.localText();
		g.setColor(Color.white);
		GraphicsUtility.drawCenteredString(g, titleName, xAt, yAt + Utils.uiScale(25), width, Utils.uiScale(DefinedFonts.RiseOfKingdom20));

		// draw flag icon
		var flagImage = ImageBank.instance.getImageUIScaledSafe("flag_icon");
		int yOffset = (int) ((titleBarHeight - flagImage.getHeight()) / 2.0) + Utils.uiScale(2);
		// The button sits 5 scaled pixels in from the right edge and is centred vertically in the
		// title bar, plus 2. It is positioned from shape's screen coordinates, while the drawing
		// into the image starts at 0.
		int xFlag = shape.x + shape.width - flagImage.getWidth() - Utils.uiScale(5);
		int yFlag = shape.y + yAt + yOffset;
		// The button does not open the picker directly; it fires an event that the itemSelected
		// handler turns into a toggle.
		var flagButtonCommand = (ICommand) () -> {
			EventBus.fire(new ShowFlagSelectionEvent());
		};
		var iconPadding = Utils.uiScale(1);
		var flagButton = new ComplexButton(service, xFlag - iconPadding, yFlag - iconPadding, flagImage, flagButtonCommand);
		flagButton.shape.width = flagImage.getWidth() + iconPadding * 2;
		flagButton.shape.height = flagImage.getHeight() + iconPadding * 2;
		flagButton.borderSize = 0;
		flagButton.backgroundColor = colorTitle;
		childItems.add(flagButton);

		// draw details area
		yAt += 2; // border
		yAt += titleBarHeight;
		yAt += 2; // border
		xAt = Utils.uiScale(17);
		// The details block gets the width left after a 17-pixel left inset and a 2-pixel right
		// border; its own measured width then sets the panel width.
		final var locationInfo = new LocationInfoDetails(service, locationEntity, false, location, factionInfluence, xAt, yAt,
				width - xAt - 2, false, true);
		shape.width = locationInfo.shape.width + xAt + 2;
		childItems.add(locationInfo);
		// Height ends 6 scaled pixels below the details, and the next pass uses it for the image
		// size.
		shape.height = yAt + locationInfo.shape.height + Utils.uiScale(6);
		image = newImage;
	}

	@Override
	public void resize() {
		final var position = locationEntity.getMapPosition();
		// Location should appear in the top area of the tile above
		int xPixel = service.cameraManager.convertTileToPixelX(position.x + 0.5);
		int yPixel = service.cameraManager.convertTileToPixelY(position.y);
		// View info over the tile.
		int xNew = xPixel - Utils.half(shape.width);
		int yNew = yPixel - shape.height;
		normalPosition = true;
		// Vertical - make sure pane doesn't overflow on top
		if (yNew < 0) {
			yNew = service.cameraManager.convertTileToPixelY(position.y + 0.8);
			normalPosition = false;
		}
		// Horizontal - make sure pane doesn't overflow on right or left
		if (xNew < 0) {
			xNew = 0;
			normalPosition = false;
		}
		// Example: with a screen width of 1920, a panel width of 240 and xNew at 1780, the
		// difference is 100, so the panel moves to 1680 and its right edge meets the screen edge.
		int xDifference = xNew + shape.width - service.gameStateManager.getScreenWidth();
		if (xDifference > 0) {
			xNew -= xDifference;
			normalPosition = false;
		}
		move(xNew, yNew);
	}

	@Override
	protected void _draw(final Graphics2D g) {
		drawTileHighlight(g);
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}
	}

	private void drawTileHighlight(final Graphics2D g) {
		if (locationEntity == null) {
			return;
		}
		if (normalPosition && !location.isWilderness) { // Don't show highlight if shown above tile & not from wilderness
			return;
		}
		// Two nested one-pixel outlines mark the tile whenever the arrow cannot point at it, and
		// always for wilderness locations.
		var colorTileHighlight = new Color(8622726);
		var position = locationEntity.getMapPosition();
		var tileSize = service.cameraManager.tileSize;
		int xCo = service.cameraManager.convertTileToPixelX(position.x);
		int yCo = service.cameraManager.convertTileToPixelY(position.y);
		g.setColor(colorTileHighlight);
		g.drawRect(xCo, yCo, tileSize, tileSize);
		g.drawRect(xCo + 1, yCo + 1, tileSize - 2, tileSize - 2);
	}

	public void closeFlagSelection() {
		if (flagSelection == null) {
			return;
		}
		// Focus was given to the picker when it opened, so it is released along with the child.
		// Clearing the field allows the picker to be opened again.
		GuiManager.Instance.removeFocusItem(flagSelection);
		removeChildItem(flagSelection);
		flagSelection = null;
	}

	public void openFlagSelection() {
		// A second open while a picker is showing does nothing.
		if (flagSelection != null) {
			return;
		}
		// The picker sits 7 scaled pixels right of the panel and 14 below its top.
		final int xAt = shape.x + shape.width + Utils.uiScale(7);
		final int yAt = shape.y + Utils.uiScale(14);
		flagSelection = new FlagSelection(service, xAt, yAt);
		addChildItem(flagSelection);
		GuiManager.Instance.setFocus(flagSelection);
	}

}
