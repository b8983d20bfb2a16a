/*
 * Immediate effect that curses one random uncursed, non-stackable item. For the player it prefers
 * equipped items and falls back to weapons and armor in the inventory; for other entities it draws
 * from the death component's item list. After an optional sound, curse immunity can cancel the
 * curse with a message. Otherwise it shows the optional text, curses the item through the item
 * interaction service and, for the player, fires PlayerItemCursedEvent. Every path returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import java.util.List;

import modules.core.events.PlayerItemCursedEvent;

public class ApplyItemCurse implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ApplyItemCurse", this);
	}
	
	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		ItemInteractionService itemInteractionService = service.itemInteractionService;
		NotificationService notificationService = service.notificationService;
		PlayerInventory playerInventory = service.playerInventory;
		SoundService soundService = service.soundService;
		
		List<ItemStack> items = null;
		if (entity.isPlayer()) {
			// Try to aim for equipment
			items = playerInventory.streamEquippedItems(true).map(x -> x.itemStack)
				.filter(ApplyItemCurse::canCurse)
				.collect(Utils.toArrayList());
			
			// The inventory's weapons and armor are searched only when no equipped item qualifies.
			if (items.isEmpty()) {
				items = playerInventory.streamWeaponsAndArmor().map(x -> x.itemStack)
					.filter(ApplyItemCurse::canCurse)
					.collect(Utils.toArrayList());
			}
		} else {
			DeathComponent deathComponent = entity.deathComponent;
			if (deathComponent != null) {
				
				// TODO: check for wearables and weapons first
				
				items = deathComponent.items.items.stream().filter(ApplyItemCurse::canCurse).collect(Utils.toArrayList());
			}
		}
		
		// When no item is selected, the effect ends here with true and nothing else happens.
		ItemStack selected = Utils.randomItem(items);
		if (selected == null) return true;
		
		// Play sound
		if (entity.isPlayer()) {
			boolean playSound = params.getBoolean("playSound", true);
			if (playSound) {
				soundService.playSound("magic_debuff_01");
			}
		}
		
		// Heed curse immunity
		StatsComponent statsComponent = entity.statsComponent;
		// Any positive IsCurseImmune total counts as immunity, and the chosen item stays uncursed.
		if (statsComponent != null && statsComponent.getTotal("IsCurseImmune") > 0) {
			notificationService.addMessage(GameContextService.L("Curse prevented. You are immune to curses."), NotificationType.Special);
			return true;
		}
		
		if (entity.isPlayer()) {
			String textParam = params.getStr("text");
			if (textParam != null) {
				String text = GameContextService.L(textParam);
				String name = GameContextService.L(selected.itemData.nameText);
				// The [item] placeholder in the localized text is replaced by the selected item's
				// localized name.
				text = text.replace("[item]", name);
				notificationService.addMessage(text, NotificationType.Standard);
			}
		}
		
		itemInteractionService.curseItem(selected);
		
		// Only player curses fire the event, and it carries the exact stack that was just cursed.
		if (entity.isPlayer()) EventBus.fire(new PlayerItemCursedEvent(selected));
		
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return JavaScanner.M("Curse random item");
	}
	
	/**
	 * Filter for curse candidates. It rejects cursed items, stackable item data, arrows and bolts,
	 * and any non-stackable stack whose amount is not exactly one. That last case also logs a
	 * warning: a non-stackable item with amount 2 is logged and skipped.
	 */
	private static boolean canCurse(ItemStack itemStack) {
		// Ignore already cursed
		if (itemStack.isCursed()) return false;
		
		// Arrows and bolts count as stackable
		boolean stackable = itemStack.itemData.canStack || itemStack.isType("arrow") || itemStack.isType("bolt");
		if (stackable) return false; // Only curse single, non-stackable items
		if (itemStack.amount != 1) {
			Logger.warning("Non-singular stack of non-stackable items '" + itemStack + "'.");
			return false;
		}

		return true;
	}

}
