package dot.gui.tileselection;

import dot.events.TileHoverEvent;
import dot.items.IConsumes;

/**
 * Set of event handlers for interaction with TileInputRequestService via publish/subscriber event bus.
 */
public class TileInputRequestServiceInteraction {


    private final TileInputRequestService tileInputRequestService;

    public TileInputRequestServiceInteraction(TileInputRequestService tileInputRequestService) {
        this.tileInputRequestService = tileInputRequestService;
    }

    public IConsumes<TileHoverEvent> tileHoverEvent() {
        // Forwards every hover, including a null tile. The service ignores it while no selection
        // is active.
        return (event) -> {
            tileInputRequestService.hoverTile(event.hoverTile);
        };
    }

}
