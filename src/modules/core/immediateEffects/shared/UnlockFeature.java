/*
 * Unlocks one locked loot container in the current zone: the one carrying the feature named by
 * "key" that lies nearest the triggering entity. If no container qualifies, nothing changes. Every
 * path returns true.
 */
package modules.core.immediateEffects.shared;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.Comparator;

public class UnlockFeature implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("unlock_feature", this);
    }

    @Override
    public String getDescription(GameContextService gameContextService, Params params) {
        return null;
    }

    @Override
    public boolean execute(GameContextService gameContextService, Entity pickupLevelAt, Params params) {
        String featureKey = params.getStr("key");

        MapPosition myPosition = pickupLevelAt.getMapPosition();

        // Candidates need a locked loot component and a feature matching the key. Sorting by line
        // distance to the trigger's position lets findFirst pick the closest; e.g. containers at
        // distances 4 and 1 lead to the one at 1.
        Entity featureSelected = gameContextService.currentZone.entities.stream()
                .filter(x -> x.containsLootComponent != null)
                .filter(x -> x.containsLootComponent.isLocked)
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is(featureKey))
                .sorted(Comparator.comparingInt(x -> x.getMapPosition().lineDistanceTo(myPosition)))
                .findFirst()
                .orElse(null);

        if (featureSelected == null) {
            return true;
        }

        featureSelected.containsLootComponent.isLocked = false;

        return true;
    }
}
