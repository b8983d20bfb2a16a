/*
 * After every kill by the player, lengthens each active stance that carries an on-kill extender by
 * that extender's amount. The player must have a status effect component, because it is read
 * without a null check.
 */
package dot.interaction.playerworld;

import dot.GameContextService;
import dot.data.abilities.AbilityStanceExtender;
import dot.data.abilities.AbilityStanceExtenderType;
import dot.data.statuseffects.StanceStatusEffect;
import dot.events.PlayerKilledEntityEvent;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.List;
import java.util.stream.Collectors;

public class StanceExtendedByKill implements IConsumes<PlayerKilledEntityEvent>, ISubscribes {
    private static final long serialVersionUID = 2479703762184322725L;
    private final GameContextService service;

    public StanceExtendedByKill(GameContextService service) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerKilledEntityEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerKilledEntityEvent event) {
        List<StanceStatusEffect> stances = service.player.statusEffectComponent.activeStatusEffects.statusEffects
                .stream().filter(x -> x instanceof StanceStatusEffect)
                .map(x -> (StanceStatusEffect) x)
                .collect(Collectors.toList());
        for (StanceStatusEffect stance : stances) {
            // Only the first OnKill extender of a stance counts. For example, a stance at 3 turns
            // with on-kill extenders of 2 and 4 ends at 5 turns, not 9.
            AbilityStanceExtender extender = stance.extenders
                    .stream().filter(x -> x.type == AbilityStanceExtenderType.OnKill)
                    .findFirst().orElse(null);
            if(extender == null){
                continue;
            }

            stance.turns += extender.amount;
        }
    }
}
