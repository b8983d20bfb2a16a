/*
 * Row button for one skill. When a skill is set it is drawn in that skill's own colors with its
 * name, its icon and an optional lock; a null skill draws a "click to select" placeholder instead.
 * Hovering with tooltips enabled creates one SkillSelectionTooltip, placed beside the row and
 * shown after a delay, and leaving the row closes it. A press runs the command if one is present,
 * while isDisabled darkens the row and suppresses the tooltip.
 */
package dot.gui.charactercreation.selectskills;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.skills.SkillData;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.levelup.SkillSelectionTooltip;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SelectableSkillButton
		extends UxConcreteElement {

	private final GameContextService service;
	/**
	 * Tooltip for the current hover; while it is non-null, further mouse moves return early
	 * instead of creating another one.
	 */
	private UxConcreteElement toolTip;

	public boolean showToolTip;
	public boolean showLock;
	public ICommand command;
	public SkillData skill;
	public boolean isDisabled;
	/**
	 * Loaded on the first locked draw and then cached.
	 */
	private BufferedImage lockIcon;

	public SelectableSkillButton(int x, int y, SkillData skill,
			ICommand command, GameContextService service) {
		super(new Rectangle(x, y, 308, 33));
		shape.width = Utils.uiScale(shape.width);
		shape.height = Utils.uiScale(shape.height);

		this.service = service;
		this.command = command;
		this.skill = skill;

		showToolTip = false;
		showLock = false;
	}

	@Override
	protected boolean _mouseMoved(int x, int y) {
		var cursorService = service.cursorService;
		var toolTipPositionService = service.toolTipPositionService;
		var guiCreationService = service.guiCreationService;

		// Each early return reports the move as unhandled.
		if(!showToolTip) {
			return false;
		}

		if(toolTip != null){
			return false;
		}

		if(this.isDisabled){
			return false;
		}

		// The action cursor is set before the null check, so an empty slot still shows it but gets
		// no tooltip.
		cursorService.setAsAction(this);

		if(this.skill == null){
			return false;
		}
		toolTip = new SkillSelectionTooltip(service, this.skill, x, y);
		toolTipPositionService.placeRightLeft(toolTip, this);

		// Shown after a delay of 200, keyed by the skill's key and tied to this row.
		guiCreationService.showTooltipAfterDelay(this.skill.key, toolTip, this, 200);

		return true;
	}

	@Override
	protected boolean _mouseExited(int x, int y) {
		var cursorService = service.cursorService;

		cursorService.clearIfSource(this);
		closeTooltip();
		return true;
	}

	/**
	 * Does nothing when no tooltip is open; clearing the field lets the next hover build a fresh
	 * one.
	 */
	public void closeTooltip(){
		if(this.toolTip == null){
			return;
		}

		GuiManager.Instance.clearTooltip(this.toolTip);
		this.toolTip = null;
	}

	@Override
	protected boolean _mouseFirstPressed(int x, int y) {
		// A null command, as on locked or disabled rows, still consumes the press.
		if(command == null){
			return true;
		}

		command.execute();
		return true;
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The field is read once into a local, so a single draw uses one skill throughout.
		var skill = this.skill;

		if(skill == null){
			drawUnselected(g);
		} else {
			drawSelected(g, skill);
		}
	}

	private void drawUnselected(Graphics2D g){
		int x = shape.x;
		int y = shape.y;

		if (isMouseInside) {
			g.setColor(new Color(0x717171));
			g.fill(shape);
		} else {
			g.setColor(new Color(0x676767));
			g.fill(shape);
		}

		g.setColor(new Color(0x22282A));
		g.draw(shape);

		g.setFont(Utils.uiScale(DefinedFonts.Text15Italics));
		g.setColor(DefinedColors.DisabledText);
		g.drawString(GameContextService.L("click to select"), x + Utils.uiScale(42), y + Utils.uiScale(23));

		g.setFont(Utils.uiScale(DefinedFonts.Text22));
		g.setColor(new Color(0xCCCCCC));
		g.drawString("?", x + Utils.uiScale(12), y + Utils.uiScale(23));
	}

	private void drawSelected(Graphics2D g, SkillData skill){
		int x = shape.x;
		int y = shape.y;
		var disabledDarkenAmount = .24f;
		Color backgroundColor = null;

		// Color priority runs disabled, then hover, then standard; a disabled row uses the
		// standard color darkened by 0.24.
		if(this.isDisabled){
			backgroundColor = GraphicsUtility.darken(this.skill.getStandardColor(), disabledDarkenAmount);
		} else if (isMouseInside) {
			backgroundColor = this.skill.getMouseHoverColor();
		} else {
			backgroundColor = this.skill.getStandardColor();
		}

		g.setColor(backgroundColor);
		g.fillRect(x, y, shape.width, shape.height);

		g.setColor(this.skill.getBorderColor());
		// Subtracting one from the width and height keeps the outline inside the filled rectangle.
		g.drawRect(x, y, shape.width - 1, shape.height - 1);

		Color textColor = this.skill.getLightTextColor();

		if(this.isDisabled){
			textColor = GraphicsUtility.darken(textColor, disabledDarkenAmount);
		}

		var name = GameContextService.L(this.skill.nameText);

		GraphicsUtility.drawShadowText(g, name,
				x + Utils.uiScale(42), y + Utils.uiScale(24),
				textColor, Utils.uiScale(DefinedFonts.Text18));

		var icon = Utils.uiScaleAlias(skill.smallIcon);

		// A skill without an icon still draws its background and name.
		if(icon != null){
			if(this.isDisabled){
				// Disabled rows draw the icon faded by 0.6.
				var iconFade = GraphicsUtility.fadeImage(icon, .6f);
				g.drawImage(iconFade, x + Utils.uiScale(8), y + Utils.uiScale(3), null);
			} else {
				g.drawImage(icon, x + Utils.uiScale(8), y + Utils.uiScale(3), null);
			}
		}

		if(showLock){
			if(lockIcon == null){
				// If the image is missing, lockIcon stays null and the lookup is repeated on each
				// draw.
				lockIcon = ImageBank.instance.getImageUIScaledAlias("ui_skill_lock");
			}

			if(lockIcon != null){
				var lockX = shape.x + shape.width - Utils.uiScale(30);
				var lockY = shape.y + Utils.uiScale(4);
				g.drawImage(lockIcon, lockX, lockY, null);
			}
		}
	}
}
