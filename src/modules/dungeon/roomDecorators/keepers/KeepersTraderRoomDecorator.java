/*
 * Decorates a room as a trader's shop: it lays out walkways and walls, adds a shop stocked from
 * the "keepers_variety_shop" bank entry, places a steward NPC bound to that shop, then adds a
 * counter, wander area, sign and potted plants. The shopkeeper's identity comes from the fields
 * set by setNpcIdentity. That call has to happen before _apply for the NPC to carry it; otherwise
 * the placed monster gets the null defaults. Deserialization rebuilds the localized name from the
 * plain name when the localized one is absent.
 */
package modules.dungeon.roomDecorators.keepers;

import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.mapgen3.FeaturePlacementUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.RoomWallShaper;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.io.IOException;
import java.io.ObjectInputStream;

public class KeepersTraderRoomDecorator extends RoomDecorator implements HasNpcIdentity
{
	private static final long serialVersionUID = -6559980824406762781L;

	public KeepersTraderRoomDecorator()
	{
		super("keepers_trader");
	}

	/**
	 * These identity fields start null and are copied onto the shopkeeper in _apply. They are
	 * plain public fields, read back by the default serialization in readObject.
	 */
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;
	
	@Override
	public MapSize getPreferredSize()
	{
		return new MapSize(8, 8);
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params)
	{
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, room.mapArea());

		RoomWallShaper roomWallShaper = new RoomWallShaper();
		roomWallShaper.execute(map, room);
		
		// == Shop
		Shop shopData = ShopBank.instance.get("keepers_variety_shop");
		// The inventory starts with the shop data's own currency amount and currency type.
		ShopInventory shopInventory = new ShopInventory(shopData, shopData.currencyAmount, shopData.currency);
		// The shop is created before the shopkeeper so its shopKey can be handed to the NPC below,
		// tying the NPC to this inventory.
		PlacedShop shop = new PlacedShop(shopInventory, room);
		room.placedShops.add(shop);
		
		// == Shop keeper
		MapPosition position = map.randomValidSpot(room.mapArea());
		Monster monster = MonsterBank.instance.get("keepers_steward");
		PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
		shopKeeper.dialogKey = "keepers_trader";
		shopKeeper.npcType = NpcType.DruidTrader;
		shopKeeper.shopKey = shop.shopKey;
		
		// The identity values are copied as they stand, so if setNpcIdentity was never called the
		// NPC gets a null entityId, name, name text and physique.
		shopKeeper.entityId = shopKeeperEntityId;
		shopKeeper.entityName = shopKeeperName;
		shopKeeper.entityNameText = shopKeeperNameText;
		shopKeeper.physique = shopKeeperPhysique;
		
		room.monsters.add(shopKeeper);
		
		// == Shop Counter
		room.mapArea();
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room, true);
		// The wander area is assigned after the counter has been placed and after the shopkeeper
		// exists, since it takes that shopkeeper as input.
		FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
		FeaturePlacementUtil.placeSign(map, room, "sign_scales");
	
		// == Pot plant(s)
		addPottedPlants(map, room);
	}

	private void addPottedPlants(MapGenContext map, MapRoom room)
	{
		// A single roll picks the count: below 0.15 gives 2, from 0.15 up to 0.3 gives 3,
		// otherwise Utils.randInt(1, width - 1). For example, a roll of 0.2 gives 3 plants, and a
		// roll of 0.5 in an 8-wide room draws between bounds 1 and 7.
		int amount = 0;
		double rndDbl = Utils.randDouble();
		if (rndDbl < 0.15)
		{
			// 15% chance to add 2
			amount = 2;
		}
		else if (rndDbl < 0.3)
		{
			// 15% chance to add 3
			amount = 3;
		}
		else
		{
			// Else 70% chance, do random
			amount = Utils.randInt(1, room.size.width - 1);
		}

		// All plants share the NorthFitted location, and the feature is passed as the
		// MapUtil::getPottedPlant method reference rather than as one fixed feature.
		PlacementRequest.placeFeature(MapUtil::getPottedPlant)
			.placeMany(amount)
			.atLocation(PlacementLocation.NorthFitted)
			.applyTo(map.tileReservation, room);
	}

	/**
	 * Only stores the values, which take effect the next time _apply runs. The debug tree key is
	 * kept as shopKeeperName and ends up as the entity name.
	 */
	@Override
	public void setNpcIdentity(int entityId, String npcDebugTreeKey, LocalizableText npcNameText, SpriteBodypartPhysique physique)
	{
		this.shopKeeperEntityId = entityId;
		this.shopKeeperName = npcDebugTreeKey;
		this.shopKeeperNameText = npcNameText;
		this.shopKeeperPhysique = physique;
	}

	/**
	 * After default field reading, a null shopKeeperNameText is rebuilt from shopKeeperName via
	 * LocalizableText.getCompatible, so serialized data lacking the localized name still gets one.
	 */
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException
	{
		in.defaultReadObject();
		if (this.shopKeeperNameText == null)
		{
			this.shopKeeperNameText = LocalizableText.getCompatible(this.shopKeeperName);
		}
	}
}
