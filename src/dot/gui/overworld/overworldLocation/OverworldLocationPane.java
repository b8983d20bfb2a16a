/*
 * Builds a modal panel for one overworld location, made of a details child, a scaled enter button
 * at the bottom and a pre-rendered background. The constructor builds the details first, which
 * fixes the pane height. It then centres the pane on screen, draws the background and places the
 * button at that size, and subscribes the two interaction handlers, which are unsubscribed on
 * close. Entry runs through enterSelectedDungeon, which forwards to the details at most once. Each
 * update advances a fade that is drawn behind the panel.
 */
package dot.gui.overworld.overworldLocation;

import dot.GameContextService;
import dot.engine.component.OverworldLocationComponent;
import dot.events.KeyPressedEvent;
import dot.factions.FactionTile;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.overworld.overworldLocation.events.LocationEnterButtonPressedEvent;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.ColoredString;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class OverworldLocationPane extends Pane implements ScreenSizeDependent, IUpdater {

	private final GameContextService service;
	public final OverworldLocationComponent location;

	private final FactionTile factionInfluence;
	protected ScreenInfo screenInfo;

	private OverworldLocationPaneDetails locationDetails;

	private BufferedImage backgroundImage;

	public OverworldLocationPane(GameContextService service,
	                             ScreenInfo info,
	                             OverworldLocationComponent location,
	                             FactionTile factionInfluence) {
		// The base 730x550 is scaled by uiScale, and locationSelected later replaces the height
		// with one fitted to the details.
		super(new Rectangle(0, 0, 730, 550));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);
		screenInfo = info;
		alwaysConsumeMouseEvent = true;

		this.service = service;
		this.location = location;
		this.factionInfluence = factionInfluence;

		GuiUtils.addExitButton(this);

		// The order matters: locationSelected sets shape.height, resize centres using that height,
		// and refresh draws the background and positions the button from the final shape. Calling
		// them in another order would size the background and button to the old shape.
		locationSelected(location);
		resize();
		refresh();
		addEventHandlers();
	}

	private void addEventHandlers() {
		var eventListeners = new ArrayList<EventReference>();
		eventListeners.add(new EventReference(LocationEnterButtonPressedEvent.class, OverworldLocationInteraction.enterLocation(this)));
		eventListeners.add(new EventReference(KeyPressedEvent.class, OverworldLocationInteraction.keyPressed(this)));

		eventListeners.forEach(EventReference::subscribe);
		// The handlers keep a reference to this pane, so unsubscribing on close stops later key
		// presses from entering through a closed pane.
		onCloseExtend(() -> eventListeners.forEach(EventReference::unsubscribe));
	}

	protected void refresh() {
		createImage();
		addEnterButton();
	}

	private void addEnterButton() {
		var overworldMovementService = service.overworldMovementService;

		// Create and position enter button
		var enterButton = new ComplexButton(service, null, () -> EventBus.fire(new LocationEnterButtonPressedEvent()));
		var buttonWidth = Utils.uiScale(242);
		var buttonHeight = Utils.uiScale(43);
		// The button is centred horizontally, and its bottom edge sits one border padding above
		// the pane's bottom. With an unscaled width of 730 and a button width of 242, the offset
		// is (730 - 242) / 2 = 244.
		enterButton.shape.x = shape.x + (int) ((shape.width - buttonWidth) / 2d);
		enterButton.shape.y = shape.y + shape.height - DefinedUIConstants.getScaledPanelBorderPadding() - buttonHeight;
		enterButton.shape.width = buttonWidth;
		enterButton.shape.height = buttonHeight;

		enterButton.textFont = Utils.uiScale(DefinedFonts.RiseOfKingdom22);
		enterButton.borderSize = 1;
		enterButton.borderColor = new Color(10920774);

		enterButton.backgroundColor = new Color(4929795);

		var complexText = new ArrayList<ColoredString>();
		var text = GameContextService.L("Enter Location");
		// The label matches what the interaction handlers will do: it reads "Join Battle" when a
		// battle is on the player's tile and "Enter Location" otherwise.
		var battle = overworldMovementService.getBattleAtTile(service.player.getMapPosition());
		if (battle != null) {
			text = GameContextService.L("Join Battle");
		}
		complexText.add(new ColoredString(text, DefinedColors.PanelText, Utils.uiScale(DefinedFonts.RiseOfKingdom22)));
		// The second text run shows the key bound to "uiPrimary", which is the same key that
		// keyPressed listens for.
		var title = service.keyBindings.printKey("uiPrimary");
		complexText.add(new ColoredString(title, DefinedColors.PanelText, Utils.uiScale(DefinedFonts.Text18)));
		enterButton.setComplexText(complexText);

		childItems.add(enterButton);
	}

	private void createImage() {
		// The image is sized to the pane's shape at call time, so it has to be rebuilt if the
		// shape changes later.
		var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		var g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);


		// draw image background
		var details = PanelBuilder.getPanelBackground(null, shape.width, shape.height);
		g.drawImage(details.backgroundImage, 0, 0, null);
		g.dispose();

		backgroundImage = newImage;
	}

	public void enterSelectedDungeon() {
		if (locationDetails == null) {
			return;
		}
		// didEnter blocks a second entry when both a click and a key press arrive, and nothing
		// shown resets it.
		if (didEnter) {
			return;
		}
		didEnter = true;
		locationDetails.enterSelectedDungeon();
	}

	/**
	 * Replaces any earlier details child, then sets the pane height to the details height plus
	 * padding on both sides, 60 scaled units for the button and the title strip. For example,
	 * details of 400 with padding 20, a title of 50 and no scaling gives 400 + 20 + 20 + 60 + 50 =
	 * 550.
	 */
	private void locationSelected(OverworldLocationComponent location) {
		if (locationDetails != null) {
			childItems.remove(locationDetails);
		}

		var titleTopSize = DefinedUIConstants.getScaledPanelTopEmptyHeight();
		var padding = DefinedUIConstants.getScaledPanelBorderPadding();
		var width = shape.width - padding - padding;
		var buttonSpace = Utils.uiScale(60);

		locationDetails = new OverworldLocationPaneDetails(service, screenInfo,location, factionInfluence, width);
		shape.height = locationDetails.shape.height + padding + padding + buttonSpace + titleTopSize;
		var xPo = shape.x + padding;
		var yPo = shape.y + padding + titleTopSize;

		locationDetails.move(xPo, yPo);

		childItems.add(locationDetails);
	}

	@Override
	public void resize() {
		var screenHeight = screenInfo.getScreenHeight();

		// Centres the pane on screen. On a 1920x1080 screen a 730x550 pane gets x = 595 and y =
		// 265. The height passes all three thresholds, so y drops to 190.
		var x = (int) Math.round((screenInfo.getScreenWidth() - shape.width) / 2d);
		var y = (int) Math.round((screenHeight - shape.height) / 2d);
		// shift the pane upwards on taller screens
		if (screenHeight > 800) {
			y-=25;
		}
		if (screenHeight > 900) {
			y-=25;
		}
		if (screenHeight > 1000) {
			y-=25;
		}

		move(x, y);
	}


	boolean didEnter = false;

	/**
	 * The fade starts at .05 and is changed only through GuiUtils.updateFade on each update.
	 */
	private float fade = .05f;

	@Override
	public void update(double delta) {
		fade = GuiUtils.updateFade(fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The fade is drawn before the background so that it lies beneath the panel.
		GuiUtils.drawFade(g, service, fade);

		if (backgroundImage != null) {
			g.drawImage(backgroundImage, shape.x, shape.y, null);
		}
	}
}
