/*
 * Removes the on-close hook from an interacted entity's loot container, so nothing fires when the
 * container is closed. Entities without a loot component are left unchanged, and the effect
 * returns true either way.
 */
package modules.core.immediateEffects.shared;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;

public class ClearCloseEffects implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("clear_close_effects", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity interactable, Params params) {
        // Null guard so that entities that are not containers pass through with success instead of
        // throwing on the field access below.
        if (interactable.containsLootComponent == null) {
            return true;
        }
        interactable.containsLootComponent.onClose = null;
        return true;
    }
}
