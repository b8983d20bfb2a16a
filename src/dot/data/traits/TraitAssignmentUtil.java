/*
 * Builds the list of trait keys shown for a monster. It starts from the explicit entries in
 * monster.traits and adds keys derived from stat thresholds, read through getStatValue. Entries
 * written as "-key" are then stripped out, flying is added, and duplicates are dropped.
 * getStatValue reads the live entity's stats when an entity with a stats component is given, and
 * the prefab modifiers otherwise. Order matters: derived traits can be suppressed by "-key"
 * entries, but flying is added after that step, so it cannot be.
 */
package dot.data.traits;

import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.monsters.Monster;
import dot.engine.component.Entity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class TraitAssignmentUtil
{

    public static List<String> getTraits(Monster monster)
    {
        // With no entity, every stat comes from the prefab modifiers alone.
        return getTraits(monster, null);
    }

    public static List<String> getTraits(Monster monster, Entity monsterEntity)
    {

        List<String> traitKeyList = new ArrayList<>();

        if(monster.traits != null) {
            for (String traitKey : monster.traits) {
                // Keys starting with "-" are removal markers, handled after the derived traits are
                // added.
                if (!traitKey.startsWith("-")) {
                    traitKeyList.add(traitKey);
                }
            }
        }

        // ------------- Status effect damage -------------
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.BleedChance) > 0) {
            traitKeyList.add("bleed");
        }

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.PoisonChance) > 0) {
            traitKeyList.add("poison");
        }

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.BurnChance) > 0) {
            traitKeyList.add("burn");
        }

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.FrostbiteChance) > 0) {
            traitKeyList.add("frostbite");
        }

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.BlightChance) > 0) {
            traitKeyList.add("blight");
        }

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.StunChance) > 0) {
            traitKeyList.add("stun");
        }
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.CrippleChance) > 0) {
            traitKeyList.add("cripple");
        }

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.KnockbackChance) > 0) {
            traitKeyList.add("knockback");
        }

        // ------------- Movement speed -------------
        if(monster.speed >= 120) {
            // Uses the monster.speed field directly, so entity stats do not affect this trait.
            traitKeyList.add("movement_speed");
        }

        // ------------- Attack speed -------------
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.AttackSpeed) >= 120) {
            traitKeyList.add("attack_speed");
        }

        // ------------- Healing over time -------------

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.OnTurnHealthGain) >= 0.5) {
            traitKeyList.add("healing");
        }


        // ------------- Armor penetration -------------

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.ArmorPen) >= 0.2) {
            traitKeyList.add("armorpen");
        }


        // ------------- Critical percentage -------------

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.CritChance) >= 0.2) {
            traitKeyList.add("critchance");
        }


        // ------------- Dodge -------------
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.Dodge) >= 20) {
            traitKeyList.add("dodge");
        }


        // ------------- Deflect missiles / spells -------------
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.MissileDeflection) > 0) {
            traitKeyList.add("deflection");
        }

        // ------------- Speed Matching -------------
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.SpeedMatching) > 0) {
            traitKeyList.add("speed_matching");
        }

        // ------------- Lifesteal -------------

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.LifeSteal) > 0){
            traitKeyList.add("lifesteal");
        }
        // ------------- Armor -------------

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.PhysicalResist) >= 0.30 ||
           getStatValue(monster, monsterEntity, DefinedStatModifiers.Protection) >= 4) {
            traitKeyList.add("armor");
        }

        // ------------- Tanky -------------

        int level = (monster.level != null) ? monster.level : 10;
        // A missing level counts as 10, giving 8 + 1.08 * 100 = 116. Level 5 gives 8 + 54 = 62, so
        // a level 5 monster with more than 62 life is tough.
        double lifeLine = 8.0 + (1.08 * (level * 10.0));

        if(monster.life > lifeLine) {
            traitKeyList.add("tough");
        }

        // ------------- Bloodless -------------

        boolean hasBleedResist = getStatValue(monster, monsterEntity, DefinedStatModifiers.BleedResist) > 1;
        boolean hasPoisonResist =getStatValue(monster, monsterEntity, DefinedStatModifiers.PoisonResist) > 1;
        boolean hasWoundResist = getStatValue(monster, monsterEntity, DefinedStatModifiers.WoundResist) > 1;

        // Bloodless needs both bleed and poison resist above 1, or wound resist above 1 on its
        // own.
        if((hasBleedResist && hasPoisonResist) || hasWoundResist) {
            traitKeyList.add("bloodless");
        }

        // ------------- Ranged -------------
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.Range) > 1
                && !traitKeyList.contains("reach")) {
            // No derived trait adds "reach", so only an explicit "reach" trait prevents ranged
            // here.
            traitKeyList.add("ranged");
        }

        // ------------- Reflection -------------
        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.Reflection) > 1) {
            traitKeyList.add("reflection");
        }

        // Remove any traits listed as "-key_name"
        if(monster.traits != null) {
            for (String traitKey : monster.traits) {
                if (traitKey.startsWith("-")) {
                    String formattedKey = traitKey.substring(1);
                    // Runs after all derived traits, so "-poison" can hide a poison trait that
                    // came from PoisonChance.
                    traitKeyList.remove(formattedKey);
                }
            }
        }

        if(getStatValue(monster, monsterEntity, DefinedStatModifiers.IsFlying) > 0){
            traitKeyList.add("flying");
        }

        // distinct keeps the first occurrence in order, so an explicit key that is also derived
        // appears once.
        return traitKeyList.stream().distinct().collect(Collectors.toList());
    }


    /**
     * With an entity, the base is the first prefab modifier of that type, or the entity's set.base
     * when there is none, plus set.equipmentBonus. A prefab Dodge of 15 with 10 from equipment
     * gives 25, which passes the dodge threshold of 20. Without an entity, the result is the first
     * prefab amount, or 0.
     */
    private static double getStatValue(Monster monster, Entity monsterEntity, StatModifierType type)
    {
        if (monsterEntity != null && monsterEntity.statsComponent != null) {
            StatSet set = monsterEntity.statsComponent.get(type);
            double baseAmount = 0;
            StatModifier modifier = (monster.modifiers != null) ?
                    monster.modifiers.stream()
                            .filter((x) -> x.type == type)
                            .findFirst()
                            .orElse(null)
                    : null;
            if (modifier != null) {
                baseAmount = modifier.amount;
            } else {
                // No prefab modifier for this stat, fall back to the entity's base value
                baseAmount = set.base;
            }

            // Only the equipment part of the live stat set is added to the prefab base.
            double total = baseAmount + set.equipmentBonus;

            return total;
        } else {
            // no existing entity, reference just the monster prefab modifiers
            if (monster.modifiers == null) {
                return 0;
            }
            StatModifier modifier = monster.modifiers.stream()
                    .filter((x) -> x.type == type)
                    .findFirst()
                    .orElse(null);
            if (modifier != null) {
                return modifier.amount;
            } else {
                return 0;
            }
        }
    }
}
