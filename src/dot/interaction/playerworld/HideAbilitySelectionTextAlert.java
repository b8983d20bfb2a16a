/*
 * Removes the text alert held in the shared game context from the GUI when a tile input request is
 * cleared, then nulls the reference.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.gui.textalert.TextAlert;
import dot.gui.tileselection.TileInputRequestClearedEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;
import dalrovel.gui.GuiManager;

public class HideAbilitySelectionTextAlert implements IConsumes<TileInputRequestClearedEvent>, ISubscribes {

	private static final long serialVersionUID = -604198629639076355L;

	private final GameContextService service;
	
	public HideAbilitySelectionTextAlert(GameContextService service) {
		this.service = service;
	}

    @Override
	public void subscribe() {
    	EventBus.<TileInputRequestClearedEvent>subscribe(TileInputRequestClearedEvent.class, this);
    }

    @Override
    public void consumeEvent(TileInputRequestClearedEvent e) {
		TextAlert textAlert = service.textAlert;
		
    	// There is nothing to remove, for example on a second clear event after the first has
    	// already removed the alert.
    	if (textAlert == null) {
    		return;
    	}
    	
	    GuiManager.Instance.removeItem(textAlert);
		service.textAlert = null;
    }
}
