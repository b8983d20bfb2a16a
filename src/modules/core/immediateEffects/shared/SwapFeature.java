/*
 * Replaces the interacted entity's feature with the feature named by the "key" param, using
 * EntityCreationService.swapFeature. The key is first checked with Feature.getSafe. An unknown key
 * is logged and nothing is swapped, and the effect returns true either way.
 */
package modules.core.immediateEffects.shared;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;

import dalrovel.Params;

public class SwapFeature implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("swap_feature", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity interactable, Params params) {
        EntityCreationService entityCreationService = gameContextService.entityCreationService;

        String featureKey = params.getStr("key");
        Feature feature = Feature.getSafe(featureKey);
        // The looked-up Feature is used only as an existence check; swapFeature receives the key
        // string, not this object.
        if (feature == null) {
            Logger.information("Feature " + featureKey + " could not be found for swap_feature effect.");
            return true;
        }

        entityCreationService.swapFeature(interactable, featureKey);

        return true;
    }
}
