/*
 * Draws a skill's localized name as a link that highlights under the mouse and shows a skill
 * selection tooltip while hovered. A click runs command if one is set, and leaving the control
 * resets the cursor and clears the active tooltip. The control starts a scaled 100 pixels wide
 * and, on its first draw, takes the measured width of the name plus a scaled 10 pixels.
 */
package dot.gui.controls.textcontrol;

import dot.GameContextService;
import dot.data.skills.SkillData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.levelup.SkillSelectionTooltip;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class SkillTextControl extends UxConcreteElement
{
	private final SkillData skillData;
	private final GameContextService service;
	private final LocalizableText text;
	public Font textFont;
	public Color textColor;
	public Color hoverTextColor;
	public ICommand command;
	private SkillSelectionTooltip toolTip;
	public boolean widthRecalculated;

	public SkillTextControl(GameContextService service, int x, int y, SkillData skill)
	{
		super(new Rectangle(x, y, 100, 23));

		this.shape.width = Utils.uiScale(shape.width);
		this.shape.height = Utils.uiScale(shape.height);
		this.service = service;

		this.skillData = skill;
		this.widthRecalculated = false;

		this.textFont = Utils.uiScale(DefinedFonts.Text17Bold);
		this.textColor = DefinedColors.PanelText;
		this.hoverTextColor = DefinedColors.LinkTextHover;
		// skill must not be null here, because its nameText is read at once.
		this.text = skill.nameText;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y)
	{
		if (command == null)
			return true;

		command.execute();
		return true;
	}

	@Override
	protected boolean _mouseMoved(int x, int y)
	{
		if (skillData == null)
			return false;

		if (GuiManager.Instance.dragElement == this)
			return false;

		// Every move outside a drag replaces the tooltip with a new one placed beside this
		// control.
		this.toolTip = new SkillSelectionTooltip(service, skillData, x, y);
		service.toolTipPositionService.placeRightLeftTop(toolTip, this);
		GuiManager.Instance.setTooltip(this, toolTip);
		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y)
	{
		service.cursorService.setAsNormal();
		GuiManager.Instance.clearTooltip();
		return true;
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		if (text == null)
			return;

		String text = this.text.localText();

		if (isMouseInside)
		{
			g.setColor(hoverTextColor);
		}
		else
		{
			g.setColor(textColor);
		}

		g.setFont(textFont);

		if (!widthRecalculated)
		{
			// Measured once, on the first draw, because only the Graphics can supply the font
			// metrics.
			FontMetrics metrics = g.getFontMetrics();
			int textWidth = metrics.stringWidth(text);
			this.shape.width = textWidth + Utils.uiScale(10);
			widthRecalculated = true;
		}

		// The baseline sits a scaled 18 pixels below the top of the box.
		g.drawString(text, shape.x, shape.y + Utils.uiScale(18));
	}
}
