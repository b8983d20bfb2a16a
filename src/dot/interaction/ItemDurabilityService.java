/*
 * Handles wear on item stacks each time they are used. reduceCondition computes how much condition
 * to remove from the item's repair data. It lowers that amount by the bonus from
 * getItemSpecificDurabilityBonus, raises it on a random crit whose chance grows with the bonus,
 * and passes the result to ItemStack.damage.
 */
package dot.interaction;

import dot.GameContextService;
import dot.data.DefinedStatModifiers;
import dot.data.ItemStackEffect;
import dot.data.StatModifier;
import dot.data.items.ItemData;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.data.items.ItemType;
import dot.engine.component.Entity;
import dot.engine.component.StatsComponent;

import dalrovel.Utils;

public class ItemDurabilityService {

    private final GameContextService service;

    public ItemDurabilityService(GameContextService service) {
        this.service = service;
    }

    /**
     * The bonus is the first Durability modifier on the stack's bolster effect, plus the player's
     * WeaponDurabilityBonus for weapons. A stack without a bolster returns 0 even when it is a
     * weapon.
     */
    public double getItemSpecificDurabilityBonus(ItemStack itemStack) {
        Entity player = service.player;
        StatsComponent playerStats = player.statsComponent;
        if (itemStack == null) return 0.0;
        ItemStackEffect itemBolster = itemStack.itemBolster;
        if (itemBolster == null) return 0.0;

        double amount = 0.0;
        StatModifier durabilityStat = itemBolster.modifiers.stream()
                .filter(x -> x.type == DefinedStatModifiers.Durability).findFirst().orElse(null);
        if (durabilityStat != null) {
            amount += durabilityStat.amount;
        }

        ItemType itemType = itemStack.itemData.itemType;
        if (itemType.isWeapon()) {
            amount += playerStats.getTotal(DefinedStatModifiers.WeaponDurabilityBonus);
        }

        return amount;
    }

    public void reduceCondition(ItemStack itemStack) {

        if (itemStack == null) return;
        ItemData itemData = itemStack.itemData;
        if (itemData == null) return;
        ItemRepairInfo repairInfo = itemData.repairInfo;
        if (repairInfo == null) return;
        if (repairInfo.neverBreaks) return;

        // The base loss is one use's share of the item's full durability. For example, a
        // durability of 50 gives a base loss of 0.02.
        double baseDurabilityRemoved = 1.0 / repairInfo.durability;

        double bonus = getItemSpecificDurabilityBonus(itemStack);
        double durabilitySavedFromBonus = (baseDurabilityRemoved * bonus);
        double durabilityAddedFromCrit = 0;

        // For example, a bonus of 0.5 gives round(40 * 1.5) = 60 as the crit argument. A crit adds
        // 5 * 0.02 + 0.02 = 0.12 when the base loss is 0.02.
        int critChance = (int) Math.round( 40 * (1 + bonus) );
        if (Utils.roll(critChance)) {
            durabilityAddedFromCrit += (double) 5 * baseDurabilityRemoved;
            durabilityAddedFromCrit += 0.02;
        }

        // With base 0.02 and bonus 0.5, the bonus saves 0.01. The net loss is then 0.01 without a
        // crit and 0.13 with one.
        double durabilityRemoved = 0;
        durabilityRemoved += baseDurabilityRemoved;
        durabilityRemoved += durabilityAddedFromCrit;
        durabilityRemoved -= durabilitySavedFromBonus;

        itemStack.damage(durabilityRemoved);

    }

}
