/*
 * Queues the ability bar's health bar for redraw whenever the player's health or shield changes.
 * subscribe registers two lambda handlers, and only after that call does anything reach them.
 */
package dot.gui.hud.interaction;

import dot.GameContextService;
import dot.events.PlayerHealthChangedEvent;
import dot.events.PlayerShieldChangedEvent;
import dot.gui.hud.HealthBar;
import dot.render.RedrawQueue;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class RedrawHealthBar implements ISubscribes {

    private static final long serialVersionUID = -8624771175438002243L;
    private final GameContextService service;

    public RedrawHealthBar(GameContextService service) { 
        this.service = service;
    }


    /**
     *  Subscribe to player health and shield events
     */
    public void subscribe() {
        // Health and shield events lead to the same redraw under the same "HealthBar" key.
        EventBus.subscribe(PlayerHealthChangedEvent.class, event -> {
            // Looked up per event rather than cached, so a replaced ability bar is still found.
            HealthBar healthBar = service.hotbarService.getAbilityBar().getHealthBar();
            RedrawQueue.add("HealthBar", healthBar);
        });

        EventBus.subscribe(PlayerShieldChangedEvent.class, event -> {
            HealthBar healthBar = service.hotbarService.getAbilityBar().getHealthBar();
            RedrawQueue.add("HealthBar", healthBar);
        });
    }
}
