/*
 * Renders and handles input for one ability slot that can be bought or upgraded. It draws the slot
 * with locked or unlocked colouring, a highlight border or skill-tree frame, a dimmed overlay for
 * disabled passives, and a "count/total" badge for replacement chains. The constructor works out
 * the chain counts and whether requirements are met, and drawing later reads those fields to pick
 * borders. Left click opens an unlock dialog for the ability or its replacer. Right click unlocks
 * directly or toggles a passive, and either change refreshes the tooltip on a later game-state
 * callback.
 */
package dot.gui.hotbar.hotbarcontent;

import static dalrovel.Utils.half;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityWrapper;
import dot.events.AbilityUseAttemptEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiCreationService;
import dot.gui.abilities.AbilityService;
import dot.gui.abilities.AbilityToolTip;
import dot.gui.abilities.DoubleHorizontalToolTip;
import dot.gui.abilities.DoubleVerticalToolTip;
import dot.gui.hotbar.HotbarIcon;
import dot.gui.sidepanes.skilldetails.BuyItemPane;
import dot.gui.sidepanes.skilldetails.BuyToolTip;
import dot.player.PlayerExperienceService;
import dot.sound.SoundService;

import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class UnlockAbilityHotbarIconContent extends HotbarIconContent {

	private final GameContextService service;
	private final AbilityData replacer;
	public boolean disableHighlights;
	public String debugText;
	private int replaceTotal;
	private int replaceCount;
	public AbilityWrapper wrapper;
	public boolean hasRequirements;
	public boolean isUnlocked;
	private BufferedImage icon;
	private UxConcreteElement toolTip;
	public boolean drawSkillTreeBorder;
	public boolean drawSkillTreeBorderFaded;

	/**
	 * replaceTotal starts from the wrapped ability's own getReplaceCount and grows by one per link
	 * in its getReplacer chain. For example, a count of 1 with two replacers ahead gives a total
	 * of 3. If that ability is still locked, replaceCount drops to 0, so the badge reads "0/3".
	 */
	public UnlockAbilityHotbarIconContent(GameContextService service, boolean isUnlocked, AbilityWrapper wrapper, AbilityData replacer) {
		
		this.service = service;
		this.wrapper = wrapper;
		this.isUnlocked = isUnlocked;
		this.replacer = replacer;
		this.replaceCount = 0;
		AbilityData current = wrapper.ability;
		this.replaceCount = wrapper.ability.getReplaceCount();
		this.replaceTotal = replaceCount;
		// A locked ability whose own count is 1 is shown as none acquired yet.
		if (this.isUnlocked == false && replaceCount == 1) {
			this.replaceCount = 0;
		}
		current = wrapper.ability;
		while (current.getReplacer() != null) {
			replaceTotal++;
			current = current.getReplacer();
		}
		
		// Requirements are checked against whatever a click would unlock: the replacer when this
		// ability is already unlocked and has one, otherwise the wrapped ability itself.
		if (this.isUnlocked && this.replacer != null) {
			AbilityWrapper replacerWrapper = service.abilityService.getWrapper(replacer);
			this.hasRequirements = service.playerExperienceService.hasRequirements(replacerWrapper.ability);
		} else {
			this.hasRequirements = service.playerExperienceService.hasRequirements(wrapper.ability);
		}
	}

	@Override
	public void trigger() {
		// With no wrapper there is nothing to use, so no AbilityUseAttemptEvent is fired.
		if (wrapper == null) {
			return;
		}
		EventBus.fire(new AbilityUseAttemptEvent(wrapper));
	}

	@Override
	public void showToolTip(HotbarIcon hotbarIcon, int x, int y, boolean closeOnMouseOutside) {

		AbilityData ability = wrapper.ability;
		// The toggle hint is offered only for unlocked passives, matching what right click can
		// toggle.
		boolean showToggleHint = isUnlocked && ability.type.isPassive;
		AbilityToolTip abilityToolTip = new AbilityToolTip(x, y, ability, service, showToggleHint);
		if (isUnlocked) {
			// An unlocked ability with a replacer gets the combined comparison tooltip instead of
			// the single one.
			if (replacer != null) {
				replacerTooltip(hotbarIcon, x, y, closeOnMouseOutside);
				return;
			}
			service.toolTipPositionService.placeBottomTopRightLeft(abilityToolTip, hotbarIcon);
			GuiManager.Instance.setTooltip(hotbarIcon, abilityToolTip, closeOnMouseOutside);
			return;
		}

		// Locked abilities get no tooltip at all while a BuyItemPane is open.
		boolean isBuyItemPaneOpen = service.guiCreationService.isPaneOpen(BuyItemPane.class);
		if (isBuyItemPaneOpen) {
			return;
		}

		// The buy section takes the ability tooltip's width and is combined with it in a
		// DoubleVerticalToolTip, which is stored in the toolTip field.
		BuyToolTip buyToolTip = new BuyToolTip(x, y, abilityToolTip.shape.width, ability.unlockInfo, ability.skill);
		toolTip = new DoubleVerticalToolTip(x, y, buyToolTip, abilityToolTip);
		service.toolTipPositionService.placeBottomTopRightLeft(toolTip, hotbarIcon);
		GuiManager.Instance.setTooltip(hotbarIcon, toolTip, closeOnMouseOutside);
	}

	private void replacerTooltip(HotbarIcon hotbarIcon, int x, int y, boolean closeOnMouseOutside) {

		boolean isBuyItemPaneOpen = service.guiCreationService.isPaneOpen(BuyItemPane.class);
		if (isBuyItemPaneOpen) {
			return;
		}

		AbilityData ability = wrapper.ability;
		// The two ability tooltips receive each other in opposite argument slots, so each one is
		// built with reference to the other.
		AbilityToolTip abilityToolTip = new AbilityToolTip(x, y, ability, service, null, replacer);
		AbilityToolTip replacerTooltip = new AbilityToolTip(x, y, replacer, service, ability, null);
		// Cost and skill come from the replacer, because that is what unlocking would buy here.
		BuyToolTip buyToolTip = new BuyToolTip(x, y, abilityToolTip.shape.width, replacer.unlockInfo, replacer.skill);

		DoubleHorizontalToolTip combinedAbilities = new DoubleHorizontalToolTip(x, y, replacerTooltip, abilityToolTip, true);
		this.toolTip = new DoubleVerticalToolTip(x, y, buyToolTip, combinedAbilities);
		service.toolTipPositionService.placeBottomTopRightLeft(this.toolTip, hotbarIcon);
		GuiManager.Instance.setTooltip(hotbarIcon, this.toolTip, closeOnMouseOutside);
	}

	@Override
	public void _overrideDraw(HotbarIcon icon, Graphics2D g, int xOffset, int yOffset) {
		// Same drawing as draw, but shifted by the given offsets from the icon's own position.
		this.drawShared(icon, g, icon.shape.x - xOffset, icon.shape.y - yOffset);
	}

	@Override
	public void draw(HotbarIcon icon, Graphics2D g) {
		this.drawShared(icon, g, icon.shape.x, icon.shape.y);
	}

	public void drawShared(HotbarIcon icon, Graphics2D g, int x, int y) {
		HotbarIcon hotbarIcon = icon;
		Rectangle shape = hotbarIcon.shape;
		AbilityData ability = wrapper.ability;

		// Fills are inset by one pixel so that the border, drawn later at x,y with width-1, keeps
		// the outer pixel.
		if (isUnlocked == false) {
			g.setColor(new Color(0x434647));
			g.fillRect(x + 1, y + 1, shape.width - 1, shape.height - 1);
		} else {
			g.setColor(ability.color);
			g.fillRect(x + 1, y + 1, shape.width - 1, shape.height - 1);
		}

		// The image is loaded on the first draw and faded to 0.3 when locked; after that the
		// cached image is reused as is.
		if (this.icon == null && ability.icon != null) {
			this.icon = ImageBank.instance.getImageUIScaledAliasSafe(ability.icon);
			if (this.icon != null && isUnlocked == false) {
				this.icon = GraphicsUtility.fadeImage(this.icon, 0.3f);
			}
		}
		if (this.icon != null) {
			g.drawImage(this.icon, x, y, null);
		}
		
		// Only unlocked passives that the ability service marks disabled get the dark overlay and,
		// after the border, the disabled sign.
		boolean isPassiveDisabled = (isUnlocked && ability.type.isPassive && service.abilityService.isPassiveDisabled(ability));
		if (isPassiveDisabled) {
			g.setColor(new Color(0, 0, 0, 0.45f));
			g.fillRect(x + 1, y + 1, shape.width - 1, shape.height - 1);
		}

		Color borderColor = DefinedColors.SelectionComponentHighlight;
		boolean showHighlight = false;
		// A locked slot is highlighted only if highlights are enabled and requirements are met,
		// otherwise it gets a translucent black border. An unlocked slot is highlighted only if it
		// also has a replacer, otherwise it gets a black border. showHighlight also colours the
		// badge outline.
		if (isUnlocked == false) {
			if (disableHighlights) {
				borderColor = new Color(0x66000000, true);
			} else if (hasRequirements) {
				borderColor = DefinedColors.SelectionComponentHighlight;
				showHighlight = true;
			} else {
				borderColor = new Color(0x66000000, true);
			}
		} else if (disableHighlights == false && replacer != null && hasRequirements) {
			borderColor = DefinedColors.SelectionComponentHighlight;
			showHighlight = true;
		} else {
			borderColor = Color.black;
		}

		// The frame is centred on a 42-unit icon. For example, a 54-pixel frame at scale 1 gives
		// an offset of half(54-42)=6, so it is drawn at x-6. In this mode the rectangle border
		// appears only when highlighted.
		if (this.drawSkillTreeBorder) {
			BufferedImage iconBorder = null;
			if (ability.type.isPassive) {
				iconBorder = ImageBank.instance.getImageUIScaled("ui_skilltree_iconframe");
			} else {
				iconBorder = ImageBank.instance.getImageUIScaled("ui_skilltree_iconframe_active");
			}

			if (this.drawSkillTreeBorderFaded) {
				iconBorder = GraphicsUtility.desaturateImage(iconBorder, 1);
			}
			int iconSize = uiScale(42);
			int iconBorderWidthOffset = half(iconBorder.getWidth() - iconSize);
			int iconBorderHeightOffset = half(iconBorder.getHeight() - iconSize);

			int relX = x - iconBorderWidthOffset;
			int relY = y - iconBorderHeightOffset;
			
			g.drawImage(iconBorder, relX, relY, null);
			
			if (showHighlight) {
				g.setColor(borderColor);
				g.drawRect(x, y, shape.width - 1, shape.height - 1);
			}
		} else {
			g.setColor(borderColor);
			g.drawRect(x, y, shape.width - 1, shape.height - 1);
		}
		
		
		if(isPassiveDisabled) {
			drawPassiveDisabledSign(g, x, y, shape);
		}
		
		// The badge is drawn whenever the chain total is positive. It is a 30×16 scaled box at
		// offset (6,35) showing replaceCount over replaceTotal.
		if (replaceTotal > 0) {
			int boxWidth = uiScale(30);
			int boxHeight = uiScale(16);
			int yPush = uiScale(35);
			int xPush = uiScale(6);
			g.setColor(Color.black);
			g.fillRect(x + xPush, y + yPush, boxWidth, boxHeight);

			if (showHighlight == true) {
				g.setColor(DefinedColors.SelectionComponentHighlight);
			} else {
				g.setColor(new Color(0x636363));
			}
			g.drawRect(x + xPush, y + yPush, boxWidth - 1, boxHeight - 1);
			g.setColor(new Color(0xBFBFBF));
			g.setFont(uiScale(DefinedFonts.Text14Bold));

			GraphicsUtility.drawCenteredString(g, replaceCount + "/" + replaceTotal, x + xPush, y + yPush + uiScale(12), boxWidth);
		}
		
		// When debugText is set, it is drawn in green above the badge area, using the same
		// centring width.
		if(debugText != null) {
			int yPush = uiScale(15);
			int xPush = uiScale(6);
			int boxWidth = uiScale(30);

			g.setColor(Color.green);
			g.setFont(uiScale(DefinedFonts.Text14));
			GraphicsUtility.drawCenteredString(g, debugText, x + xPush, y + yPush + uiScale(12), boxWidth);
		}
	}

	private void drawPassiveDisabledSign(Graphics2D g, int x, int y, Rectangle shape) {
		BufferedImage image = ImageBank.instance.getImageUIScaled("ui_skilltree_passivedisabled");
		// The sign is placed in the top-right corner, inset 2 scaled units from the right and top
		// edges.
		int signX = x + shape.width - image.getWidth() - uiScale(2);
		int signY = y + uiScale(2);
		g.drawImage(image, signX, signY, null);
	}

	@Override
	public void mouseRightFirstPressed(HotbarIcon hotbarIcon, int x, int y) {
		PlayerExperienceService playerExperienceService = service.playerExperienceService;
		SoundService soundService = service.soundService;

		AbilityData abilityToUnlock;
		if (isUnlocked) {
			// Only passives can be disabled and enabled
			if (wrapper.ability.type.isPassive) {
				togglePassiveDisabled();
				return;
			}
			// Unlocked actives can only unlock their replacer, if any
			else if (replacer != null) {
				abilityToUnlock = replacer;
			} else {
				return;
			}
		} else {
			abilityToUnlock = wrapper.ability;
		}

		boolean success = playerExperienceService.unlockAbility(abilityToUnlock);
		if (success) {
			refreshTooltip();
			soundService.playSound("special_click_03");
		}
	}

	/**
	 * Flips the ability service's disabled flag for this passive, then refreshes the tooltip and
	 * plays the same click sound as an unlock.
	 */
	private void togglePassiveDisabled() {
		AbilityService abilityService = service.abilityService;
		SoundService soundService = service.soundService;
		AbilityData ability = wrapper.ability;

		abilityService.setPassiveDisabled(ability, !abilityService.isPassiveDisabled(ability));
		refreshTooltip();
		soundService.playSound("special_click_03");
	}

	/**
	 * Clearing the tooltip and forcing a mouse-status frame update are deferred through
	 * gameStateManager.onNext rather than done inside the click handler.
	 */
	private void refreshTooltip() {
		service.gameStateManager.onNext(() -> {
			GuiManager.Instance.clearTooltip();
			service.mouseStatusService.frameUpdate(true);
		});
	}

	@Override
	public boolean mouseFirstPressed(HotbarIcon hotbarIcon, int x, int y) {
		GuiCreationService guiCreationService = service.guiCreationService;
		AbilityData abilityToUnlock;
		if (isUnlocked) {
			if (replacer == null) {
				return true;
			}
			abilityToUnlock = replacer;
		} else {
			abilityToUnlock = wrapper.ability;
		}
		Rectangle shape = hotbarIcon.shape;
		// The unlock dialog is anchored at the icon's horizontal centre, 21 scaled units below its
		// bottom edge. It uses the icon's shape, not any draw offset.
		int xCo = shape.x + half(shape.width);
		int yCo = shape.y + shape.height + uiScale(21);
		guiCreationService.showAbilityUnlock(abilityToUnlock, xCo, yCo, hotbarIcon);
		GuiManager.Instance.clearTooltip();
		return true;
	}
}
