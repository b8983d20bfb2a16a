/*
 * Plays the drop sound of an item the player drops. The item's own sound info comes first and its
 * item type's is the fallback. Nothing plays if neither defines a drop sound. subscribe wires an
 * anonymous listener to the private playSound.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemSoundInfo;
import dot.events.PlayerDroppedItemEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayDropItemSound implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID	= 7982882714856050325L;

	private GameContextService service;

	public PlayDropItemSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayDropItemSound parent = this;

		EventBus.subscribe(PlayerDroppedItemEvent.class, new IConsumes<PlayerDroppedItemEvent>() {
			@Override
			public void consumeEvent(PlayerDroppedItemEvent event) {
				parent.playSound(event);
			}
		});
	}

	private void playSound(PlayerDroppedItemEvent event) {
		SoundService soundService = service.soundService;

		// The event's item is not the ItemData itself; the data is read from its itemData field.
		ItemData item = event.item.itemData;

		ItemSoundInfo soundInfo = item.soundInfo;
		// Both the info object and its drop field must be non-null. Info with no drop sound falls
		// through to the type's sound.
		if (soundInfo != null && soundInfo.drop != null) {
			soundService.playSound(soundInfo.drop);
			// We played a (presumably) more specific sound if soundInfo was non-null
			return;
		}

		// itemType must be non-null whenever the item has no drop sound of its own.
		ItemSoundInfo typeSoundInfo = item.itemType.soundInfo;
		if (typeSoundInfo != null && typeSoundInfo.drop != null) {
			soundService.playSound(typeSoundInfo.drop);
			// Same as above.
			return;
		}
	}

	/**
	 * The body is empty, so no drop sound key is checked against the SoundBank. Every drop sound
	 * here comes from item or type data.
	 */
	@Override
	public void checkRequirements() {
	}

}
