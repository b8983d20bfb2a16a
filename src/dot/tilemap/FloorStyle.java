package dot.tilemap;

/**
 * Floor style ids as stored in TileMap.floorStyle. The floor data files give each floor texture
 * the same id, so a floor xml must carry the value listed here (for example cobblestone.xml id 8).
 * 0 means no floor, and the MapGen_ values only mark tiles during map generation before they are
 * painted with the default floor.
 */
public enum FloorStyle {

	Dungeon(1),
	Grass(2),
	Cave(4),
	Mountain(5),
	WATER(6),
	DungeonPit(7),
	Cobblestone(8),
	CobblestoneDesert(9),
	Lake(10),

	OverworldPlains(11),
	OverworldForest(12),
	OverworldMountain(13),
	OverworldTallMountain(14),
	OverworldWater(15),
	OverworldDesert(16),

	Desert(17),
	DesertRock(18),
	TemplePit(19),
	CaveGreen(20),
	CaveGreenPit(21),
	DesertCryptPit(22),
	CaveDream(23),
	CaveDreamWater(24),
	CultistDirt(25),

	Red(125),
	MapGen_RoomPadding(126),
	MapGen_Hallway(127),
	;

	public final byte value;

	FloorStyle(int value) {
		this.value = (byte) value;
	}
}
