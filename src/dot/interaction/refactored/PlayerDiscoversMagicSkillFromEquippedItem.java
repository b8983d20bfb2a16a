package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.items.InventoryItem;
import dot.data.items.ItemStack;
import dot.data.skills.Skills;
import dot.interaction.events.ItemEquipEvent;
import dot.player.PlayerExperienceService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

/** Listens to item equip events and discovers skills from the equipped items. */
public class PlayerDiscoversMagicSkillFromEquippedItem implements ISubscribes {
	private static final long serialVersionUID = -4112102894926997458L;

	private final GameContextService service;

	public PlayerDiscoversMagicSkillFromEquippedItem(GameContextService service) {
		this.service = service;
	}

	/** Subscribe to equip events. */
	@Override
	public void subscribe() {
		// Only equip events are subscribed here.
		EventBus.subscribe(ItemEquipEvent.class, e -> equipped(e));
	}

	/**
	 * Discover skills from equipped item.
	 * 
	 * @param event the equip event that triggers this.
	 */
	private void equipped(ItemEquipEvent event) {
		InventoryItem equippedItem = event.item;
		if (equippedItem == null) {
			return;
		}

		// The static helper takes the game context as an argument instead of using the field, so
		// it can be called without an instance.
		discoverFromEquippedItem(service, equippedItem.itemStack);
	}

	/**
	 * Discover skills from equipped item.
	 * 
	 * @param service   the game context.
	 * @param itemStack the equipped item.
	 */
	public static void discoverFromEquippedItem(GameContextService service, ItemStack itemStack) {
		PlayerExperienceService playerExperienceService = service.playerExperienceService;

		// A null stack discovers nothing.
		if (itemStack == null) {
			return;
		}

		// The two attunements are checked independently, so an item with both discovers all three
		// skills.
		boolean hasTyrosAttunement = itemStack.hasStat(DefinedStatModifiers.TyrosAttunement);
		if (hasTyrosAttunement) {
			// Discover Pyromancy and Fulmination
			playerExperienceService.discoverSkill(Skills.Pyromancy);
			playerExperienceService.discoverSkill(Skills.Fulmination);
		}

		boolean hasEnaliaAttunement = itemStack.hasStat(DefinedStatModifiers.EnaliaAttunement);
		if (hasEnaliaAttunement) {
			// Discover Nature Magic
			playerExperienceService.discoverSkill(Skills.NatureMagic);
		}
	}

}
