/*
 * Runs an ability's off-effects on the player when an ability-toggled-off event arrives on the
 * event bus. Calling subscribe registers the instance. After that, consumeEvent follows the chain
 * from ability to toggle data to off-effect list and passes that list, with the player entity, to
 * the immediate-effect service in the game context.
 */
package dot.interaction.refactored;

import dot.GameContextService;
import dot.data.abilities.AbilityToggle;
import dot.events.AbilityToggledOffEvent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.items.IConsumes;

import dalrovel.ISubscribes;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Executes the immediate effects of an ability toggled OFF
 */
public class ToggleAbilityOffEffects implements IConsumes<AbilityToggledOffEvent>, ISubscribes {

    private static final long serialVersionUID = 8462165189671607957L;

    private GameContextService service;

    public ToggleAbilityOffEffects( GameContextService service ) {
        this.service = service;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe( AbilityToggledOffEvent.class, this );
    }

    @Override
    public void consumeEvent( AbilityToggledOffEvent event ) {
        var immediateEffectService = service.immediateEffectService;
        var player = service.player;

        // If the ability, its toggle info or its off-effect list is missing, the event is dropped
        // silently. An ability with no off-effects therefore does nothing here.
        if ( event.ability == null ) return;
        AbilityToggle toggleInfo = event.ability.toggle;
        if ( toggleInfo == null ) return;
        ArrayList<ConditionalImmediateEffect> offEffects = toggleInfo.offEffects;
        if ( offEffects == null ) return;

        immediateEffectService.executeConditionals( offEffects, player );
    }

}
