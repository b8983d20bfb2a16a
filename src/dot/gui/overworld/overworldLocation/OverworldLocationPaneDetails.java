/*
 * Renders the body of the location panel: a framed picture, the name, an "Under attack!" line when
 * a battle is on the player's tile, the localised description, a divider and an info child. It
 * grows its own height to fit that content. It also starts dungeon entry for the location. When a
 * battle or agent stands exactly on the location's tile, it adds a one-time exit action that
 * updates the overworld after the battle.
 */
package dot.gui.overworld.overworldLocation;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.overworld.OverworldLocation;
import dot.data.overworldevent.battle.UpdateZoneAfterArmyBattleCommand;
import dot.data.overworldevent.battle.UpdateZoneAfterSettlementBattleCommand;
import dot.engine.component.OverworldLocationComponent;
import dot.factions.FactionTile;
import dot.gamestate.transition.enterdungeon.DungeonEntryDetails;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;
import dot.gui.overworld.overworldlocationinfobox.LocationInfoDetails;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class OverworldLocationPaneDetails extends UxConcreteElement {

	private final GameContextService service;
	private final OverworldLocation location;
	private final FactionTile factionInfluence;
	protected ScreenInfo screenInfo;
	private BufferedImage image;
	private LocationInfoDetails locationInfo;

	public OverworldLocationPaneDetails(GameContextService service,
										ScreenInfo info, OverworldLocationComponent locationComponent,
										FactionTile factionInfluence,
										int width) {
		// createImage replaces the starting height of 200 with the measured content height, unless
		// the location has no display info.
		super(new Rectangle(0, 0, width, 200));
		screenInfo = info;
		alwaysConsumeMouseEvent = true;

		this.service = service;
		this.factionInfluence = factionInfluence;

		this.location = locationComponent.overworldLocation;

		createImage();
		createImage();
	}

	/**
	 * Draws into an offscreen image and rebuilds the info child, first removing any earlier one so
	 * that repeated calls do not stack children. When displayInfo is null it returns before
	 * storing an image or changing the height.
	 */
	public void createImage() {
		var overworldMovementService = service.overworldMovementService;

		var image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		var g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);


		// draw image background
		var backgroundImage = PanelBuilder.getPanelContentArea(shape.width, shape.height);
		g.drawImage(backgroundImage, 0, 0, null);

		final int padding = DefinedUIConstants.getScaledContentAreaPadding();
		int xAt = padding;
		int yAt = padding;
		var displayInfo = location.dungeon.displayInfo;

		// no information about this location, don't bother showing it
		if (displayInfo == null) {
			g.dispose();
			return;
		}

		// The random pick is stored on the location, so later renders reuse the same picture.
		if (location.selectedImageKey == null) {
			location.selectedImageKey = Utils.randomItem(location.dungeon.displayInfo.images);
		}

		var size = Utils.uiScale(300);
		g.setColor(Color.black);
		// The black square is 4 pixels larger than the picture area, and the picture is drawn at
		// +2. This leaves a 2-pixel frame on every side.
		g.fillRect(xAt, yAt, size + 4, size + 4);
		var locationImage = ImageBank.instance.getImageSafe(location.selectedImageKey);
		if (locationImage != null) {
			locationImage = Utils.uiScale(locationImage);
			g.drawImage(locationImage, xAt + 2, yAt + 2, null);
		}

		// now print right side information

		xAt = padding + size + padding;
		// The right column starts after the picture and padding on both sides, and runs to one
		// padding from the right edge.
		var rightColumnWidth = shape.width - xAt - padding;
		yAt += Utils.uiScale(24);

		{
			// print name
			var nameText = location.getNameText();
			var name = nameText.localText();
			g.setColor(Color.WHITE);
			g.setFont(Utils.uiScale(DefinedFonts.RiseOfKingdom26));
			g.drawString(name, xAt, yAt);

			var battle = overworldMovementService.getBattleAtTile(service.player.getMapPosition());
			if (battle != null) {
				g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
				g.setColor(DefinedColors.ErrorText);
				// yAt is advanced inside the call, so the warning sits one scaled line below the
				// name and pushes the description down.
				g.drawString(GameContextService.L("Under attack!"), xAt, yAt += Utils.uiScale(21));
			}
		}

		yAt+= Utils.uiScale(14);
		g.setColor(DefinedColors.FadedText);
		g.setFont(Utils.uiScale(DefinedFonts.Text16Italics));
		var description = GameContextService.L(displayInfo.descriptionText);
		// drawTextArea returns the y after the wrapped text, so the divider and info child fall
		// beneath however many lines the description needs.
		yAt = GraphicsUtility.drawTextArea(g, description, xAt, rightColumnWidth, yAt, Utils.uiScale(21), Utils.uiScale(16));

		yAt += Utils.uiScale(24);
		g.setColor(new Color(0x495051));
		g.fillRect(xAt, yAt, rightColumnWidth, 2);



		// show information about the location
		yAt += Utils.uiScale(21);


		if (locationInfo != null) {
			childItems.remove(locationInfo);
		}
		locationInfo = new LocationInfoDetails(service, location.owner,true, location, factionInfluence, xAt, yAt, rightColumnWidth, true, false);

		childItems.add(locationInfo);

		// The info child's height moves yAt to the bottom of the content.
		yAt += locationInfo.shape.height;


		// add bottom padding
		yAt += padding;

		g.dispose();
		this.image = image;

		shape.height = yAt;

		if (locationImage != null) {
			var borderSize = 4;
			// Raises the height so the framed picture fits. With padding 10 and a picture 300
			// tall, the minimum is 10 + 300 + 10 + 4 = 324, and it applies when the text column
			// ends above that.
			var minimumHeight = padding + locationImage.getHeight() + padding + borderSize;
			if (yAt < minimumHeight) {
				shape.height = minimumHeight;
			}
		}
	}

	public void enterSelectedDungeon() {
		var gameStateService = service.gameStateService;
		if (location == null) {
			return;
		}

		// Entry is marked as autosaving and not loaded from a save before it is handed to
		// gameStateService.
		var details = new DungeonEntryDetails();
		details.enterLocation = location;
		details.autoSave = true;
		details.isFromSave = false;

		addCleanUpForOverworldBattles(details);

		gameStateService.enterDungeon(details);
	}

	private void addCleanUpForOverworldBattles(DungeonEntryDetails details) {
		var overworldLocation = location.getPosition().toVector();
		// Looks at entities within radius 2 of the location, keeps only battles or agents, then
		// keeps only those at zero distance, that is, on the tile itself. The first match wins.
		var battleOrAgentOnTile = service.mapRegionService.getNearbyEntities(overworldLocation, 2).stream()
												.filter(x -> x.overworldBattleComponent != null || x.overworldAgentComponent != null)
												.filter(x -> x.getMapPosition().lineDistanceTo(location.getPosition()) == 0).findFirst().orElse(null);
		if (battleOrAgentOnTile == null) {
			return;
		}

		// Battle is checked first, so an entity with both components gets the settlement battle
		// command.
		if (battleOrAgentOnTile.overworldBattleComponent != null) {
			var updateOverworld = new UpdateZoneAfterSettlementBattleCommand(battleOrAgentOnTile.Id);
			details.oneTimeExitActions.add(updateOverworld);
			return;
		}

		if (battleOrAgentOnTile.overworldAgentComponent != null) {
			var updateOverworld = new UpdateZoneAfterArmyBattleCommand(battleOrAgentOnTile.Id);
			details.oneTimeExitActions.add(updateOverworld);
			return;
		}

	}

	@Override
	protected void _draw(Graphics2D g) {
		if (image != null) {
			g.drawImage(image, shape.x, shape.y, null);
		}

	}
}
