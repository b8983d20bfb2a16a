/*
 * Builds and lays out the bottom-of-screen ability bar: a grid of slots whose rows come from the
 * game settings and whose columns grow with screen width, plus swap, edit and row-arrow buttons,
 * resource bars, a frame and an orb. Layout is worked out in raw coordinates and passed through
 * uiScale. refreshSize must run before refreshPosition, which must run before refreshControls,
 * because each reads the shape the previous step set. refreshControls rebuilds every child and
 * slot, so layout changes are followed by the hotbar service's refreshIcons. Slot contents are
 * edited here in place and mirrored into the service's cached positions.
 */
package dot.gui.hud;

import dot.GameContextService;
import dot.Main;
import dot.controls.KeyBindings;
import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityWrapper;
import dot.data.debug.GameSettings;
import dot.events.PlayerInputWeaponSwapEvent;
import dot.gui.GuiCreationService;
import dot.gui.SmallButton;
import dot.gui.abilities.AbilityService;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.hotbar.hotbarcontent.AbilityHotbarIconContent;
import dot.gui.hotbar.hotbarcontent.HotbarIconContent;
import dot.gui.options.events.HotbarOptionUpdateEvent;
import dot.interaction.abilities.HotbarService;
import dot.render.Redrawable;

import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import static dot.data.abilities.AbilityHighlightType.NoHighlight;
import static dot.deployment.localization.JavaScanner.M;
import static dot.gui.DefinedFonts.Text14;
import static dalrovel.Utils.uiScale;
import static dalrovel.localization.LocalizableText.T;

public class Hotbar extends UxConcreteElement implements ScreenSizeDependent, Redrawable, UxScalingElement
{
	/**
	 * Raw pixel size of the whole bar art, including side margins and top strip. WIDTH and HEIGHT
	 * give the area the shape covers: 552 by 84 at ten columns and one row.
	 */
	public static final int TRUE_WIDTH = 602;
	public static final int TRUE_HEIGHT = 113;
	public static final int SIDE_WIDTH = 25;
	public static final int TOP_HEIGHT = 29;
	public static final int WIDTH = TRUE_WIDTH - 2 * SIDE_WIDTH;
	public static final int HEIGHT = TRUE_HEIGHT - TOP_HEIGHT;
	public static final int MIN_COLUMNS = 10;
	public static final int MAX_COLUMNS = 30;
	public static final int MIN_ROWS = 1;
	public static final int MAX_ROWS = 3;
	public static final int MAX_SLOTS = MAX_COLUMNS * MAX_ROWS;
	/**
	 * Raw distance between neighbouring slots. Each column beyond MIN_COLUMNS and each row beyond
	 * the first adds this much to the width or height.
	 */
	public static final int SLOT_STEP = 46;
	public static final int SLOT_X_AT = 47;
	public static final int SLOT_Y_AT = 38;
	public static final int BACKGROUND_X_AT = 9;
	public static final int BACKGROUND_Y_AT = 36;

	private final GameContextService service;
	/**
	 * Background prerendered at screen scale, replaced whole by refreshBackgroundImage.
	 */
	private BufferedImage image;
	/**
	 * Visible slots in row-major order, bottom row first, so a slot's list index is row times
	 * visible columns plus column. refreshControls rebuilds this list.
	 */
	public ArrayList<HotbarIcon> hotbarSlots;
	private HealthBar healthBar;
	private EnergyBar energyBar;
	private WisdomBar wisdomBar;
	public WisdomOrb wisdomOrb;

	public Hotbar(GameContextService service)
	{
		super(new Rectangle(0, 0, WIDTH, HEIGHT));
		this.service = service;

		// Order matters: position is computed from the new size, and the controls from the new
		// position.
		refreshSize();
		refreshPosition();
		refreshControls();
		refreshBackgroundImage();

		// Any hotbar option change triggers a full rebuild, including the icon refresh that the
		// constructor itself does not perform.
		EventBus.subscribe(HotbarOptionUpdateEvent.class, event -> refresh());
	}

