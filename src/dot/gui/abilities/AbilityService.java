/*
 * Keeps one AbilityWrapper per ability key, created on first lookup, holding the player's
 * per-ability state: cooldown, toggle and stance flags, highlight and passive switch. Each player
 * turn, cooldowns of inactive abilities tick down, active toggles are charged energy or switched
 * off when they cannot pay, and the hotbar's active ability is cleared. Turning a toggle or stance
 * off strips its status effects, clears its highlight and restarts its cooldown. Use time starts
 * from a base chosen by use-time type, then goes through an optional calculator, interceptors, a
 * flat addition and a multiplier, and is raised to a minimum.
 */
package dot.gui.abilities;

import dot.GameContextService;
import dot.Logger;
import dot.combat.CombatService;
import dot.combat.RefreshStatsService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityHighlightType;
import dot.data.abilities.AbilityStance;
import dot.data.abilities.AbilityStatIntercepterType;
import dot.data.abilities.AbilityStatService;
import dot.data.abilities.AbilityToggle;
import dot.data.abilities.AbilityTypes;
import dot.data.abilities.AbilityUseTime;
import dot.data.abilities.AbilityUseTimeType;
import dot.data.abilities.AbilityWrapper;
import dot.data.abilities.AbilityXpGain;
import dot.engine.component.EnergyComponent;
import dot.engine.component.Entity;
import dot.engine.component.EquipmentComponent;
import dot.engine.component.StatsComponent;
import dot.events.PlayerStatusEffectsUpdateEvent;
import dot.interaction.CalculatorService;
import dot.interaction.abilities.HotbarService;
import dot.interaction.abilities.StanceDeactivatedEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.interaction.statuseffects.StatusEffectsService;
import dot.player.PlayerExperienceService;
import dot.sound.SoundService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.annotations.NotNull;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/**
 * Provides various ability functionality.
 */
public class AbilityService {

    private final GameContextService service;
    /**
     * Keyed by ability.key. Entries are added by getWrapper and removed only by clear(), so every
     * caller asking for the same key shares one wrapper.
     */
    private HashMap<String, AbilityWrapper> map = new HashMap<>();
    /**
     * Use time in ticks for the early-exit cases, the Standard use-time type and the base of a
     * stance's use time.
     */
    public static final int DEFAULT_ABILITY_USE_TIME = 100;
    /**
     * Floor applied to the stance result and to the fully computed Target/Immediate result.
     */
    public static final int MINIMUM_ABILITY_USE_TIME = 10;

    public AbilityService(GameContextService service) {
        this.service = service;
    }

    /**
     * Returns all added abilities.
     */
    public ArrayList<AbilityWrapper> getMapForSaving() {
        // The list is new, but the wrappers in it are the live ones held in the map.
        return new ArrayList<>(map.values());
    }

    public void playerTurnRefresh() {
        HotbarService abilityBarService = service.hotbarService;
        // Cooldowns tick before toggles are processed, so a toggle shut off for lack of energy
        // below gets its full cooldown and does not lose a tick this turn.
        updateCooldowns();
        updateToggles();

        abilityBarService.clearActiveAbility();
    }

    public boolean hasEnergy(AbilityData ability, boolean showMessage) {
        Entity player = service.player;
        AbilityStatService abilityStatService = service.abilityStatService;
        NotificationService notificationService = service.notificationService;
        SoundService soundService = service.soundService;

        EnergyComponent staminaComponent = player.energyComponent;
        // Compares the final cost after ability stat adjustments, so a cost equal to the current
        // energy still passes. showMessage only controls the sound and notification; the result is
        // the same either way.
        double energyCost = abilityStatService.finalAbilityEnergy(ability);
        if (energyCost > staminaComponent.getEnergy()) {
            if (showMessage) {
                soundService.playSound("invalid_input");
                notificationService.addMessage(
                        GameContextService.L("You don't have enough energy to use this ability!"),
                        NotificationType.InvalidAction);
            }
            return false;
        }
        return true;
    }

