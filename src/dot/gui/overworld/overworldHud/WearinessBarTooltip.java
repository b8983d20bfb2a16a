/*
 * Renders the tooltip for the weariness orb: a description text, the player's current weariness
 * and, when on the overworld with movement details available, how much the next move adds and
 * which resistances apply. It uses the same pattern as the movement cost tooltip. The image is
 * drawn off-screen into an 800-pixel canvas, the measured content height is written back to
 * shape.height, and _draw only copies the image to the screen.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.OverworldData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;
import dot.interaction.OverworldMovementDetails;
import dot.services.weariness.WearinessCalculation;
import dot.services.weariness.WearinessService;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class WearinessBarTooltip extends UxConcreteElement {
	private final GameContextService service;
	private BufferedImage image;

	public WearinessBarTooltip(int x, int y, GameContextService service) {
		super(new Rectangle(x, y, 350, 245));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.service = service;
		refresh();
	}

	protected void refresh() {
		createImage();
		// The first pass measures the content and stores its height. The second pass draws the
		// background at that measured height instead of the initial 245-unit estimate.
		createImage();
	}

	private void createImage() {
		ToolTipRenderService renderService = service.toolTipRenderService;

		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, 800, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		renderService.drawBackground(g, shape.width, shape.height);
		int yAt = renderService.drawTitle(g, GameContextService.L("Travel Weariness"), shape.width);
		yAt = drawDescription(g, yAt);

		yAt += Utils.uiScale(13);

		g.setColor(Color.white);
		yAt = drawDetails(g, yAt);

		yAt += Utils.uiScale(13);

		g.dispose();
		shape.height = yAt;
		this.image = newImage;
	}

	private int drawDetails(Graphics2D g, int yAt) {
		WearinessService wearinessService = service.wearinessService;
		OverworldData overworldData = service.overworldData;
		double weariness = service.playerWeariness;

		int xPush = Utils.uiScale(12);
		int yPush = Utils.uiScale(19);
		g.setFont(Utils.uiScale(DefinedFonts.Text16));
		g.setColor(DefinedColors.PanelText);

		// Weariness is held as a fraction and shown as a percentage rounded down to one decimal,
		// so 0.4567 becomes 45.6.
		String textWeariness = GameContextService.L("Travel Weariness: %1$s%%", Utils.roundDown(weariness * 100d, 1));
		g.drawString(textWeariness, xPush, yAt += yPush);
		// Outside the overworld, and also when no movement details are set, only the current
		// weariness line is shown.
		if (!service.isOverworld) {return yAt;}

		OverworldMovementDetails details = overworldData.movementDetails;
		if (details == null) {return yAt;}

		// The increase is recalculated from the current movement details every time the image is
		// built.
		WearinessCalculation calculation = wearinessService.getTravelWearinessIncrease(details);
		// The fractional increase is turned into a percentage rounded to one decimal, so 0.012
		// becomes "1.2%".
		String percentAdd = Utils.round(calculation.finalValue * 100, 1) + "%";

		ColoredStringLine textMove = GameContextService.C(
			"[color:PanelText,font:Text16;A]Moving from\n[color:LinkTextHighlight,font:Text16Bold;B]%1$s[format:A] will add [format:B]%2$s[format:A].\n",
			details.terrainName, percentAdd);
		GraphicsUtility.drawStringScaled(g, textMove, xPush, yAt += yPush);

		yAt += Utils.uiScale(10);
		g.setFont(Utils.uiScale(DefinedFonts.Text15Bold));
		g.setColor(DefinedColors.PanelText);
		g.drawString(GameContextService.L("Weariness Resistance"), xPush, yAt += yPush);

		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		g.setColor(DefinedColors.PanelText);

		if (calculation.base > 0) {}

		if (calculation.roadMultiplier > 0) {
			String amt = StringUtils.specialPercent(calculation.roadMultiplier);
			String text = GameContextService.L("%1$s%% from Road Tile", amt);
			g.drawString(text, xPush, yAt += yPush);
		}

		// This line is shown when the total fortitude is positive, but the figure it displays is
		// the fortitude multiplier.
		if (calculation.totalFortitude > 0) {
			String amt = StringUtils.specialPercent(calculation.fortitudeMultiplier);
			String text = GameContextService.L("%1$s%% from Travel Fortitude", amt);
			g.drawString(text, xPush, yAt += yPush);
		}

		if (calculation.wisdomMultiplier > 0) {
			String amt = StringUtils.specialPercent(calculation.wisdomMultiplier);
			String text = GameContextService.L("%1$s%% from Player Level", amt);
			g.drawString(text, xPush, yAt += yPush);
		}
		return yAt;
	}

	private int drawDescription(Graphics2D g, int yAt) {
		yAt += Utils.uiScale(5);
		// The description is looked up by key and may be missing. In that case only the 5-unit gap
		// is added and nothing is drawn.
		GameText text = GameTextBank.instance.getSafe("travel_weariness");
		if (text == null) {return yAt;}

		g.setColor(DefinedColors.FadedText);
		g.setFont(Utils.uiScale(DefinedFonts.Text15));
		// Wraps the description between 12-unit margins on both sides and returns the y position
		// after the last wrapped line.
		yAt = GraphicsUtility.drawTextArea(g, GameContextService.L(text.textText),
			Utils.uiScale(12), shape.width - Utils.uiScale(24),
			yAt, Utils.uiScale(19), Utils.uiScale(16));
		return yAt;
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(image, shape.x, shape.y, null);
	}
}
