/*
 * Replaces the feature of every entity in EntityManager whose feature matches the "input" key with
 * the "output" feature, wherever the effect was triggered. The output key is checked in
 * FeatureBank first. If it is unknown, a warning is logged and nothing changes. Every path returns
 * true.
 */
package modules.core.immediateEffects.shared;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.Logger;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.mapgen3.Feature;
import dot.mapgen3.FeatureBank;

import dalrovel.Params;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class SwapMapFeature implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("SwapMapFeature", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity triggerAt, Params params) {
        EntityCreationService entityCreationService = gameContextService.entityCreationService;

        String inputKey = params.getStr("input");
        String outputKey = params.getStr("output");

        Feature output = FeatureBank.instance.getSafe(outputKey);
        if (output == null) {
            Logger.warning("Failed to find feature " + outputKey);
            return true;
        }

        // Entities without a feature component are dropped before isFeature is asked. Matches are
        // collected into a new list before any swap, so swapFeature runs over that list rather
        // than over the stream of the entity collection. An input that matches nothing leaves the
        // list empty, and no swaps happen.
        ArrayList<Entity> matching = EntityManager.instance.getEntities().stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.isFeature(inputKey))
                .collect(Collectors.toCollection(ArrayList::new));

        for (Entity matchingEntity : matching) {
            entityCreationService.swapFeature(matchingEntity, outputKey);
        }

        return true;
    }
}
