/*
 * Fires its active trigger when the player consumes an item that matches optional key and type
 * filters. create splits the "key" and "type" params on "|" into sets, and leaves a set null when
 * its param is absent. consumeEvent requires the item's key to be in keys and its item type's key
 * to be in types, skipping any filter that is null.
 */
package modules.core.triggers.input;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.interaction.events.PlayerConsumedItemEvent;
import dot.interaction.triggers.input.TriggerInput;
import dot.interaction.triggers.input.TriggerInputFactory;
import dot.items.IConsumes;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashSet;

public class TriggerInputPlayerConsumesItem extends TriggerInput
        implements IConsumes<PlayerConsumedItemEvent>, TriggerInputFactory {
    /**
     * Null means no key filter. As a set, repeated entries in the param collapse into one.
     */
    private HashSet<String> keys;
    private HashSet<String> types;

    @Override
    public String getKey() {
        return "PlayerConsumesItem";
    }

    @Override
    public TriggerInput create(Params params) {
        TriggerInputPlayerConsumesItem trigger = new TriggerInputPlayerConsumesItem();

        String keyStr = params.getStr("key");
        if (keyStr != null) {
            // Example: a "key" param of "a|b" gives the set {a, b}, and either item key passes.
            ArrayList<String> keys = StringUtils.split(keyStr, "\\|");
            trigger.keys = new HashSet<>(keys);
        }

        String typeStr = params.getStr("type");
        if (typeStr != null) {
            ArrayList<String> types = StringUtils.split(typeStr, "\\|");
            trigger.types = new HashSet<>(types);
        }

        return trigger;
    }

    @Override
    public void subscribe() {
        EventBus.subscribe(PlayerConsumedItemEvent.class, this);
    }

    @Override
    public void unsubscribe() {
        EventBus.unsubscribe(PlayerConsumedItemEvent.class, this);
    }

    @Override
    public void consumeEvent(PlayerConsumedItemEvent event) {
        ItemData item = event.item;
        if (keys != null && !keys.contains(item.key))
            return;
        // When both filters are set, both must pass. With key "a" and type "b", an item needs key
        // a and type b.
        if (types != null && !types.contains(item.itemType.key))
            return;
        GameContextService service = GameContextService.serviceLocator;
        activeTrigger.execute(service);
    }
}
