/*
 * Lays out a weapon maker's shop in a room that prefers 13 by 12 tiles. After the walkway and a
 * shop stocked from weaponmaker_shop, it places the counter, windows and wall columns along row 0,
 * an exit door, and two vertically tiled weapon racks near the left and right sides. It then
 * spawns the weapon maker in a two-row strip and Utils.randInt(0, 2) adventurer visitors anywhere
 * in the room, each with a role-based physique and a generated first name. The keeper's wander
 * area is assigned last.
 */
package modules.dungeon.roomDecorators.town;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.names.NpcUtil;
import dot.data.shops.Shop;
import dot.data.shops.ShopBank;
import dot.data.shops.ShopInventory;
import dot.mapgen3.FeaturePlacementUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacedShop;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class WeaponMakersRoomDecorator extends RoomDecorator
{
	private static final long serialVersionUID = 926349738401736583L;
	@Override
	public MapSize getPreferredSize() {
		// The fixed x offsets below (windows at 1, 4 and 10, columns at 3 and 9) all fall inside
		// this width of 13.
		return new MapSize(13, 12);
	}
	
	public WeaponMakersRoomDecorator() {
		super("weapon_makers_room");
	}
	
	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		
		// Spawn tiles here come from the tile selection service held by the global service
		// locator, not from map.randomValidSpot.
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = 
				service.tileSelectionService;
		
		MapArea roomArea = room.mapArea();
		
		RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway(map, roomArea);
		
		Shop shopData = ShopBank.instance.get("weaponmaker_shop");
		ShopInventory shopInventory = new ShopInventory(
				shopData, 
				shopData.currencyAmount, 
				shopData.currency);
		PlacedShop shop = new PlacedShop(shopInventory, room);
		room.placedShops.add(shop);
		
		// The height is cut to 2, so the keeper's spawn tile is drawn from only the first two rows
		// of this area.
		MapArea weaponMakerSpawnArea = room.mapArea();
		weaponMakerSpawnArea.size.height=2;
		
		FeaturePlacementUtil.placeShopCounter(map.tileReservation, room);
		
		// Row 0 takes, left to right, a small window at x=1, a column at 3, a large window at 4, a
		// column at 9 and a small window at 10.
		PlacementRequest.placeFeature("weaponshop_window_small")
		.atLocation(1,0)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("weaponshop_wallcolumn")
		.atLocation(3,0)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("weaponshop_window_large")
		.atLocation(4,0)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("weaponshop_wallcolumn")
		.atLocation(9,0)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeature("weaponshop_window_small")
		.atLocation(10,0)
		.applyTo(map.tileReservation, room);
		
		// The door sits at (5, 9) with one tile of padding all round, widened to two tiles on its
		// north and south.
		PlacementRequest.placeFeature("weaponshop_door_out")
		.atLocation(5,9)
		.withPadding(1).withSouthPadding(2).withNorthPadding(2)
		.applyTo(map.tileReservation, room);
		
		PlacementRequest.placeFeatureFull("weaponrack_1_north")
		.withPadding(1)
		.withSouthPadding(2)
		.tileVertically()
		.startingAt(1, 1)
		.applyTo(map.tileReservation, room);
		
		// The second rack starts at width - 4, which is 9 in a 13-wide room, while the first
		// starts at x=1.
		PlacementRequest.placeFeatureFull("weaponrack_1_north")
		.withPadding(1)
		.withSouthPadding(2)
		.tileVertically()
		.startingAt(room.size.width - 4, 1)
		.applyTo(map.tileReservation, room);
		
		MapPosition position = tileSelectionService.selectSpawnTile(map, weaponMakerSpawnArea, 4);
		Monster monster = MonsterBank.instance.get("weapon_maker");
		PlacedMonster shopKeeper = new PlacedMonster(monster, room, position, true);
		shopKeeper.dialogKey = "weaponmaker";
		shopKeeper.npcType = NpcType.WeaponMaker;
		shopKeeper.shopKey = shop.shopKey;
		// The physique comes from the NPC role and the first name is generated from that physique,
		// so name and look match.
		shopKeeper.physique = NpcUtil.getPhysiqueForRole(shopKeeper.npcType);
		String name = NpcUtil.generateFirstName(shopKeeper.physique);
		shopKeeper.entityName = name;
		shopKeeper.entityNameText = LocalizableText.T(name);
		room.monsters.add(shopKeeper);
		
		
		// a random number of adventurers visiting the shop
		monster = MonsterBank.instance.get("adventurer_angry_noob");
		int howMany = Utils.randInt(0, 2);
		
		for(int x=0;x<howMany;x++) {
			// Visitors can land anywhere in the full room area, unlike the keeper's two-row strip.
			position = tileSelectionService.selectSpawnTile(map, roomArea, 4);
			PlacedMonster visitor = new PlacedMonster(monster, room, position, true);
			visitor.dialogKey = "weaponmaker_visitor";
			visitor.npcType = NpcType.Adventurer;
			visitor.physique = NpcUtil.getPhysiqueForRole(visitor.npcType);
			String nameVisitor = NpcUtil.generateFirstName(visitor.physique);
			visitor.entityName = nameVisitor;
			visitor.entityNameText = LocalizableText.T(nameVisitor);
			room.monsters.add(visitor);
		}
		
		// Assigned last, after the counter, racks and every visitor are placed.
		FeaturePlacementUtil.assignShopWanderArea(room, shopKeeper);
	}
}
