/*
 * Queues the ability bar's energy bar for redraw under the "EnergyBar" key on each player energy
 * change; nothing is received until subscribe has been called.
 */
package dot.gui.hud.interaction;

import dot.GameContextService;
import dot.events.PlayerEnergyChangedEvent;
import dot.gui.hud.EnergyBar;
import dot.items.IConsumes;
import dot.render.RedrawQueue;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RedrawEnergyBar implements IConsumes<PlayerEnergyChangedEvent>, ISubscribes {

    private static final long serialVersionUID = 220126605636300188L;
    private final GameContextService service;

    public RedrawEnergyBar(GameContextService service) {
        this.service = service;
    }

    public void subscribe() {
        EventBus.subscribe(PlayerEnergyChangedEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerEnergyChangedEvent event) {
        // The bar is fetched at event time rather than stored at construction, so it follows
        // whatever ability bar the hotbar service holds then.
        EnergyBar energyBar = service.hotbarService.getAbilityBar().getEnergyBar();
        RedrawQueue.add("EnergyBar", energyBar);
    }

}
