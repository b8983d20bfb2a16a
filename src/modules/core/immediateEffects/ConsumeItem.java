/*
 * Takes one of a named item out of the player's inventory, subject to a chance roll.
 */
package modules.core.immediateEffects;

import dot.GameContextService;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.engine.component.Entity;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;

import dalrovel.Params;
import dalrovel.Utils;

public class ConsumeItem implements ImmediateEffectFactory {
    @Override
    public ImmediateEffect create() {
        return new ImmediateEffect("ConsumeItem", this);
    }

    @Override
    public boolean execute(GameContextService service, Entity entity, Params params) {
        // A missing item param or an unknown item key fails the effect with false.
        String itemKey = params.getStr("item");
        if (itemKey == null) {
            return false;
        }
        ItemData item = ItemBank.instance.get(itemKey);
        if (item == null) {
            return false;
        }

        double itemChance = params.getDouble("chance", 1.0);
        // A failed roll still counts as success (true), because only the removal is skipped.
        if (!Utils.roll(itemChance)) {
            // Roll failed, the item is kept
            return true;
        }

        // The item is removed from the player's inventory, whatever entity was passed to execute.
        service.playerInventory.removeItem(item, 1);
        return true;
    }

    @Override
    public String getDescription(GameContextService service, Params params) {
        return null;
    }
}
