/*
 * Shows the bed dialog with Rest, Deep Sleep and Cancel buttons over a fading backdrop. The
 * constructor scales the size, centres the pane, builds the buttons and then paints the static
 * frame into a cached image, while resize only centres the pane again. The static checks canRest
 * and canDream decide whether Rest and Deep Sleep are enabled, and picking either one closes this
 * pane before the matching dream screen opens.
 */
package dot.gui.sleepselection;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.skills.PlayerSkills;
import dot.engine.component.Entity;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

@SuppressWarnings("serial")
public class SleepSelection extends Pane implements ScreenSizeDependent, IUpdater
{
	private final GameContextService service;
	private BufferedImage image;

	/**
	 * Rest is allowed when weariness is positive or a "fatigued" status effect is active; zero or
	 * negative weariness with no fatigue disables the button.
	 */
	public static boolean canRest(GameContextService service)
	{
		Entity player = service.player;
		double playerWeariness = service.playerWeariness;
		if (playerWeariness > 0) return true;

		boolean isFatigued = player.statusEffectComponent.activeStatusEffects.statusEffects.stream()
				.anyMatch(x -> x.is("fatigued"));
		if (isFatigued) return true;

		return false;
	}

	/**
	 * Deep Sleep needs at least one unspent skill point and a skill that can still level up, which
	 * are the same two conditions the dream tooltip lists as requirements.
	 */
	public static boolean canDream(GameContextService service)
	{
		PlayerSkills playerSkills = service.playerSkills;
		if (playerSkills.skillPoints <= 0) return false;

		boolean hasSkills = playerSkills.hasSkillsToLevelUp();
		if (!hasSkills) return false;

		return true;
	}

	public SleepSelection(GameContextService service)
	{
		super(new Rectangle(0, 0, 430, 264));
		this.service = service;
		// The size must be set before centring, because centring uses it, and the position must be
		// set before the controls, because button coordinates are computed from shape.x and
		// shape.y.
		refreshSize();
		refreshPosition();
		refreshControls();
		refreshBackgroundImage();
	}

	@Override
	public void resize()
	{
		refreshPosition();
	}

	@Override
	public void update(double delta)
	{
		// The fade advances every frame and is drawn before the cached image, so the backdrop
		// stays beneath the pane.
		fade = GuiUtils.updateFade(this.fade, delta);
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		GuiUtils.drawFade(g, service, fade);
		if (image != null) g.drawImage(image, this.shape.x, this.shape.y, null);
	}

	private void refreshPosition()
	{
		this.center(service);
	}

	private void refreshSize()
	{
		this.shape.width = Utils.uiScale(430);
		this.shape.height = Utils.uiScale(264);
	}

