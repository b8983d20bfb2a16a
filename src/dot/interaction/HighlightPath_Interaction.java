/*
 * Holds the game context and supplies a consumer for tile-hover events; that consumer discards
 * every event it receives.
 */
package dot.interaction;

import dot.GameContextService;
import dot.events.TileHoverEvent;
import dot.items.IConsumes;

public class HighlightPath_Interaction  {
    private GameContextService service;
    
    
    public HighlightPath_Interaction(GameContextService service) {
        this.service = service;
    }
 
    /**
     * Each call builds a new consumer instance, and none of them changes any state.
     */
    public IConsumes<TileHoverEvent> tileHoverEvent() {
        var parent = this;

        return new IConsumes<TileHoverEvent>() {

            @Override
            public void consumeEvent(TileHoverEvent event) {
                // Hover events are currently ignored
            }
        };
    }

}
