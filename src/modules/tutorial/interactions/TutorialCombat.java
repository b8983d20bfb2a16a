/*
 * Shows the "combat" tutorial tooltip once, on the first completed player turn where enemies are
 * in view. subscribe does nothing when tutorials are disabled or the key is already in
 * clearedTooltips. Otherwise it registers a PlayerTurnCompleteEvent listener that rechecks
 * canShowTooltip and enemy visibility on each turn, then shows the tooltip and removes itself.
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

public class TutorialCombat implements ISubscribes, IHasRequirements {


    private static final long serialVersionUID = 6996381481058580852L;

    private GameContextService service;
    private final String key = "combat";

    public TutorialCombat(GameContextService gameContextService) {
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

        // Inside the anonymous listener, this is the listener and not TutorialCombat, so the
        // unsubscribe call below removes exactly this subscription after one successful show.
        EventBus.subscribe(PlayerTurnCompleteEvent.class,
                new IConsumes<PlayerTurnCompleteEvent>() {
            @Override
            public void consumeEvent(PlayerTurnCompleteEvent event) {

                BlinkerService blinkerService = service.blinkerService;

                if (!blinkerService.canShowTooltip(key)) return;

                // A turn with no enemy in sight returns early and keeps the listener registered,
                // so later turns are checked again.
                boolean canSeeEnemies = service.playerVisionService.canSeeEnemies(false);
                if (!canSeeEnemies) return;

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
