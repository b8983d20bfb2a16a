/*
 * Refreshes the travelling merchants at the trade-cart stalls of a city zone each time the map is
 * entered. execute runs only for city zones outside battle that have save data and a room
 * decorated as "town_signpost". It then registers a TownMerchantSlot for every unknown empty
 * stall, fills due empty slots with a new merchant, and then clears due occupied slots. Slot state
 * lives in TravellingMerchantsSaveData, keyed by zone Id, and stays in step with map entities
 * through each slot's trade-cart and NPC entity ids. Each slot alternates between an empty wait
 * and a merchant's stay, and its nextActionDate holds the tick at which it next changes.
 */
package modules.travellingmerchants.mapentryevents;

import dot.GameContextService;
import dot.Logger;
import dot.data.MapZone;
import dot.data.dates.WorldTime;
import dot.data.mapgen.MapEntryEvent;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.names.NpcUtil;
import dot.data.overworldevent.battle.BattleService;
import dot.data.overworldevent.battle.BattleState;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.engine.component.Entity;
import dot.engine.component.PlayerInteractionComponent;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectBank;
import dot.interaction.immediateeffects.ImmediateEffectReference;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.PlacedShop;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionMode;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.TileMap;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import modules.travellingmerchants.savedata.TownMerchantSlot;
import modules.travellingmerchants.savedata.TravellingMerchantsSaveData;
import modules.travellingmerchants.savedata.TravellingMerchantsTown;
import modules.travellingmerchants.tools.MerchantData;
import modules.travellingmerchants.tools.TravellingMerchantsService;

/**
 * A map entry event that works out merchant arrivals and departures from world time and the saved
 * slot state.
 */
public class RefreshMerchantsMapEntryEvent extends MapEntryEvent
{
    private static final long serialVersionUID = -6203289603614837430L;
    /**
     * Supplies selectMerchant, which picks the merchant type for a slot that is being filled.
     */
    private final TravellingMerchantsService travellingMerchantsService;

    public RefreshMerchantsMapEntryEvent(TravellingMerchantsService travellingMerchantsService)
    {
        this.travellingMerchantsService = travellingMerchantsService;
    }

    @Override
    public String getKey()
    {
        // The same string is used to fetch the save data in execute.
        return "refresh_merchants";
    }

    @Override
    public void execute(GameContextService service, MapZone zone, double hoursPassed)
    {
        BattleService battleService = service.battleService;

        // Non-city zones, zones in a battle, and zones without save data or a signpost room leave
        // the save data untouched.
        boolean isSettlement = StringUtils.isEqual(zone.dungeonType, "city");
        if (!isSettlement)
            return;

        BattleState battleState = battleService.getBattleState();
        if (battleState != BattleState.None)
            return;

        TravellingMerchantsSaveData saveData = service.getSaveData("refresh_merchants", TravellingMerchantsSaveData.class);

        if (saveData == null)
        {
            return;
        }

        // The first room decorated as the town signpost serves as the home room for the placed
        // shop and NPC, so the refresh is skipped in towns without one.
        PlacedRoom townCenter = zone.map.rooms.stream()
                .filter(x -> x.decoratorKey != null)
                .filter(x -> x.decoratorKey.equals("town_signpost"))
                .findFirst().orElse(null);

        if (townCenter == null)
            return;

        // Towns get their save entry lazily, the first time this event passes every guard for that
        // zone.
        TravellingMerchantsTown townSaveData = saveData.towns.get(zone.Id);
        if (townSaveData == null)
        {
            townSaveData = new TravellingMerchantsTown();
            saveData.towns.put(zone.Id, townSaveData);
        }

        // Stalls are told apart by feature: "merchant_stall_empty" marks a free cart and
        // "merchant_stall" a cart that currently has a merchant.
        List<Entity> tradeCartsEmpty = zone.entities.stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("merchant_stall_empty"))
                .collect(Collectors.toList());

        List<Entity> tradeCartsOccupied = zone.entities.stream()
                .filter(x -> x.featureComponent != null)
                .filter(x -> x.featureComponent.feature.is("merchant_stall"))
                .collect(Collectors.toList());

        // sync the merchant slots
        ArrayList<TownMerchantSlot> merchantSlots = townSaveData.merchantSlots;

        // Only empty carts are checked for missing slots, so an occupied cart with no slot entry
        // gets none here.
        addMissingSlots(service, merchantSlots, tradeCartsEmpty);


        long currentTime = service.worldTime.getTimeInTicks();

