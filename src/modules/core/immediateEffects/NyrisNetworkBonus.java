/*
 * Keeps an entity's "nyris_bonus" status in line with how many nyris vines are around it. On first
 * use the status is applied from its StatusEffectBank definition. On each call its modifier list
 * is then cleared and refilled from getNetworkStrength. Entities that already hold the bonus are
 * refreshed only while nearby. execute returns false in that case and when the status cannot be
 * created.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.StatusEffectBank;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.mapregion.MapRegionService;

import dalrovel.Params;
import dalrovel.map.MapPosition;

import java.util.List;

public class NyrisNetworkBonus implements ImmediateEffectFactory {
    public ImmediateEffect create() {
        return new ImmediateEffect("nyris_network_bonus", this);
    }

    public boolean execute(GameContextService gameContext, Entity entity, Params params) {
        StatusEffectsService statusEffectsService = gameContext.statusEffectsService;

        ActiveStatusEffect networkBonus = statusEffectsService.getByKey(entity, "nyris_bonus").stream().findFirst()
                .orElse(null);
        // An entity that already holds the bonus keeps its last values while it is not nearby,
        // which skips the vine scan for distant entities. A missing bonus is still created
        // regardless of distance.
        if (networkBonus != null && !entity.isNearby()) {
            return false;
        }

        if (networkBonus == null) {
            StatusEffectDefinition newStatus = StatusEffectBank.instance.getSafe("nyris_bonus");
            statusEffectsService.applyEffectsFromDefinition(entity, entity, newStatus);

            // The new instance is fetched by key after applying the definition. If it is still
            // missing, nothing is changed.
            networkBonus = statusEffectsService.getByKey(entity, "nyris_bonus").stream().findFirst().orElse(null);

            if (networkBonus == null) {
                return false;
            }
        }

        int networkSize = getNetworkStrength(entity, gameContext);

        // Clearing first means the six modifiers below replace the previous call's values instead
        // of adding to them. With a strength of 5 they are: max damage +6.5, max health +65,
        // accuracy +2 (2.5 truncated), 1.0 health per turn, 0.05 physical resist, level +5.
        networkBonus.modifiers.clear();

        double damageBonus = networkSize * 1.3;
        networkBonus.modifiers.add(DefinedStatModifiers.MaximumDamage.of(damageBonus));

        int healthBonus = networkSize * 13;
        networkBonus.modifiers.add(DefinedStatModifiers.MaximumHealth.of(healthBonus));

        int accuracyBonus = (int) (networkSize * 0.50d);
        networkBonus.modifiers.add(DefinedStatModifiers.Accuracy.of(accuracyBonus));

        double onTurnHealth = networkSize / 5d;
        networkBonus.modifiers.add(DefinedStatModifiers.OnTurnHealthGain.of(onTurnHealth));

        double physicalResist = networkSize * 0.01d;
        networkBonus.modifiers.add(DefinedStatModifiers.PhysicalResist.of(physicalResist));

        int bonusLevel = networkSize;
        networkBonus.modifiers.add(DefinedStatModifiers.LevelBonus.of(bonusLevel));

        return true;
    }

    // Linear in the nearby vine count up to 400 vines, then square root, capped at 32
    private int getNetworkStrength(Entity entity, GameContextService gameContext) {
        MapRegionService mapRegionService = gameContext.mapRegionService;

        MapPosition myPosition = entity.getMapPosition();
        List<Entity> entities = mapRegionService.getNearbyEntities(myPosition, 200);

        int vineCount = (int) entities.stream()
                .filter(x -> x.featureComponent != null).filter(x -> x.featureComponent.feature.is("nyris_vine"))
                .count();

        // Below 400 vines the strength is vineCount / 20 in integer steps; for example, 130 vines
        // give 6. At 400 both rules give 20. The cap of 32 first changes the result at 1089 vines,
        // where the square root is 33.
        if (vineCount < 400) {
            return vineCount / 20;
        }

        int strength = (int) Math.sqrt(vineCount);
        if (strength > 32) {
            strength = 32;
        }

        return strength;
    }

    public String getDescription(GameContextService gameContext, Params params) {
        return null;
    }
}
