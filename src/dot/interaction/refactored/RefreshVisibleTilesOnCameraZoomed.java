/*
 * Refreshes the player's visible entities whenever the camera zoom changes, through a subscription
 * to CameraZoomedEvent. The event's own fields are not read.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.events.CameraZoomedEvent;
import dot.items.IConsumes;
import dot.visibility.PlayerVisionService;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RefreshVisibleTilesOnCameraZoomed implements 
        IConsumes<CameraZoomedEvent>, 
        ISubscribes
{
    private static final long serialVersionUID = -7049602427532120435L;

    private GameContextService service;
    
    public RefreshVisibleTilesOnCameraZoomed(GameContextService service) { this.service = service; }

    @Override
    public void subscribe() {
        EventBus.subscribe(CameraZoomedEvent.class, this);
    }


    @Override
    public void consumeEvent(CameraZoomedEvent event)
    {
        // Only the refresh is requested. No zoom level or size from the event is passed to the
        // vision service.
        PlayerVisionService playerVisionService = service.playerVisionService;
        playerVisionService.refreshVisibleEntities();
    }
}
