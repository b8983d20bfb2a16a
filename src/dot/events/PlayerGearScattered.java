/*
 * Takes up to three equipped items that are not rings, necklaces, ammo or weapons, removes each
 * one from the player's inventory and gives it to a randomly chosen creature in the current zone
 * that can steal. isValid allows the event only with at least two equipped items and at least four
 * creatures that can steal. execute reads and changes shared GameContextService state: the zone's
 * entities, the inventory and the notification service.
 */
package dot.events;

import dot.GameContextService;
import dot.data.MapZone;
import dot.data.items.InventoryItem;
import dot.engine.component.DeathComponent;
import dot.engine.component.Entity;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;

import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class PlayerGearScattered  extends WearinessEvent {
	@Override
	public void execute(GameContextService service) {
		MapZone currentZone = service.currentZone;
		PlayerInventory playerInventory = service.playerInventory;

		List<Entity> validThieves = currentZone.entities.stream().filter(x -> x.monsterComponent != null).filter(x -> x.monsterComponent.monster.canSteal).collect(Collectors.toList());

		List<InventoryItem> equipped =
			playerInventory.streamEquippedItems(true)
			.filter(x -> !x.isType("ring"))
			.filter(x -> !x.isType("necklace"))
			.filter(x -> !x.isType("ammo"))
			.filter(x -> !x.isWeapon())
			.limit(3)
			.collect(Collectors.toList());

		boolean stolen = false;
		for (InventoryItem item : equipped) {
			// A thief is picked again for each item, so one creature may end up carrying all
			// three.
			Entity selectedThief = Utils.randomItem(validThieves);
			if (selectedThief == null) {
				continue;
			}

			service.playerInventory.removeItem(item);
			stolen = true;

			// The thief drops the stolen item when it dies
			if (selectedThief.deathComponent == null) {
				selectedThief.deathComponent = new DeathComponent();
			}

			selectedThief.deathComponent.items.add(item.itemStack);
		}

		// isValid counts every equipped item, rings and weapons included, so execute can find no
		// eligible item and then posts no message.
		if (stolen) {
			service.notificationService.addMessage(GameContextService.L("Some of your equipment has been stolen by nearby creatures!"), NotificationType.Standard);
		}
	}

	@Override
	public boolean isValid(GameContextService service) {
		ArrayList<InventoryItem> equipped = service.playerInventory.getEquippedItems(true);
		if (equipped.size() < 2) { return false; }

		long validThieves = service.currentZone.entities.stream().filter(x -> x.monsterComponent != null).filter(x -> x.monsterComponent.monster.canSteal).count();
		if (validThieves < 4) { return false; }

		return true;
	}
}
