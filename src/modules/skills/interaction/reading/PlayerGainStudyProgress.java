/*
 * Advances study progress as turns pass: once subscribed, each completed player turn hands its
 * tick count to the shared study service.
 */
package modules.skills.interaction.reading;

import dot.GameContextService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class PlayerGainStudyProgress implements IConsumes<PlayerTurnCompleteEvent>, ISubscribes {

	private static final long serialVersionUID = 3475438269606670497L;
	private GameContextService service;

	public PlayerGainStudyProgress(GameContextService service) {
		super();
		this.service = service;
	}

	@Override
	public void subscribe() {
		EventBus.subscribe(PlayerTurnCompleteEvent.class, this);
	}

	@Override
	public void consumeEvent(PlayerTurnCompleteEvent event) {
		// The finished turn's full tick count is passed on unchanged; no scaling happens here.
		service.studyService.increaseStudy(event.ticks);
	}

}
