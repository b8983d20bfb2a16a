/*
 * Turns a room into a cleric's chapel. It sets up the walkway and walls, places a carpet at the
 * exact center and two benches against each wall, then puts a steward keeper with cleric dialog on
 * a tile chosen by the tile selection service. No shop is created here, so the keeper gets no shop
 * key. Identity values stored by setNpcIdentity are copied onto the keeper, and deserialization
 * rebuilds a missing localized name.
 */
package modules.dungeon.roomDecorators.keepers;

import dot.GameContextService;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.data.spritebodyparts.SpriteBodypartPhysique;
import dot.mapgen3.FeaturePlacementUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.RoomWallShaper;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.HasNpcIdentity;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.tools.RoomWalkwayCalculator;
import dot.quests.data.NpcType;
import dot.services.tileSelection.TileSelectionService;

import dalrovel.Params;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

public class KeepersClericRoomDecorator extends RoomDecorator implements HasNpcIdentity {
	private static final long serialVersionUID = 4902120987278854781L;

	public KeepersClericRoomDecorator() {
		super("keepers_cleric");
	}

	/**
	 * Stay null until setNpcIdentity fills them, and are copied onto the keeper as they are.
	 */
	public Integer shopKeeperEntityId = null;
	public String shopKeeperName = null;
	public SpriteBodypartPhysique shopKeeperPhysique = null;
	public LocalizableText shopKeeperNameText = null;

    @Override
    public MapSize getPreferredSize() {
        return new MapSize(8, 12);
    }

	@Override
	public void _apply( MapGenContext map , MapRoom room , Params params ) {

		final GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;
		final MapArea roomArea = room.mapArea();

		final RoomWalkwayCalculator roomWalkwayCalculator = new RoomWalkwayCalculator();
		roomWalkwayCalculator.determineWalkway( map, roomArea );

		RoomWallShaper roomWallShaper = new RoomWallShaper();
		roomWallShaper.execute( map, room );

		// The carpet is placed before the benches, so its center tiles are already reserved when
		// the benches are placed.
		PlacementRequest.placeFeature( "druid_carpet" )
				.atLocation( PlacementLocation.ExactCenter )
				.applyTo( map.tileReservation, room );

		// Benches on all walls

		PlacementRequest.placeFeature( "bench_north" )
				.atLocation( PlacementLocation.NorthEdge )
				.withPadding( 1 )
				.withNorthPadding( 0 )
				.placeMany( 2 )
				.applyTo( map.tileReservation, room );

		// As with the north benches, padding is set to 1 on all sides and then cleared on the
		// bench's own wall. The benches therefore sit flush against that wall while keeping a gap
		// from other features.
		PlacementRequest.placeFeature( "bench_west" )
				.atLocation( PlacementLocation.WestEdge )
				.withPadding( 1 )
				.withWestPadding( 0 )
				.placeMany( 2 )
				.applyTo( map.tileReservation, room );

		PlacementRequest.placeFeature( "bench_east" )
				.atLocation( PlacementLocation.EastEdge )
				.withPadding( 1 )
				.withEastPadding( 0 )
				.placeMany( 2 )
				.applyTo( map.tileReservation, room );

		PlacementRequest.placeFeature( "bench_south" )
				.atLocation( PlacementLocation.SouthEdge )
				.withPadding( 1 )
				.withSouthPadding( 0 )
				.placeMany( 2 )
				.applyTo( map.tileReservation, room );

		// The spawn tile is picked after the carpet and benches have reserved their tiles.
		MapPosition position = tileSelectionService.selectSpawnTile( map, roomArea, 4 );
		final Monster monster = MonsterBank.instance.get( "keepers_steward" );
		final PlacedMonster shopKeeper = new PlacedMonster( monster, room, position, true );
		shopKeeper.dialogKey = "keepers_cleric";
		shopKeeper.npcType = NpcType.DruidCleric;
		shopKeeper.entityId = shopKeeperEntityId;
		shopKeeper.entityName = shopKeeperName;
		shopKeeper.entityNameText = shopKeeperNameText;
		shopKeeper.physique = shopKeeperPhysique;
		room.monsters.add( shopKeeper );

		// Marks the keeper's tile as occupied for the monster type. This is the only keeper room
		// here that does so.
		map.markOccupied( monster, position );
		FeaturePlacementUtil.assignShopWanderArea( room, shopKeeper );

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
	 * Runs on deserialization. A null shopKeeperNameText is rebuilt from shopKeeperName with
	 * LocalizableText.getCompatible after the default fields are read.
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
