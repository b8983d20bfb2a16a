/*
 * Renders an explanatory energy tooltip into an offscreen image, and _draw only copies that image
 * onto the screen. The constructor places the element at the given position with a provisional 700
 * by 233 size, then refresh renders twice. Each redraw paints a frame, a title and a wrapped
 * description, then three boxes side by side, and stores the final y as the element height. The
 * second pass therefore allocates an image that matches the measured content height. Only the
 * attack box draws content, which it reads from the player's OnTurnEnergyRecovery stat total.
 */
package dot.gui.energytooltip;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.AbilityStatService;
import dot.engine.component.StatsComponent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class EnergyTooltip extends UxConcreteElement {

	private final GameContextService service;
	
	/**
	 * Last rendered frame; redraw replaces it wholesale.
	 */
	private BufferedImage image;
	
	public EnergyTooltip(int x, int y, GameContextService service) {
		// The 233 height is provisional, because redraw overwrites shape.height with the measured
		// content height.
		super(new Rectangle(x, y, 700, 233));
		this.service = service;
		refresh();
	}
	
	protected void refresh() {
		redraw();
		
		//the second pass draws with the height measured by the first
		redraw();
	}
	private void redraw() {
		AbilityStatService abilityStatService = service.abilityStatService;
		
		// The image is sized from the current shape, which is 233 tall on the first pass and the
		// measured height on the second.
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		g.setColor(DefinedColors.ToolTipBorder);
		// Filling the whole area with the border color and then the inset with the background
		// leaves a 2 px frame.
		g.fillRect(0, 0, shape.width, shape.height);
		g.setColor(DefinedColors.ToolTipBackground);
		g.fillRect(2, 2, shape.width - 4, shape.height - 4);
		
		int xAt, yAt;
		int paddingLeft = 10;
		
		yAt = 10;
		g.setColor(Color.WHITE);
		g.setFont(DefinedFonts.Text20);
		
		g.drawString(GameContextService.L("Energy"), paddingLeft, yAt += 18);
		
		
		String description = "Used to fuel your abilities. Starting your turn with 0 energy will cause you to become Exhausted for that turn. The amount of energy gained per turn depends on the action taken.";
		yAt += 3;
		g.setColor(DefinedColors.FadedText);
		g.setFont(DefinedFonts.Text15);
		// The text wraps within shape.width - 140, which is 560 px at the default width. The
		// returned y below the wrapped text drives every later position.
		yAt = GraphicsUtility.drawTextArea(g, description, 12, shape.width-paddingLeft*2-120, yAt, 19, 16);
		
		int boxWidth = 220;
		int boxHeight = 122;
		
		yAt += 12;
		xAt = paddingLeft;
		
		// Boxes sit left to right with 10 px gaps at x = 10, 240 and 470, so the last 220 px box
		// ends at 690.
		drawRestBox(g, xAt, yAt, boxWidth, boxHeight);
		
		xAt += (boxWidth+10);
		
		
		
		
		drawAttackBox(g, xAt, yAt, boxWidth, boxHeight);
		
		xAt += (boxWidth+10);
		
		
		drawMoveBox(g, xAt, yAt, boxWidth, boxHeight);
		
		yAt += boxHeight+10;
		
		this.image = newImage;
		
		// Final height is the box top plus 122 plus a 10 px bottom margin, and the next pass sizes
		// its image from this.
		this.shape.height = yAt;
		
	}
	public void drawMoveBox(Graphics2D g, int xAt, int yAt, int boxWidth, int boxHeight) {
	}
	public void drawAttackBox(Graphics2D g, int xAt, int yAt, int boxWidth, int boxHeight) {
		g.setColor(new Color(5987163));
		g.fillRect(xAt, yAt, boxWidth, boxHeight);
		
		StatsComponent stats;
		
		stats = service.player.statsComponent;
		// Because total equals energy, the headline and the breakdown line appear together for any
		// nonzero value, while zero shows only "no energy gained".
		double energy = stats.getTotal(DefinedStatModifiers.OnTurnEnergyRecovery);
		
		double total = energy;
		
		g.setFont(DefinedFonts.Text16Bold);
		g.setColor(DefinedColors.PanelText);
		String preamble = GameContextService.L("On ATTACK");
		yAt += 18+4;
		GraphicsUtility.drawCenteredString(g, preamble, xAt, yAt, boxWidth);
		
		g.setFont(DefinedFonts.Text16);
		if(total == 0) {
			String remarkOne = GameContextService.L("no energy gained");
			yAt += 18;
			GraphicsUtility.drawCenteredString(g, remarkOne, xAt, yAt, boxWidth);
		} else {
			// The amount is rendered as signed text and inserted into the localized template.
			String plusOrMinus = StringUtils.plusOrMinus(total, false);
			String remarkTwo = GameContextService.L("%1$s energy", GameContextService.LocalizationDescription.__description__("%1$s is the amount of energy, e.g. \"-5\"."), new Object[]{plusOrMinus});
			yAt += 18;
			GraphicsUtility.drawCenteredString(g, remarkTwo, xAt, yAt, boxWidth);
		}
		
		// The breakdown line below is drawn left-aligned 10 px inside the box in faded text,
		// unlike the centered lines above.
		yAt += 11;
		g.setFont(DefinedFonts.Text15);
		g.setColor(DefinedColors.FadedText);
		if(energy != 0) {
			String plusOrMinus = StringUtils.plusOrMinus(energy, false);
			String remarkThree = GameContextService.L("%1$s from Energy Recovery", GameContextService.LocalizationDescription.__description__("%1$s is the amount of energy, e.g. \"+5\"."), new Object[]{plusOrMinus});
			yAt += 18;
			g.drawString(remarkThree, xAt+10, yAt);
		}
	}
	public void drawRestBox(Graphics2D g, int xAt, int yAt, int boxWidth, int boxHeight) {
	}

	@Override
	protected void _draw(Graphics2D g) {
		// Only the cached image is blitted here, so no text layout happens per frame.
		g.drawImage(image, shape.x, shape.y, null);
	}

}
