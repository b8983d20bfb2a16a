/*
 * Shortens the use time of medicine items by the fraction given in the player's
 * MedicineUseSpeedReduction stat total, and leaves other items unchanged.
 */
package modules.skills.interaction.medicine;

import dot.GameContextService;
import dot.data.StatModifierType;
import dot.data.items.ItemData;
import dot.data.statinterceptors.ItemStatInterceptor;
import dot.data.statinterceptors.ItemStatInterceptorType;
import dot.engine.component.Entity;

public class MedicineUseSpeedBonus extends ItemStatInterceptor {

    private final GameContextService service;

    public MedicineUseSpeedBonus(GameContextService service) {
        super("MedicineUseSpeedBonus", ItemStatInterceptorType.ItemUseSpeed);
        this.service = service;
    }

    @Override
    public double update(ItemData item, StatModifierType statModifierType, double currentValue) {
        Entity player = service.player;

        if (!item.isType("medicine"))
            return currentValue;

        double reduction = player.statsComponent.getTotal("MedicineUseSpeedReduction");

        // The value is scaled, then rounded to a whole number: a value of 10 with a reduction of
        // 0.25 gives 7.5, which rounds to 8.
        int speed = (int) Math.round(currentValue * (1 - reduction));

        return speed;
    }

}
