/*
 * Plays the "bell" sound when a blinker is added, except while a character is being created.
 * subscribe registers an anonymous listener for blinker updates. checkRequirements checks the same
 * "bell" key against the SoundBank.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.events.BlinkersUpdatedEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayBlinkerSound implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID	= -7229386681518052966L;

	private GameContextService		service;

	public PlayBlinkerSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayBlinkerSound parent = this;

		EventBus.subscribe(BlinkersUpdatedEvent.class, new IConsumes<BlinkersUpdatedEvent>() {

			@Override
			public void consumeEvent(BlinkersUpdatedEvent event) {
				// Removal updates return at once. The character-creation check keeps the bell
				// silent during that phase, even when a blinker is added.
				if (!event.added) return;
				if (service.isCreatingCharacter()) return;

				SoundService soundService = service.soundService;
				soundService.playSound("bell");
			}
		});
	}

	@Override
	public void checkRequirements() {
		SoundBank.instance.checkRequirement("bell");
	}

}
