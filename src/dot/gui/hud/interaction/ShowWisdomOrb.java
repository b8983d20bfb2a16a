/*
 * Refreshes the hotbar's wisdom orb when the player gains a wisdom level or skill points are
 * updated. Unlike the bar listeners, it calls the hotbar directly rather than going through the
 * redraw queue, and it does nothing until subscribe is called.
 */
package dot.gui.hud.interaction;

import dot.GameContextService;
import dot.events.PlayerWisdomLevelUpEvent;
import dot.events.SkillPointsUpdatedEvent;
import dot.gui.hud.Hotbar;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

public class ShowWisdomOrb implements ISubscribes {

    private static final long serialVersionUID = -1787886025016041729L;
    private final GameContextService service;

    public ShowWisdomOrb(GameContextService service) { 
        this.service = service;
    }

    public void subscribe() {
        EventBus.subscribe(PlayerWisdomLevelUpEvent.class, event -> {
            // The hotbar is looked up at event time, so each refresh acts on the current ability
            // bar.
            Hotbar abilityBar = service.hotbarService.getAbilityBar();
            abilityBar.refreshWisdomOrb();
        });

        EventBus.subscribe(SkillPointsUpdatedEvent.class, event -> {
            Hotbar abilityBar = service.hotbarService.getAbilityBar();
            abilityBar.refreshWisdomOrb();
        });
    }

}