    public void updateToggles() {
        AbilityStatService abilityStatService = service.abilityStatService;
        PlayerExperienceService playerExperienceService = service.playerExperienceService;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        Entity player = service.player;

        // Iterates a fresh list, so disabling wrappers inside the loop does not disturb the
        // iteration.
        Collection<AbilityWrapper> abilityWrappers = service.abilityService.getAbilityWrappers();
        for (AbilityWrapper wrapper : abilityWrappers) {
            if (!wrapper.isToggled()) {
                continue;
            }

            // The first-turn flag is cleared on the first refresh after activation; nothing else
            // in this loop reads it.
            if (wrapper.isToggleFirstTurn()) {
                wrapper.setToggleFirstTurn(false);
            }

            AbilityToggle toggle = wrapper.ability.toggle;
            // Turn off if cost cannot be met.
            int energy = player.energyComponent.getEnergy();
            // At zero or negative energy, a toggle whose modifiers carry a positive MovementCost
            // or AttackCost is switched off even if its energy cost is zero.
            if (energy <= 0) {
                // Cannot cast if your movement is locked.
                boolean hasMovementCost = toggle.modifiers.stream().anyMatch(x -> x.type == DefinedStatModifiers.MovementCost && x.amount > 0);
                if (hasMovementCost) {
                    disableToggle(wrapper);
                    continue;
                }

                // Cannot cast if your attack is locked.
                boolean hasAttackCost = toggle.modifiers.stream().anyMatch(x -> x.type == DefinedStatModifiers.AttackCost && x.amount > 0);
                if (hasAttackCost) {
                    disableToggle(wrapper);
                    continue;
                }
            }

            // Only a positive cost can disable or charge. Example: energy 2, cost 2.5 gives 2 <
            // 2.5, so the toggle is disabled; energy 5, cost 3 deducts 3, leaving 2.
            double cost = abilityStatService.finalAbilityEnergy(wrapper.ability);
            if (cost > 0) {
                if (energy < cost) {
                    disableToggle(wrapper);
                    continue;
                } else {
                    service.modifyHealthService.addEnergy(player, -cost);
                }
            }

            AbilityXpGain xpGain = toggle.xpGain;
            // XP is granted only for toggles that survived the checks above, and never in the
            // overworld.
            if (xpGain != null && !service.isOverworld) {
                service.playerExperienceService.applyAbilityXp(xpGain, wrapper.ability);
            }
        }
    }

    /**
     * Check if an ability that has been learned should still trigger it's passive effects.
     */
    public boolean isPassiveDisabled(AbilityData ability) {
        // getWrapper creates a wrapper when none exists, so an ability not seen before reports its
        // wrapper's initial state.
        return getWrapper(ability).isPassiveDisabled();
    }

    public void setPassiveDisabled(AbilityData ability, boolean disabled) {
        AbilityWrapper wrapper = getWrapper(ability);
        // The early return skips the passive and stat refresh, which is needed only when the flag
        // really changes.
        if (wrapper.isPassiveDisabled() == disabled) {
            // No change, skip.
            return;
        }

        wrapper.setPassiveDisabled(disabled);
        // Update stats and status effects accordingly.
        RefreshStatsService refreshStatsService = service.refreshStatsService;
        // Passives are refreshed first, then the player's stats are recomputed.
        refreshStatsService.refreshPlayerPassives();
        refreshStatsService.refreshStats(service.player);
    }

