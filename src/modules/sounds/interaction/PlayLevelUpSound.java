/*
 * Plays "levelup_02" on each player wisdom level-up event, through an anonymous listener
 * registered in subscribe. checkRequirements checks the same key against the SoundBank.
 */
package modules.sounds.interaction;

import dot.GameContextService;
import dot.data.sounds.SoundBank;
import dot.events.PlayerWisdomLevelUpEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;
import dot.sound.SoundService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayLevelUpSound implements ISubscribes, IHasRequirements {

	private static final long	serialVersionUID= -6505589016001883467L;
	private GameContextService	service;

	public PlayLevelUpSound(GameContextService service) {
		this.service = service;
	}

	@Override
	public void subscribe() {
		final PlayLevelUpSound parent = this;

		EventBus.subscribe(PlayerWisdomLevelUpEvent.class, new IConsumes<PlayerWisdomLevelUpEvent>() {

			@Override
			public void consumeEvent(PlayerWisdomLevelUpEvent event) {
				SoundService soundService = service.soundService;
				// No guard is applied, so each level-up event plays the sound once, and several
				// level-ups play it several times.
				soundService.playSound("levelup_02");
			}
		});
	}

	@Override
	public void checkRequirements() {
		SoundBank.instance.checkRequirement("levelup_02");
	}

}
