/*
 * Queues the ability bar's wisdom bar for redraw when the player gains wisdom or levels up. Both
 * lambda handlers are registered in subscribe and do identical work.
 */
package dot.gui.hud.interaction;

import dot.GameContextService;
import dot.events.PlayerGainedWisdomEvent;
import dot.events.PlayerLevelUpEvent;
import dot.gui.hud.WisdomBar;
import dot.render.RedrawQueue;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RedrawWisdomBar implements ISubscribes {

    private static final long serialVersionUID = 3287437995682621699L;
    private final GameContextService service;

    public RedrawWisdomBar(GameContextService service) { 
        this.service = service;
    }

    /**
     *  Subscribe to events
     */
    public void subscribe() {
        EventBus.subscribe(PlayerGainedWisdomEvent.class, event -> {
            // The bar is fetched from the hotbar service on each event, not held from
            // construction.
            WisdomBar wisdomBar = service.hotbarService.getAbilityBar().getWisdomBar();
            RedrawQueue.add("WisdomBar", wisdomBar);
        });

        // A level-up triggers the same "WisdomBar" redraw as a wisdom gain.
        EventBus.subscribe(PlayerLevelUpEvent.class, event -> {
            WisdomBar wisdomBar = service.hotbarService.getAbilityBar().getWisdomBar();
            RedrawQueue.add("WisdomBar", wisdomBar);
        });
    }

}
