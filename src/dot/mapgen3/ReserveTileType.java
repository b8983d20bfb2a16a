/*
 * Byte codes for tile-reservation grids, such as the byte[][] passed through PlacementBatch.
 */
package dot.mapgen3;

public class ReserveTileType {
	
	public static final byte None = 0;
	public static final byte Buffer = 1;
	public static final byte Reserved = 2;
	public static final byte Wall = 3;
	public static final byte NoMonster = 4;
	public static final byte TemporaryReserved = 5;
	
	/**
	 * Maps a code to a lowercase name, with "unknown" for any other byte.
	 */
	public static String asString(byte type) {
		String s = switch (type) {
			case ReserveTileType.None -> "none";
			case ReserveTileType.Buffer -> "buffer";
			case ReserveTileType.Reserved -> "reserved";
			case ReserveTileType.Wall -> "wall";
			case ReserveTileType.NoMonster -> "no_monster";
			case ReserveTileType.TemporaryReserved -> "temporary_reserved";
			default -> "unknown";
		};
		return s;
	}

}
