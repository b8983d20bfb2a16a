/*
 * Renders the deep-sleep tooltip: a localized title and description, followed by lines showing
 * whether the dream option's requirements are met. Everything is drawn into a cached image whose
 * height is only known after drawing. createImage records the content height as it draws, so
 * refresh runs it twice in order to size the background correctly.
 */
package dot.gui.sleepselection;

import dot.GameContextService;
import dot.data.GameText;
import dot.data.GameTextBank;
import dot.data.skills.PlayerSkills;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

@SuppressWarnings("serial")
public class SleepSelectionDreamTooltip extends UxConcreteElement
{
	private final GameContextService service;
	private BufferedImage image;

	public SleepSelectionDreamTooltip(int x, int y, GameContextService service)
	{
		// The starting height of 245 is used only by the first, measuring pass.
		super(new Rectangle(x, y, 270, 245));
		this.shape.width = Utils.uiScale(this.shape.width);
		this.shape.height = Utils.uiScale(this.shape.height);
		this.service = service;
		refresh();
	}

	protected void refresh()
	{
		// The first pass measures the height, the second draws the background at that height
		createImage();
		// The first pass paints the background at the current height and records the true content
		// height, and the second pass repaints the background at that height; both passes read the
		// current skill state.
		createImage();
	}

	private void createImage()
	{
		ToolTipRenderService renderService = service.toolTipRenderService;
		// The canvas is a fixed 800 pixels tall, and only the top shape.height rows receive the
		// background.
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(this.shape.width, 800, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		renderService.drawBackground(g, this.shape.width, this.shape.height);

		int yAt = 0;
		GameText gameText = GameTextBank.instance.get("dream_tooltip");
		String title = gameText.titleText.localText();
		String text = gameText.textText.localText();
		yAt = renderService.drawTitle(g, title, this, yAt);
		yAt = renderService.drawDescription(g, text, this, yAt);
		yAt += Utils.uiScale(13);

		yAt = drawDetails(g, yAt);

		yAt += Utils.uiScale(16);
		// The final height is the last text baseline plus a scaled 16 of padding.
		this.shape.height = yAt;
		this.image = newImage;
	}

	/**
	 * This repeats SleepSelection.canDream: each unmet requirement adds one warning line, and when
	 * both are met a single line is drawn instead, so with neither met the result is two lines and
	 * yAt grows by 38 at a UI scale of 1.
	 */
	private int drawDetails(Graphics2D g, int yAt)
	{
		PlayerSkills playerSkills = service.playerSkills;
		boolean hasPoints = playerSkills.skillPoints > 0;
		boolean hasSkills = playerSkills.hasSkillsToLevelUp();

		int xAt = Utils.uiScale(12);
		int lineHeight = Utils.uiScale(19);

		if (!hasPoints)
		{
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			g.setColor(DefinedColors.WarningText);
			// yAt is advanced before the drawString because it is the baseline of the text.
			g.drawString(GameContextService.L("Requires unspent skill points."), xAt, yAt += lineHeight);
		}

		if (!hasSkills)
		{
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			g.setColor(DefinedColors.WarningText);
			g.drawString(GameContextService.L("Requires known skills."), xAt, yAt += lineHeight);
		}

		if (hasPoints && hasSkills)
		{
			g.setFont(Utils.uiScale(DefinedFonts.Text16));
			g.setColor(DefinedColors.PanelText);
			g.drawString(GameContextService.L("Level your character"), xAt, yAt += lineHeight);
		}

		return yAt;
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		g.drawImage(this.image, this.shape.x, this.shape.y, null);
	}
}