    /**
     * Removes stance status effects, turns the ability off, and starts it's cooldown.
     */
    public void putStanceOnCooldown(AbilityWrapper abilityWrapper) {
        Entity player = service.player;
        StatusEffectsService statusEffectsService = service.statusEffectsService;
        HotbarService hotbarService = service.hotbarService;

        AbilityData ability = abilityWrapper.ability;
        // Effects are removed even when the stance is not enabled. The cooldown, the post-stance
        // effect and the event only happen for an enabled stance.
        statusEffectsService.remove(player, ability);
        if (abilityWrapper.isStanceEnabled() == false) {
            // Not enabled, skip.
            return;
        }

        abilityWrapper.setStanceEnabled(false);
        // Ensure highlights are removed.
        abilityWrapper.setHighlight(AbilityHighlightType.NoHighlight);

        // Start cooldown timer.
        abilityWrapper.turnsCoolDown = ability.cooldown;

        AbilityStance stance = ability.stance;
        if (stance != null) {
            StatusEffectDefinition postStanceStatusEffect = stance.postStanceStatusEffect;
            if (postStanceStatusEffect != null) {
                // Applied after the stance's own effects are removed. The player is both the
                // source and the target.
                statusEffectsService.applyEffectsFromDefinition(player, player, postStanceStatusEffect);
            }
        }

        hotbarService.refreshIcons();

        // Fired last, once the wrapper state and the hotbar icons are already updated.
        EventBus.fire(new StanceDeactivatedEvent(ability));
    }

    /**
     * Removes toggle status effects, turns the ability off, and starts it's cooldown.
     */
    public void disableToggle(@NotNull AbilityWrapper wrapper) {
        Entity player = service.player;
        StatusEffectsService statusEffectsService = service.statusEffectsService;

        AbilityData ability = wrapper.ability;
        // As with stances, leftover effects are removed even when the toggle is already off.
        statusEffectsService.remove(player, ability);
        if (!wrapper.isToggled()) {
            // Already disabled, skip.
            return;
        }

        wrapper.setToggle(false);
        // Ensure highlights are removed.
        wrapper.setHighlight(AbilityHighlightType.NoHighlight);

        // Start cooldown timer.
        wrapper.turnsCoolDown = ability.cooldown;

        // Unlike the stance path, no hotbar refresh happens here. Only the shared status-effects
        // update event is fired.
        EventBus.fire(PlayerStatusEffectsUpdateEvent.theEvent);
    }

    /**
     * Passes each inactive wrapper its own remaining cooldown count as the reduction. Active
     * toggles and stances keep their counts.
     */
    public void resetCooldowns() {
        AbilityService abilityService = service.abilityService;
        Collection<AbilityWrapper> abilityWrappers = abilityService.getAbilityWrappers();
        for (AbilityWrapper wrapper : abilityWrappers) {
            if (wrapper.isToggled() || wrapper.isStanceEnabled()) {
                // Skip active abilities.
                continue;
            }

            wrapper.reduceCoolDown(wrapper.turnsCoolDown);
        }
    }

    public void updateCooldowns() {
        AbilityService abilityService = service.abilityService;
        Collection<AbilityWrapper> abilityWrappers = abilityService.getAbilityWrappers();
        for (AbilityWrapper wrapper : abilityWrappers) {
            if (wrapper.isToggled() || wrapper.isStanceEnabled()) {
                // Skip active abilities.
                continue;
            }

            // One tick per call. An ability stays frozen while it is toggled on or in its stance.
            wrapper.reduceCoolDown(1);
        }
    }

    public Collection<AbilityWrapper> getAbilityWrappers() {
        // Copy to array list so collection can be safely iterated.
        return new ArrayList<>(map.values());
    }

    /**
     * Copies saved state into the live wrapper for the same key, creating it if needed, so
     * references already held elsewhere stay valid.
     */
    public void setForLoading(AbilityWrapper abilityWrapper) {
        if (abilityWrapper == null) {
            // Nothing to load, skip.
            return;
        }

        // Saved data whose ability no longer resolves is dropped silently.
        if (abilityWrapper.ability == null) {
            // Ability has been removed, skip.
            return;
        }

        AbilityWrapper wrapper = getWrapper(abilityWrapper.ability);
        wrapper.copy(abilityWrapper);
    }

