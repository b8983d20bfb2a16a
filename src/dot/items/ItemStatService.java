/*
 * Computes final item numbers by running a base value through every matching interceptor from the
 * shared ItemStatInterceptors registry, each one taking the previous result. Use time and
 * status-effect turns filter by interceptor type only. Stat bonuses also filter by stat type, and
 * weapons get an extra weapon-stat pass before the standard one.
 */
package dot.items;

import dot.GameContextService;
import dot.data.StatModifier;
import dot.data.StatModifierType;
import dot.data.StatusEffectDefinition;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.data.statinterceptors.ItemStatInterceptors;
import dot.engine.component.Entity;

import java.util.ArrayList;
import java.util.stream.Collectors;

public class ItemStatService
{
    private final GameContextService service;

    public ItemStatService(GameContextService service) {
        this.service = service;
    }

    public static final int STANDARD_USE_TIME = 100;
    public int finalItemUseTime(ItemData itemData) {
        int finalSpeed = itemData.useSpeed;
        ArrayList<ItemStatInterceptor> interceptors = ItemStatInterceptors.instance.map.values()
                .stream().filter(x -> x.type == ItemStatInterceptorType.ItemUseSpeed)
                .collect(Collectors.toCollection(ArrayList::new));
        for(ItemStatInterceptor interceptor : interceptors) {
            // The result is cast to int after each interceptor, so fractions are dropped step by
            // step: 100 becoming 89.7 continues as 89.
            finalSpeed = (int)interceptor.update(itemData, null, finalSpeed);
        }
        // Negative totals become zero, so a use time is never below 0.
        finalSpeed = Math.max(finalSpeed, 0);
        return finalSpeed;
    }

    public int finalStatusEffectTurns(ItemData itemData, StatusEffectDefinition statusEffect) {
        Entity player = service.player;
        int finalTurns = statusEffect.turns;
        ArrayList<ItemStatInterceptor> interceptors = ItemStatInterceptors.instance.map.values()
                .stream().filter(x -> x.type == ItemStatInterceptorType.StatusEffectTurns)
                .collect(Collectors.toCollection(ArrayList::new));
        for(ItemStatInterceptor interceptor : interceptors) {
            // Same chain as use time, with the status effect's turn count as the start value and
            // truncation after each step.
            finalTurns = (int)interceptor.update(itemData, null, finalTurns);
        }
        return finalTurns;
    }

    public double applyStatInterceptors(ItemStack itemStack, StatModifier statModifier) {
        if(itemStack == null) {
            // A missing stack contributes no bonus.
            return 0;
        }

        double finalValue = itemStack.getBonus(statModifier);
        if (itemStack.isWeapon()) {
            // Weapon interceptors run first, and their output is the input to the standard
            // interceptors that every item goes through.
            finalValue = applyStatInterceptors(itemStack, finalValue, statModifier.type, ItemStatInterceptorType.WeaponStat);
        }
        finalValue = applyStatInterceptors(itemStack, finalValue, statModifier.type, ItemStatInterceptorType.StandardStat);
        return finalValue;
    }

    public double applyStatInterceptors(ItemStack itemStack, double startValue, StatModifierType statType, ItemStatInterceptorType interceptorType) {
        // Interceptors whose stat type is null apply to every stat, besides those set to statType
        // itself.
        ArrayList<ItemStatInterceptor> itemStatInterceptors = ItemStatInterceptors.instance.map.values().stream()
                .filter(x -> x.type == interceptorType)
                .filter(x -> x.statModifierType == statType || x.statModifierType == null)
                .collect(Collectors.toCollection(ArrayList::new));
        double value = startValue;
        for(ItemStatInterceptor interceptor : itemStatInterceptors) {
            value = interceptor.update(itemStack.itemData, statType, value);
        }
        return value;
    }


}
