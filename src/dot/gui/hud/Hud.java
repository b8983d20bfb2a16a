/*
 * Builds and draws the bottom button bar of the game screen. The constructor, resetScale and
 * resize all call refresh, which rebuilds every child button from the current ScreenInfo size and
 * UI scale. It lays out five buttons left to right from the left edge and five right to left from
 * the right edge. Each button gets a command that opens a side panel or shows a menu through the
 * shared GameContextService. _draw paints only two copies of the background image; the buttons are
 * child items and paint themselves.
 */
package dot.gui.hud;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;
import static dot.GameContextService.LocalizationValue.__value__;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.deployment.localization.JavaScanner;
import dot.events.DebugPanelOpenCloseEvent;
import dot.gui.SimpleToolTip;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public class Hud extends UxAbstractElement implements ScreenSizeDependent, UxScalingElement {
	private BufferedImage menuBackground;
	public ScreenInfo info;
	/**
	 * The button commands and tooltip creators read this field when they run, not when they are
	 * built, so later clicks use whatever service is assigned at that time.
	 */
	public GameContextService service;

	public Hud(final ScreenInfo info, final GameContextService service) {
		this.info = info;
		this.service = service;
		refresh();
	}

	@Override
	public void resetScale() {
		refresh();
	}

	@Override
	public void resize() {
		refresh();
	}

	/**
	 * Unscaled bar height: refresh scales it to place the button row, while HudPanelButton
	 * receives it unscaled and scales its own height.
	 */
	public static final int MENU_HEIGHT = 30;

	public void refresh() {
		// Cleared first because every resize or scale reset calls refresh again; without this,
		// each call would stack another full set of buttons on top of the old ones.
		childItems.clear();
		// Reloaded on each refresh so the background matches the current UI scale.
		menuBackground = Utils.uiScale(ImageBank.instance.getImageSafe("ui_menu_background"));
		// These lambdas run only when a button is pressed; building them here does not open
		// anything.
		final ICommand openInventory = () -> {
			service.guiSidePanelsService.openCloseInventory(false);
		};
		final ICommand openDebug = () -> {
			EventBus.fire(new DebugPanelOpenCloseEvent());
		};
		final ICommand openWeaponMastery = () -> {
			service.guiSidePanelsService.openCloseWeaponMastery(false);
		};
		final ICommand openPlayer = () -> {
			service.guiSidePanelsService.openCloseCharacter(false);
		};
		final ICommand openSkills = () -> {
			service.guiSidePanelsService.openCloseSkills(false);
		};
		
		final ICommand openStats = () -> {
			service.guiSidePanelsService.openCloseStats(false);
		};
		
		final ICommand openCharacter = () -> {
			service.guiSidePanelsService.openCloseCharacter(false);
		};
		
		final ICommand openMagic = () -> {
			service.guiSidePanelsService.openCloseMagic(false);
		};
		final ICommand openQuest = () -> {
			service.guiCreationService.showQuestMenu();
		};
		final ICommand openActions = () -> {
			service.guiCreationService.showActionsMenu();
		};
		final ICommand openCrafting = () -> {
			service.guiCreationService.showCraftingMenu();
		};
		final ICommand openMenu = () -> {
			service.guiCreationService.showGameMenu();
		};
		HudPanelButton button;
		int width = info.getScreenWidth();
		int height = info.getScreenHeight();
		int menuHeight = Utils.uiScale(MENU_HEIGHT);
		int xAt = Utils.uiScale(3);
		// Buttons sit on the bottom edge: with a screen height of 720 and a scaled menu height of
		// 30, yAt is 690.
		int yAt = height - menuHeight;

		// For the left group, xAt starts 3 scaled pixels in and advances by each button's width.
		// When uiScale leaves values unchanged, the buttons start at 3, 89, 148, 207 and 287, and
		// the last one ends at 348.
		button = new HudPanelButton(service, xAt, yAt, "ui_menu_masteries", L("Masteries"), openWeaponMastery,
				Utils.uiScale(86), (parent, x, y) -> {
					// HudPanelButton calls this on mouse move with itself and the cursor position;
					// placeTop moves the tooltip relative to the button before it is returned.
					SimpleToolTip toolTip = new SimpleToolTip(
							service.keyBindings.printKeyText(JavaScanner.M("Weapon Masteries"), "weaponMasteryPane"),
							LocalizableText
									.T("View your weapon masteries. Weapon skill is represented by weapon type, but also by weapon\n"
											+ "category.\n"),
							x, y);
					service.toolTipPositionService.placeTop(toolTip, parent);
					return toolTip;
				});
		addChildItem(button);
		xAt += Utils.uiScale(86);

		button = new HudPanelButton(service, xAt, yAt, "ui_menu_skills", L("Skills"), openSkills, Utils.uiScale(59),
				(parent, x, y) -> {
					SimpleToolTip toolTip = new SimpleToolTip(
							service.keyBindings.printKeyText(JavaScanner.M("Skills"), "skillsPane"),
							LocalizableText
									.T("View your skills. Click a skill a to view the associated lessons you've learned for that\n"
											+ "skill.\n"),
							x, y);
					service.toolTipPositionService.placeTop(toolTip, parent);
					return toolTip;
				});
		addChildItem(button);
		xAt += Utils.uiScale(59);
		
		// The value and description arguments carry the fitting constraint for this 59-wide
		// button, alongside the label text itself.
		String textStats = L("Stats_::_button", __value__("Stats"),
				__description__("Label of the character stats button on the HUD button bar, drawn under the button icon.\n\n"
						+ "The translation may run somewhat longer than \"Stats\", but it has to fit a narrow button,\n"
						+ "about 6-7 latin letters wide. The button right next to it is exactly the same width and\n"
						+ "holds \"Skills\", while the wider one holding \"Character\" is a separate, larger size. A\n"
						+ "short word or a well understood abbreviation is better here than a full term that\n" + "overflows the button.\n"));
		button = new HudPanelButton(service, xAt, yAt, "ui_menu_stats", textStats, openStats, Utils.uiScale(59),
				(parent, x, y) -> {
					SimpleToolTip toolTip = new SimpleToolTip(
							service.keyBindings.printKeyText(JavaScanner.M("Stats"), "statsPane"),
							LocalizableText.T("View your character stats."), x, y);
					service.toolTipPositionService.placeTop(toolTip, parent);
					return toolTip;
				});
		addChildItem(button);
		xAt += Utils.uiScale(59);

		button = new HudPanelButton(service, xAt, yAt, "ui_menu_character", L("Character"), openCharacter, Utils.uiScale(80),
				(parent, x, y) -> {
					SimpleToolTip toolTip = new SimpleToolTip(
							service.keyBindings.printKeyText(JavaScanner.M("Character"), "characterPane"),
							LocalizableText.T("View details about your character."), x, y);
					service.toolTipPositionService.placeTop(toolTip, parent);
					return toolTip;
				});
		addChildItem(button);
		xAt += Utils.uiScale(80);

		button = new HudPanelButton(service, xAt, yAt, "ui_menu_magic", L("Magic"), openMagic, Utils.uiScale(61),
				(parent, x, y) -> {
					LocalizableText text = LocalizableText.T("View your magic skills.");
					SimpleToolTip toolTip = new SimpleToolTip(
							service.keyBindings.printKeyText(JavaScanner.M("Magic"), "magicPane"),
							text,
							x, y);
					service.toolTipPositionService.placeTop(toolTip, parent);
					return toolTip;
				});
		addChildItem(button);
		xAt += Utils.uiScale(61);

		// For the right group, xAt restarts 3 scaled pixels from the right edge, and each button
		// first moves it left by its own width. On a 1280-wide screen with unchanged scale, Menu,
		// Crafting, Actions and Quests start at 1212, 1147, 1082 and 1017, and Inventory starts at
		// 933.
		xAt = width - Utils.uiScale(3);
		int uiScale65 = Utils.uiScale(65);
		xAt -= uiScale65;
		// A null tooltip creator means hovering this button and the next three shows no tooltip.
		button = new HudPanelButton(service, xAt, yAt, "ui_menu_menu", L("Menu"), openMenu, uiScale65, null);
		addChildItem(button);

		xAt -= uiScale65;
		button = new HudPanelButton(service, xAt, yAt, "ui_menu_crafting", L("Crafting"), openCrafting, uiScale65, null);
		addChildItem(button);

		xAt -= uiScale65;
		button = new HudPanelButton(service, xAt, yAt, "ui_menu_actions", L("Actions"), openActions, uiScale65, null);
		addChildItem(button);

		xAt -= uiScale65;
		button = new HudPanelButton(service, xAt, yAt, "ui_menu_quest", L("Quests"), openQuest, uiScale65, null);
		addChildItem(button);

		xAt -= Utils.uiScale(84);
		button = new HudPanelButton(service, xAt, yAt, "ui_menu_inventory", L("Inventory"), openInventory, Utils.uiScale(84),
				(parent, x, y) -> {
					SimpleToolTip toolTip = new SimpleToolTip(
							service.keyBindings.printKeyText(JavaScanner.M("Inventory"), "inventoryPane"),
							LocalizableText.T("View your inventory and equipped items."), x, y);
					service.toolTipPositionService.placeTop(toolTip, parent);
					return toolTip;
				});
		addChildItem(button);

		int barWidth = Utils.uiScale(512);

		final int xPos = (int) Math.round((info.getScreenWidth() - barWidth) / 2.0);
	}

	@Override
	protected void _draw(final Graphics2D g) {
		// Skips painting when no background image was loaded.
		if (menuBackground != null) {
			// Both copies sit 39 scaled pixels above the bottom, 9 higher than the 30-high
			// buttons. The right copy starts at width minus 351, just left of the right group's
			// 347-wide span when scale leaves values unchanged.
			g.drawImage(menuBackground, 0, info.getScreenHeight() - Utils.uiScale(39), null);
			g.drawImage(menuBackground, info.getScreenWidth() - Utils.uiScale(351), info.getScreenHeight() - Utils.uiScale(39),
					null);
		}

	}
}
