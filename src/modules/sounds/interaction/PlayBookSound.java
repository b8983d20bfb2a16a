/*
 * Plays a page sound when a book is read successfully. The class is itself the consumer that
 * subscribe registers for BookReadEvent. checkRequirements checks both page keys that consumeEvent
 * can choose from.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;

import modules.skills.events.BookReadEvent;

public class PlayBookSound implements IConsumes<BookReadEvent>, ISubscribes, IHasRequirements {
	private static final long	serialVersionUID	= 1949571516784462208L;
	private final GameContextService	service;

	public PlayBookSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(BookReadEvent.class, this);
	}

	@Override
	public void consumeEvent(BookReadEvent event) {
		SoundService soundService = service.soundService;

		if (event.wasSuccess()) {
			// Utils.randomItem picks one of the two keys, and checkRequirements covers both of
			// them. A failed read plays nothing.
			String sound = Utils.randomItem("page_01", "page_02");
			soundService.playSound(sound);
		}
	}

	@Override
	public void checkRequirements() {
		SoundBank.instance.checkRequirement("page_01");
		SoundBank.instance.checkRequirement("page_02");
	}
}
