/*
 * Lays out the player's status effects as HUD elements and rebuilds all of them whenever refresh
 * runs: from a subscribed event, a resize or a rescale. Each refresh clears old tooltips and
 * children. It then splits the player's effects into plain effects, wound-like groups and
 * resource-like groups. Plain effects go in a centered row at the top; wounds fill the hotbar band
 * from its left edge rightward, and resources fill it from its right edge leftward. Hotbar
 * elements are also kept in a separate list so the hide and show methods can toggle them, and only
 * the top row's height is reported for HUD ordering.
 */
package dot.gui.statuseffects;

import dot.GameContextService;
import dot.data.debug.GameSettings;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.component.Entity;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.gui.DefinedColors;
import dot.gui.controls.textcontrol.TextControl;
import dot.gui.options.events.HotbarOptionUpdateEvent;
import dot.gui.statuseffects.events.PlayerInputHideStatusEffectEvent;
import dot.gui.statuseffects.events.PlayerInputShowHiddenStatusEffectsEvent;
import dot.gui.statuseffects.interaction.HideStatusEffect;
import dot.gui.statuseffects.interaction.ShowHiddenStatusEffects;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.GuiManager;
import dalrovel.gui.HudHeightOrder;
import dalrovel.gui.OccupiesHudHeight;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxAbstractElement;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class StatusEffectsDisplay extends UxAbstractElement implements OccupiesHudHeight<StatusEffectsDisplay>, ScreenSizeDependent, UxScalingElement {
	private final GameContextService service;
	private final ScreenInfo screenInfo;
	/**
	 * Subset of the children placed on the hotbar; hideWoundIcons and showWoundIcons toggle only
	 * these, and refresh rebuilds it together with the children.
	 */
	private final CopyOnWriteArrayList<UxConcreteElement> hotbarItems = new CopyOnWriteArrayList<>();
	/**
	 * Remembered across refreshes so icons rebuilt while hidden are created invisible.
	 */
	private boolean hideHotbarItems;
	/**
	 * Height reported through getHeight; it covers only the top row of plain effects and is zero
	 * when that row is empty.
	 */
	private int hudHeight = 0;

	/**
	 * Unscaled; it is passed through Utils.uiScale where it is used.
	 */
	public static final int TOP_PADDING = 10;

	public StatusEffectsDisplay(ScreenInfo info, GameContextService gameContextService) {
		this.service = gameContextService;
		this.screenInfo = info;

		addEventHandlers();
		// Builds the initial layout right after subscribing, so the display has content before any
		// event arrives.
		refresh();
	}

	/**
	 * Subscribes every listener and registers a close hook that unsubscribes the same list, so the
	 * handlers are removed when the element closes.
	 */
	private void addEventHandlers() {
		List<EventReference> eventListeners = new ArrayList<>();

		eventListeners.add(new EventReference<>(PlayerTurnCompleteEvent.class, event -> refresh()));
		eventListeners.add(new EventReference<>(PlayerStatusEffectsUpdateEvent.class, event -> refresh()));
		eventListeners.add(new EventReference<>(HotbarOptionUpdateEvent.class, event -> {
			// Other hotbar option changes do not trigger a rebuild.
			if(event.sizeUpdate) {
				refresh();
			}
		}));
		// Hide and show inputs are handled by separate interaction objects that receive this
		// display and the service.
		eventListeners.add(new EventReference<>(PlayerInputHideStatusEffectEvent.class, new HideStatusEffect(this, service)));
		eventListeners.add(new EventReference<>(PlayerInputShowHiddenStatusEffectsEvent.class, new ShowHiddenStatusEffects(this, service)));

		for (var eventListener : eventListeners) {
			eventListener.subscribe();
		}

		this.onCloseExtend(() -> {
			for (var eventListener : eventListeners) {
				eventListener.unsubscribe();
			}
		});
	}

	public void hideWoundIcons() {
		// The flag is set as well as the loop run, so a later refresh keeps newly built hotbar
		// items hidden too.
		this.hideHotbarItems = true;
		for (var icon : this.hotbarItems) {
			icon.setVisible(false);
		}
	}

	public void showWoundIcons() {
		this.hideHotbarItems = false;
		for (var icon : this.hotbarItems) {
			icon.setVisible(true);
		}
	}

	/**
	 * Rebuilds every child from the player's current effects; the layout is recomputed from
	 * scratch each time, so resize and resetScale simply call this.
	 */
	public void refresh() {
		Entity player = service.player;

		//clear tooltips
		for (UxElement element : childItems) {
			if (element instanceof StatusEffectIcon icon) {
				if (icon.toolTip != null) {
					GuiManager.Instance.clearTooltip(icon.toolTip);
				}
			}
			else if (element instanceof WoundIcon woundIcon) {
				if (woundIcon.toolTip != null) {
					GuiManager.Instance.clearTooltip(woundIcon.toolTip);
				}
			}
		}
		childItems.clear();
		hotbarItems.clear();

		//with many effects, collect new elements in plain lists first and add them to the fields in one go at the end
		int bufferThreshold = 64;
		ArrayList<ActiveStatusEffect> playerEffects = player.statusEffectComponent.activeStatusEffects.statusEffects;
		int playerEffectsCount = playerEffects.size();

		// These locals shadow the fields, so from here on childItems and hotbarItems mean
		// whichever list the branch below picked.
		List<UxElement> childItems;
		List<UxConcreteElement> hotbarItems;

		if (playerEffectsCount >= bufferThreshold) {
			childItems = new ArrayList<>(playerEffectsCount);
			hotbarItems = new ArrayList<>(playerEffectsCount);
		} else {
			childItems = this.childItems;
			hotbarItems = this.hotbarItems;
		}

		ArrayList<ActiveStatusEffect> statusEffects = new ArrayList<>();
		HashMap<String, WoundGroup> woundGrouping = new HashMap<>();
		HashMap<String, WoundGroup> resourceGrouping = new HashMap<>();
		for (int i = 0; i < playerEffectsCount ; i++) {
			ActiveStatusEffect effect = playerEffects.get(i);
			// Effects flagged shouldHide get no element at all, unlike isUserInterfaceHidden ones,
			// which are counted for the hidden label.
			if (effect.shouldHide) {
				continue;
			}
			if (effect.isWoundLike()){
				// Effects with the same key share one group, and the index records the group's
				// earliest position so sorted groups keep first-appearance order.
				var group = woundGrouping.computeIfAbsent(effect.key, (s) -> new WoundGroup());
				group.add(effect, i);
			}
			else if (effect.isResourceLike()){
				var group = resourceGrouping.computeIfAbsent(effect.key, (s) -> new WoundGroup());
				group.add(effect, i);
			}
			else {
				statusEffects.add(effect);
			}
		}

		//add status effects
		int iconWidth = Utils.uiScale(44);
		int gapWidth = Utils.uiScale(2);
		int xPush = iconWidth + gapWidth;
		int screenWidth = screenInfo.getScreenWidth();
		//account for gaps and hidden
		long visibleCount = statusEffects.stream().filter(x -> !x.isUserInterfaceHidden).count();
		long statusIconsWidth = ((visibleCount - 1)*xPush) + iconWidth;
		int xPos = (int)Math.round((screenWidth - statusIconsWidth) / 2.0);
		int yPos = Utils.uiScale(StatusEffectsDisplay.TOP_PADDING);
		int hiddenCount = 0;
		for (ActiveStatusEffect statusEffect : statusEffects) {
			if (statusEffect.isUserInterfaceHidden) {
				hiddenCount++;
				continue;
			}
			StatusEffectIcon uiElement = new StatusEffectIcon(xPos, yPos, statusEffect, service, screenInfo);
			childItems.add(uiElement);
			xPos += xPush;
		}
		// The hidden-count label follows the last icon after a small extra gap.
		if (hiddenCount > 0) {
			xPos += Utils.uiScale(5);
			HiddenStatusEffectText textControl = new HiddenStatusEffectText(xPos, yPos, LocalizableText.T(hiddenCount + " hidden"));
			textControl.textColor = DefinedColors.FadedText;
			textControl.parent = this;
			childItems.add(textControl);
		}

		// Decided before any hotbar element is added, so the height reflects only the top row;
		// with buffering the local list is the one checked.
		int previousHudHeight = hudHeight;
		if (childItems.isEmpty()) {
			hudHeight = 0;
		}
		else {
			hudHeight = Utils.uiScale(54);
		}

		//wounds and resources
		ArrayList<WoundGroup> woundGroups = woundGrouping.values().stream().sorted().collect(Collectors.toCollection(ArrayList::new));
		int hotbarRows = GameSettings.hotbarRows;
		// Each extra hotbar row raises the anchor by 46 unscaled units before scaling; for
		// example, two rows give screen height minus uiScale(162).
		int hotbarRowShiftRaw = (hotbarRows -1) * 46;
		int hotbarIconsWidth = Utils.uiScale(532);
		// Wounds start at the left edge of a hotbar band 532 scaled units wide, centered on
		// screen.
		xPos = (int)Math.round((screenWidth - hotbarIconsWidth) / 2.0);

		yPos = screenInfo.getScreenHeight() - Utils.uiScale(116 + hotbarRowShiftRaw);
		int xWoundStep = Utils.uiScale(29);
		for (var woundGroup : woundGroups) {
			ArrayList<ActiveStatusEffect> woundEffects = woundGroup.woundEffects;
			int count = woundEffects.size();
			// Up to five wounds get one icon each; above that, a single icon plus an xN count
			// label stands for the whole group.
			if (count <= 5) {
				for (var wound : woundEffects) {
					WoundIcon woundIcon = new WoundIcon(xPos, yPos, service, wound);
					if (hideHotbarItems) {
						woundIcon.setVisible(false);
					}
					childItems.add(woundIcon);
					hotbarItems.add(woundIcon);
					xPos += xWoundStep;
				}
			}
			else {
				//create single item to represent count
				ActiveStatusEffect wound = woundEffects.getFirst();
				WoundIcon woundIcon = new WoundIcon(xPos, yPos, service, wound);
				if (hideHotbarItems) {
					woundIcon.setVisible(false);
				}
				childItems.add(woundIcon);
				hotbarItems.add(woundIcon);
				xPos += xWoundStep;
				String str = "x" + count;
				TextControl countText = new TextControl(xPos, yPos + Utils.uiScale(1), LocalizableText.Tc(str));
				if (hideHotbarItems) {
					countText.setVisible(false);
				}
				childItems.add(countText);
				hotbarItems.add(countText);
				// Label width allows 8 scaled units per character plus 3, so "x12" gives
				// uiScale(27), and the cursor advances past the label.
				int textWidth = Utils.uiScale(3 + str.length()*8);
				countText.shape.width = textWidth;
				xPos += textWidth;
			}
		}

		List<WoundGroup> resourceGroups = resourceGrouping.values().stream().sorted().toList();
		// Resources start at the right edge of the hotbar band and move leftward, so xPos is
		// decremented before each icon is placed.
		xPos = (int)Math.round((screenWidth + hotbarIconsWidth) / 2.0);
		for (var resourceGroup : resourceGroups) {
			ArrayList<ActiveStatusEffect> resourceEffects = resourceGroup.woundEffects;
			int count = resourceEffects.size();
			if (count <= 5) {
				for (var resource : resourceEffects) {
					xPos -= xWoundStep;
					WoundIcon resourceIcon = new WoundIcon(xPos, yPos, service, resource);
					if (hideHotbarItems) {
						resourceIcon.setVisible(false);
					}
					childItems.add(resourceIcon);
					hotbarItems.add(resourceIcon);
				}
			}
			else {
				//create single item to represent count
				ActiveStatusEffect resource = resourceEffects.getFirst();
				WoundIcon resourceIcon = new WoundIcon(xPos, yPos, service, resource);
				if (hideHotbarItems) {
					resourceIcon.setVisible(false);
				}
				childItems.add(resourceIcon);
				hotbarItems.add(resourceIcon);
				xPos -= xWoundStep;
				String str = "x" + count;
				TextControl countText = new TextControl(xPos, yPos + Utils.uiScale(1), LocalizableText.Tc(str));
				if (hideHotbarItems) {
					countText.setVisible(false);
				}
				childItems.add(countText);
				hotbarItems.add(countText);
				int textWidth = Utils.uiScale(3 + str.length()*8);
				countText.shape.width = textWidth;
				xPos -= textWidth;
				// Trace with right edge R, step s and label width w: the icon moves to R-s-w and
				// the label to R-w, so the icon-then-label block ends exactly at R.
				resourceIcon.move(xPos, yPos);
				countText.move(xPos + xWoundStep, yPos);
			}
		}

		// Only the buffered branch filled separate lists; otherwise the elements already went
		// straight into the fields.
		if (playerEffectsCount >= bufferThreshold) {
			this.childItems.addAll(childItems);
			this.hotbarItems.addAll(hotbarItems);
		}

		// The HUD is asked to re-lay out only when the top row appeared or vanished.
		if (hudHeight != previousHudHeight) {
			GuiManager.Instance.queueHudHeightUpdate();
		}
	}

	/**
	 * Paints nothing itself; all content is in the child elements.
	 */
	@Override
	protected void _draw(Graphics2D g) {

	}

	/**
	 * A screen size change moves both the centered row and the hotbar anchor, so the whole layout
	 * is rebuilt.
	 */
	@Override
	public void resize() {
		this.refresh();
	}

	@Override
	public void resetScale() {
		this.refresh();
	}

	@Override
	public HudHeightOrder getOrder() {
		return HudHeightOrder.StatusEffectsDisplay;
	}

	@Override
	public int getHeight() {
		return hudHeight;
	}

	@Override
	public void relocate(int heightBefore) {

	}
}
