/*
 * Plays the use sound of a consumed item. The item's own sound info comes first, and its item
 * type's sound info is the fallback. subscribe registers a lambda for PlayerConsumedItemEvent, and
 * if neither level defines a use sound, nothing plays. checkRequirements checks fixed food, potion
 * and poison keys that the lambda never names directly.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemSoundInfo;
import dot.data.items.ItemType;
import dot.data.sounds.SoundBank;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayConsumeSound implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID	= -8272784302839128448L;

	private GameContextService service;

	public PlayConsumeSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayConsumeSound parent = this;

		EventBus.subscribe(PlayerConsumedItemEvent.class, event -> {

			// ItemData.use > ItemType.use
			SoundService soundService = service.soundService;
			// event.item is read with no null check, so every event must carry an item.
			ItemData item = event.item;

			ItemSoundInfo soundInfo = item.soundInfo;
			// Both the info object and its use field must be non-null. An item that has sound info
			// but no use sound still falls through to its type's sound.
			if (soundInfo != null && soundInfo.use != null) {
				soundService.playSound(soundInfo.use);
				// We played a (presumably) more specific sound if soundInfo was non-null
				return;
			}

			// This reads the same item through event.item again. Its itemType must be non-null
			// whenever the item has no use sound of its own.
			ItemType itemType = event.item.itemType;
			ItemSoundInfo typeSoundInfo = itemType.soundInfo;
			if (typeSoundInfo != null && typeSoundInfo.use != null) {
				soundService.playSound(typeSoundInfo.use);
				// Same as above.
				return;
			}

		});
	}

	@Override
	public void checkRequirements() {
		SoundBank.instance.checkRequirement("food_consume_02");
		SoundBank.instance.checkRequirement("potion_drink_01");

		// Used for poison
		SoundBank.instance.checkRequirement("poison_apply_01");
	}

}
