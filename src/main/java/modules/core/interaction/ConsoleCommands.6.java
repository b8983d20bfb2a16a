package modules.core.interaction;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBank;
import dot.data.items.ItemData;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemList;
import dot.data.items.ItemListBank;
import dot.data.items.ItemStack;
import dot.dev.commands.ConsoleCommand;
import dot.engine.EntityManager;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.gui.loot.PlayerLootItemEvent;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.events.PlayerInputEquipItemEvent;
import dot.interaction.notification.NotificationService;
import dot.interaction.notification.NotificationType;
import dot.items.PlayerInventory;
import dot.services.placement.EntityPlacerService;
import dot.tilemap.TileMap;
import dot.tilemap.TileMapService;
import dot.visibility.PlayerVisionService;
import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.SpriteImage;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Developer console commands, each a static ConsoleCommand singleton. Every execute reads its
 * arguments from Params by position, "1" being the first word after the command name.
 */
public class ConsoleCommands {

    /**
     * Creates each vanguard piece as a single unit, adds it to the inventory and equips it at
     * once.
     */
    public static ConsoleCommand Vanguard = new ConsoleCommand("kit vanguard") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give a full set of vanguard armor"; }

        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("vanguard_boots");
            items.add("vanguard_plate");
            items.add("vanguard_gauntlets");
            items.add("vanguard_helm");
            items.add("vanguard_platelegs");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
                // The item goes into the inventory before the equip event fires, so the event
                // refers to an item the inventory already holds.
                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
            }

            g.notificationService.addMessage(GameContextService.L("Gave vanguard kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand LootAll = new ConsoleCommand("loot all") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Loot every bag and object on the floor"; }

        // Empties every loot container on the current entity list into the player inventory and
        // marks it opened.
        public void execute(GameContextService g, Params params) {
            EntityPlacerService entityPlacer = g.entityPlacerService;

            // Only entities with a containsLootComponent are touched. All others are skipped.
            for (Entity entity : EntityManager.instance.getEntities()) {
                if (entity.containsLootComponent == null) continue;

                for (ItemStack item : entity.containsLootComponent.items) {
                    // Each stack is added unchanged. Identification is not refreshed here, unlike
                    // in give.
                    g.playerInventory.addItem(item, false);
                }

                // The container is emptied after its stacks are copied, so looting it again or
                // rerunning the command yields nothing more.
                entity.containsLootComponent.items.clear();
                entity.containsLootComponent.isOpened = true;

                FeatureComponent featureComponent = entity.featureComponent;

                if (featureComponent != null) {
                    // Assumes any FeatureComponent carries a non-null feature, and that an entity
                    // with an openStateImage has an imageRenderComponent.
                    SpriteImage openStateImage = featureComponent.feature.openStateImage;

                    if (openStateImage != null) {
                        entity.imageRenderComponent.setImage(openStateImage);
                        // The animation component is dropped so that only the open-state image is
                        // left to render.
                        entity.animationRenderComponent = null;
                    }
                }

                if (entity.containsLootComponent.killWhenEmpty) {
                    // Removal is only queued here. Entities are not taken out while the entity
                    // list is being walked.
                    g.entityPlacerService.queueRemoveEntity(entity);
                }
            }

            // Queued removals are applied once, after every entity has been visited.
            g.entityPlacerService.removeQueued();
        }
    };

    public static ConsoleCommand Crimson = new ConsoleCommand("kit crimson") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give a full set of crimson armor"; }

        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("crimson_boots");
            items.add("crimson_plate");
            items.add("crimson_gauntlets");
            items.add("crimson_helm");
            items.add("crimson_platelegs");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
            }

            g.notificationService.addMessage(GameContextService.L("Gave crimson kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand Soldier = new ConsoleCommand("kit soldier") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give a full set of soldier armor"; }

        // Unlike the armor-only kits, this one also adds and equips a weapon and a shield through
        // the same loop.
        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("soldiers_boots");
            items.add("soldiers_plate");
            items.add("soldiers_gauntlets");
            items.add("soldiers_helm");
            items.add("soldiers_platelegs");
            items.add("sturdy_broadsword");
            items.add("heater_shield");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
                EventBus.fire(new PlayerInputEquipItemEvent(inventoryItem));
            }

            g.notificationService.addMessage(GameContextService.L("Gave soldier kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand Chef = new ConsoleCommand("kit cooking") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Give one of each type of food"; }

        // Food is only added to the inventory. No equip event is fired.
        public void execute(GameContextService g, Params params) {
            ArrayList<String> items = new ArrayList<>();
            items.add("baked_potato");
            items.add("boiled_egg");
            items.add("roasted_haunch");
            items.add("bread");
            items.add("fried_wedges");
            items.add("mutton_morsels");
            items.add("peasant_pot");
            items.add("flowery_bread");
            items.add("fruit_tart");
            items.add("cabbage_rolls");
            items.add("apple_pie");
            items.add("umski");
            items.add("vegetable_stew");
            items.add("mushroom_omelette");
            items.add("cabble_casserole");
            items.add("mushroom_tart");
            items.add("fresh_salad");
            items.add("meat_pie");
            items.add("herbal_salad");
            items.add("hearty_stew");
            items.add("carrot_cake");
            items.add("funky_fruitcake");

            for (String itemKey : items) {
                ItemData item = ItemBank.instance.get(itemKey);
                ItemStack itemStack = new ItemStack(item, 1);
                InventoryItem inventoryItem = new InventoryItem(itemStack);
                g.playerInventory.addItem(inventoryItem);
            }

            g.notificationService.addMessage(GameContextService.L("Gave cooking kit"), NotificationType.Standard);
        }
    };

    public static ConsoleCommand GiveEnchanted = new ConsoleCommand("giveenchanted", "[item key] [enchantment]") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Adds the specified item to your inventory with a random or specified enchantment"; }

        public ArrayList<String> autoCompleteItems() {
            return new ArrayList<>(ItemBank.instance.items.keySet());
        }

        // With no second argument the item gets a random enchantment. With a name that cannot be
        // found, a message is shown and the item is still given, unenchanted.
        public void execute(GameContextService g, Params params) {
            NotificationService ns = g.notificationService;
            EnchantingService enchantingService = g.enchantingService;
            PlayerInventory playerInventory = g.playerInventory;

            String argument1 = params.getStr("1");
            String argument2 = params.getStr("2");

            ItemData item = null;

            // Both a thrown exception and a null result from the lookup count as an unknown key,
            // and the command gives nothing.
            try {
                item = ItemBank.instance.get(argument1);
            } catch (Exception e) {
                ns.addMessage("Item " + argument1 + " unrecognized", NotificationType.Standard);
                return;
            }

            if (item == null) {
                ns.addMessage("Item " + argument1 + " unrecognized", NotificationType.Standard);
                return;
            }

            ItemStack itemStack = new ItemStack(item, 1);

            if (argument2 == null) {
                enchantingService.applyRandomEnchantment(itemStack, true);
            } else {
                Enchantment enchantment = EnchantmentBank.instance.getSafe(argument2);

                if (enchantment == null) {
                    ns.addMessage("Failed to find " + argument2 + " enchantment", NotificationType.Standard);
                } else {
                    enchantingService.applyEnchantment(itemStack, enchantment, true);
                }
            }

            InventoryItem inventoryItem = new InventoryItem(itemStack);
            playerInventory.addItem(inventoryItem);
            // This message is shown even when the named enchantment was not found.
            ns.addMessage("Gave " + argument1, NotificationType.Standard);
        }
    };

    public static ConsoleCommand Give = new ConsoleCommand("give", "[item key] [amount] [target]") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Adds the specified item to your inventory, with normal identification"; }

        @Override
        public Set<String> autoCompleteCollectionToSort() {
            HashSet<String> keys = new HashSet<>();
            keys.addAll(ItemBank.instance.items.keySet());
            keys.addAll(ItemListBank.instance.items.keySet());
            return keys;
        }

        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            NotificationService ns = g.notificationService;
            PlayerInventory playerInventory = g.playerInventory;

            String keyStr = params.getStr("1");
            String amountStr = params.getStr("2");

            ItemData item = ItemBank.instance.getSafe(keyStr);
            // A key may name an item, a list or both. When both match, the item is used and the
            // list is ignored.
            ItemList itemList = ItemListBank.instance.getSafe(keyStr);

            if (item == null && itemList == null) {
                ns.addMessage("'" + keyStr + "' is neither a valid item key nor a valid item list key.", NotificationType.Standard);
                return;
            }

            int amount;

            // The amount defaults to 1. Integer.parseInt throws NumberFormatException for
            // non-numeric text, and nothing here catches it. Zero and negative values are not
            // checked.
            if (amountStr == null) {
                amount = 1;
            } else {
                amount = Integer.parseInt(amountStr);
            }

            Entity target;

            {
                target = parseEntityId(g, params, "3", true);

                // A null target ends the command at this point.
                if (target == null) return;
            }

            // Non-player targets take the item directly through giveItem. Item lists are refused,
            // and no identification refresh happens.
            if (!target.isPlayer()) {
                if (item == null) {
                    ns.addMessage("Can't give an item list to a creature.", NotificationType.Standard);
                    return;
                }

                target.giveItem(item, amount);

                String message;

                if (amount > 1) {
                    message = "Gave " + amount + " " + keyStr + " to " + target + ".";
                } else {
                    message = "Gave " + keyStr + " to " + target + ".";
                }

                ns.addMessage(message, NotificationType.Standard);

                return;
            }

            ArrayList<ItemStack> list;

            if (item != null) {
                list = Utils.arrayListOf(new ItemStack(item, amount));
            } else {
                // The amount applies to each list entry. For example, a list of 3 items with
                // amount 2 becomes three stacks of 2.
                list = itemList.items.stream().map(itemData -> new ItemStack(itemData, amount)).collect(Utils.toArrayList());
            }

            // Identification and read state are refreshed before condensing and before the stacks
            // go into the inventory.
            itemInteractionService.refreshItemIdentification(list);
            itemInteractionService.refreshItemRead(list);
            itemInteractionService.condenseStack(list);

            for (ItemStack itemClone : list) {
                InventoryItem inventoryItem = new InventoryItem(itemClone);
                playerInventory.addItem(inventoryItem);
            }

            // The same list that was just added is announced as looted, with null as the second
            // argument.
            EventBus.fire(new PlayerLootItemEvent(list, null));

            String message;

            // For an item list, the number shown is the per-entry amount, not the total number of
            // items.
            if (amount > 1) {
                message = "Gave " + amount + " " + keyStr + ".";
            } else {
                message = "Gave " + keyStr + ".";
            }

            ns.addMessage(message, NotificationType.Standard);
        }
    };

    public static ConsoleCommand BigEat = new ConsoleCommand("inv big_eat") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Kill everything, loot everything, output sell price of inventory"; }

        public void execute(GameContextService g, Params params) {
            // Order matters. Looting runs after killing, so anything the kill step leaves on the
            // floor is collected. The value is summed last, over the resulting inventory. All
            // three steps share the same params.
            ConsoleCommands.KillAll.execute(g, params);
            ConsoleCommands.LootAll.execute(g, params);
            ConsoleCommands.InventoryValue2.execute(g, params);
        }
    };

    public static ConsoleCommand InventoryClear = new ConsoleCommand("inv clear") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Clear inventory, removing all unequipped items."; }

        public void execute(GameContextService g, Params params) {
            PlayerInventory playerInventory = g.playerInventory;
            // Equipped items stay. Only unequipped ones are removed.
            playerInventory.removeUnequipped();
        }
    };

    public static ConsoleCommand InventoryValue = new ConsoleCommand("inv value") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Total value of items in inventory"; }

        public void execute(GameContextService g, Params params) {
            // Sums unit price times amount. For example, a unit price of 15 with amount 4 adds 60.
            // Items whose data has no priceDetails add nothing. The sum is an int, so totals past
            // 2,147,483,647 wrap around.
            Integer total = g.playerInventory.items.stream()
                    .filter(x -> x.itemStack.itemData.priceDetails != null)
                    .map(x -> x.itemStack.getUnitPrice() * x.itemStack.amount)
                    .reduce(0, (a, b) -> a + b);
            // Groups thousands, so 1234567 shows as "1,234,567". The integer total never produces
            // decimals.
            DecimalFormat formatter = new DecimalFormat("#,###.##");
            String formattedNumber = formatter.format(total);
            g.notificationService.addMessage("Inventory Value: " + formattedNumber + "g");
        }
    };

    public static ConsoleCommand InventoryValue2 = new ConsoleCommand("inv sellvalue") {

        public String getCategory() {
            return "Item Commands";
        }

        public String getDescription() { return "Total value of items in inventory, were it sold to a typicaly store"; }

        public void execute(GameContextService g, Params params) {
            // Same as inv value, but uses priceDetails.sellPrice per unit instead of
            // getUnitPrice().
            Integer total = g.playerInventory.items.stream()
                    .filter(x -> x.itemStack.itemData.priceDetails != null)
                    .map(x -> x.itemStack.itemData.priceDetails.sellPrice * x.itemStack.amount)
                    .reduce(0, (a, b) -> a + b);
            DecimalFormat formatter = new DecimalFormat("#,###.##");
            String formattedNumber = formatter.format(total);
            g.notificationService.addMessage("Inventory Value: " + formattedNumber + "g");
        }
    };

    public static ConsoleCommand IgnoreWalls = new ConsoleCommand("ignorewalls", "[1 or 0]?") {

        public String getCategory() {
            return "Map and Visibility";
        }

        public String getDescription() { return "Ignore walls"; }

        public void execute(GameContextService g, Params params) {
            NotificationService ns = g.notificationService;

            String argument1 = params.getStr("1");

            // Only the first character is checked, so "10" also turns walls off. Any other
            // argument leaves the setting as it was.
            if (StringUtils.startsWith(argument1, "1")) {
                GameSettings.player_ignoreWalls = true;
                ns.addMessage(GameContextService.L("Ignoring walls"), NotificationType.Standard);
            } else if (StringUtils.startsWith(argument1, "0")) {
                GameSettings.player_ignoreWalls = false;
                ns.addMessage(GameContextService.L("Walls no longer ignored"), NotificationType.Standard);
            } else {
                ns.addMessage("Unrecognized argument " + argument1, NotificationType.Standard);
            }
        }
    };

    /**
     * Marks every tile explored and updates its visible junction. Vision is refreshed once, after
     * the whole grid is done, so the refresh sees the complete explored state.
     */
    static public void exploreMap(GameContextService g) {
        TileMap map = g.activeMap;
        PlayerVisionService playerVision = g.playerVisionService;
        TileMapService tileMap = g.tileMapService;

        // isExplored is indexed [x][y], over width by height.
        for (int x = 0; x < map.width; x ++) {
            for (int y = 0; y < map.height; y ++) {
                tileMap.updateVisibleJunction(map, x, y);
                map.isExplored[x][y] = true;
            }
        }

        playerVision.refreshFieldOfView();
        playerVision.refreshVisibleEntities();
    }

    public static ConsoleCommand ExploreMap = new ConsoleCommand("explore map") {

        public String getCategory() {
            return "Map and Visibility";
        }

        public String getDescription() { return "Set entire map as explored (permanent)."; }

        public void execute(GameContextService g, Params params) {
            exploreMap(g);
        }
    };

    public static ConsoleCommand RevealMap = new ConsoleCommand("reveal map") {

        public String getCategory() {
            return "Map and Visibility";
        }

        public String getDescription() { return "Reveal the map"; }

        public void execute(GameContextService g, Params params) {
            // Toggles map_reveal. Turning it on also marks every tile explored, the same as
            // exploreMap, and that part is permanent.
            if (!GameSettings.map_reveal) {
                GameSettings.map_reveal = true;
                g.notificationService.addMessage(GameContextService.L("Map is revealed"), NotificationType.Standard);

                TileMap map = g.activeMap;
                TileMapService tileMap = g.tileMapService;

                for (int x = 0; x < map.width; x ++) {
                    for (int y = 0; y < map.height; y ++) {
                        tileMap.updateVisibleJunction(map, x, y);
                        map.isExplored[x][y] = true;
                    }
                }

                g.playerVisionService.refreshFieldOfView();
                g.playerVisionService.refreshVisibleEntities();
            } else {
                // Turning reveal off does not clear isExplored. Only vision is refreshed.
                GameSettings.map_reveal = false;
                g.notificationService.addMessage(GameContextService.L("Map no longer revealed"), NotificationType.Standard);

                g.playerVisionService.refreshFieldOfView();
                g.playerVisionService.refreshVisibleEntities();
            }
        }
    };

    public static ConsoleCommand GiveHouseKey = new ConsoleCommand("give_house_key") {

        @Override
        public String getCategory() {
            return "Character Management";
        }

        @Override
        public String getDescription() {
            return """
                    Give the player the key to the current zone's player house, as if bought from the
                    governor. The key matches the door lock set by lock_player_house (mapKey + "_house_key").
                    """;
        }

        @Override
        public void execute(GameContextService g, Params params) {
            NotificationService ns = g.notificationService;
            PlayerInventory inv = g.playerInventory;

            MapZone zone = g.currentZone;

            // The key reference is built from the zone's mapKey, so without one no key can be
            // made.
            if (zone == null || zone.mapKey == null) {
                ns.addMessage("No current zone with a map key; enter a town first.", NotificationType.Standard);
                return;
            }

            ItemData item = ItemBank.instance.getSafe("house_key");

            if (item == null) {
                ns.addMessage("Item house_key does not exist.", NotificationType.Standard);
                return;
            }

            ItemStack itemStack = new ItemStack(item, 1);
            // Flagged as a quest item that cannot be traded or salvaged.
            itemStack.isQuestItem = true;
            itemStack.isTradePrevented = true;
            itemStack.isSalvagePrevented = true;
            // Must match the lock string set by lock_player_house. For example, mapKey "town"
            // gives "town_house_key".
            itemStack.keyReference = zone.mapKey + "_house_key";

            // No notification is shown on success.
            inv.addItem(itemStack, true);
        }
    };

    public static ConsoleCommand GiveAll = new ConsoleCommand("give_all") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Adds one of every item to your inventory."; }

        @Override
        public ArrayList<String> autoCompleteItems() {
            return new ArrayList<>(ItemBank.instance.items.keySet());
        }

        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            PlayerInventory playerInventory = g.playerInventory;

            // One stack per entry in ItemBank. Stacks are not condensed before being added.
            ArrayList<ItemStack> items = ItemBank.instance.items.values().stream()
                    .map(ItemStack::new)
                    .collect(Collectors.toCollection(ArrayList::new));

            itemInteractionService.refreshItemIdentification(items);
            itemInteractionService.refreshItemRead(items);

            for (ItemStack item : items) {
                playerInventory.addItem(item, false);
            }
        }
    };

    public static ConsoleCommand Give100 = new ConsoleCommand("give_100") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Clear inventory and give 100 random items."; }

        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            PlayerInventory playerInventory = g.playerInventory;

            // Equipped items survive the clear. Only unequipped items are replaced.
            playerInventory.removeUnequipped();

            Collection<ItemData> items = ItemBank.instance.items.values();

            ArrayList<ItemStack> itemStacks = Utils.randomItems(items, 100)
                    .stream()
                    .map(ItemStack::new)
                    .collect(Collectors.toCollection(ArrayList::new));

            itemInteractionService.refreshItemIdentification(itemStacks);
            itemInteractionService.refreshItemRead(itemStacks);

            for (ItemStack item : itemStacks) {
                playerInventory.addItem(item, false);
            }
        }
    };

    public static ConsoleCommand Give50 = new ConsoleCommand("give_50") {

        @Override
        public String getCategory() {
            return "Item Commands";
        }

        @Override
        public String getDescription() { return "Clear inventory and give 50 random items."; }

        @Override
        public void execute(GameContextService g, Params params) {
            ItemInteractionService itemInteractionService = g.itemInteractionService;
            PlayerInventory playerInventory = g.playerInventory;

            // Same as give_100 but with 50 random picks. Equipped items are kept.
            playerInventory.removeUnequipped();

            Collection<ItemData> items = ItemBank.instance.items.values();

            ArrayList<ItemStack> itemStacks = Utils.randomItems(items, 50)
                    .stream()
                    .map(ItemStack::new)
                    .collect(Collectors.toCollection(ArrayList::new));

            itemInteractionService.refreshItemIdentification(itemStacks);
            itemInteractionService.refreshItemRead(itemStacks);

            for (ItemStack item : itemStacks) {
                playerInventory.addItem(item, false);
            }
        }
    };
}
