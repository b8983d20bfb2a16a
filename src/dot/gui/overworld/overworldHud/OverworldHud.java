/*
 * Builds and draws the overworld bottom bar as one screen-wide image tiled from bar pieces, with
 * child controls on top: an explore button, the faction and wilderness overlay toggles, a
 * movement-cost readout, a damage icon, the weariness orb, the travel-mode buttons and the bar's
 * middle piece. refresh() renders the image first, because createImage() sets the right-part
 * origin that places every right-side control, then clears and refills childItems. refresh() runs
 * again on resize and scale reset. The damage icon alone is rebuilt after each player cleanup turn
 * phase through an event bus subscription that is dropped on close. Drawing paints the world time
 * at the top right, then the bar image.
 */
package dot.gui.overworld.overworldHud;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.GameTextBank;
import dot.data.ImageBank;
import dot.data.statuseffects.MoveCautiouslyStatusEffect;
import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.data.statuseffects.wounds.PoisonActiveStatusEffect;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;
import dot.deployment.localization.JavaScanner;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.SimpleToolTip;
import dot.gui.TooltipCreator;
import dot.interaction.commands.PlayerEnterTileFromOverworld;
import dot.interaction.turnPhases.events.TurnPhasePlayerCleanupCompleteEvent;
import dot.items.IConsumes;

import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import modules.core.statusEffects.StarvingStatusEffect;

public class OverworldHud extends UxAbstractElement implements ScreenSizeDependent, UxScalingElement {

	public ScreenInfo info;
	public GameContextService service;
	private OverworldDamageIcon damageIcon;
	private ComplexButton factionButton;
	private ComplexButton dangerButton;

