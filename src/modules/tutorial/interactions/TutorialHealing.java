/*
 * Shows the "healing" tooltip the first time the player's life is 50 or below after a health
 * change. subscribe registers a PlayerHealthChangedEvent listener unless tutorials are off or the
 * key is cleared. The listener removes itself once the tooltip is shown.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.PlayerHealthChangedEvent;
import dot.gui.blinkers.BlinkerService;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialHealing implements ISubscribes, IHasRequirements {

    private static final long serialVersionUID = 4648303917144262911L;
    private GameContextService service;
    private final String key = "healing";

    public TutorialHealing (GameContextService gameContextService) {
        this.service = gameContextService;
    }

    @Override
    public void subscribe() {
        var parent = this;

        if (GameSettings.disableTutorials) return;

        var blinkerService = service.blinkerService;
        if (blinkerService.clearedTooltips.contains(key)) {
            return;
        }

        EventBus.subscribe(PlayerHealthChangedEvent.class,
                new IConsumes<PlayerHealthChangedEvent>() {
            @Override
            public void consumeEvent(PlayerHealthChangedEvent event) {
                BlinkerService blinkerService = service.blinkerService;

                if (!blinkerService.canShowTooltip(key)) return;

                // Life is read from the player's life component through GameContextService, not
                // from the event.
                int life = service.player.lifeComponent.getLife();
                // The threshold is inclusive: a life of 51 keeps waiting, while a life of 50 shows
                // the tooltip.
                if (life > 50) return;

                blinkerService.showTooltip(key);
                EventBus.unsubscribe(PlayerHealthChangedEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }

}
