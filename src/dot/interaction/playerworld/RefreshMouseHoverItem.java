/*
 * Asks the mouse status service to run its frame update again when the camera moves, a dungeon or
 * the overworld is entered, or the player's stats are recalculated. All four events lead to the
 * same refresh method. CameraMovedEvent arrives through the IConsumes interface and the other
 * three through method references.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.controls.MouseStatusService;
import dot.events.CameraMovedEvent;
import dot.events.DungeonEnteredEvent;
import dot.events.OverworldEnteredEvent;
import dot.events.PlayerStatsRecalculatedEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RefreshMouseHoverItem implements IConsumes<CameraMovedEvent>, ISubscribes {
    private static final long serialVersionUID = -3292351809403637582L;
    private final GameContextService service;

    public RefreshMouseHoverItem(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(CameraMovedEvent.class, this);
        EventBus.subscribe(DungeonEnteredEvent.class, this::dungeonEntered);
        EventBus.subscribe(OverworldEnteredEvent.class, this::overworldEntered);
        EventBus.subscribe(PlayerStatsRecalculatedEvent.class, this::statsRecalculated);
    }

    @Override
    public void consumeEvent(CameraMovedEvent event) {
        refresh();
    }

    private void dungeonEntered(DungeonEnteredEvent event) {
        refresh();
    }

    private void overworldEntered(OverworldEnteredEvent event) {
        refresh();
    }

    private void statsRecalculated(PlayerStatsRecalculatedEvent event) {
        refresh();
    }

    private void refresh(){
        MouseStatusService mouseStatusService = service.mouseStatusService;
        // Each event triggers its own call with true, with no merging, so several of these events
        // in a row each run a separate frame update.
        mouseStatusService.frameUpdate(true);
    }
}
