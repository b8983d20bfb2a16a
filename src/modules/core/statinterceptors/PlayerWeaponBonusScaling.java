/*
 * Scales a weapon item's stat value by the player's bonus scaling for that weapon's category.
 * update takes an item, a stat type and its value, runs a chain of checks, reads the matching
 * scaling total from the player's stats in the shared game context, and multiplies the value by
 * one plus that total when the stat is in a fixed set of scalable stats. That set lives in a
 * static map that is built on the first call that reaches it and is then shared by all instances.
 */
package modules.core.statinterceptors;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.items.WeaponCategory;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;

import java.util.HashMap;

public class PlayerWeaponBonusScaling extends ItemStatInterceptor {

    private final GameContextService service;
    /**
     * Keys are the stats eligible for scaling; every value is true and only key presence is
     * checked.
     */
    private static HashMap<StatModifierType, Boolean> statDictionary;

    public PlayerWeaponBonusScaling(GameContextService service) {
        super("PlayerWeaponBonusScaling", null, ItemStatInterceptorType.WeaponStat);
        this.service = service;
    }

    /**
     * Each early exit returns originalValue unchanged: null item, non-weapon, non-positive value,
     * missing or unknown category, zero bonus, or a stat outside the set.
     */
    @Override
    public double update(ItemData itemData, StatModifierType statModifierType, double originalValue) {
        // service.player and its statsComponent must be set, because they are dereferenced before
        // any early return, even when itemData is null.
        Entity player = service.player;
        StatsComponent playerStats = player.statsComponent;

        double resultValue = originalValue;

        if (itemData == null) {
            return resultValue;
        }
        if (!itemData.itemType.isWeapon()) {
            return resultValue;
        }

        // Zero and negative values are returned as they are, so the bonus never scales a penalty.
        if (resultValue <= 0) {
            return resultValue;
        }

        WeaponCategory weaponCategory = itemData.itemType.weaponCategory;
        if (weaponCategory == null) {
            return resultValue;
        }

        double soulRuneWeaponChanceMultiplier;
        // Only these three category keys have a scaling stat; any other key gets 0, which the next
        // check turns into a no-op.
        switch (weaponCategory.key) {
            case "bludgeon":
                soulRuneWeaponChanceMultiplier = playerStats.getTotal(DefinedStatModifiers.BludgeonWeaponBonusScaling);
                break;
            case "blade":
                soulRuneWeaponChanceMultiplier = playerStats.getTotal(DefinedStatModifiers.BladeWeaponBonusScaling);
                break;
            case "ranged":
                soulRuneWeaponChanceMultiplier = playerStats.getTotal(DefinedStatModifiers.RangedWeaponBonusScaling);
                break;
            default:
                soulRuneWeaponChanceMultiplier = 0;
                break;
        }

        // A zero total means no bonus, and returning here also skips building the stat map.
        if (soulRuneWeaponChanceMultiplier == 0) {
            return resultValue;
        }

        if (statDictionary == null) {
            createWeaponDictionary();
        }

        // The multiplier is one plus the total, so a blade total of 0.25 turns 10 into 10 * 1.25 =
        // 12.5; a negative total shrinks the value, and a total of -1 makes it 0.
        if (statDictionary.containsKey(statModifierType)) {
            soulRuneWeaponChanceMultiplier += 1;
            resultValue = resultValue * soulRuneWeaponChanceMultiplier;
        }

        return resultValue;
    }

    private void createWeaponDictionary() {
        statDictionary = new HashMap<>();

        Object[] weaponScalableStats = new Object[]{DefinedStatModifiers.ArmorPen, DefinedStatModifiers.Accuracy, DefinedStatModifiers.Damage, DefinedStatModifiers.MissingHealthDamage, DefinedStatModifiers.CritDamage,
                DefinedStatModifiers.CritChance, DefinedStatModifiers.KnockbackChance, DefinedStatModifiers.RepeatAttackChance, DefinedStatModifiers.BleedChance,
                DefinedStatModifiers.BlightChance, DefinedStatModifiers.BurnChance, DefinedStatModifiers.PoisonChance, DefinedStatModifiers.CrippleChance,
                DefinedStatModifiers.FrostbiteChance, DefinedStatModifiers.StunChance, DefinedStatModifiers.BleedResist, DefinedStatModifiers.BlightResist,
                DefinedStatModifiers.BurnResist, DefinedStatModifiers.PoisonResist, DefinedStatModifiers.CrippleResist, DefinedStatModifiers.FrostbiteResist,
                DefinedStatModifiers.WoundResist, DefinedStatModifiers.DecayResist, DefinedStatModifiers.CritResist, DefinedStatModifiers.StunResist,
                DefinedStatModifiers.KnockbackResist, DefinedStatModifiers.DodgeChance, DefinedStatModifiers.MoveSpeedBonus,
                DefinedStatModifiers.MagicWarding, DefinedStatModifiers.PhysicalWarding, DefinedStatModifiers.MentalWarding,
                DefinedStatModifiers.HumanDamage, DefinedStatModifiers.InsectDamage, DefinedStatModifiers.MeleeAbilityHaste, DefinedStatModifiers.RangedAbilityHaste,
                DefinedStatModifiers.WeaponXpGained, DefinedStatModifiers.OnTurnHealthGain, DefinedStatModifiers.OnTurnEnergyRecovery, DefinedStatModifiers.OnTurnWaitEnergyRecovery,
                DefinedStatModifiers.BleedTargetDamage, DefinedStatModifiers.StunTargetDamage, DefinedStatModifiers.BurnTargetDamage, DefinedStatModifiers.FrostbiteTargetDamage,
                DefinedStatModifiers.CrippleTargetDamage, DefinedStatModifiers.BleedDoublingChance, DefinedStatModifiers.BleedSeverityBonusDamage,
                DefinedStatModifiers.RetreatChance, DefinedStatModifiers.MaxEnergy};

        // Each element is cast to StatModifierType, so a value of any other type in the array
        // throws ClassCastException here.
        for (Object weaponScalableStatKey : weaponScalableStats) {
            statDictionary.put((StatModifierType) weaponScalableStatKey, true);
        }
    }
}