	/**
	 * Adds one column for each full scaled slot step by which the screen is wider than a scaled
	 * 1280, caps the result at the configured column count, then floors it at ten. If uiScale
	 * leaves values unchanged, a 1920-wide screen gives 10 + floorDiv(640, 46) = 23 columns. A
	 * screen narrower than 1280 gives a negative quotient and falls back to 10.
	 */
	public static int getHotbarColumns(int screenWidth)
	{
		int hotbarSlotStep= uiScale(SLOT_STEP);
		int defaultScreenWidth = uiScale(1280);
		int hotbarColumns = MIN_COLUMNS + Math.floorDiv(screenWidth - defaultScreenWidth, hotbarSlotStep);
		return Math.max(Math.min(hotbarColumns,GameSettings.hotbarColumns),MIN_COLUMNS);
	}

	public int getHotbarColumns()
	{
		return getHotbarColumns(service.gameStateManager.getScreenWidth());
	}

	private void refreshBackgroundImage()
	{
		// The canvas extends the shape by the scaled side margins and top strip, plus two pixels
		// for the two-pixel downward offset given to the row art.
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width + uiScale(2 * SIDE_WIDTH), shape.height + uiScale(TOP_HEIGHT)+2, 6);
		Graphics2D g = newImage.createGraphics(); 
		GraphicsUtility.setRenderingTips(g);

		// The black fill sits behind the row art, inset by x on both sides and running to the
		// bottom edge.
		int x = uiScale(SIDE_WIDTH + BACKGROUND_X_AT) -2;
		int y = uiScale(TOP_HEIGHT + BACKGROUND_Y_AT);
		g.setColor(Color.BLACK);
		g.fillRect(x, y, newImage.getWidth() - 2 * x, newImage.getHeight() - y);

		int hotbarColumns = getHotbarColumns();
		int hotbarRows = GameSettings.hotbarRows;
		int hotbarColumnExtra = hotbarColumns - MIN_COLUMNS;
		// i counts down from the row count, so the top row uses the art with the highest suffix
		// and the bottom row uses the art ending in 1.
		for (int i = hotbarRows ; i > 0; i--)
		{
			int xAtRaw = 34;
			int xAt = uiScale(xAtRaw);
			int yAtRaw = TOP_HEIGHT + BACKGROUND_Y_AT + (hotbarRows - i) * SLOT_STEP;
			int yAt = uiScale(yAtRaw) + 2; // slight offset
			BufferedImage leftPartRaw = ImageBank.instance.getImage("ui_abilitybar_bg_left" + i);
			BufferedImage leftPart =  uiScale(leftPartRaw);
			BufferedImage rightPart = ImageBank.instance.getImageUIScaled("ui_abilitybar_bg_right" + i);

			g.drawImage(leftPart, xAt, yAt, null);
			// The unscaled left image's width advances a raw cursor, so each later x is scaled
			// from raw units rather than summed in scaled pixels.
			xAtRaw += leftPartRaw.getWidth();

			if (hotbarColumnExtra > 0)
				{
					BufferedImage centerTile = ImageBank.instance.getImageUIScaled("ui_abilitybar_bg_tile" + i);
					// One 46-wide centre tile per column beyond ten stretches the row before the
					// right end cap.
					for (int j = 0; j < hotbarColumnExtra; j++)
					{
						g.drawImage(centerTile, uiScale(xAtRaw), yAt, null);
						xAtRaw += SLOT_STEP;
					}
				}

			g.drawImage(rightPart, uiScale(xAtRaw), yAt, null);
		}

		BufferedImage slotBackground = ImageBank.instance.getImageUIScaled("ui_abilitybar_slot");
		for (int i = hotbarRows ; i > 0; i--)
		{
			// Slot backdrops use the same top-down row order as the art above, with columns
			// starting at raw x 72.
			int yAtRaw = TOP_HEIGHT + SLOT_Y_AT + (hotbarRows - i) * SLOT_STEP;
			int yAt = uiScale(yAtRaw) + 2;
			for (int j = 0; j < hotbarColumns; j++)
			{
				int xAtRaw = SIDE_WIDTH + SLOT_X_AT + j * SLOT_STEP;
				int xAt = uiScale(xAtRaw);
				g.drawImage(slotBackground, xAt, yAt, null);
			}
		}

