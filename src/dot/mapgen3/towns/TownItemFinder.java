/*
 * Collects items from the shops active at the current location and groups them by the NPC who runs
 * each shop. One method keeps stacks whose item data is of type furniture, the other keeps stacks
 * with an enchantment. Both wrap each matching stack in a one-item NpcItems, drop those with no
 * NPC, and merge the rest into one NpcItems per NPC.
 */
package dot.mapgen3.towns;

import dot.GameContextService;
import dot.data.shops.ShopService;
import dot.engine.component.Entity;

import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

public class TownItemFinder {

    public static List<NpcItems> getFurnitureItems(GameContextService ctx, int maxItems) {
        // Return a list of furniture items, grouped per npc

        ShopService shopService = ctx.shopService;
        List<ShopService.ActiveShop> shopEntities = shopService.getActiveShopsForCurrentLocation();
        // A null shop list yields an immutable empty list.
        if (shopEntities == null) return List.of();

        HashMap<Entity, NpcItems> npcItemMap = new HashMap<>();

        shopEntities.stream()
                    .flatMap(t -> t.shop.shopComponent.inventory.items.stream()
                                                                      .filter(item -> item.itemStack.itemData.isType("furniture"))
                                                                      .map(item -> new NpcItems(t.npc, item.itemStack)))
                    .filter(t -> t.npc != null)
                    .forEach(npcItem -> {
                        // computeIfAbsent creates the NPC's group on its first item, and later
                        // items from the same NPC are appended to it.
                        npcItemMap.computeIfAbsent(npcItem.npc, key -> new NpcItems(npcItem.npc)).items.addAll(npcItem.items);
                    });
        // maxItems caps the number of NPC groups, not items. With two NPCs holding 5 furniture
        // items each and maxItems 1, one group of 5 comes back, chosen by HashMap iteration order.
        // A negative maxItems makes limit throw.
        return npcItemMap.values().stream().limit(maxItems).collect(Collectors.toList());
    }


    public static List<NpcItems> getEnchantedItems(GameContextService ctx, int maxItems) {
        // Return the enchanted items of the shops at this location, grouped per npc

        ShopService shopService = ctx.shopService;
        List<ShopService.ActiveShop> shopEntities = shopService.getActiveShopsForCurrentLocation();
        if (shopEntities == null) return List.of();

        HashMap<Entity, NpcItems> npcItemMap = new HashMap<>();

        // Same grouping as getFurnitureItems, keeping stacks whose enchantment is not null.
        shopEntities.stream()
                    .flatMap(t -> (t.shop.shopComponent.inventory.items.stream().filter(item -> item.itemStack.enchantment != null).map(item -> new NpcItems(t.npc, item.itemStack))))
                    .filter(t -> t.npc != null)
                    .forEach(npcItem -> {
                        npcItemMap.computeIfAbsent(npcItem.npc, key -> new NpcItems(npcItem.npc)).items.addAll(npcItem.items);
                    });
        return npcItemMap.values().stream().limit(maxItems).collect(Collectors.toList());
    }

}
