/*
 * Chooses which ability a monster uses this turn, and at whom, and counts down ability cooldowns.
 * refreshAbilityTargets first clears any earlier choice. It then tries abilities with non-target
 * effects, which need no enemy, and takes the first one that passes its checks and a random roll.
 * Failing that, it finds the closest visible enemy and tries the remaining abilities against it,
 * checking distance, health, target type, lunge space, requirements, energy and chance. The winner
 * is stored in the monster component's useAbility and use-ability target. refreshAbilityCooldowns
 * runs separately and lowers each positive cooldown by one.
 */
package dot.combat;

import dot.GameContextService;
import dot.behavior.BehaviorUtil;
import dot.data.DefinedStatModifiers;
import dot.data.abilities.MonsterAbilityData;
import dot.data.abilities.MonsterAbilityTracker;
import dot.data.requirements.Requirement;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapSpatialComponent;
import dot.interaction.CalculatorService;
import dot.tilemap.TileMap;

import dalrovel.Logger;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class MonsterAbilityService {

    private final GameContextService service;

    public MonsterAbilityService(GameContextService service) {
        this.service = service;
    }

    /**
     * Each call lowers every positive cooldown by one and never goes below zero, so an ability on
     * cooldown 2 is ready after two calls; entities without a monster component are ignored.
     */
    public void refreshAbilityCooldowns(Entity entity) {
        CreatureComponent creatureComponent = entity.monsterComponent;
        if (creatureComponent == null) return;
        ArrayList<MonsterAbilityTracker> abilities = creatureComponent.abilities;
        if (abilities.isEmpty()) return;
        for (MonsterAbilityTracker ability : abilities) {
            if (ability.cooldown > 0) {
                ability.cooldown--;
            }
        }
    }

    /**
     * The monster and spatial components are dereferenced before any check, so callers must pass
     * an entity that has both.
     */
    public void refreshAbilityTargets(Entity entity) {
        TileMap activeMap = service.activeMap;
        CalculatorService calculatorService = service.calculatorService;

        // Clearing first means every early return below leaves no ability chosen, rather than a
        // stale one from the previous call.
        entity.monsterComponent.useAbility = null;
        entity.monsterComponent.setUseAbilityTarget(null);

        if (entity.isDead()) return;
        if (entity.mapSpatialComponent.isUnderGround) return;

        ArrayList<MonsterAbilityTracker> abilities = entity.monsterComponent.abilities;

        if (abilities.isEmpty()) return;

        if (entity.statsComponent != null) {
            if (entity.statsComponent.getTotal(DefinedStatModifiers.AbilitiesDisabled) > 0) return;
        }

        // Trackers without ability data are dropped so the stream filters below, which read
        // x.ability, cannot meet a null.
        abilities.removeIf(x -> x.ability == null);

        // Abilities with non-target effects are tried before any enemy search; list order sets
        // priority because the first one that passes wins.
        List<MonsterAbilityTracker> tileTargetAbilities = abilities.stream().filter(x -> Utils.listHasItems(x.ability.nonTargetEffects)).collect(Collectors.toList());
        boolean isAggressive = BehaviorUtil.IsAggressive(entity);

        for (MonsterAbilityTracker ability : tileTargetAbilities) {
            MonsterAbilityData abilityData = ability.ability;
            if (ability.ability.requiresTarget && !isAggressive) continue;
            if (ability.cooldown > 0) continue;
            if (abilityData.requiresInPlayerView) if (!entity.mapBehaviorComponent.nearbyFlag) continue;
            if (failsRequirements(abilityData, entity)) continue;
            // A missing energy component skips the cost check here, while the enemy-targeted loop
            // below rejects a costed ability in that case.
            if (entity.energyComponent != null) {
                if (abilityData.energyCost > 0) {
                    if (entity.energyComponent.getEnergy() < abilityData.energyCost) continue;
                }
            }
            // A failed roll only moves on to the next candidate, so later abilities still get
            // their own roll.
            if (!Utils.roll(abilityData.chanceToUse)) continue;

            entity.monsterComponent.useAbility = ability;
            // Tile abilities carry no target entity.
            entity.monsterComponent.setUseAbilityTarget(null);
            return;
        }

        // Reached only when no tile ability was chosen; with no living visible enemy, nothing is
        // selected.
        Entity closestEnemy = entity.lineOfSightComponent.getClosestVisibleEnemy(service);
        if (closestEnemy == null) return;

        if (closestEnemy.isDead()) return;

        List<MonsterAbilityTracker> standardAbilities = abilities.stream().filter(x -> !Utils.listHasItems(x.ability.nonTargetEffects)).collect(Collectors.toList());

        MapSpatialComponent mySpatial = entity.mapSpatialComponent;
        MapSpatialComponent enemySpatial = closestEnemy.mapSpatialComponent;
        // The distance is computed once and used for the range, minimum-distance and lunge checks.
        int enemyDistance = enemySpatial.lineDistanceTo(mySpatial);
        MonsterAbilityTracker selectedAbility = null;

        for (MonsterAbilityTracker ability : standardAbilities) {
            MonsterAbilityData abilityData = ability.ability;
            // For example, range 3 at distance 4 is skipped; with minimumDistance 2, distance 1 is
            // skipped, while 0 turns the lower bound off.
            if (enemyDistance > abilityData.range) continue;
            if (ability.ability.requiresTarget && !isAggressive) continue;
            if (abilityData.minimumDistance > 0) {
                if (enemyDistance < abilityData.minimumDistance) continue;
            }
            if (ability.cooldown > 0) continue;
            if (abilityData.requiresInPlayerView) if (!entity.mapBehaviorComponent.nearbyFlag) continue;
            if (abilityData.isCreatureOnly) if (closestEnemy.isPlayer()) continue;
            // A positive threshold allows the ability only at low life: with a threshold of 10,
            // life 12 is skipped and life 10 passes.
            if (abilityData.maximumSelfHealth > 0) {
                int totalLife = entity.lifeComponent.getLife();
                if (totalLife > abilityData.maximumSelfHealth) continue;
            }
            if (abilityData.isPlayerOnly) if (!closestEnemy.isPlayer()) continue;
            // A lunge needs a gap, so an adjacent enemy rules it out, as does a map with no lunge
            // tile between the two positions.
            if (abilityData.isLunge) {
                if (enemyDistance <= 1) continue;
                MapPosition dashTile = activeMap.getLungeTile(entity.getMapPosition(), closestEnemy.getMapPosition());
                if (dashTile == null) continue;
            }
            if (failsRequirements(abilityData, entity)) continue;
            if (abilityData.energyCost > 0) {
                if (entity.energyComponent == null) continue;
                if (entity.energyComponent.getEnergy() < abilityData.energyCost) continue;
            }
            double chanceToUse = abilityData.chanceToUse;
            String chanceToUseCalculator = abilityData.chanceToUseCalculator;
            // A calculator replaces the base chance and gets it as input; a blank calculator only
            // logs a warning and keeps the base chance.
            if (chanceToUseCalculator != null) {
                if (chanceToUseCalculator.isBlank()) {
                    Logger.warning("Blank chance to use calculator in the '" + abilityData.key + "' ability.");
                } else {
                    chanceToUse = calculatorService.calculate(abilityData.chanceToUseCalculator, abilityData.chanceToUse, entity);
                }
            }
            if (!Utils.roll(chanceToUse)) continue;
            selectedAbility = ability;
            // The first ability that passes every check and its roll is used, and the enemy
            // becomes its target.
            break;
        }

        if (selectedAbility == null) return;

        entity.monsterComponent.useAbility = selectedAbility;
        entity.monsterComponent.setUseAbilityTarget(closestEnemy);
    }

    /**
     * Returns true at the first requirement whose check fails; a null list counts as no
     * requirements.
     */
    private boolean failsRequirements(MonsterAbilityData abilityData, Entity entity) {
        if (abilityData.requirements == null) return false;
        for (Requirement requirement : abilityData.requirements) {
            if (!requirement.check(service, null, entity, false)) return true;
        }
        return false;
    }
}