        // Both lists are merged because a slot's cart can be in either state, and both passes look
        // up carts by id in this list.
        ArrayList<Entity> tradeCartsAll = new ArrayList<>();
        tradeCartsAll.addAll(tradeCartsEmpty);
        tradeCartsAll.addAll(tradeCartsOccupied);

        // Empty slots that are due get a new merchant
        addNewMerchants(service, merchantSlots, zone, townCenter, tradeCartsAll, currentTime);

        // Merchants whose stay has ended are removed
        removeOldMerchants(service, merchantSlots, zone, townCenter, tradeCartsAll, currentTime);
    }

    /**
     * Frees every occupied slot whose stay has ended, where occupied means merchantNpcEntityId is
     * greater than zero.
     */
    private void removeOldMerchants(GameContextService service,
                                    ArrayList<TownMerchantSlot> merchantSlots,
                                    MapZone zone,
                                    PlacedRoom townCenter,
                                    ArrayList<Entity> tradeCartsAll,
                                    long currentTime)
    {
        for (TownMerchantSlot merchantSlot : merchantSlots)
        {
            if (currentTime < merchantSlot.nextActionDate)
                continue;

            if (merchantSlot.merchantNpcEntityId <= 0)
                continue;

            Entity matchingTradeCart = tradeCartsAll.stream().filter(x -> x.Id == merchantSlot.tradeCartEntityId).findFirst().orElse(null);
            if (matchingTradeCart == null)
            {
                // NB: this should not happen
                Logger.information("Failed to find merchant slot");
                // This return ends the whole pass, so the slots after it in the list are handled
                // only on a later entry.
                return;
            }

            // Slots overdue by more than maxHourWait hours are skipped with a 40% chance
            double hoursSinceRequestedAction = WorldTime.create(currentTime).getPassedHours(merchantSlot.nextActionDate);
            int maxHourWait = 96;

            // For example, a slot due 100 hours ago is past the 96 limit and may be skipped by the
            // roll, while one due 50 hours ago is always processed. A skipped slot stays due and
            // is tried again on the next entry.
            if (hoursSinceRequestedAction > maxHourWait && Utils.roll(0.40))
                continue;

            refreshMerchantSlotRemoveMerchant(service, merchantSlot, zone, townCenter, matchingTradeCart);
        }
    }

    /**
     * Fills every due slot that has no merchant, using the same cart lookup and overdue roll as
     * removeOldMerchants.
     */
    private void addNewMerchants(GameContextService service,
                                 ArrayList<TownMerchantSlot> merchantSlots,
                                 MapZone zone,
                                 PlacedRoom townCenter,
                                 ArrayList<Entity> tradeCartsAll,
                                 long currentTime)
    {
        for (TownMerchantSlot merchantSlot : merchantSlots)
        {
            if (currentTime < merchantSlot.nextActionDate)
                continue;

            // A merchantNpcEntityId of zero or less, such as the -1 written on removal, marks the
            // slot as empty.
            if (merchantSlot.merchantNpcEntityId > 0)
                continue;

            Entity matchingTradeCart = tradeCartsAll.stream().filter(x -> x.Id == merchantSlot.tradeCartEntityId).findFirst().orElse(null);
            if (matchingTradeCart == null)
            {
                Logger.information("Failed to find merchant slot");
                // As in the removal pass, a missing cart stops the loop for all the remaining
                // slots.
                return;
            }

            double hoursSinceRequestedAction = WorldTime.create(currentTime).getPassedHours(merchantSlot.nextActionDate);
            int maxHourWait = 96;

            if (hoursSinceRequestedAction > maxHourWait)
            {
                if (Utils.roll(0.4))
                {
                    continue;
                }
            }

            refreshMerchantSlotAddMerchant(service, merchantSlot, merchantSlots, zone, townCenter, matchingTradeCart);
        }
    }

    /**
     * Creates the shop entity, the shopkeeper NPC and the cart's trade interaction, then records
     * the stay in the slot. If no NPC position is found, the shop and stall changes are undone and
     * the slot is left due.
     */
    private void refreshMerchantSlotAddMerchant(GameContextService service,
                                                TownMerchantSlot merchantSlot,
                                                ArrayList<TownMerchantSlot> merchantSlots,
                                                MapZone zone,
                                                PlacedRoom townCenter,
                                                Entity tradeCart)
    {
        TileSelectionService tileSelectionService = service.tileSelectionService;

        // A null result leaves the slot unchanged and still due, so the next map entry tries
        // again.
        MerchantData merchant = travellingMerchantsService.selectMerchant(merchantSlots);
        if (merchant == null)
        {
            return;
        }

        Shop shopData = ShopBank.instance.get(merchant.shopKey);

        // A fresh inventory is built from the shop definition's currency amount and currency, so
        // each arrival starts with stock from the definition.
        ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
        PlacedShop shop = new PlacedShop(shopInventory, townCenter);
        Entity shopEntity = service.entityCreationService.shop(shop.shopInventory, zone.map, shop.shopKey);
        service.entityPlacerService.placeSimpleEntity(shopEntity);

        ImmediateEffectReference tradeWithShop = new ImmediateEffectReference();
        tradeWithShop.type = ImmediateEffectBank.instance.get("TradeWithShop");
        tradeWithShop.params = new Params();
        // The shop_key parameter links the cart's interaction to the shop entity, whose key is
        // also stored on the NPC and later used to find the shop on removal.
        tradeWithShop.params.add("shop_key", shop.shopKey);

        // The id is reserved up front and written both to the PlacedMonster and to the slot; it
        // goes unused if placement fails below.
        int merchantNpcEntityId = Entity.getId();

        // Place the NPC near the trade cart

        TileMap currentMap = service.currentZone.map;
        MapArea blockArea = tradeCart.getMapArea();

        // Entities above ground that overlap the cart's footprint, other than the cart itself, are
        // collected so they can be moved out of the way.
        List<Entity> blockingEntities = service.mapRegionService.getEntitiesAtArea(blockArea).stream()
                .filter(x -> x.mapSpatialComponent != null)
                .filter(x -> !x.mapSpatialComponent.isUnderGround)
                .filter(x -> x.Id != tradeCart.Id)
                .filter(x -> x.mapSpatialComponent.intersects(blockArea))
                .collect(Collectors.toList());

        // The cart area is blocked before tiles are picked for the displaced entities. Those
        // entities are moved to walkable tiles within 2 tiles of the cart, and any entity for
        // which no tile is found stays where it is.
        MapUtil.blockArea(zone.map, blockArea);
        MapArea shiftArea = blockArea.expand(2);

        for (Entity blockingEntity : blockingEntities)
        {
            MapPosition newPosition = tileSelectionService.selectWalkableTile(currentMap, shiftArea, TileSelectionMode.Thorough);
            if (newPosition == null)
                continue;
            service.movementService.moveEntity(currentMap, blockingEntity, newPosition.x, newPosition.y);
        }

        service.entityCreationService.swapFeature(tradeCart, "merchant_stall");

        // The NPC stands in a 2 by 1 tile strip taken from the cart's area shifted by (1, -1). The
        // same strip becomes its wander area.
        MapArea wanderArea = tradeCart.getMapArea().shift(1, -1);
        wanderArea.size.width = 2;
        wanderArea.size.height = 1;

        MapPosition position = tileSelectionService.selectWalkableTile(currentMap, wanderArea, TileSelectionMode.Thorough);
        // This rollback undoes the shop entity, the stall feature and the blocked area. Entities
        // already moved keep their new positions, and the slot keeps its old nextActionDate, so it
        // is retried on a later entry.
        if (position == null)
        {
            Logger.information("Failed to find position for merchant.");
            service.entityPlacerService.removeEntity(shopEntity);
            service.entityCreationService.swapFeature(tradeCart, "merchant_stall_empty");
            MapUtil.unblockArea(zone.map, blockArea);
            return;
        }

        Monster monster = MonsterBank.instance.get(merchant.monsterKey);
        PlacedMonster shopKeeper = new PlacedMonster(monster, townCenter, position, true);
        shopKeeper.dialogKey = merchant.dialogKey;
        shopKeeper.npcType = NpcType.TravellingMerchant;
        shopKeeper.shopKey = shop.shopKey;
        shopKeeper.entityId = merchantNpcEntityId;
        shopKeeper.physique = NpcUtil.getPhysiqueForRole(shopKeeper.npcType);
        String name = NpcUtil.generateFirstName(shopKeeper.physique);
        shopKeeper.entityName = name;
        shopKeeper.entityNameText = LocalizableText.T(name);
        shopKeeper.wanderArea = wanderArea;

        Entity shopKeeperEntity = service.entityCreationService.createEntity(shopKeeper);
        // The shop key and job title are set on the created entity's npc component as well as on
        // the PlacedMonster.
        shopKeeperEntity.npcComponent.shopKey = shop.shopKey;
        shopKeeperEntity.npcComponent.titleOverride = merchant.jobTitle;
        service.entityPlacerService.placeSimpleEntity(shopKeeperEntity);

        WorldTime newTime = WorldTime.create(service.worldTime.getTimeInTicks());
        // The stay lasts a whole number of days between the merchant's minimum and maximum,
        // counted from now and not from the old due date; for example, 3 days gives 72 hours.
        int days = Utils.randInt(merchant.minimumStayDays, merchant.maximumStayDays);
        newTime.addHours(24 * days);

        merchantSlot.merchantNpcEntityId = merchantNpcEntityId;
        merchantSlot.nextActionDate = newTime.getTimeInTicks();
        merchantSlot.merchantType = merchant;

        // The cart may have no interaction component yet, so one is created before the trade
        // effect is added to it.
        if (tradeCart.playerInteractionComponent == null)
        {
            tradeCart.playerInteractionComponent = new PlayerInteractionComponent();
        }

        ConditionalImmediateEffect conditional = new ConditionalImmediateEffect(tradeWithShop);
        tradeCart.playerInteractionComponent.conditionalEffects.add(conditional);
    }

    /**
     * Removes the merchant NPC and its shop, returns the cart to the empty state, and schedules
     * the next arrival. The cart and slot are reset even when the NPC is no longer in the zone.
     */
    private void refreshMerchantSlotRemoveMerchant(GameContextService service,
                                                   TownMerchantSlot merchantSlot,
                                                   MapZone zone,
                                                   PlacedRoom townCenter,
                                                   Entity tradeCart)
    {
        Entity merchant = zone.entities.stream().filter(x -> x.Id == merchantSlot.merchantNpcEntityId).findFirst().orElse(null);
        if (merchant != null)
        {
            service.entityPlacerService.removeEntity(merchant);
        }

        if (merchant != null)
        {
            // The shop is found by matching its shop key with the one stored on the NPC's npc
            // component, and the first match is taken.
            Entity shop = zone.entities.stream()
                    .filter(x -> x.shopComponent != null)
                    .filter(x -> StringUtils.isEqual(x.shopComponent.shopKey, merchant.npcComponent.shopKey))
                    .findFirst().orElse(null);

            if (shop != null)
                service.entityPlacerService.removeEntity(shop);
            else
            {
                List<Entity> shops = zone.entities.stream()
                        .filter(x -> x.shopComponent != null)
                        .collect(Collectors.toList());

                System.out.println("Failed to find shop" + merchant.npcComponent.shopKey + shops.size());
            }
        }

        service.entityCreationService.swapFeature(tradeCart, "merchant_stall_empty");
        // This releases the area that refreshMerchantSlotAddMerchant blocked, using the cart's
        // current map area.
        MapUtil.unblockArea(zone.map, tradeCart.getMapArea());

        WorldTime newTime = WorldTime.create(service.worldTime.getTimeInTicks());
        // The empty gap lasts 24 times Utils.randInt(1, 4) hours, always whole days measured from
        // now.
        int nextTrader = Utils.randInt(1, 4);
        newTime.addHours(24 * nextTrader);

        merchantSlot.nextActionDate = newTime.getTimeInTicks();
        // Setting -1 marks the slot empty for addNewMerchants, which fills only slots with an id
        // of zero or less.
        merchantSlot.merchantNpcEntityId = -1;
        merchantSlot.merchantType = null;
    }

    /**
     * Appends a slot for each empty cart that no slot references yet, matching by trade-cart
     * entity id, so a cart already in the save data never gets a second slot.
     */
    private void addMissingSlots(GameContextService service,
                                 ArrayList<TownMerchantSlot> merchantSlots,
                                 List<Entity> tradeCartsEmpty)
    {
        for (Entity tradeCart : tradeCartsEmpty)
        {
            TownMerchantSlot matching = merchantSlots.stream().filter(x -> x.tradeCartEntityId == tradeCart.Id).findFirst().orElse(null);
            if (matching == null)
            {
                TownMerchantSlot newSlot = new TownMerchantSlot();
                newSlot.tradeCartEntityId = tradeCart.Id;
                merchantSlots.add(newSlot);

                // When Utils.roll(0.25) succeeds, the new slot's first arrival is delayed by 1 to
                // 4 whole days. Otherwise it keeps the nextActionDate it was constructed with.
                if (Utils.roll(0.25))
                {
                    WorldTime newTime = WorldTime.create(service.worldTime.getTimeInTicks());
                    int nextTrader = Utils.randInt(1, 4);
                    newTime.addHours(24 * nextTrader);

                    newSlot.nextActionDate = newTime.getTimeInTicks();
                }
            }
        }
    }
}
