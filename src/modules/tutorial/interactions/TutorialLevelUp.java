/*
 * Shows the "level_up" tooltip on the first wisdom level-up at which the blinker service allows
 * it. subscribe registers a PlayerWisdomLevelUpEvent listener unless tutorials are disabled or the
 * key is already in clearedTooltips.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.PlayerWisdomLevelUpEvent;
import dot.gui.blinkers.BlinkerService;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialLevelUp implements ISubscribes, IHasRequirements {


    private static final long serialVersionUID = 3087318424126048093L;
    private GameContextService service;
    private final String key = "level_up";

    public TutorialLevelUp (GameContextService gameContextService) {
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

        EventBus.subscribe(PlayerWisdomLevelUpEvent.class,
                new IConsumes<PlayerWisdomLevelUpEvent>() {
            @Override
            public void consumeEvent(PlayerWisdomLevelUpEvent event) {
                BlinkerService blinkerService = service.blinkerService;

                // A refused show leaves the listener in place for the next level-up event.
                if (!blinkerService.canShowTooltip(key)) return;


                blinkerService.showTooltip(key);
                // Because this is the anonymous listener, only this subscription is removed, so
                // the tooltip appears at most once from this listener.
                EventBus.unsubscribe(PlayerWisdomLevelUpEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }

}