    public void reduceCoolDown(AbilityData ability, int amount) {
        // Looks up or creates the wrapper for this ability, then delegates the reduction to it.
        AbilityWrapper wrapper = getWrapper(ability);
        if (wrapper == null) {
            throw new RuntimeException("Attempt to reduce cooldown on nonexistent ability");
        }

        wrapper.reduceCoolDown(amount);
    }

    public AbilityWrapper getWrapper(AbilityData ability) {
        // A null ability fails here with a NullPointerException when its key is read.
        if (!map.containsKey(ability.key)) {
            AbilityWrapper wrapper = new AbilityWrapper(ability);
            map.put(ability.key, wrapper);
            return wrapper;
        }

        return map.get(ability.key);
    }

    public void clear() {
        // Drops every wrapper, so later lookups start from fresh wrappers with their initial
        // state.
        map.clear();
    }

    public AbilityWrapper getWrapper(String key) {
        // Returns null for a key the bank cannot resolve. Otherwise it behaves like the
        // AbilityData overload and may create a wrapper.
        AbilityData ability = AbilityBank.instance.getSafe(key);
        if (ability == null) {
            return null;
        }

        return getWrapper(ability);
    }

    /**
     * Gets an ability's use time.
     * Has not been rounded.
     */
    public double getAbilityUseTimeAccurate(AbilityData ability) {
        AbilityStatService abilityStatService = service.abilityStatService;
        CalculatorService calculatorService = service.calculatorService;
        Entity player = service.player;
        StatsComponent playerStats = player.statsComponent;

        // Default to this.
        double ticks = DEFAULT_ABILITY_USE_TIME;

        // Toggle abilities log a warning and get the default of 100.
        if (ability.type == AbilityTypes.Toggle) {
            // This should not happen, but just in case.
            Logger.warning("Unexpected use speed lookup for toggle ability '" + ability.key + "'.");
            return ticks;
        }

        // Handle stance.
        if (ability.type == AbilityTypes.Stance) {
            // Example: a reduction of 0.25 gives 100 × 0.75 = 75. A reduction of 0.95 gives 5,
            // which is raised to 10. Any reduction of 1 or more also ends at 10.
            double stanceEnterSpeedReduction = playerStats.getTotal(DefinedStatModifiers.StanceEnterSpeedReduction);
            if (stanceEnterSpeedReduction > 0) {
                // Apply percent reduction.
                ticks *= (1 - stanceEnterSpeedReduction);
            }

            if (ticks < MINIMUM_ABILITY_USE_TIME) {
                ticks = MINIMUM_ABILITY_USE_TIME;
            }

            return ticks;
        }

        // Default, overridden for some types.
        AbilityUseTime useTime = null;

        // Types other than Target and Immediate leave useTime null and end in the warning below. A
        // missing target or immediate block returns the default without a warning.
        if (ability.type == AbilityTypes.Target) {
            if (ability.target == null) {
                return ticks;
            }

            useTime = ability.target.useTime;
        } else if (ability.type == AbilityTypes.Immediate) {
            if (ability.immediate == null) {
                return ticks;
            }

            useTime = ability.immediate.useTime;
        }

        if (useTime == null) {
            // This should not happen but just in case.
            Logger.warning("Missing use time for ability '" + ability.key + "' where it is expected.");
            return ticks;
        }

        // Run the calculator on base value (if specified).
        double baseTime = getAbilityBaseUseTime(ability, useTime, DEFAULT_ABILITY_USE_TIME);
        if (useTime.calculator != null) {
            double roundedBaseTime = Utils.round(baseTime, 2);
            // The rounded base is stored as the "ability_use_time" dynamic parameter before the
            // calculator runs.
            Params.saveDynamicParam("ability_use_time", "" + roundedBaseTime);
            baseTime = calculatorService.calculate(useTime.calculator, baseTime, player);
        }

        // Replaces the default held in ticks with the intercepted base time.
        ticks = abilityStatService.applyInterceptors(ability, baseTime, AbilityStatIntercepterType.AbilitySpeed);

        // Add flat extra time.
        ticks += useTime.addTime;

        // Prepare multiplier.
        double baseMultiplier = useTime.multiplier;
        double weaponTypeMultiplier = getAbilityWeaponTypeSpeedMultiplier(useTime);
        // The weapon haste term is added to the base multiplier before the multiplier interceptors
        // run. Example: a Weapon use time with an 80-tick attack, unchanged interceptors, addTime
        // 10, multiplier 1 and melee haste 0.2 gives (80 + 10) × (1 − 0.2) = 72.
        double speedMultiplier = abilityStatService.applyInterceptors(ability, baseMultiplier + weaponTypeMultiplier, AbilityStatIntercepterType.AbilitySpeedMultiplier);
        ticks *= speedMultiplier;

        if (ticks < MINIMUM_ABILITY_USE_TIME) {
            ticks = MINIMUM_ABILITY_USE_TIME;
        }

        return ticks;
    }

