/*
 * Runs its trigger when the player equips an item, optionally narrowed to armor only and to one
 * enchantment key. create reads both filters from Params into a new instance. consumeEvent applies
 * them in turn to each equip event from the bus and returns on the first one that fails. When both
 * filters are left off, every equip event runs the trigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.data.items.EquipType;
import dot.data.items.ItemData;
import dot.interaction.events.ItemEquipEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerEquipsItem extends TriggerInput implements IConsumes<ItemEquipEvent>, TriggerInputFactory {

    @Override
    public String getKey() {
        return "PlayerEquipsItem";
    }

    /**
     * When true, only armor outside the off-hand equip slot passes; the default from create is
     * false.
     */
    private boolean armorOnly;

    /**
     * Enchantment key the equipped item must carry; null, the default, turns the check off.
     */
    private String withEnchantment;

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerEquipsItem trigger = new TriggerInputPlayerEquipsItem();
        trigger.armorOnly = params.getBoolean("armorOnly", false);
        trigger.withEnchantment = params.getStr("withEnchantment", null);
        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(ItemEquipEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(ItemEquipEvent.class, this);
    }

    @Override
    public void consumeEvent(ItemEquipEvent event) {
        if (armorOnly) {
            if (!event.item.isArmor())
                return;

            ItemData itemData = event.item.itemStack.itemData;
            // Armor in the off-hand slot is rejected here even though it has already passed
            // isArmor.
            if (itemData.itemType.equipType == EquipType.OffHand)
                return;
        }

        if (withEnchantment != null) {
            var enchantment = event.item.itemStack.enchantment;
            // An item with no enchantment cannot match a required key, so it is skipped.
            if (enchantment == null)
                return;
            if (!withEnchantment.equals(enchantment.enchantment.key))
                return;
        }

        var service =  GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
