package dot.tilemap;

/**
 * A map that spawn tiles can be picked from, during generation (MapGenContext) or in play (TileMap).
 */
public interface SpawnableMap {

	int getWidth();

	int getHeight();

	boolean isValidSpawn(int x, int y);

	/**
	 * Like isValidSpawn, but tiles reserved up to reservationLevel still count. Maps that keep no
	 * reservations answer as isValidSpawn.
	 */
	default boolean isValidSpawn(int x, int y, byte reservationLevel) {
		return this.isValidSpawn(x, y);
	}
}