    /**
     * Gets an ability's use time.
     */
    public int getAbilityUseTime(AbilityData ability) {
        double useTime = getAbilityUseTimeAccurate(ability);
        // Rounds any fraction up, so 72.1 becomes 73. The minimum of 10 still holds after
        // rounding.
        return (int) Math.ceil(useTime);
    }

    /**
     * Returns the negated haste stat, so haste reduces the multiplier. A negative haste total
     * raises it instead.
     */
    private double getAbilityWeaponTypeSpeedMultiplier(AbilityUseTime useTime) {
        Entity player = service.player;
        EquipmentComponent playerEquipment = player.equipmentComponent;
        StatsComponent playerStats = player.statsComponent;
        // Non-Weapon use times return 0 and leave the multiplier as configured.
        if (useTime.type != AbilityUseTimeType.Weapon) {
            // Only weapon abilities can be increased by weapons.
            return 0;
        }

        double total = 0;

        // Determine the stat to use.
        StatModifierType reductionStat = null;

        // Melee mode is checked first, so only the melee haste stat counts when melee mode is on.
        if (playerEquipment.isMeleeMode()) {
            reductionStat = DefinedStatModifiers.MeleeAbilityHaste;
        } else if (playerEquipment.isRangedMode()) {
            reductionStat = DefinedStatModifiers.RangedAbilityHaste;
        }

        total -= playerStats.getTotal(reductionStat);
        return total;
    }

    /**
     * Chooses the base before calculator and interceptors: Standard uses the default, Override
     * uses the fixed overrideTime, Weapon uses the current weapon attack time, and Stat uses the
     * named stat's total.
     */
    private double getAbilityBaseUseTime(AbilityData ability, AbilityUseTime useTime, int defaultTicks) {
        CombatService combatService = service.combatService;
        Entity player = service.player;
        AbilityUseTimeType useTimeType = useTime.type;
        StatsComponent playerStats = player.statsComponent;

        if (useTimeType == AbilityUseTimeType.Standard) {
            return defaultTicks;
        }

        if (useTimeType == AbilityUseTimeType.Override) {
            return useTime.overrideTime;
        }

        if (useTimeType == AbilityUseTimeType.Weapon) {
            return combatService.getWeaponAttackTimeAccurate(player);
        }

        if (useTimeType == AbilityUseTimeType.Stat) {
            StatModifierType useSpeedStat = useTime.useSpeedStat;
            if (useSpeedStat != null) {
                return playerStats.getTotal(useSpeedStat);
            }

            // Stat type without a stat, fall back to the default.
            Logger.warning("Ability '" + ability.key + "' has use time type Stat, but no stat is specified.");
        }

        return defaultTicks;
    }
}
