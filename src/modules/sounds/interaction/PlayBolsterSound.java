/*
 * Plays "repair_3" each time the player bolsters an item, through an anonymous listener that
 * subscribe registers. checkRequirements checks that same key against the SoundBank, so the two
 * strings must stay in step.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.interaction.bolster.events.PlayerBolsteredItemEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayBolsterSound implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID	= -7412709867233291751L;

	private GameContextService service;

	public PlayBolsterSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayBolsterSound parent = this;
		EventBus.subscribe(PlayerBolsteredItemEvent.class, new IConsumes<PlayerBolsteredItemEvent>() {
			@Override
			public void consumeEvent(PlayerBolsteredItemEvent event) {
				SoundService soundService = service.soundService;
				// No condition is tested, unlike the blinker listener, so every bolster event
				// plays the sound once.
				soundService.playSound("repair_3");
			}
		});

	}

	@Override
	public void checkRequirements() {
		SoundBank.instance.checkRequirement("repair_3");
	}

}