	private void refreshControls()
	{
		this.childItems.clear();
		GuiUtils.addExitButtonOld(this);

		int buttonWidth = Utils.uiScale(93);
		int marginWidth = Utils.uiScale(12);
		// At a UI scale of 1, the area is 93 × 3 + 12 × 2 = 303, so the first button starts about
		// half of 430 − 303 = 127, roughly 63, from the pane's left edge; each later button moves
		// 105, which is 93 plus 12.
		int buttonAreaWidth = (buttonWidth * 3) + (marginWidth * 2);
		int buttonX = this.shape.x + Utils.half(this.shape.width - buttonAreaWidth);
		int buttonY = this.shape.y + Utils.uiScale(112);

		ICommand restCommand = () ->
		{
			// The dialog closes before the dream screen is created.
			this.close();
			service.guiCreationService.showWearinessOnlyDream();
		};

		ComplexButton restButton = new ComplexButton(service, buttonX, buttonY, GameContextService.L("Rest"), restCommand);
		restButton.icon = ImageBank.instance.getImageUIScaledAlias("sleep_rest");
		// The tooltip is attached whether or not the button ends up enabled.
		restButton.tooltipCreator = (parent, x, y) ->
		{
			SleepSelectionRestTooltip toolTip = new SleepSelectionRestTooltip(x, y, service);
			service.toolTipPositionService.placeBottom(toolTip, parent);
			return toolTip;
		};

		boolean canRest = canRest(service);
		if (!canRest) restButton.isEnabled = false;
		styleButton(restButton);
		// This must follow styleButton, because styleButton resets iconOffsetY and would overwrite
		// the extra 5.
		restButton.iconOffsetY += Utils.uiScale(5);
		this.childItems.add(restButton);

		ICommand sleepCommand = () ->
		{
			this.close();
			service.guiCreationService.showDream();
		};

		buttonX += Utils.uiScale(105);
		ComplexButton sleepButton = new ComplexButton(service, buttonX, buttonY, GameContextService.L("Deep Sleep"), sleepCommand);
		sleepButton.icon = ImageBank.instance.getImageUIScaledAlias("sleep_deep");
		sleepButton.tooltipCreator = (parent, x, y) ->
		{
			SleepSelectionDreamTooltip toolTip = new SleepSelectionDreamTooltip(x, y, service);
			service.toolTipPositionService.placeBottom(toolTip, parent);
			return toolTip;
		};

		boolean canDream = canDream(service);
		if (!canDream) sleepButton.isEnabled = false;
		styleButton(sleepButton);
		this.childItems.add(sleepButton);

		// Cancel has no tooltip and is never disabled.
		ICommand cancelCommand = () -> this.close();
		buttonX += Utils.uiScale(105);
		ComplexButton cancelButton = new ComplexButton(service, buttonX, buttonY, GameContextService.L("Cancel"), cancelCommand);
		cancelButton.icon = ImageBank.instance.getImageUIScaledAlias("sleep_cancel");
		styleButton(cancelButton);
		this.childItems.add(cancelButton);
	}

	private void refreshBackgroundImage()
	{
		int width = this.shape.width;
		int height = this.shape.height;
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(width, height, 5);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		Rectangle paneArea = new Rectangle(0, 0, width, height);
		GraphicsUtility.drawWithBorder(g, paneArea, 1, DefinedColors.PanelBorderColor, DefinedColors.PanelColor);

		GuiUtils.drawTitleScaled(g, GameContextService.L("Bed"), 0, Utils.uiScale(30), width);

		int contentY = Utils.uiScale(52);
		// At a UI scale of 1, the content box runs from 52 down to 12 above the bottom, giving a
		// height of 264 − 12 − 52 = 200, with a 12 inset on each side.
		int contentHeight = height - Utils.uiScale(12) - contentY;
		Rectangle contentArea = new Rectangle(Utils.uiScale(12), contentY, width - Utils.uiScale(24), contentHeight);
		GraphicsUtility.drawWithBorder(g, contentArea, 2,
				DefinedColors.PanelSectionBorderColor,
				DefinedColors.PanelSectionColor);

		g.setColor(Color.white);
		g.setFont(Utils.uiScale(DefinedFonts.Text18));

		String text = GameContextService.L("What would you like to do?");
		GraphicsUtility.drawCenteredString(g, text, 0, Utils.uiScale(87), width);

		this.image = newImage;
	}

	private void styleButton(ComplexButton button)
	{
		// This width must match buttonWidth in refreshControls, or the buttons will no longer be
		// centred.
		button.shape.width = Utils.uiScale(93);
		button.shape.height = Utils.uiScale(118);
		button.borderSize = 2;
		button.backgroundColor = new Color(0x515658);
		button.borderColor = new Color(0x363D40);
		button.textColor = DefinedColors.PanelText;
		button.textFont = Utils.uiScale(DefinedFonts.Text16);
		button.iconOffsetX = Utils.uiScale(19);
		button.iconOffsetY = Utils.uiScale(45);
		button.textOffsetY = Utils.uiScale(26);
		button.hoverBackgroundColor = DefinedColors.SelectedControlBackgroundColor;
		button.hoverBorderColor = DefinedColors.SelectedControlBorderColor;
	}
}
