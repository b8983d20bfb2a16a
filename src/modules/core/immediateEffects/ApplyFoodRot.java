/*
 * Immediate effect that rots one random food item in the player's inventory. It picks from food
 * first, falling back to raw food, swaps one unit of the chosen stack for rotten food and may
 * notify the player. The inventory is always the player's, whichever entity is passed; only the
 * curse immunity and message checks read the entity. Every path returns true.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.items.InventoryItem;
import dot.deployment.localization.JavaScanner;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class ApplyFoodRot implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("ApplyFoodRot", this);
	}
	
	@Override
	public boolean execute(GameContextService service, Entity entity, Params params) {
		NotificationService notificationService = service.notificationService;
		PlayerInventory playerInventory = service.playerInventory;
		
		// Raw food is considered only when no food item exists: with two food stacks and three raw
		// stacks, the choice is between the two food stacks.
		ArrayList<InventoryItem> food = playerInventory.items.stream().filter(x -> x.itemStack.isType("food")).collect(Utils.toArrayList());
		if (food.isEmpty()) {
			food = playerInventory.items.stream().filter(x -> x.itemStack.isType("raw_food")).collect(Utils.toArrayList());
		}
		
		if (food.isEmpty()) return true;
		
		InventoryItem foodSelected = Utils.randomItem(food);
		if (foodSelected == null) return true;
		
		// Heed curse immunity
		StatsComponent statsComponent = entity.statsComponent;
		// This check runs after a food item is chosen, so the immunity message appears only when
		// there was food to rot.
		if (statsComponent != null && statsComponent.getTotal("IsCurseImmune") > 0) {
			notificationService.addMessage(GameContextService.L("Curse prevented. You are immune to curses."), NotificationType.Special);
			return true;
		}
		
		if (entity.isPlayer()) {
			String textParam = params.getStr("text");
			if (textParam != null) {
				String text = GameContextService.L(textParam);
				String name = GameContextService.L(foodSelected.itemStack.itemData.nameText);
				// The text parameter is localized, and its [item] placeholder is replaced by the
				// chosen item's localized name.
				text = text.replace("[item]", name);
				notificationService.addMessage(text, NotificationType.Standard);
			}
		}
		
		// Removes one unit rather than the whole stack, then adds one rotten food in its place.
		playerInventory.removeItem(foodSelected.itemStack, 1);
		playerInventory.addItem("rotten_food", 1);
		
		return true;
	}

	@Override
	public String getDescription(GameContextService service, Params params) {
		return JavaScanner.M("Rot random food item");
	}

}
