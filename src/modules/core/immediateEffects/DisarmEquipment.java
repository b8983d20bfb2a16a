/*
 * Takes an equipped item of the requested type off an entity and drops it on the entity's tile.
 * Only the type "shield" is matched, so any other type, or no matching item, returns false with no
 * changes. On success the item leaves equippedItems and the human sprite is refreshed. The item is
 * then dropped at the entity's position, and an EntityDroppedItemsEvent is fired with a one-item
 * list. An optional combat message is queued last.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.items.ItemStack;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.events.EntityDroppedItemsEvent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

public class DisarmEquipment implements ImmediateEffectFactory {

	@Override
	public ImmediateEffect create() {
		return new ImmediateEffect("DisarmEquipment", this);
	}

	@Override
	public boolean execute(GameContextService gcs, Entity entity, Params params) {

		NotificationService notificationService = gcs.notificationService;

		String type = params.getStr("type", null);
		if (type == null) {
			// Invalid type
			return false;
		}
		EquipmentComponent equipmentComponent = entity.equipmentComponent;
		if (equipmentComponent == null) {
			// No equipment
			return false;
		}

		ItemStack item = null;
		if (type.equals("shield")) {
			// findFirst takes only the first shield if several are equipped.
			item = equipmentComponent.equippedItems.stream().filter(x -> x.isType("shield")).findFirst().orElse(null);
		}
		if (item == null) {
			return false;
		}

		// Remove equipment
		equipmentComponent.equippedItems.remove(item);
		// The refresh comes after removal so the redrawn sprite no longer includes the item.
		gcs.spriteRefreshService.refreshHumanSprite(entity);
		// Drop
		gcs.itemInteractionService.dropItem(entity.getMapPosition(), item);

		ArrayList<ItemStack> dropList = new ArrayList<>();
		dropList.add(item);
		EventBus.fire(new EntityDroppedItemsEvent(dropList, entity));

		// Display message
		String textParam = params.getStr("text");
		// The text param is optional. Each "[name]" in the localized text is replaced with the
		// entity's localized name, so "[name] drops a shield" names the disarmed entity.
		if (textParam != null) {
			String text = L(textParam);
			String name = L(entity.getNameText());
			text = text.replace("[name]", name);
			notificationService.queueCombatMessage(text, NotificationType.Combat);
		}

		return true;
	}

	@Override
	public String getDescription(GameContextService gcs, Params params) {
		return null;
	}
}
