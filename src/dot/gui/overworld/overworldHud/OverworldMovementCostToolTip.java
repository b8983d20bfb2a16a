/*
 * Builds a tooltip image that explains how long a move to an adjacent overworld tile takes, using
 * the shared movement details: the terrain's turn cost, any road and speed deductions, the total,
 * and the time in ticks and hours. The image is drawn off-screen during refresh and only copied to
 * the screen in _draw. Its text therefore shows the details as they were when the tooltip was
 * built, not later changes. After drawing, the element's height is set to the height the text
 * actually used.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;
import dot.interaction.OverworldMovementDetails;

import dalrovel.Utils;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class OverworldMovementCostToolTip extends UxConcreteElement {
	private final GameContextService service;
	private BufferedImage image;

	public OverworldMovementCostToolTip(int x, int y, GameContextService service) {
		super(new Rectangle(x, y, 340, 200));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.service = service;
		// Builds the image during construction so _draw always has an image to paint.
		refresh();
	}

	/**
	 * The first pass draws the background at the initial estimated height and records the real
	 * content height in shape.height. The second pass redraws the background at that measured
	 * height.
	 */
	protected void refresh() {
		createImage();
		createImage();
	}

	private void createImage() {
		ToolTipRenderService renderService = service.toolTipRenderService;

		// The canvas is a fixed 800 pixels high so the text has room to run past the initial
		// 200-unit estimate. The element's own height is trimmed afterwards.
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, 800, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		renderService.drawBackground(g, shape.width, shape.height);
		int yAt = renderService.drawTitle(g, GameContextService.L("Movement Cost"), shape.width);
		yAt = drawText(g, yAt);
		g.dispose();

		// update own size to the drawn height
		yAt += Utils.uiScale(13);
		// Sets the height to the content height plus a scaled 13-unit bottom margin. The next
		// createImage call draws its background at this height.
		shape.height = yAt;

		this.image = newImage;
	}

	/**
	 * Each line first advances yAt and then draws at the new baseline. The incoming value is the y
	 * reached after the title, and the returned value is the baseline of the last line drawn.
	 */
	private int drawText(Graphics2D g, int yAt) {
		OverworldMovementDetails details = service.overworldData.movementDetails;
		// Before movement details have been set there is nothing to explain below the title.
		if (details == null) {return yAt;}
		Font text14 = Utils.uiScale(DefinedFonts.Text14);
		Font text16 = Utils.uiScale(DefinedFonts.Text16);
		Font text16Bold = Utils.uiScale(DefinedFonts.Text16Bold);

		int xAt12 = Utils.uiScale(12);
		int uiScale18 = Utils.uiScale(18);
		int uiScale19 = Utils.uiScale(19);

		g.setFont(text16);
		g.setColor(DefinedColors.PanelText);
		String text = GameContextService.L("It will take %1$s hours to travel to an adjacent tile.", details.movementTimeInHours);
		g.drawString(text, xAt12, yAt += uiScale19);

		// Adds an empty line's worth of space before the "Calculation:" heading.
		yAt += uiScale19;
		g.setFont(text16Bold);
		text = GameContextService.L("Calculation:");
		g.drawString(text, xAt12, yAt += uiScale19);

		ColoredStringLine textMove = GameContextService.C(
			"[color:PanelText,font:Text16;A]Moving from\n[color:LinkTextHighlight,font:Text16Bold;B]%1$s[format:A] requires\n[format:B]%2$s turns[format:A].\n",
			details.terrainName, details.terrainTurnCost);
		GraphicsUtility.drawStringScaled(g, textMove, xAt12, yAt += uiScale19);

		int xAt22 = Utils.uiScale(22);
		if (details.isRoad) {
			g.setFont(text14);
			g.setColor(DefinedColors.PanelText);
			String textRoad = GameContextService.L("-%1$s turns from Road Bonus (%2$s%%)", details.roadBonus,
				(int)(details.roadBonusPercent * 100));

			g.drawString(textRoad, xAt22, yAt += uiScale18);
		}

		if (details.speedBonusRoads > 0) {
			g.setFont(text14);
			g.setColor(DefinedColors.PanelText);
			String textRoad = GameContextService.L("-%1$s turns from Road Efficiency (%2$s%%)", details.speedBonusRoads,
				(int)(details.speedBonusRoadsPercent * 100));
			g.drawString(textRoad, xAt22, yAt += uiScale18);
		}

		if (details.speedBonus > 0) {
			g.setFont(text14);
			g.setColor(DefinedColors.PanelText);
			String textSpeed = GameContextService.L("-%1$s turns from Skillful Navigation (%2$s%%)", details.speedBonus,
				(int)(details.speedBonusPercent * 100));
			g.drawString(textSpeed, xAt22, yAt += uiScale18);
		}

		// The total line appears only if at least one deduction line was drawn above it. Otherwise
		// the terrain cost line already gives the whole cost. The extra step after it leaves a gap
		// before the speed line.
		if (details.isRoad || details.speedBonusRoads > 0 || details.speedBonus > 0) {
			ColoredStringLine textTotal = GameContextService.C(
				"[color:PanelText,font:Text16;A]Total:\n[color:LinkTextHighlight,font:Text16Bold;B]%1$s turns[format:A].\n",
				details.finalTurnCost);
			GraphicsUtility.drawStringScaled(g, textTotal, xAt12, yAt += uiScale19);
			yAt += uiScale19;
		}

		ColoredStringLine textSpeed = GameContextService.C(
			"[color:PanelText,font:Text16;A]Your movement speed is\n[color:LinkTextHighlight,font:Text16Bold;B]%1$s[format:A].\n",
			details.movementSpeedInTicks);

		GraphicsUtility.drawStringScaled(g, textSpeed, xAt12, yAt += uiScale19);
		g.setFont(text16);
		g.setColor(DefinedColors.PanelText);

		// The description argument is given to the localization call together with the text. The
		// tick count is the value substituted for %1$s.
		text = GameContextService.L("= %1$s time", GameContextService.LocalizationDescription.__description__("%1$s is the time it takes to move in ticks, e.g. \"2060\".\n"
			+ "E.g. \"= 2060 time\".\n"),
			details.movementTimeInTicks);

		g.drawString(text, xAt12, yAt += uiScale19);

		text = GameContextService.L("= %1$s hours", GameContextService.LocalizationDescription.__description__("%1$s is the time it takes to move in hours, e.g. \"0.7\".\n"
			+ "E.g. \"= 0.7 hours\".\n"),
			details.movementTimeInHours);

		g.drawString(text, xAt12, yAt += uiScale19);
		return yAt;
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(image, shape.x, shape.y, null);
	}
}
