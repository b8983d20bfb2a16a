/*
 * Turns a room into a bakery shop. It computes the walkway, shapes the walls, builds a shop
 * inventory from the bakery shop entry and places a steward keeper linked to that shop. It then
 * adds a counter, a sign, a campfire and potted plants. The four identity fields are copied onto
 * the keeper during _apply, so setNpcIdentity has to run first for the keeper to carry a name and
 * physique.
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

public class KeepersBakeryRoomDecorator extends RoomDecorator implements HasNpcIdentity {
	private static final long serialVersionUID = 6846837785842260630L;
	
	public KeepersBakeryRoomDecorator() {
		super("keepers_bakery");
	}

	/**
	 * Stay null until setNpcIdentity fills them; _apply copies them onto the keeper as they are,
	 * so a room decorated without an identity gets a keeper whose identity fields are null.
	 */
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;
	
	@Override
	public MapSize getPreferredSize() {
		return new MapSize(8, 8);
	}
	
	@Override
	public void _apply( MapGenContext map, MapRoom room, Params params ) {
		
		final RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway( map, room.mapArea() );
		
		RoomWallShaper roomWallShaper = new RoomWallShaper();
		roomWallShaper.execute( map, room );
		
		final Shop shopData = ShopBank.instance.get( "keepers_bakery_shop" );
		// The inventory starts with the currency amount and currency type stored on the shop entry
		// itself.
		final ShopInventory shopInventory = new ShopInventory( shopData, shopData.currencyAmount, shopData.currency );
		final PlacedShop shop = new PlacedShop( shopInventory, room );
		room.placedShops.add( shop );

		// The keeper's spot is drawn from the whole room before the counter, sign and other
		// features reserve their tiles.
		final MapPosition position = map.randomValidSpot( room.mapArea() );
		
		final Monster monster = MonsterBank.instance.get( "keepers_steward" );
		final PlacedMonster shopKeeper = new PlacedMonster( monster, room, position, true );
		shopKeeper.dialogKey = "keepers_bakery";
		shopKeeper.npcType = NpcType.DruidBaker;
		// Ties the keeper to the shop just added to the room, through that shop's key.
		shopKeeper.shopKey = shop.shopKey;
		shopKeeper.entityId = shopKeeperEntityId;
		shopKeeper.entityName = shopKeeperName;
		shopKeeper.entityNameText = shopKeeperNameText;
		shopKeeper.physique = shopKeeperPhysique;
		room.monsters.add( shopKeeper );
		
		FeaturePlacementUtil.placeShopCounter( map.tileReservation, room, true );
		// Called only after the keeper has been added and the counter placed, because it takes the
		// keeper and the room as they stand at that point.
		FeaturePlacementUtil.assignShopWanderArea( room, shopKeeper );
		FeaturePlacementUtil.placeSign( map, room, "sign_bread" );
		
		addCampfire( map, room );
		addPottedPlants(map, room);
	}

	/**
	 * Tries the room center with one tile of padding first. If that fails, it places the campfire
	 * on the east edge with no padding. The result of that second try is ignored, so the room can
	 * end up with no campfire.
	 */
	private void addCampfire(MapGenContext map, MapRoom room) {
		boolean success;

		success = PlacementRequest.placeFeature("campfire")
				.withPadding(1)
				.atLocation(PlacementLocation.Center)
				.applyTo(map.tileReservation, room);
		if (success) {
			return;
		}

		PlacementRequest
				.placeFeature("campfire")
				.atLocation(PlacementLocation.EastEdge)
				.applyTo(map.tileReservation, room);
	}

	private void addPottedPlants(MapGenContext map, MapRoom room) {
		// Some randomness in bakery potted plant placement
		int amount = 0;
		// A roll below 0.15 gives 2 plants, and a roll from 0.15 up to 0.30 gives 3. Any other
		// roll gives randInt(1, width - 1); for the preferred 8-wide room that is randInt(1, 7).
		double roll = Utils.randDouble();
		if (roll < 0.15) {
			amount = 2;
		} else if (roll < 0.30) {
			amount = 3;
		} else {
			amount = Utils.randInt(1, room.size.width-1);
		}

		// Each plant comes from MapUtil::getPottedPlant rather than from a fixed key. The plants
		// are fitted along the north side.
		PlacementRequest
				.placeFeature(MapUtil::getPottedPlant)
				.placeMany(amount)
				.atLocation(PlacementLocation.NorthFitted)
				.applyTo(map.tileReservation, room);
	}

    @Override
    public void setNpcIdentity(int entityId, String name, LocalizableText nameText, SpriteBodypartPhysique physique)
	{
		shopKeeperEntityId = entityId;
		shopKeeperName = name;
		shopKeeperNameText = nameText;
		shopKeeperPhysique = physique;
	}

	/**
	 * Runs on deserialization. After the default fields are read, a null shopKeeperNameText is
	 * rebuilt from shopKeeperName with LocalizableText.getCompatible, so stored data without the
	 * text field still yields a localized name.
	 */
	private void readObject(java.io.ObjectInputStream in)
			throws ClassNotFoundException, java.io.IOException
	{
		in.defaultReadObject();

		if ( shopKeeperNameText == null ) {
			this.shopKeeperNameText = LocalizableText.getCompatible( this.shopKeeperName );
		}
	}

}
