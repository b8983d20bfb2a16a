/*
 * Fires the active trigger when an item is unequipped, and the trigger can be limited to armor.
 * create reads the armorOnly flag from params, defaulting to false, into a new instance keyed
 * "PlayerUnequipsItem". That instance hears unequip events between subscribe and unsubscribe,
 * filters them in consumeEvent, and then passes the global service locator to activeTrigger.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.interaction.events.ItemUnequipEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.eventbus.EventBus;

public class TriggerInputPlayerUnequipsItem extends TriggerInput implements IConsumes<ItemUnequipEvent>, TriggerInputFactory {

    private boolean armorOnly;

    @Override
    public String getKey() {
        return "PlayerUnequipsItem";
    }

    @Override
    public TriggerInput create(Params params) {
        var i = new TriggerInputPlayerUnequipsItem();
        i.armorOnly = params.getBoolean("armorOnly", false);
        return i;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(ItemUnequipEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(ItemUnequipEvent.class, this);
    }

    @Override
    public void consumeEvent(ItemUnequipEvent event) {

        // When armorOnly is set, the item must be armor and must not be of type "shield". A shield
        // for which isArmor is true therefore still returns early.
        if (this.armorOnly) {
            if (!event.item.isArmor()) {
                return;
            }

            if (event.item.isType("shield")) {
                return;
            }
        }

        var service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
