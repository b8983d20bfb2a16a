/*
 * Shows the player's unlocked active abilities as a grid of hotbar icons in a pane placed above
 * the hotbar. The constructor registers the pane with the hotbar service, builds the icons through
 * refresh, and then positions the pane through resize. The width comes from a column count derived
 * from the screen width, and refresh sets the height from the last row it filled. When the width
 * changes, resize rebuilds the icons and shifts the exit button. The icon list is kept separately
 * from the children so callers can index icons.
 */
package dot.gui.abilitypicker;

import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityWrapper;
import dot.data.debug.GameSettings;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.ExitButtonOld;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hotbar.hotbarcontent.AbilityHotbarIconContent;
import dot.gui.hud.Hotbar;
import dot.interaction.abilities.HotbarService;

import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.ArrayList;

public class AbilityPicker extends Pane implements ScreenSizeDependent {
	protected ScreenInfo screenInfo;
	public static final int SIDE_PADDING = 15;
	private final GameContextService service;

	private ArrayList<HotbarIcon> abilityIcons = new ArrayList<>();

	public AbilityPicker(ScreenInfo info, GameContextService service) {
		super(new Rectangle(0, 0, 512, 350));
		shape.width = uiScale(shape.width);
		shape.height = uiScale(shape.height);
		this.screenInfo = info;
		alwaysConsumeMouseEvent = true;
		this.service = service;
		this.service.hotbarService.startPickingAbilities(this);
		refresh();
		resize();
		GuiUtils.addExitButtonOld(this);
	}

	@Override
	protected boolean _mouseRightFirstPressed(int x, int y) {
		this.service.guiCreationService.closeAbilityPicker();
		return true;
	}

	public int getPickerColumns() {
		int screenWidth = screenInfo.getScreenWidth();
		int hotbarColumns = Hotbar.getHotbarColumns(screenWidth);
		// Adds half of the hotbar columns beyond ten, using integer division: 16 hotbar columns
		// give 10 + 3 = 13, 11 give 10 + 0 = 10, and 8 give 10 + (-1) = 9.
		return 10 + (hotbarColumns - 10) / 2;
	}

	public int getPickerRows() {
		int pickerColumns = getPickerColumns();
		int abilityCount = abilityIcons.size();
		// Ceiling division over active icons only. For example, 25 icons in 13 columns gives (25 +
		// 12) / 13 = 2 rows, and zero icons gives zero rows.
		return (abilityCount + pickerColumns - 1) / pickerColumns;
	}

	public int getAbilityCount() {
		return abilityIcons.size();
	}

	public HotbarIcon getAbilityByIndex(int index) {
		// An out-of-range index returns null instead of throwing.
		if (index < 0 || index >= abilityIcons.size()) {
			return null;
		}
		return abilityIcons.get(index);
	}

	public void refresh() {
		// Remove the previous icons
		childItems.removeIf(element -> element instanceof HotbarIcon);
		abilityIcons.clear();

		// Add one icon for each available ability
		ArrayList<AbilityData> abilities = this.service.playerAbilities.unlockedAbilities;
		// The width must be current before maxWidth is computed below, because the wrap point
		// depends on it.
		refreshSize();
		int sidePadding = uiScale(SIDE_PADDING);
		int iconPadding = uiScale(4);
		int iconSize = uiScale(42);
		int x = shape.x + sidePadding;
		// The first row starts below the header text: 70, 20 and 3 scaled pixels from the top.
		int y = shape.y + uiScale(70) + uiScale(20) + uiScale(3);
		// An icon wraps to the next row when its left edge passes this point, which means it would
		// not fit before the right padding.
		final int maxWidth = (shape.x + shape.width) - iconSize - sidePadding;
		for (AbilityData ability : abilities) {
			// Only actives are displayed here
			if (ability.type.isPassive) continue;

			if (x > maxWidth) {
				x = shape.x + sidePadding;
				y += iconSize + iconPadding;
			}
			AbilityWrapper ab = this.service.abilityService.getWrapper(ability);
			HotbarIcon abilityIcon = new HotbarIcon(x, y, this.service, false, null);
			abilityIcon.content = new AbilityHotbarIconContent(this.service, ab);
			childItems.add(abilityIcon);
			abilityIcons.add(abilityIcon);
			x += iconSize + iconPadding;
		}

		// Update the height
		shape.height = y + uiScale(50) - shape.y;

		// If the user uses keyboard control, the icons have changed so the control need to be refreshed
		HotbarService hotbarService = this.service.hotbarService;
		if (hotbarService.isKeyboardControlEnabled()) {
			hotbarService.refreshKeyboardControl();
		}
	}

	public void refreshSize() {
		int sidePadding = uiScale(SIDE_PADDING);
		int iconPadding = uiScale(4);
		int iconSize = uiScale(42);
		int pickerColumns = getPickerColumns();
		shape.width = sidePadding * 2 + iconPadding * (pickerColumns - 1) + iconSize * pickerColumns;
	}

	@Override
	public void resize() {
		// The icon layout depends on the screen width,
		// so rebuild the icons when the width changes
		int beforeWidth = shape.width;
		refreshSize();
		// A rebuild happens only when the column count changed the width. The exit button is then
		// shifted by the width difference so it stays the same distance from the right edge.
		if (shape.width != beforeWidth) {
			refresh();

			// The close button must also be moved
			ExitButtonOld exitButtonOld = (ExitButtonOld) this.childItems.stream().filter(e -> e instanceof ExitButtonOld).findFirst().orElse(null);
			if (exitButtonOld != null) {
				exitButtonOld.move(exitButtonOld.shape.x + shape.width - beforeWidth, exitButtonOld.shape.y);
			}
		}

		// Center horizontally and align on the hotbar vertically
		int x = (int) Math.round((screenInfo.getScreenWidth() - shape.width) / 2.0);
		// The pane's bottom sits 54 scaled pixels above the screen bottom, plus 46 more for each
		// hotbar row beyond the first.
		int y = screenInfo.getScreenHeight() - shape.height
				- uiScale(54)
				- uiScale(46 * (GameSettings.hotbarRows - 1));
		move(x, y);
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.setColor(DefinedColors.PanelBackground);
		g.fill(shape);
		g.setColor(Color.BLACK);
		g.draw(shape);
		g.setColor(Color.white);
		g.setFont(uiScale(DefinedFonts.Text16));
		int xAt = shape.x + uiScale(SIDE_PADDING);
		int yAt = shape.y + uiScale(64);

		ArrayList<AbilityData> abilities = this.service.playerAbilities.unlockedAbilities;
		// The message is chosen from all unlocked abilities, passives included, while the icons
		// show only actives.
		if (abilities.isEmpty()) {
			g.drawString(GameContextService.L("You have not yet learned any abilities."), xAt, yAt);
		} else {
			g.drawString(GameContextService.L("Click to drag abilities to your hotbar."), xAt, yAt);
			g.drawString(GameContextService.L("Right-click anywhere on your hotbar bar to open and close this menu."),
					xAt, yAt + uiScale(20));
		}

		GuiUtils.drawTitleScaled(g, GameContextService.L("Abilities"), shape);
	}
}