	public OverworldHud(ScreenInfo info, GameContextService service) {
		this.info = info;
		this.service = service;
		// Runs once here so the HUD has its image and children before the first draw; it needs
		// info and service set above.
		refresh();

		var parent = this;
		// The listener is kept in a variable so the same instance can be passed to unsubscribe
		// when the HUD closes.
		var refreshIcon = new IConsumes<TurnPhasePlayerCleanupCompleteEvent>() {
			@Override
			public void consumeEvent(TurnPhasePlayerCleanupCompleteEvent event) {
				parent.refreshDamageIcon();
			}
		};
		EventBus.subscribe(TurnPhasePlayerCleanupCompleteEvent.class, refreshIcon);
		// Without this the bus would keep calling refreshDamageIcon on a closed HUD.
		onClose(() -> EventBus.unsubscribe(TurnPhasePlayerCleanupCompleteEvent.class, refreshIcon));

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
	 * Runs the same toggle the button click runs, so the overlay flag and highlight stay in step.
	 * It does nothing while the button is null.
	 */
	public void triggerWildernessOverlay() {
		if (dangerButton == null)
			return;
		dangerButton.action.execute();
	}

	public void triggerFactionOverlay() {
		if (factionButton == null)
			return;
		factionButton.action.execute();
	}

	/**
	 * Can be called repeatedly. Clearing childItems keeps controls from stacking, and createImage
	 * must come first because xRightPart and yRightPart are read below.
	 */
	public void refresh() {
		createImage();
		childItems.clear();

		var yAt = yRightPart + Utils.uiScale(10);
		// Raw offsets add up to 14, 130, 168, 206 and 315 for cost, faction, danger, explore and
		// explore end. Each is scaled on its own and added to xRightPart, so the explore width is
		// scale(315) minus scale(206).
		var xAtRaw = 14;
		var xCost = xRightPart + Utils.uiScale(xAtRaw);

		xAtRaw += 116;
		var xFaction = xRightPart + Utils.uiScale(xAtRaw);

		xAtRaw += 38;
		var xDanger = xRightPart + Utils.uiScale(xAtRaw);

		xAtRaw += 38;
		var xExplore = xRightPart + Utils.uiScale(xAtRaw);

		xAtRaw += 109;
		var widthExplore = xRightPart + Utils.uiScale(xAtRaw) - xExplore;

		var exploreCommand = new PlayerEnterTileFromOverworld(service);
		var overworldExploreButton = new OverworldExploreButton(service, xExplore, yAt, widthExplore, exploreCommand);
		childItems.add(overworldExploreButton);

		var icon = ImageBank.instance.getImageUIScaledAlias("ui_flag_icon");
		factionButton = new ComplexButton(service, xFaction, yAt, icon, null);
		factionButton.iconOffsetX = Utils.uiScale(7);
		factionButton.iconOffsetY = Utils.uiScale(5);
		factionButton.shape.width = Utils.uiScale(32);
		factionButton.shape.height = Utils.uiScale(32);
		factionButton.highlightColor = new Color(0x6f7456);
		factionButton.backgroundColor = new Color(0x343c3e);
		factionButton.disabledColor = new Color(0x3f4a4d);
		factionButton.borderSize = 0;
		// Flips the shared flag on service and mirrors it in the highlight; the flag lives on
		// service, so it survives refreshes.
		factionButton.action = () -> {
			service.showFactionGrid = !service.showFactionGrid;
			factionButton.setHighlight(service.showFactionGrid);
		};
		// A rebuilt button starts highlighted to match the flag's current value rather than the
		// default.
		factionButton.setHighlight(service.showFactionGrid);
		// Built on each hover; the title is run through printKeyText with the "factionOverlay"
		// binding.
		factionButton.tooltipCreator = (parent, x, y) -> {
			var titleText = service.keyBindings.printKeyText(JavaScanner.M("Faction Influence"), "factionOverlay");
			var textText = LocalizableText.T("Enable the faction influence overlay.");
			SimpleToolTip toolTip = new SimpleToolTip(titleText, textText, x, y);
			service.toolTipPositionService.placeTop(toolTip, parent);
			return toolTip;
		};
		childItems.add(factionButton);

		icon = ImageBank.instance.getImageUIScaledAlias("ui_wilderness_icon");
		dangerButton = new ComplexButton(service, xDanger, yAt, icon, null);
		dangerButton.iconOffsetX = Utils.uiScale(7);
		dangerButton.iconOffsetY = Utils.uiScale(5);
		dangerButton.shape.width = Utils.uiScale(32);
		dangerButton.shape.height = Utils.uiScale(32);
		dangerButton.highlightColor = new Color(0x6f7456);
		dangerButton.backgroundColor = new Color(0x343c3e);
		dangerButton.disabledColor = new Color(0x3f4a4d);
		dangerButton.borderSize = 0;
		dangerButton.action = () -> {
			service.showDangerGrid = !service.showDangerGrid;
			dangerButton.setHighlight(service.showDangerGrid);
		};
		dangerButton.setHighlight(service.showDangerGrid);
		dangerButton.tooltipCreator = (parent, x, y) -> {
			var titleText = service.keyBindings.printKeyText(JavaScanner.M("Wilderness Danger"), "wildernessOverlay");
			var textText = LocalizableText.T("Enable the wilderness danger overlay.\n" //
					+ "[p]\n" //
					+ "Wilderness danger represents the chance that moving into this tile will trigger a\n" //
					+ "faction or wilderness event.\n");

			SimpleToolTip toolTip = new SimpleToolTip(titleText, textText, x, y);
			service.toolTipPositionService.placeTop(toolTip, parent);
			return toolTip;
		};
		childItems.add(dangerButton);

		var overworldMovementCost = new OverworldMovementCost(service, xCost, yAt);
		childItems.add(overworldMovementCost);

		// childItems was just cleared, so the old damageIcon is no longer in it. The call removes
		// nothing and adds a fresh icon only if the player is taking damage.
		refreshDamageIcon();

		var wearinessBar = new WearinessOrb(service);
		childItems.add(wearinessBar);

		addTravelButtons();

		var bottomMiddle = new OverworldHudBottomMiddle(service);
		childItems.add(bottomMiddle);
	}

	/**
	 * Places two mutually exclusive buttons over a 216-wide (scaled) middle area that starts 120
	 * scaled pixels above the screen bottom. The standard button uses the horizontally flipped
	 * background.
	 */
	private void addTravelButtons() {

		var screenInfo = service.gameStateManager;
		var centerPartWidth = Utils.uiScale(216);
		var xCenterPart = (int) ((screenInfo.getScreenWidth() - centerPartWidth) / 2.0);
		var yCenterPart = screenInfo.getScreenHeight() - Utils.uiScale(120);

		// Travel Buttons
		var buttonBackground = ImageBank.instance.getImageUIScaledAlias("overworldbar_toggle_unpressed");
		var buttonBackgroundFlipped = GraphicsUtility.flipHorizontal(buttonBackground);

		var standardTooltip = new TooltipCreator() {

			@Override
			public UxConcreteElement create(UxConcreteElement parent, int x, int y) {
				var gameText = GameTextBank.instance.get("travel_mode_standard");
				SimpleToolTip toolTip = new SimpleToolTip(gameText.titleText, gameText.textText, x, y);
				service.toolTipPositionService.placeTop(toolTip, parent);
				return toolTip;
			}
		};
		var cautionTooltip = new TooltipCreator() {

			@Override
			public UxConcreteElement create(UxConcreteElement parent, int x, int y) {
				var gameText = GameTextBank.instance.get("travel_mode_cautious");
				SimpleToolTip toolTip = new SimpleToolTip(gameText.titleText, gameText.textText, x, y);
				service.toolTipPositionService.placeTop(toolTip, parent);
				return toolTip;
			}
		};

		var standardButton = new OverworldTravelModeButton(//
				xCenterPart + Utils.uiScale(33), //
				yCenterPart + Utils.uiScale(83), //
				LocalizableText.T("Standard"), //
				buttonBackgroundFlipped, //
				standardTooltip);
		childItems.add(standardButton);

		var cautionButton = new OverworldTravelModeButton(//
				xCenterPart + Utils.uiScale(111), //
				yCenterPart + Utils.uiScale(83), //
				LocalizableText.T("Cautious"), //
				buttonBackground, //
				cautionTooltip);
		childItems.add(cautionButton);

		// Travel mode 0 is standard, 1 is cautious
		standardButton.command = () -> {
			service.overworldData.travelMode = 0;
			cautionButton.isEnabled = false;
			standardButton.isEnabled = true;

			// The status effect changes before stats are refreshed, and stats before movement
			// details are recomputed. The cached details that OverworldMovementCost shows then
			// reflect the new mode.
			service.soundService.playSound("travel_mode_change");
			service.statusEffectsService.removeByKey(service.player, "move_cautiously");
			service.refreshStatsService.refreshStats(service.player);
			var movementDetails = service.overworldMovementService.getMovementDetails();
			service.overworldData.movementDetails = movementDetails;
		};
		cautionButton.command = () -> {
			service.overworldData.travelMode = 1;
			cautionButton.isEnabled = true;
			standardButton.isEnabled = false;

			service.soundService.playSound("travel_mode_change");
			// addIfNotExists keeps repeated clicks from stacking the effect.
			service.statusEffectsService.addIfNotExists(service.player, new MoveCautiouslyStatusEffect());
			service.refreshStatsService.refreshStats(service.player);
			var movementDetails = service.overworldMovementService.getMovementDetails();
			service.overworldData.movementDetails = movementDetails;
		};

		// Any mode other than 0 starts the cautious button enabled.
		if (service.overworldData.travelMode == 0) {
			standardButton.isEnabled = true;
			cautionButton.isEnabled = false;
		} else {
			standardButton.isEnabled = false;
			cautionButton.isEnabled = true;
		}
	}

	private BufferedImage image;

	private int yImage;

	private long worldTimeValue = -1;
	private String worldTimeString;

	/**
	 * Origin of the right bar piece and the top of the loop strip, both set by createImage and
	 * used to place controls in refresh.
	 */
	private transient int xRightPart;
	private transient int yRightPart;

	/**
	 * The buffer is screen-wide and as tall as the center piece, with loop pieces aligned to its
	 * bottom. A gap the width of the center piece is left between the left and right loops, and
	 * that piece is not drawn here.
	 */
	private void createImage() {
		var screenWidth = service.gameStateManager.getScreenWidth();
		var screenHeight = service.gameStateManager.getScreenHeight();

		var centerPart = ImageBank.instance.getImageUIScaled("overworldbar_center");
		var centerPartHeight = centerPart.getHeight();
		var centerPartWidth = centerPart.getWidth();

		var loopingPart = ImageBank.instance.getImageUIScaled("overworldbar_loop");
		var loopingPartHeight = loopingPart.getHeight();
		var loopingPartWidth = loopingPart.getWidth();

		var barHeight = loopingPartHeight;

		var image = GraphicsUtility.getCompatibleImage(//
				screenWidth, //
				centerPartHeight, //
				6);
		var g = image.createGraphics();
		GraphicsUtility.setRenderingTips(g);

		var xCenterPart = Utils.half((double) screenWidth - centerPartWidth);
		// Left
		{
			var xAt = xCenterPart;
			var yAt = centerPartHeight - loopingPartHeight;
			// Steps left before drawing, so the first tile ends at xCenterPart and the last one
			// crosses x=0. For example, with xCenterPart 300 and tile width 128, tiles go at 172,
			// 44 and -84.
			while (xAt > 0) {
				xAt -= loopingPartWidth;
				g.drawImage(loopingPart, xAt, yAt, null);
			}
		}

		// Right
		{
			int xAt = xCenterPart + centerPartWidth;
			// Goes two tile widths past the screen edge, so the last tile always reaches the right
			// border.
			var xMax = screenWidth + loopingPartWidth + loopingPartWidth;
			var yAt = centerPartHeight - barHeight;
			while (xAt < xMax) {
				g.drawImage(loopingPart, xAt, yAt, null);
				xAt += loopingPartWidth;
			}
		}

		var rightPart = ImageBank.instance.getImageUIScaled("overworldbar_right");
		var rightPartWidth = rightPart.getWidth();

		var xAt = screenWidth - rightPartWidth;
		// Drawn after the loop tiles so the right piece covers them at the screen's right edge.
		g.drawImage(rightPart, xAt, centerPartHeight - barHeight, null);
		g.dispose();

		this.image = image;
		// The image hangs from the screen bottom. yRightPart uses the loop height, not the center
		// height, so controls line up with the lower strip.
		yImage = screenHeight - centerPartHeight;
		xRightPart = xAt;
		yRightPart = screenHeight - barHeight;
	}

	/**
	 * Removes any old icon and adds a new one only when damage applies, so at most one icon is
	 * ever present.
	 */
	public void refreshDamageIcon() {
		if (damageIcon != null) {
			childItems.remove(damageIcon);
			damageIcon = null;
		}

		if (isPlayerTakingDamage()) {
			damageIcon = new OverworldDamageIcon(Utils.uiScale(12), Utils.uiScale(12), service, info);
			childItems.add(damageIcon);
		}
	}

	private boolean isPlayerTakingDamage() {
		var player = service.player;

		var statusEffects = player.statusEffectComponent.activeStatusEffects.statusEffects;

		// Starving, Wounds
		var hasDamageEffect = statusEffects.stream().anyMatch(//
				x -> x instanceof StarvingStatusEffect //
						|| x instanceof BleedActiveStatusEffect //
						|| x instanceof SevereBleedActiveStatusEffect //
						|| x instanceof PoisonActiveStatusEffect //
		);
		if (hasDamageEffect)
			return true;

		// Environment
		if (player.lifeComponent.isFullHealth())
			return false;

		// Reached only with no damage status effect and health below full; now any bleed or poison
		// damage modifier counts.
		var hasWoundDamage = statusEffects.stream()//
				.flatMap(x -> x.modifiers.stream())//
				.anyMatch(x -> x.type == DefinedStatModifiers.BleedDamage //
						|| x.type == DefinedStatModifiers.PoisonDamage//
				);
		if (hasWoundDamage)
			return true;

		var healingEfficiency = player.statsComponent.getTotal(DefinedStatModifiers.HealingEfficiency);
		// Needs both a negative total and at least one status effect modifier lowering it. A
		// negative total with no such modifier returns false.
		if (healingEfficiency < 0) {
			var hasDot = statusEffects.stream()//
					.flatMap(x -> x.modifiers.stream())//
					.anyMatch(x -> x.type == DefinedStatModifiers.HealingEfficiency //
							&& x.amount < 0);
			if (hasDot)
				return true;
		}

		return false;

	}

	@Override
	protected void _draw(Graphics2D g) {
		var worldTime = service.worldTime;
		g.setColor(DefinedColors.PanelText);
		g.setFont(Utils.uiScale(DefinedFonts.Text16));

		var worldTimeValue = worldTime.getTimeInTicks();
		// The display string is rebuilt only when the tick count changes; -1 and the null check
		// force a build on the first draw.
		if (worldTimeString == null || this.worldTimeValue != worldTimeValue) {
			this.worldTimeValue = worldTimeValue;
			worldTimeString = worldTime.toStringDisplay();
		}

		// Anchored 10 scaled pixels from the right screen edge and 18 from the top.
		int xAt = info.getScreenWidth() - Utils.uiScale(10);
		int yAt = Utils.uiScale(18);
		GraphicsUtility.drawLeftString(g, worldTimeString, xAt, yAt, 0);

		// The bar is drawn after the time text and skipped while no image exists.
		if (image != null)
			g.drawImage(image, 0, yImage, null);
	}

}
