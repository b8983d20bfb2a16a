/*
 * Plays the equip sound of an item being equipped. The item's own sound info comes first and its
 * item type's is the fallback. Nothing plays if neither defines an equip sound. subscribe hands
 * each event to the private playSound through an anonymous listener.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemSoundInfo;
import dot.data.sounds.SoundBank;
import dot.interaction.events.ItemEquipEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayEquipItemSound implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID	= -6473301380324487458L;

	private GameContextService service;

	public PlayEquipItemSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayEquipItemSound parent = this;

		EventBus.subscribe(ItemEquipEvent.class, new IConsumes<ItemEquipEvent>() {
			@Override
			public void consumeEvent(ItemEquipEvent event) {
				parent.playSound(event);
			}
		});
	}

	private void playSound(ItemEquipEvent event) {
		SoundService soundService = service.soundService;

		// The item data sits two levels down: event.item, then its itemStack, then that stack's
		// itemData.
		ItemData item = event.item.itemStack.itemData;

		ItemSoundInfo soundInfo = item.soundInfo;
		// Both the info object and its equip field must be non-null. Info with no equip sound
		// falls through to the type's sound.
		if (soundInfo != null && soundInfo.equip != null) {
			soundService.playSound(soundInfo.equip);
			// We played a (presumably) more specific sound if soundInfo was non-null
			return;
		}

		// itemType must be non-null whenever the item has no equip sound of its own.
		ItemSoundInfo typeSoundInfo = item.itemType.soundInfo;
		if (typeSoundInfo != null && typeSoundInfo.equip != null) {
			soundService.playSound(typeSoundInfo.equip);
			// Same as above.
			return;
		}
	}

	/**
	 * Only the armour key is checked, although the keys actually played come from item and type
	 * data.
	 */
	@Override
	public void checkRequirements() {
		// Armor
		SoundBank.instance.checkRequirement("foley_armour_05");
	}

}
