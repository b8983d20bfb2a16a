/*
 * Shows the "inspection" tooltip on a completed player turn when enemies are visible, few tooltips
 * are already on screen and the early-hours window of the first days has passed. subscribe
 * registers a PlayerTurnCompleteEvent listener unless tutorials are off or the key is cleared.
 * Each failed check returns and waits for a later turn.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.data.GameTextBank;
import dot.data.debug.GameSettings;
import dot.gui.blinkers.BlinkerService;
import dot.interaction.playerstate.PlayerTurnCompleteEvent;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class TutorialInspection implements ISubscribes, IHasRequirements {



    private static final long serialVersionUID = -8763456334927156386L;
    private GameContextService service;
    private final String key = "inspection";

    public TutorialInspection (GameContextService gameContextService) {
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

        EventBus.subscribe(PlayerTurnCompleteEvent.class,
                new IConsumes<PlayerTurnCompleteEvent>() {
            @Override
            public void consumeEvent(PlayerTurnCompleteEvent event) {

                BlinkerService blinkerService = service.blinkerService;

                if (!blinkerService.canShowTooltip(key)) return;

                boolean canSeeEnemies = service.playerVisionService.canSeeEnemies(false);
                if (!canSeeEnemies) return;

                int blinkerCount = service.blinkerService.visibleTooltips.size();
                // Up to two visible tooltips are tolerated; three or more defer this one to a
                // later turn.
                if (blinkerCount > 2) return;

                double hour = service.worldTime.getHour();
                int day = service.worldTime.day;
                // Both conditions must hold to skip: day 1 at hour 5 waits, while day 1 at hour 7
                // or day 2 at hour 3 proceeds.
                if (hour < 6 && day < 2) return;

                blinkerService.showTooltip(key);
                EventBus.unsubscribe(PlayerTurnCompleteEvent.class, this);
            }

        });
    }

    @Override
    public void checkRequirements() {
        GameTextBank.instance.checkRequirement(key);
    }
}
