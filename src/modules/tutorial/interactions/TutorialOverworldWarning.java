/*
 * Shows a one-time "Wilderness Danger!" popup on entering the overworld. It marks the
 * "overworld_warning" key in clearedTooltips itself instead of showing a blinker tooltip.
 * subscribe returns early if the key is already cleared. No GameSettings.disableTutorials test is
 * made, so that setting does not stop this subscription.
 */
package modules.tutorial.interactions;

import dot.GameContextService;
import dot.events.OverworldEnteredEvent;
import dot.gui.GuiCreationService;
import dot.gui.blinkers.BlinkerService;
import dot.items.IConsumes;
import dot.services.IHasRequirements;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.localization.LocalizableText;

public class TutorialOverworldWarning implements ISubscribes, IHasRequirements {


    private static final long serialVersionUID = -6952802157863338156L;
    private GameContextService service;
    private final String key = "overworld_warning";

    public TutorialOverworldWarning(GameContextService gameContextService) {
        this.service = gameContextService;
    }

    @Override
    public void subscribe() {
        var service = this.service;

        var blinkerService = service.blinkerService;
        if (blinkerService.clearedTooltips.contains(key)) {
            return;
        }

        EventBus.subscribe(OverworldEnteredEvent.class,
                new IConsumes<OverworldEnteredEvent>() {

            @Override
            public void consumeEvent(OverworldEnteredEvent event) {
                BlinkerService blinkerService = service.blinkerService;
                GuiCreationService guiCreationService = service.guiCreationService;

                // The key may have been cleared after subscribe ran; this recheck stops the popup
                // in that case.
                if (blinkerService.clearedTooltips.contains(key)) {
                    return;
                }
                // Marking the key before the popup appears means a later subscribe call returns
                // before registering.
                blinkerService.clearedTooltips.add(key);

                LocalizableText title = LocalizableText.T("Wilderness Danger!");
                LocalizableText text = LocalizableText.T(
                        "Be warned. Traveling in the wilderness is not always safe.\n[p]\n"
                        + "You can right click a tile to see its danger level, or check the overlay buttons on\n"
                        + "the bottom right.\n");

                guiCreationService.showPopup(title, text);
                EventBus.unsubscribe(OverworldEnteredEvent.class, this);
            }

        });
    }

    /**
     * The title and text are built in code with LocalizableText.T rather than fetched from
     * GameTextBank, and this check does nothing.
     */
    @Override
    public void checkRequirements() {
    }
}