		g.dispose();
		// The field is swapped only after painting completes.
		image = newImage;
	}

/**
 * Full rebuild in the constructor's order, then asks the hotbar service to refresh icons, because
 * refreshControls has just replaced every slot object.
 */
public void refresh() {
	refreshSize();
	refreshPosition();
	refreshControls();
	refreshBackgroundImage();
	service.hotbarService.refreshIcons();
}

	@Override
	public void resetScale()
	{
		refresh();
	}

	@Override
	public void resize()
	{
		// Background and placement are always redone. Slots and buttons are rebuilt only when the
		// width changed, and the width depends on the column count.
		int beforeWidth = shape.width;
		refreshSize();
		refreshPosition();
		refreshBackgroundImage();
		if (shape.width != beforeWidth)
		{
			refreshControls();
			service.hotbarService.refreshIcons();
		}
	}

	@Override
	public void redraw()
	{
		refreshBackgroundImage();
	}

	/**
	 * Right-clicking the bar closes the ability picker if the hotbar service reports that picking
	 * is in progress, and opens it otherwise. The click is reported as handled in both cases.
	 */
	@Override
	protected boolean _mouseRightFirstPressed(int x, int y)
	{
		GuiCreationService guiCreationService = service.guiCreationService;
		HotbarService hotbarService = service.hotbarService;
		if (hotbarService.isPickingAbilities())
			guiCreationService.closeAbilityPicker();
		else
			guiCreationService.showAbilityPicker();
		return true;
	}

	@Override
	protected void _draw(Graphics2D g)
	{
		HotbarService hotbarService = service.hotbarService;
		// Offsets position for Graphics2D interpretation
		int xOrigin = shape.x - uiScale(SIDE_WIDTH);
		// Drawn two pixels higher to cancel the two-pixel offset baked into the background rows.
		int yOrigin = shape.y - uiScale(TOP_HEIGHT);
		g.drawImage(image, xOrigin, yOrigin - 2, null);

		// activeHotbar is zero-based and the label is one-based, so 0 prints as 1.
		int hotBar = 1 + hotbarService.activeHotbar;
		g.setColor(Color.WHITE);
		g.setFont(uiScale(Text14));
		int hotbarRows = GameSettings.hotbarRows;
		// Shifting by the extra rows keeps the label beside the bottom row as rows are added.
		int hotbarRowShiftRaw = (hotbarRows - 1) * SLOT_STEP;
		g.drawString("" + hotBar, xOrigin + uiScale(52), yOrigin + uiScale(93 + hotbarRowShiftRaw));
	}

	private void refreshControls()
	{
		Main gameStateManager = service.gameStateManager;
		KeyBindings keyBindings = service.keyBindings;
		int hotbarColumns = getHotbarColumns();
		int hotbarRows = GameSettings.hotbarRows;
		int hotbarColumnShiftRaw = (hotbarColumns - MIN_COLUMNS) * SLOT_STEP;
		int hotbarRowShiftRaw = (hotbarRows - 1) * SLOT_STEP;
		// Previous slots are discarded here, so their contents have to be filled back in
		// separately (see refresh).
		hotbarSlots = new ArrayList<HotbarIcon>();

		// Every child is recreated below, so the old buttons, bars, frame and orb are removed
		// first.
		childItems.clear();

		ArrayList <HotbarIconPosition> positions = HotbarIconPosition.getPositions();
		int xOrigin = shape.x - uiScale(SIDE_WIDTH);
		int yOrigin = shape.y - uiScale(TOP_HEIGHT);
		for (int i = 0; i < hotbarRows; i++)
		{
			// Loop row 0 is the bottom row. With three rows it sits at raw y 67 + 92 = 159, and
			// row 2 sits at 67.
			int yAtRaw = 67 + (hotbarRows - i - 1) * SLOT_STEP;
			int yAt = yOrigin + uiScale(yAtRaw);
			for (int j = 0; j < hotbarColumns; j++)
			{
				int xAtRaw = 73 + j * SLOT_STEP;
				int xAt = xOrigin + uiScale(xAtRaw);
				// Positions are looked up with the fixed 30-wide stride, so a slot keeps the same
				// id and key label whatever the number of visible columns. hotbarSlots itself is
				// packed densely.
				HotbarIconPosition position = positions.get(i * MAX_COLUMNS + j);
				HotbarIcon abilityIcon = new HotbarIcon(xAt, yAt, service, true, position);
				hotbarSlots.add(abilityIcon);
			}
		}

		// The swap and edit buttons sit just right of the last column. The swap button lines up
		// with the bottom row and the edit button sits 22 raw pixels below it.
		int xAtRaw = 72 + hotbarColumns * SLOT_STEP + 3;
		int xAt = xOrigin + uiScale(xAtRaw);
		int yAtRaw = 67 + hotbarRowShiftRaw + 1;
		int yAt = yOrigin + uiScale(yAtRaw);
		BufferedImage swapIcon = ImageBank.instance.getImageUIScaled("ui_abilitybar_icon_sidearrows");
		LocalizableText tooltipTitle = keyBindings.printKeyText(M("Swap to alternate"), "swapWeapons");
		LocalizableText tooltipText = T("Swap your equipped main and off hand items with those items in your alternate slots.\nThis action ends your turn.\n");
		SmallButton swapButton = new SmallButton(service, gameStateManager, swapIcon, xAt, yAt,
				() -> {EventBus.fire(new PlayerInputWeaponSwapEvent());}, tooltipTitle, tooltipText);
		childItems.add(swapButton);
		yAtRaw += SLOT_Y_AT - 16;
		yAt = yOrigin + uiScale(yAtRaw);
		BufferedImage editIcon = ImageBank.instance.getImageUIScaled("ui_abilitybar_icon_sidegear");
		tooltipTitle = keyBindings.printKeyText(M("Edit abilities"), "showAbilityPicker");
		tooltipText = T("Choose what abilities to place on your hotbar.");
		SmallButton editButton = new SmallButton(service, gameStateManager, editIcon, xAt, yAt,
				() -> service.guiCreationService.showAbilityPicker(), tooltipTitle, tooltipText);
		childItems.add(editButton);

		// The row arrows sit at the left end and also follow the bottom row.
		int xArrowShift = uiScale(SLOT_STEP);
		BufferedImage icon = ImageBank.instance.getImageUIScaled("ui_abilitybar_icon_uparrow");
		SmallButton barUpButton = new SmallButton(service, gameStateManager, icon, xOrigin + xArrowShift,
				yOrigin + uiScale(63 + 3 + hotbarRowShiftRaw),
				() -> service.hotbarService.abilityBarUp(), null, null);
		childItems.add(barUpButton);
		icon = ImageBank.instance.getImageUIScaled("ui_abilitybar_icon_downarrow");
		SmallButton barDownButton = new SmallButton(service, gameStateManager, icon, xOrigin + xArrowShift,
				yOrigin + uiScale(91 + hotbarRowShiftRaw),
				() -> service.hotbarService.abilityBarDown(), null, null);
		childItems.add(barDownButton);

		int barWidth = uiScale(260);
		int yBarAt = yOrigin + uiScale(34) - 2;
		// The health and energy bars keep a fixed width and move right by half the added column
		// width to stay centred. Three extra columns add 138 raw, which moves the health bar from
		// 38 to 107.
		healthBar = new HealthBar(service, xOrigin + uiScale(38 + hotbarColumnShiftRaw / 2), yBarAt,
				barWidth);
		addChildItem(healthBar);
		energyBar =
				new EnergyBar(service, xOrigin + uiScale(304 + hotbarColumnShiftRaw / 2), yBarAt, barWidth);
		addChildItem(energyBar);
		// The wisdom bar instead stretches by the full added width.
		wisdomBar =
				new WisdomBar(service, xOrigin + uiScale(46), yOrigin + uiScale(57) - 2,
						uiScale(514 + hotbarColumnShiftRaw));
		addChildItem(wisdomBar);

		// The frame is created at the origin and then moved onto the bar's own top-left corner.
		HotbarFrame frame = new HotbarFrame(service, hotbarColumns, hotbarRows);
		frame.shape.x = shape.x;
		frame.shape.y = shape.y;
		addChildItem(frame);

		childItems.addAll(hotbarSlots);
		// The last argument tells the orb whether the bar is wider than ten columns.
		wisdomOrb = new WisdomOrb(service,
				xOrigin + uiScale(18) + uiScale(6), yOrigin + uiScale(61) - uiScale(18),
				hotbarColumns > MIN_COLUMNS);
		addChildItem(wisdomOrb);
		// A newly created orb needs its visibility set from the current skill points.
		refreshWisdomOrb();

	}

	private void refreshPosition()
	{
		int y = service.gameStateManager.getScreenHeight() - shape.height;
		// Bottom-aligned and horizontally centred, with half pixels rounded. A 552-wide bar on a
		// 1920 screen starts at x 684.
		int x = (int) Math.round((service.gameStateManager.getScreenWidth() - shape.width) / 2.0);
		move(x, y);
	}

	private void refreshSize()
	{
		int hotbarColumnShiftRaw = (getHotbarColumns() - MIN_COLUMNS) * SLOT_STEP;
		int hotbarRowShiftRaw = (GameSettings.hotbarRows - 1) * SLOT_STEP;
		// Scaling the full width and subtracting the scaled margins makes the shape width plus
		// uiScale of both margins equal uiScale of the full art width exactly. This keeps the
		// shape and the background canvas free of rounding gaps.
		shape.width = uiScale(WIDTH + hotbarColumnShiftRaw + 2 * SIDE_WIDTH) - uiScale(2 * SIDE_WIDTH);
		shape.height = uiScale(HEIGHT + hotbarRowShiftRaw + TOP_HEIGHT) - uiScale(TOP_HEIGHT);
	}

	/**
	 * Clears only the first slot in list order whose ability content wraps this exact ability
	 * object, and drops that slot's cached position. Other content types are skipped.
	 */
	public void tryRemove(AbilityData ability)
	{
		HotbarService hotbarService = service.hotbarService;
		HotbarIconContent contentCompare;
		AbilityHotbarIconContent abilityContent;
		for (HotbarIcon slot : hotbarSlots)
		{
			contentCompare = slot.content;
			if (contentCompare == null || !(contentCompare instanceof AbilityHotbarIconContent))
				continue;
			abilityContent = (AbilityHotbarIconContent)contentCompare;
			if (abilityContent.wrapper == null || abilityContent.wrapper.ability != ability)
				continue;
			slot.content = null;
			hotbarService.clearCachedPosition(slot.position.id);
			return;
		}
	}

	public void tryEquip(AbilityData ability)
	{
		AbilityService abilityService = service.abilityService;
		AbilityWrapper abilityWrapper = abilityService.getWrapper(ability);
		HotbarIconContent contentCompare;
		AbilityHotbarIconContent content = new AbilityHotbarIconContent(service, abilityWrapper);
		// Removing every slot with equal content first keeps the ability on at most one slot. It
		// then goes into the first empty slot in list order, starting at the bottom row's left
		// end. If no slot is empty, nothing is placed.
		clearMatching(content);
		for (HotbarIcon abilitySlot : hotbarSlots)
		{
			contentCompare = abilitySlot.content;
			if (contentCompare != null)
				continue;
			abilitySlot.content = content;
			// Records the new placement with the hotbar service.
			service.hotbarService.saveCachedPosition(abilitySlot);
			return;
		}
	}

	/**
	 * Resets highlight and toggle state, and restarts the ability's full cooldown unless the
	 * wrapper reports that it is in its first toggled turn.
	 */
	public void enableToggle(AbilityData ability)
	{
		AbilityService abilityService = service.abilityService;
		AbilityWrapper abilityWrapper = abilityService.getWrapper(ability);
		abilityWrapper.setHighlight(NoHighlight);
		abilityWrapper.setToggle(false);
		if (!abilityWrapper.isToggleFirstTurn())
			abilityWrapper.turnsCoolDown = ability.cooldown;
	}

	/**
	 * Unlike tryRemove, this clears every matching slot, not just the first.
	 */
	public void clearMatching(HotbarIconContent content)
	{
		for (HotbarIcon slot : hotbarSlots)
			if (slot.hasSameContent(content))
			{
				slot.content = null;
				service.hotbarService.clearCachedPosition(slot.position.id);
			}
	}

	/**
	 * Compares against the given icon's content, so the icon itself is cleared as well when it
	 * belongs to this bar.
	 */
	public void clearMatching(HotbarIcon hotbarIcon)
	{
		for (HotbarIcon slot : hotbarSlots)
			if (slot.hasSameContent(hotbarIcon.content))
			{
				slot.content = null;
				service.hotbarService.clearCachedPosition(slot.position.id);
			}
	}

	/**
	 * Returns the first slot in list order that lies under the pointer and is not the given icon,
	 * or null when there is none.
	 */
	public HotbarIcon getSlot(HotbarIcon icon, int mouseX, int mouseY)
	{
		for (HotbarIcon abilitySlot : hotbarSlots)
		{
			if (abilitySlot == icon)
				continue;

			if (abilitySlot.shape.contains(mouseX, mouseY))
				return abilitySlot;
		}
		return null;
	}

	/* Get Ability panel mapping corresponding to raw index. */
	public HotbarIcon getSlotByRawIndex(int index)
	{
		// Raw indexes use the 30-wide grid with row 0 at the bottom and expect a non-negative
		// value. Index 32 is row 1, column 2; with 12 visible columns that is hotbarSlots entry 1
		// * 12 + 2 = 14. Columns or rows that are not shown give null.
		int columnIndex = index % MAX_COLUMNS;
		int rowIndex = index / MAX_COLUMNS;
		int hotbarColumns = getHotbarColumns();
		int hotbarRows = GameSettings.hotbarRows;
		if (columnIndex >= hotbarColumns || rowIndex >= hotbarRows)
			return null;
		return hotbarSlots.get(rowIndex * hotbarColumns + columnIndex);

	}

	/* Get Ability panel mapping for a key-ordered index, where 0 maps to the last slot of its group of ten. */
	public HotbarIcon getSlotByIndex(int index)
	{
		if (hotbarSlots == null)
			return null;

		// Moves index 0 to 9 and every other index back by one within its group of ten: 0 gives 9,
		// 1 gives 0, 10 gives 19 and 11 gives 10. This inverts the position id formula, so passing
		// a slot's id finds that slot.
		int position = index - index % 10 + (index + 9) % 10;
		return getSlotByRawIndex(position);
	}

	public void triggerAbility(int position)
	{
		// Positions are one-based here, so 1 triggers raw slot 0. Slots that are not shown are
		// ignored.
		HotbarIcon abilityIcon = getSlotByRawIndex(position - 1);
		if (abilityIcon == null)
			return;
		abilityIcon.trigger();
	}

	public HealthBar getHealthBar()
	{
		return healthBar;
	}

	public EnergyBar getEnergyBar()
	{
		return energyBar;
	}

	public WisdomBar getWisdomBar()
	{
		return wisdomBar;
	}

	public void refreshWisdomOrb()
	{
		// The orb is shown only while unspent skill points remain.
		if (service.playerSkills.skillPoints > 0)
			wisdomOrb.setVisible(true);
		else
			wisdomOrb.setVisible(false);
	}
}
