/*
 * Shows the "getting_started" tooltip on the first dungeon entry at which the blinker service
 * permits it. subscribe registers a DungeonEnteredEvent listener unless tutorials are disabled or
 * the key is already in clearedTooltips.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.events.DungeonEnteredEvent;
import dot.gui.blinkers.BlinkerService;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialGettingStarted implements ISubscribes, IHasRequirements {


    private static final long serialVersionUID = 62497709449936798L;
    private GameContextService service;
    private final String key = "getting_started";

    public TutorialGettingStarted (GameContextService gameContextService) {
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

        EventBus.subscribe(DungeonEnteredEvent.class,
                new IConsumes<DungeonEnteredEvent>() {
            @Override
            public void consumeEvent(DungeonEnteredEvent event) {
                BlinkerService blinkerService = service.blinkerService;

                // If the tooltip cannot be shown yet, the listener stays and retries on the next
                // dungeon entry.
                if (!blinkerService.canShowTooltip(key)) return;

                blinkerService.showTooltip(key);
                // this refers to the anonymous listener, so the unsubscribe removes just this
                // handler after the single show.
                EventBus.unsubscribe(DungeonEnteredEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }
}
