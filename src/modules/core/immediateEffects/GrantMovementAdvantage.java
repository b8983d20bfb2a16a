/*
 * Resolves the target from the trigger params, checks it is a valid combat target with stats and
 * no disabled movement, then looks up the "movement_advantage" definition and applies it howMany
 * times. The "nextTurn" param swaps in a copy that skips its first turn. The "stack" param picks
 * between adding separate TurnActiveStatusEffect instances and passing the definition to the
 * status service. Only the MovementDisabled case tells the player anything; the other exits end
 * the call without a message.
 */
package modules.core.immediateEffects;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.debug.GameSettings;
import dot.data.statuseffects.StatusEffectBank;
import dot.data.statuseffects.TurnActiveStatusEffect;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.interaction.triggers.TriggerUtil;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;

/**
 * Applies the "movement_advantage" status to the trigger target. Every early exit returns true, so
 * this effect never reports failure.
 */
public class GrantMovementAdvantage implements ImmediateEffectFactory
{
    /**
     * Name under which create builds this factory's ImmediateEffect.
     */
    public static final String key = "GrantMovementAdvantage";
    
    @Override
    public ImmediateEffect create()
    {
        return new ImmediateEffect(key, this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params)
    {
        NotificationService notificationService = service.notificationService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        
        // The target is resolved from the params, so it may differ from the entity running the
        // effect, and a null result means there is no one to grant to.
        Entity target = TriggerUtil.getTarget(service, entity, params);
        if (target == null)
            return true;
        
        if (!target.isValidCombatTarget())
            return true;
        
        StatsComponent statsComponent = target.statsComponent;
        if (statsComponent == null)
            return true;
        
        // Any positive MovementDisabled total blocks the grant. The player is told why, using the
        // stat's source text or a generic fallback.
        double movementDisabled = statsComponent.getTotal(DefinedStatModifiers.MovementDisabled);
        if (movementDisabled > 0)
        {
            LocalizableText source = statsComponent.getSourceText(DefinedStatModifiers.MovementDisabled);
            if (source == null)
                source = LocalizableText.T("movement is disabled");
            
            var message = L("Cannot gain Movement Advantage while %1$s.",
                    __description__("%1$s is the reason Movement Advantage can't be gained, e.g. \"movement is disabled\".\n"),
                    source);
            notificationService.addMessage(message, NotificationType.InvalidAction);
            return true;
        }
        
        // A null definition ends the call without any player notification, unlike the
        // MovementDisabled case above.
        StatusEffectDefinition definition = StatusEffectBank.instance.getSafeWithWarning("movement_advantage");
        if (definition == null)
            return true;

        // "howMany" defaults to 1, and zero or less grants nothing.
        boolean stack = params.getBoolean("stack", false);
        int howMany = params.getInt("howMany", 1);

        if (howMany <= 0)
            return true;
        
        boolean nextTurn = params.getBoolean("nextTurn", false);
        // The bank definition is copied before skipFirstTurn is set, so the shared definition is
        // left unchanged.
        if (nextTurn)
        {
            definition = definition.copy();
            definition.skipFirstTurn = true;
        }
        
        // When stacking, each pass adds its own TurnActiveStatusEffect, giving howMany separate
        // instances.
        if (stack)
        {
            for (int i = 0; i < howMany; i++)
            {
                TurnActiveStatusEffect effect = new TurnActiveStatusEffect(definition);
                statusEffectsService.add(target, effect);
            }
        }
        else
        {
            // Unlike the stacking branch, this path builds no instances itself: it hands the
            // definition to the service once per count, passing null as the second argument.
            for (int i = 0; i < howMany; i++)
                statusEffectsService.applyEffectsFromDefinition(target, null, definition);
        }

        // Logs only when both the debug and developer flags are set, and only after the grant has
        // run.
        if (GameSettings.debugMode && GameSettings.developerMode)
            Utils.devDebugPrintln(target + " : stack: " + stack + ", howMany: " + howMany);

        return true;
    }
}
