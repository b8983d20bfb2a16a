/*
 * Builds a small menu that is anchored near the bottom-right of the screen and holds four stacked
 * buttons: Salvage, Repair, Recipes and Enchantments. Each button calls close() and then asks the
 * GUI creation service to open the matching window, passing it a crafting station type chosen from
 * the player's stats. The first three labels add the bound key through printKey, and every button
 * gets a tooltip placed to its left. The menu's position depends only on the screen size, and it
 * is recomputed in resize.
 */
package dot.gui.craftingmenu;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.data.CraftingStationType;
import dot.data.DefinedStatModifiers;
import dot.deployment.localization.JavaScanner;
import dot.gui.ComplexButton;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.SimpleToolTip;
import dot.interaction.playerstate.PlayerStateService;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class CraftingMenu extends Pane implements ScreenSizeDependent{
	/**
	 * Unscaled pixel sizes of one button; scaled each time they are used.
	 */
	private static final int actionButtonHeight = 34;
	private static final int actionButtonWidth = 166;
	private final GameContextService service;
	protected ScreenInfo screenInfo;

	public CraftingMenu(GameContextService service) {
		super(new Rectangle(0, 0, 0, 0));

		KeyBindings keyBindings = service.keyBindings;
		PlayerStateService playerStateService = service.playerStateService;
		this.service = service;

		// Visual dimensions
		shape.width = Utils.uiScale(actionButtonWidth);
		// Height for four stacked buttons. For example, a scaled button height of 34 gives 1 + 33
		// * 4 = 133.
		shape.height = 1 + (Utils.uiScale(actionButtonHeight) - 1) * 4;

		// Menu buttons
		int leftPadding = 0;
		int currentY = 0;

		// Must be set before the resize call at the end of the constructor, since resize reads the
		// screen size from it.
		this.screenInfo = service.gameStateManager; 

		String buttonText = keyBindings.printKey(GameContextService.L("Salvage"), "salvagePane");
		// Each button's action calls close() first, then opens its window with the station type
		// worked out at click time, not at build time.
		ComplexButton salvageButton = new ComplexButton(service, leftPadding, currentY, buttonText, () -> {
			close();
			CraftingStationType activeStation = getStationType();
			service.guiCreationService.showSalvage(activeStation);
		});
		// The tooltip is built on demand from the hovered button and the pointer position, then
		// repositioned to the button's left middle.
		salvageButton.tooltipCreator = (parent,x,y)->{
			final LocalizableText title = service.keyBindings.printKeyText(JavaScanner.M("Salvage"), "salvagePane");
			final LocalizableText text = LocalizableText.T("Use the salvage window to see what you'd gain by salvaging your items. You'll have to\nvisit a Workbench to actually perform the salvage.\n");
			final SimpleToolTip toolTip = new SimpleToolTip(title, text, x, y);
			service.toolTipPositionService.placeLeftMiddle(toolTip, parent);
			return toolTip;
		};
		styleButton(salvageButton);
		childItems.add(salvageButton);
		// Stepping back one pixel makes each button overlap the previous one by a single pixel, so
		// adjacent borders share one line.
		currentY += Utils.uiScale(actionButtonHeight); currentY--;

		buttonText = keyBindings.printKey(GameContextService.L("Repair"), "repairPane");
		ComplexButton repairButton = new ComplexButton(service, leftPadding, currentY, buttonText, () -> {
			close();
			CraftingStationType activeStation = getStationType();
			service.guiCreationService.showRepair(activeStation);
		});
		repairButton.tooltipCreator = (parent, x, y)->{
			final LocalizableText title = service.keyBindings.printKeyText(JavaScanner.M("Repair"), "repairPane");
			final LocalizableText text = LocalizableText.T("Use the repair window to see the resources required to perform repairs. You'll have to\nvisit a Workbench to actually perform the repair.\n");
			final SimpleToolTip toolTip = new SimpleToolTip(title, text, x, y);
			service.toolTipPositionService.placeLeftMiddle(toolTip, parent);
			return toolTip;
		};
		styleButton(repairButton);
		childItems.add(repairButton);
		currentY += Utils.uiScale(actionButtonHeight); currentY--;

		buttonText = keyBindings.printKey(GameContextService.L("Recipes"), "recipesPane");
		ComplexButton recipeButton = new ComplexButton(service, leftPadding, currentY, buttonText, () -> {
			close();
			CraftingStationType activeStation = getStationType();
			service.guiCreationService.showCookingStation(activeStation, true);
		});
		recipeButton.tooltipCreator = (parent, x, y) -> {
			final LocalizableText title = service.keyBindings.printKeyText(JavaScanner.M("Recipes"), "recipesPane");
			final LocalizableText text = LocalizableText.T("Use the recipe window to see your known recipes. Most recipes require a work station,\nhowever some items can be crafted anywhere.\n");
			final SimpleToolTip toolTip = new SimpleToolTip(title, text, x, y);
			service.toolTipPositionService.placeLeftMiddle(toolTip, parent);
			return toolTip;
		};
		styleButton(recipeButton);
		childItems.add(recipeButton);
		currentY += Utils.uiScale(actionButtonHeight); currentY--;

		// Unlike the other three, this label has no key binding added, and its tooltip title is
		// plain localized text.
		buttonText = GameContextService.L("Enchantments");
		ComplexButton enchantmentButton = new ComplexButton(service, leftPadding, currentY, buttonText, () -> {
			close();
			CraftingStationType activeStation = getEnchantingStationType();
			service.guiCreationService.showEnchantingStation(activeStation, true);
		});
		enchantmentButton.tooltipCreator = (parent, x, y) -> {
			final LocalizableText title = LocalizableText.T("Enchantments");
			final LocalizableText text = LocalizableText.T("Use the enchantment window to see your known enchantments. Crafting the enchantment will\nrequire an Enchantment Table.\n");
			final SimpleToolTip toolTip = new SimpleToolTip(title, text, x, y);
			service.toolTipPositionService.placeLeftMiddle(toolTip, parent);
			return toolTip;
		};
		styleButton(enchantmentButton);
		childItems.add(enchantmentButton);
		currentY += Utils.uiScale(actionButtonHeight); currentY--;

		resize();
	}

	/**
	 * Forces each button to the full scaled menu width and one button height, whatever size
	 * ComplexButton gave it.
	 */
	private void styleButton(ComplexButton button) {
		button.borderColor = new Color(0x8C8C8C);
		button.backgroundColor = new Color(0x111111);
		button.textColor = new Color(0xE4E4E4);
		button.textOffsetX = Utils.uiScale(13);
		button.textOffsetY = Utils.uiScale(23);
		button.shape.height = Utils.uiScale(actionButtonHeight);
		button.shape.width = Utils.uiScale(actionButtonWidth);
		button.textFont = Utils.uiScale(DefinedFonts.Text17);
	}

	@Override
	protected void _draw(Graphics2D g) {
		// The red fill covers the menu's bounds; the buttons stacked over it fill the same area.
		g.setColor(Color.red);
		g.fill(shape);
	}

	@Override
	public void resize() {
		int menuHeight = Utils.uiScale(actionButtonHeight);
		// Right edge offset by a scaled 182, which is 16 more than a button's width.
		int x = screenInfo.getScreenWidth() - Utils.uiScale(182);
		// Leaves one scaled button height of space below the menu; for example, with a 1080
		// screen, 34 per button and a 133 menu, y is 1080 − 34 − 133 = 913.
		int y = screenInfo.getScreenHeight() - menuHeight - shape.height;

		move(x, y);
	}

	/**
	 * Gives None unless the WorkbenchNotRequired stat total is positive, in which case the window
	 * is opened with Workbench.
	 */
	private CraftingStationType getStationType() {
		CraftingStationType activeStation = CraftingStationType.None;
		double stat = service.player.statsComponent.getTotal(DefinedStatModifiers.WorkbenchNotRequired);
		if (stat > 0) activeStation = CraftingStationType.Workbench;
		return activeStation;
	}

	/**
	 * Same rule for enchanting: the EnchantingTableNotRequired stat must be positive to pass
	 * Enchanting instead of None.
	 */
	private CraftingStationType getEnchantingStationType() {
		CraftingStationType activeStation = CraftingStationType.None;
		double stat = service.player.statsComponent.getTotal("EnchantingTableNotRequired");
		if (stat > 0) activeStation = CraftingStationType.Enchanting;
		return activeStation;
	}
}
