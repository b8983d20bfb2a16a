/*
 * Runs an ability's on-effects on the player when an ability-toggled-on event arrives on the event
 * bus. Calling subscribe registers the instance. After that, consumeEvent follows the chain from
 * ability to toggle data to on-effect list and passes that list, with the player entity, to the
 * immediate-effect service in the game context.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.abilities.AbilityToggle;
import dot.events.AbilityToggledOnEvent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Executes the immediate effects of an ability toggled on
 */
public class ToggleAbilityOnEffects implements IConsumes<AbilityToggledOnEvent>, ISubscribes {

    private static final long serialVersionUID = -7975309918962810096L;

    private GameContextService service;

    public ToggleAbilityOnEffects( GameContextService service ) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe( AbilityToggledOnEvent.class, this );
    }

    @Override
    public void consumeEvent( AbilityToggledOnEvent event ) {
        var immediateEffectService = service.immediateEffectService;
        var player = service.player;

        // If the ability, its toggle info or its on-effect list is missing, handling stops quietly
        // and nothing runs.
        if ( event.ability == null ) return;
        AbilityToggle toggleInfo = event.ability.toggle;
        if ( toggleInfo == null ) return;
        ArrayList<ConditionalImmediateEffect> onEffects = toggleInfo.onEffects;
        if ( onEffects == null ) return;

        immediateEffectService.executeConditionals( onEffects, player );
    }

}
