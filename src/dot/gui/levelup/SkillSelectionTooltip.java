/*
 * Renders a skill's tooltip once into a cached image and blits that image at the element's
 * position on every draw. The constructor scales a 305 by 300 box by the UI scale and builds the
 * image straight away. createImage stacks the title, description and passive-bonus sections from
 * top to bottom. Each helper takes the current y and returns the y below what it drew. Once
 * drawing is done, the element height is set to that final y, so the box fits its content.
 */
package dot.gui.levelup;

import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;

import dalrovel.StringUtils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SkillSelectionTooltip extends UxConcreteElement
{
	private final SkillData skill;
	private final GameContextService service;
	private BufferedImage image;
	
	public SkillSelectionTooltip(GameContextService service, SkillData skill, int x, int y)
	{
		super(new Rectangle(x, y, 305, 300));
		this.shape.width = uiScale(this.shape.width);
		this.shape.height = uiScale(this.shape.height);
		this.skill = skill;
		this.service = service;
		this.refresh();
	}
	protected void refresh()
	{
		this.createImage();

		createImage();
	}
	
	@Override
	protected void _draw(Graphics2D g)
	{
		// Nothing is drawn while no image has been built, which is the case when the skill is
		// null.
		if (image == null) { return; }
		g.drawImage(image, shape.x, shape.y, null);
	}
	
	/** This creates the image to be cached. */
	public void createImage()
	{
		if (skill == null) { return; }
		ToolTipRenderService renderService = service.toolTipRenderService;
		
		// The image is allocated at the current height, before the content height is known, so
		// anything drawn below that height is clipped.
		var image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
		var g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		renderService.drawBackground(g, this.shape.width, this.shape.height);
		
		int yAt = 10;
		yAt = this.drawTitle(g, yAt);
		yAt = this.drawDescription(g, yAt);
		yAt = this.drawPassiveBonus(g, yAt);
		
		yAt += uiScale(13);
		g.dispose();
		
		this.image = image;
		// Replaces the starting height with the measured content height plus a scaled 13 pixel
		// bottom margin.
		shape.height = yAt;
	}
	
	private int drawTitle(Graphics2D g, int yAt)
	{
		// Draw the title
		String name = skill.nameText.localText();
		
		yAt += uiScale(27);
		
		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text22));
		// The name starts at a scaled x of 54 so that it clears the large icon drawn at 14,14.
		g.drawString(name, uiScale(54), yAt);
		
		if (skill.largeIcon != null)
		{
			g.drawImage(skill.largeIcon, uiScale(14), uiScale(14), null);
		}
		
		yAt += uiScale(19);
		
		// Draw line
		yAt = service.toolTipRenderService.drawTitleLine(g, shape.width, yAt);
		
		yAt += uiScale(12);
		
		return yAt;
	}
	private int drawPassiveBonus(Graphics2D g, int yAt)
	{
		String passiveDescription = GameContextService.L(skill.passiveDescriptionText);
		// A missing or empty passive text adds no heading and no space, so yAt comes back
		// unchanged.
		if (StringUtils.nullOrEmpty(passiveDescription)) { return yAt; }
		
		yAt += uiScale(25);
		g.setFont(uiScale(DefinedFonts.Text16Bold));
		// No color is set before this heading, so it uses whichever color the graphics context
		// still holds from the earlier sections.
		g.drawString(GameContextService.L("Passive Bonus"), uiScale(12), yAt);
		yAt += uiScale(2);
		
		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text15));
		yAt = GraphicsUtility.drawTextArea(
				g, 
				passiveDescription, 
				uiScale(12), 
				shape.width - uiScale(24), 
				yAt, 
				uiScale(18), 
				uiScale(16));
		
		yAt += uiScale(4);
		
		return yAt;
	}
	private int drawDescription(Graphics2D g, int yAt)
	{
		String description = GameContextService.L(skill.descriptionText);
		if (StringUtils.nullOrEmpty(description)) 
		{
			return yAt;
		}
		
		g.setColor(DefinedColors.PanelText);
		g.setFont(uiScale(DefinedFonts.Text16));
		yAt = GraphicsUtility.drawTextArea(
				g, 
				description, 
				uiScale(12), 
				shape.width - uiScale(24), 
				yAt, 
				uiScale(21), 
				uiScale(16));
		
		yAt += uiScale(4);
		
		return yAt;
	}
}
