/*
 * Keeps a rectangular grid of per-tile layers (walls, floor styles, movement and vision blocking,
 * reservations, exploration, occupancy, traps, highlights) as parallel [x][y] arrays and answers
 * spatial queries on them. Spawn and movement helpers such as the random-spot pickers, nearby-spot
 * searches and walkability checks read isBlocked, occupied, isTrap and isExplored. Editing methods
 * such as setWall, setAs, setBlocked and clear write those layers and clip rectangles to the map
 * first. Non-transient layers are serialized; transient ones, including occupancy, junctions,
 * highlights and the A* pathfinder, are rebuilt empty in readObject. isBlocked and isWall report
 * off-map tiles as blocked and as walls, with a flag that can exempt the one-tile ring outside the
 * map, while isOccupied, isTrap, isDoor and isPitTile report false there.
 */
package dot.tilemap;

import dot.Logger;
import dot.behavior.BehaviorData;
import dot.engine.component.Entity;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.ReserveTileType;
import dot.pathfinding.PathFinderAlgorithmNoSize;
import dot.pathfinding.updated.TileValidator;
import dot.pathfinding.updated.TileValidators;
import dot.render.floors.FloorTexture;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Path;
import dalrovel.physics.Vector2D;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Fulfils SpawnableMap through isValidSpawn and WalkableMap through isWalkable, getWidth and
 * getHeight; layer arrays are indexed [x][y] with x below width and y below height, except
 * highlightMode, which is padded by one tile on each side.
 */
public class TileMap implements Serializable, SpawnableMap, WalkableMap {

	private static final long serialVersionUID = 2089236421164516559L;
	/**
	 * Created fresh by the constructor and, being non-transient, restored by default serialization
	 * rather than rebuilt in readObject.
	 */
	public BehaviorData sharedBehaviorData;

	/**
	 * Restores the serialized layers first, because every transient array below is sized from the
	 * width and height that defaultReadObject reads back. The rebuilt transient layers start all
	 * zero, false or null, so after loading nothing is occupied, trapped or highlighted, and
	 * actualRooms, actualHallways, selectionEntity and the cached path style stay null until set.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();

		junctionVisible = new int[width][height];
		junction = new int[width][height];
		occupied = new Entity[width][height];
		selectionMode = new byte[width][height];
		// highlightMode gets a one-tile border on every side so highlights can sit on the ring
		// just outside the map; callers index it at x + 1, y + 1.
		int width_extra = width + 2;
		int height_extra = height + 2;
		highlightMode = new byte[width_extra][height_extra];
		floorJunction = new int[width][height];
		isTrap = new boolean[width][height];
		islandId = new byte[width][height];
		// The pathfinder is transient, so it is rebuilt here the same way as in the constructor,
		// over a validator made from this map.
		TileValidator validator = TileValidators.Blocked(this);
		PathFinderAlgorithmNoSize map = new PathFinderAlgorithmNoSize(validator, width, height);
		// A*
		this.pathfinder = new AStarPathFinder(map, 50, true);
	}

	/**
	 * isWall, isClear and lineOfSight treat wallDisplayType > 0 as a wall; setWall writes 1 and
	 * the clear methods reset it to 0.
	 */
	public byte wallDisplayType[][];
	public byte wallStyle[][];
	public byte wallTop[][];
	public transient int[][] junctionVisible;
	public transient int[][] junction;
	public transient byte[][] islandId;
	public transient Entity[][] occupied;
	public transient byte[][] selectionMode;
	public transient Entity selectionEntity;
	/**
	 * Holds bit flags: bit 1 is the special highlight and bit 2 the path highlight, stored at [x +
	 * 1][y + 1].
	 */
	public transient byte[][] highlightMode;
	public transient boolean isTrap[][];
	/**
	 * Exploration persists with the map, unlike the transient layers above.
	 */
	public boolean[][] isExplored;

	public int width;
	public int height;
	/**
	 * Movement layer; isBlocked(int, int) reports any off-map tile as blocked without reading this
	 * array.
	 */
	public boolean isBlocked[][];
	public byte tileReservation[][]; // 0 - no reservation, 1 - rect reservation, 2 - no-occupancy reservation, 3 -
										// flying wall reservation
	public boolean isDoor[][];
	public boolean blocksVision[][];
	public byte floorStyle[][];
	public transient int floorJunction[][];
	/**
	 * Filled lazily by floorPathStyleSearch; being transient it is null again after loading, so
	 * the search runs once more.
	 */
	private transient Byte _floorPathStyleId;
	public short floorSubStyle[][];

	/**
	 * getRoom returns null if either rooms or hallways is null; getIndoorsArray reads only rooms.
	 */
	public ArrayList<PlacedRoom> rooms;
	public ArrayList<PlacedRoom> hallways;

	public String defaultFloorKey;
	public String defaultWallKey;

	public transient AStarPathFinder pathfinder;

	public transient List<MapRoom> actualRooms;
	public transient List<MapRoom> actualHallways;


	/**
	 * Layers are allocated from the parameters, then every tile gets wall style 1 and floor style
	 * 1 while the other layers start at zero, false or null. The width and height fields are set
	 * before the pathfinder is built so it sees the final dimensions.
	 */
	public TileMap(final int width, final int height) {
		this.wallDisplayType = new byte[width][height];
		this.wallStyle = new byte[width][height];
		this.wallTop = new byte[width][height];
		this.junction = new int[width][height];
		this.junctionVisible = new int[width][height];
		this.isBlocked = new boolean[width][height];
		this.occupied = new Entity[width][height];
		this.floorStyle = new byte[width][height];
		this.floorJunction = new int[width][height];
		this.floorSubStyle = new short[width][height];
		this.isExplored = new boolean[width][height];
		this.blocksVision = new boolean[width][height];
		int width_extra = width + 2;
		int height_extra = height + 2;
		this.highlightMode = new byte[width_extra][height_extra];
		this.selectionMode = new byte[width][height];
		this.isDoor = new boolean[width][height];
		this.tileReservation = new byte[width][height];
		this.isTrap = new boolean[width][height];
		this.islandId = new byte[width][height];

		this.sharedBehaviorData = new BehaviorData();

		for (int _x = 0; _x < width; ++_x) {
			for (int _y = 0; _y < height; ++_y) {
				this.wallStyle[_x][_y] = 1;
				this.floorStyle[_x][_y] = 1;
			}
		}
		this.width = width;
		this.height = height;

		TileValidator validator = TileValidators.Blocked(this);
		PathFinderAlgorithmNoSize map = new PathFinderAlgorithmNoSize(validator, this.width, this.height);

		// A*
		this.pathfinder = new AStarPathFinder(map, 50, true);

	}

	/**
	 * Starts one tile left of the area's centre and walks down that column until a tile is
	 * unblocked or y passes area.y2(). For example, centre (10, 5) with y2 = 8 tries (9, 5)
	 * through (9, 8). Otherwise it falls back to randomValidSpot(), which throws after 200 blocked
	 * draws instead of returning null.
	 */
	public MapPosition roomCenterSpawn(final MapArea area) {
		MapPosition center = area.getCenter().shift(-1, 0);
		// iterate in order to the positions
		// if not blocked - use this spot
		// if blocked, try the next one

		// first spot
		do {
			if (this.isBlocked(center.x, center.y))
				center.y++;
			else
				return center;
		} while (center.y <= area.y2());

		// random spot
		return randomValidSpot();
	}

	/**
	 * Tests a mapSize.width by mapSize.height footprint whose top-left tile is (x, y); any off-map
	 * tile in it counts as blocked.
	 */
	private boolean isBlocked(final int x, final int y, final MapSize mapSize) {
		for (int xPos = 0; xPos < mapSize.width; ++xPos) {
			for (int yPos = 0; yPos < mapSize.height; ++yPos) {
				if (this.isBlocked(x + xPos, y + yPos))
					return true;
			}
		}
		return false;
	}

	/**
	 * Rounds the random draws, so x can land on width and y on height; isBlocked treats those as
	 * blocked and the loop redraws. The attempt counter is checked before the blocked test, so a
	 * maxAttempts of 0 or less throws on the first draw even if that draw is free.
	 */
	public MapPosition randomValidSpot(final int maxAttempts) {

		int attempts = 0;
		MapPosition position;
		do {
			position = new MapPosition((int) Math.round(Utils.randDouble() * this.width),
					(int) Math.round(Utils.randDouble() * this.height));
			if (++attempts > maxAttempts)
				throw new RuntimeException("Failed to find a valid spot");
		} while (this.isBlocked(position.x, position.y));

		return position;
	}

	public MapPosition randomValidSpot() {
		return this.randomValidSpot(200);
	}

	/**
	 * Midpoint circle: plots the outline eight octants at a time, then flood-fills from the centre
	 * with fill, which stops at tiles already holding the style. The outline writes have no bounds
	 * checks, so the whole circle must lie inside the map. For radius 3, d goes -3, 3, 5, 15 while
	 * points (0,3), (1,3) and (2,2) are plotted and y steps to 2 and then 1; the loop ends when x
	 * = 3 exceeds y = 1.
	 */
	public void fillCircle(final int centerX, final int centerY, final int radius, final FloorStyle tile) {
		int x = 0, y = radius;

		// Initial d is 3 - 2r
		int d = 3 - (2 * radius);

		byte type = tile.value;
		do {
			// Plot points
			this.floorStyle[centerX + x][centerY + y] = type;
			this.floorStyle[centerX + x][centerY - y] = type;
			this.floorStyle[centerX - x][centerY + y] = type;
			this.floorStyle[centerX - x][centerY - y] = type;
			this.floorStyle[centerX + y][centerY + x] = type;
			this.floorStyle[centerX + y][centerY - x] = type;
			this.floorStyle[centerX - y][centerY + x] = type;
			this.floorStyle[centerX - y][centerY - x] = type;

			// Update d for next point
			if (d < 0)
				d += (4 * x) + 6;
			else {
				d += (4 * (x - y)) + 10;
				y--;
			}
		} while (++x <= y);
		this.fill(centerX, centerY, tile);
	}

	/**
	 * Four-way flood fill that paints tile over every reachable tile, stopping at tiles with the
	 * edge style or already with the tile style; edge tiles stay unchanged. Each painted tile
	 * recurses into its neighbours, so the call depth grows with the filled region.
	 */
	public void fillToEdge(final int x, final int y, final FloorStyle tile, final FloorStyle edge) {
		this.visitNeighborE(x - 1, y, tile, edge);
		this.visitNeighborE(x + 1, y, tile, edge);
		this.visitNeighborE(x, y - 1, tile, edge);
		this.visitNeighborE(x, y + 1, tile, edge);
	}

	/**
	 * Bounds are tested first so the array reads below stay in range. Painting before recursing
	 * marks the tile as visited, so the fill does not come back to it.
	 */
	protected void visitNeighborE(final int x, final int y, final FloorStyle tile, final FloorStyle edge) {
		if (x < 0 || x >= this.width)
			return;
		if (y < 0 || y >= this.height)
			return;
		if (this.floorStyle[x][y] == edge.value)
			return;
		if (this.floorStyle[x][y] == tile.value)
			return;
		this.floorStyle[x][y] = tile.value;
		this.fillToEdge(x, y, tile, edge);
	}

	/**
	 * Same as fillToEdge, except the only barrier is tiles already holding the style, so it
	 * spreads over every four-connected tile of a different style up to the map border.
	 */
	public void fill(final int x, final int y, final FloorStyle tile) {
		this.visitNeighbor(x - 1, y, tile);
		this.visitNeighbor(x + 1, y, tile);
		this.visitNeighbor(x, y - 1, tile);
		this.visitNeighbor(x, y + 1, tile);
	}

	/**
	 * Painting before the recursive call marks the tile as visited; without that, neighbours would
	 * keep revisiting each other forever.
	 */
	protected void visitNeighbor(final int x, final int y, final FloorStyle tile) {
		if (x < 0 || x >= this.width)
			return;
		if (y < 0 || y >= this.height)
			return;
		if (this.floorStyle[x][y] == tile.value)
			return;
		this.floorStyle[x][y] = tile.value;
		this.fill(x, y, tile);
	}

	/**
	 * Scans the square of side 2 * maxDistance + 1 around position. It keeps tiles whose Manhattan
	 * offset is at least 2 * minDistance and that are in bounds, unblocked, explored and
	 * unoccupied. With minDistance 1 the origin and its four orthogonal neighbours are excluded
	 * but the diagonals remain. Returns null if nothing qualifies, otherwise one candidate chosen
	 * by Utils.randomItem.
	 */
	public MapPosition trySelectRandomNearbySpotExplored(final MapPosition position, final int minDistance,
			final int maxDistance) {
		ArrayList<MapPosition> possibleSpots = new ArrayList<>();
		for (int x = -maxDistance; x <= maxDistance; ++x) {
			for (int y = -maxDistance; y <= maxDistance; ++y) {
				if ((Math.abs(x) + Math.abs(y)) >= minDistance * 2) {
					int xLoc = position.x + x;
					int yLoc = position.y + y;

					if (isInBounds(xLoc, yLoc)) {
						if (!this.isBlocked[xLoc][yLoc]) {
							if (this.isExplored[xLoc][yLoc]) {
								if (occupied[xLoc][yLoc] == null) {
									possibleSpots.add(new MapPosition(xLoc, yLoc));
								}
							}
						}
					}
				}
			}
		}
		if (possibleSpots.isEmpty())
			return null;
		return Utils.randomItem(possibleSpots);
	}

	/**
	 * Same scan as the other nearby-spot searches, but it also skips trap tiles and any tile with
	 * an occupied tile among its eight neighbours; isOccupied is false off the map, so border
	 * tiles are not penalised.
	 */
	public MapPosition trySelectRandomNearbySpotAwayFromOthers(final MapPosition position, final int minDistance,
			final int maxDistance) {
		ArrayList<MapPosition> possibleSpots = new ArrayList<>();
		for (int x = -maxDistance; x <= maxDistance; ++x) {
			for (int y = -maxDistance; y <= maxDistance; ++y) {
				if ((Math.abs(x) + Math.abs(y)) >= minDistance * 2) {
					int xLoc = position.x + x;
					int yLoc = position.y + y;

					if (isInBounds(xLoc, yLoc)) {
						if (!this.isBlocked[xLoc][yLoc]) {
							if (occupied[xLoc][yLoc] == null) {
								if (!isTrap[xLoc][yLoc]) {
									// The eight calls cover the ring around the candidate; the
									// candidate itself was checked through occupied just above.
									if (!isOccupied(xLoc - 1, yLoc - 1) && !isOccupied(xLoc + 1, yLoc - 1) && !isOccupied(xLoc, yLoc - 1) && !isOccupied(xLoc - 1, yLoc + 1) && !isOccupied(xLoc + 1, yLoc + 1) && !isOccupied(xLoc, yLoc + 1) && !isOccupied(xLoc - 1, yLoc) && !isOccupied(xLoc + 1, yLoc)) {
										possibleSpots.add(new MapPosition(xLoc, yLoc));
									}
								}
							}
						}
					}
				}
			}
		}
		if (possibleSpots.isEmpty())
			return null;
		return Utils.randomItem(possibleSpots);
	}

	/**
	 * Core of selectRandomNearbySpot: candidates must be in bounds, unblocked, unoccupied and not
	 * a trap, and exploration is ignored. Returns null when the square holds no candidate.
	 */
	private MapPosition trySelectRandomNearbySpot(MapPosition position, final int minDistance, final int maxDistance) {
		ArrayList<MapPosition> possibleSpots = new ArrayList<>();
		for (int x = -maxDistance; x <= maxDistance; ++x) {
			for (int y = -maxDistance; y <= maxDistance; ++y) {
				if ((Math.abs(x) + Math.abs(y)) >= minDistance * 2) {
					int xLoc = position.x + x;
					int yLoc = position.y + y;

					if (isInBounds(xLoc, yLoc)) {
						if (!this.isBlocked[xLoc][yLoc]) {
							if (occupied[xLoc][yLoc] == null) {
								if (!isTrap[xLoc][yLoc]) {
									possibleSpots.add(new MapPosition(xLoc, yLoc));
								}
							}
						}
					}
				}
			}
		}
		if (possibleSpots.isEmpty()) {
			return null;
		}
		return Utils.randomItem(possibleSpots);
	}

	/**
	 * The int cast truncates toward zero, so (-0.5, 2.7) checks tile (0, 2), not (-1, 2).
	 */
	public boolean isBlocked(final double x, final double y) {
		return this.isBlocked((int) x, (int) y);
	}

	public MapPosition selectRandomNearbySpot(final MapPosition position, final int minDistance,
			final int maxDistance) {
		return trySelectRandomNearbySpot(position, minDistance, maxDistance);
	}

	/**
	 * Adds two filters to the usual scan: tiles with ReserveTileType.Reserved are skipped, and the
	 * thin line from position to the candidate must not cross a blocked tile. Exploration and
	 * traps are not checked.
	 */
	public MapPosition selectRandomNearbySpotUnblocked(final MapPosition position, final int minDistance,
			final int maxDistance) {
		ArrayList<MapPosition> possibleSpots = new ArrayList<>();
		for (int x = -maxDistance; x <= maxDistance; ++x) {
			for (int y = -maxDistance; y <= maxDistance; ++y) {
				if ((Math.abs(x) + Math.abs(y)) >= minDistance * 2) {
					int xLoc = position.x + x;
					int yLoc = position.y + y;

					if (isInBounds(xLoc, yLoc)) {
						if (!this.isBlocked[xLoc][yLoc]) {
							if (occupied[xLoc][yLoc] == null) {
								if (this.tileReservation[xLoc][yLoc] != ReserveTileType.Reserved) {
									if (!this.isDirectLineBlocked(position.x, position.y, xLoc, yLoc))
										possibleSpots.add(new MapPosition(xLoc, yLoc));
								}
							}
						}
					}
				}
			}
		}
		if (possibleSpots.isEmpty()) {
			return null;
		}
		return Utils.randomItem(possibleSpots);
	}

	/**
	 * Picks a random tile in the square around position with no bounds, blocking or occupancy
	 * checks, so the result may lie off the map.
	 */
	public MapPosition selectRandomNearbyUndergroundSpot(final MapPosition position, final int distance) {
		int x = Utils.randInt(position.x - distance, position.x + distance);
		int y = Utils.randInt(position.y - distance, position.y + distance);
		return new MapPosition(x, y);
	}

	/**
	 * A minDistance of 0 lets every offset pass the distance test, including position itself when
	 * it is free.
	 */
	public MapPosition selectRandomNearbySpot(final MapPosition position, final int distance) {
		return this.trySelectRandomNearbySpot(position, 0, distance);
	}

	/**
	 * Half-open ranges: x in [0, width) and y in [0, height).
	 */
	public boolean isInBounds(final int x, final int y) {
		boolean out = false;
		if (x < 0)
			out = true;
		else if (y < 0)
			out = true;
		else if (x >= this.width)
			out = true;
		else if (y >= this.height)
			out = true;

		return !out;
	}

	public boolean isInBounds(final MapPosition position) {
		return this.isInBounds(position.x, position.y);
	}

	// The purpose of this is to check if any part of the object is in bounds
	public boolean isInBoundsAny(final int x, final int y, final int width, final int height) {
		// x + width < 1 means the last column, x + width - 1, is left of 0. For example, x = -3
		// with width 3 covers -3..-1 and is out, while width 4 reaches column 0 and is in.
		boolean out = false;
		if (x + width < 1)
			out = true;
		else if (y + height < 1)
			out = true;
		else if (x >= this.width)
			out = true;
		else if (y >= this.height)
			out = true;

		return !out;
	}

	// The purpose of this is to check if any part of the object is in bounds
	public boolean isInBoundsAny(final MapPosition position, final MapSize size) {
		return this.isInBoundsAny(position.x, position.y, size.width, size.height);
	}

	/**
	 * Unlike the int version this tests x + width < 0, so an extent ending exactly at 0 (x = -3,
	 * width = 3) still counts as in bounds.
	 */
	public boolean isInBoundsAny(final double x, final double y, final double width, final double height) {
		boolean out = false;
		if (x + width < 0)
			out = true;
		else if (y + height < 0)
			out = true;
		else if (x >= this.width)
			out = true;
		else if (y >= this.height)
			out = true;

		return !out;
	}

	public boolean isInBoundsAny(final Vector2D position, final Vector2D size) {
		return this.isInBoundsAny(position.x, position.y, size.x, size.y);
	}

	/**
	 * Accepts the map plus a one-tile ring around it, x in [-1, width] and y in [-1, height],
	 * matching the padded highlightMode grid.
	 */
	public boolean isInBoundsOrOutsideEdge(final int x, final int y) {
		return (x >= -1) && (x < this.width + 1) && (y >= -1) && (y < this.height + 1);
	}

	public boolean isInBoundsOrOutsideEdge(final MapPosition position) {
		return this.isInBoundsOrOutsideEdge(position.x, position.y);
	}

	public MapPosition selectRandomValidPosition(final MapArea area, final MapPosition currentPosition) {
		MapPosition newPosition = area.randomPositionCorrect();
		int attempts = 0;
		// Repeats until the tile is unblocked and differs from currentPosition. Returns null
		// after 50 rejected retries.
		while (this.isBlocked(newPosition.x, newPosition.y)
				|| (currentPosition.x == newPosition.x) && (currentPosition.y == newPosition.y)) {
			newPosition = area.randomPositionCorrect();

			// The first draw needs no retry; the method gives up when the 51st redraw is made, so
			// at most 51 draws are tested.
			attempts += 1;
			if (attempts > 50) {
				return null;
			}
		}
		return newPosition;
	}

	/**
	 * Tests the whole width by height footprint from its top-left tile, and off-map tiles count as
	 * blocked, so overhanging footprints are redrawn. The first draw uses randomPositionCorrect
	 * and retries use randomPosition(width, height); it returns null after the same retry limit.
	 */
	public MapPosition selectRandomValidPosition(final MapArea area, final int width, final int height) {
		MapPosition newPosition = area.randomPositionCorrect();

		int attempts = 0;
		while (this.isBlocked(newPosition.x, newPosition.y, width, height)) {
			newPosition = area.randomPosition(width, height);

			attempts += 1;
			if (attempts > 50) {
				return null;
			}
		}
		return newPosition;
	}

	/**
	 * Off-map tiles in the rectangle are blocked through isBlocked(x, y); a width or height of 0
	 * or less gives false.
	 */
	private boolean isBlocked(final int x, final int y, final int width, final int height) {
		for (int xCheck = x; xCheck < x + width; ++xCheck)
			for (int yCheck = y; yCheck < y + height; ++yCheck) {
				if (this.isBlocked(xCheck, yCheck)) {
					return true;
				}
			}
		return false;
	}

	/**
	 * Unlike randomValidSpot(int), it returns null instead of throwing, and it also rejects
	 * occupied, wall-display and trap tiles. Math.floor keeps each offset below the area's width
	 * and height.
	 */
	public MapPosition randomValidSpot(final MapArea area) {
		int attempts = 0;

		int xCo, yCo;
		do {
			// Out-of-bounds draws are rejected by isBlocked first, and short-circuiting keeps the
			// array reads after it in bounds.
			xCo = area.position.x + (int) Math.floor(Utils.randDouble() * area.size.width);
			yCo = area.position.y + (int) Math.floor(Utils.randDouble() * area.size.height);
			// Checked before the loop condition, so exactly 100 draws are tested before null is
			// returned.
			if (++attempts > 100)
				return null;
		} while (this.isBlocked(xCo, yCo) || this.occupied[xCo][yCo] != null || this.wallDisplayType[xCo][yCo] > 0 || this.isTrap[xCo][yCo]);

		return new MapPosition(xCo, yCo);
	}

	/**
	 * Marks the rectangle as wall for display, movement and reservation, but skips Lake floor
	 * tiles; blocksVision is not set here. Nothing is clipped, so the rectangle must lie inside
	 * the map.
	 */
	public void setWall(final int x, final int y, final int width, final int height) {
		for (int _x = x; _x < x + width; ++_x) {
			for (int _y = y; _y < y + height; ++_y) {
				if (this.floorStyle[_x][_y] != FloorStyle.Lake.value) {
					this.wallDisplayType[_x][_y] = 1;
					this.isBlocked[_x][_y] = true;
					this.tileReservation[_x][_y] = ReserveTileType.Wall;
				}
			}
		}
	}

	/**
	 * Resets only wall display and movement blocking across the whole map; blocksVision,
	 * tileReservation and the floor layers keep their values.
	 */
	public void clear() {
		for (int x = 0; x < this.width; ++x) {
			for (int y = 0; y < this.height; ++y) {
				this.wallDisplayType[x][y] = 0;
				this.isBlocked[x][y] = false;
			}
		}
	}

	/**
	 * Clips the rectangle to the map before writing. For example, start_x = -2 with width 5
	 * becomes start_x = 0 with width 3. A rectangle wholly off the map ends up with a non-positive
	 * size and writes nothing. The other rectangle setters and clear methods below clip the same
	 * way.
	 */
	public void setUnblocked(int start_x, int start_y, int width, int height) {
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				this.isBlocked[x][y] = false;
			}
		}
	}

	/**
	 * Touches only the movement layer; vision blocking and wall display stay as they are.
	 */
	public void setBlocked(int start_x, int start_y, int width, int height) {
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				this.isBlocked[x][y] = true;
			}
		}
	}

	public void setVisionBlocked(int start_x, int start_y, int width, int height) {
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				this.blocksVision[x][y] = true;
			}
		}
	}

	public void setVisionUnblocked(int start_x, int start_y, int width, int height) {
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				this.blocksVision[x][y] = false;
			}
		}
	}

	/**
	 * A null texture only logs a warning; otherwise the area's tiles take the texture id as their
	 * floor style.
	 */
	public void setFloor(final MapArea area, final FloorTexture tile) {
		if (tile == null)
			Logger.warning("Attempt to set floorstyle, but no floorstyle specified");
		else
			this.setAs(area.position.x, area.position.y, area.size.width, area.size.height, tile);
	}

	public void setAs(final MapArea area, final FloorStyle tile) {
		if (tile == null)
			Logger.warning("Attempt to set floorstyle, but no floorstyle specified");
		else
			this.setAs(area.position.x, area.position.y, area.size.width, area.size.height, tile);
	}

	/**
	 * FloorTexture ids and FloorStyle values share the same byte floor layer.
	 */
	public void setAs(int start_x, int start_y, int width, int height, final FloorTexture tile) {
		this._setAs(start_x, start_y, width, height, tile.id);
	}

	public void setAs(int start_x, int start_y, int width, int height, final FloorStyle tile) {
		this._setAs(start_x, start_y, width, height, tile.value);
	}

	/**
	 * Besides setting the style, each tile's sub-style is set to 27 and its floorJunction to 0, so
	 * earlier sub-style and junction data for the area is discarded.
	 */
	private void _setAs(int start_x, int start_y, int width, int height, final byte value) {
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				this.floorStyle[x][y] = value;
				this.floorSubStyle[x][y] = 27;
				this.floorJunction[x][y] = 0;
			}
		}
	}

	/**
	 * Skips step 0, then zeroes every highlight bit on the remaining steps. Coordinates shift by
	 * one into the padded grid, so steps may range from -1 to width or height.
	 */
	public void clearHighlight(final Path path) {
		for (int i = 1; i < path.getLength(); i++) {
			Path.Step step = path.getStep(i);
			int x = step.getX();
			int y = step.getY();
			this.highlightMode[x + 1][y + 1] = 0;
		}
	}

	/**
	 * Clears only the given bits on each step after the first, leaving other highlight kinds in
	 * place.
	 */
	public void clearHighlight(final Path path, final byte type) {
		for (int i = 1; i < path.getLength(); i++) {
			Path.Step step = path.getStep(i);
			int x = step.getX();
			int y = step.getY();
			this.clearHighlight(x, y, type);
		}
	}

	public void clearHighlight(final int x, final int y, final byte type) {
		// type is a bit mask, and &= ~type clears just those bits; for example 3 & ~2 = 1 keeps
		// the special bit and drops the path bit.
		this.highlightMode[x + 1][y + 1] &= ~type;
	}

	public void setHighlight(final int x, final int y, final byte type) {
		this.highlightMode[x + 1][y + 1] |= type;
	}

	public void setHighlight(final int x, final int y, final byte type, final boolean value) {
		if (value)
			this.setHighlight(x, y, type);
		else
			this.clearHighlight(x, y, type);
	}

	/**
	 * Clears bit 1, the special highlight, over the whole padded grid including the border, and
	 * keeps bit 2 path marks.
	 */
	public void clearHighlightSpecial() {
		byte[][] highlightMode = this.highlightMode;
		final int xTo = this.width + 2;
		final int yTo = this.height + 2;
		final byte clearMask = ~1;
		for (int x = 0; x < xTo; ++x) {
			final byte[] highlightModeAtX = highlightMode[x];
			for (int y = 0; y < yTo; ++y) {
				highlightModeAtX[y] &= clearMask;
			}
		}
	}

	public void setHighlightSpecial(final int x, final int y, final boolean value) {
		this.setHighlight(x, y, (byte) 1, value);
	}

	public void setHighlightSpecial(final MapPosition position, final boolean value) {
		this.setHighlightSpecial(position.x, position.y, value);
	}

	/**
	 * Unlike setHighlightPath(Path, boolean), step coordinates are not bounds-checked here, so
	 * steps must stay within the one-tile border.
	 */
	public void setHighlightSpecial(final Path path, final boolean value) {
		for (int i = 1; i < path.getLength(); i++) {
			Path.Step step = path.getStep(i);
			int x = step.getX();
			int y = step.getY();
			this.setHighlightSpecial(x, y, value);
		}
	}

	public void clearHighlightPath(final int x, final int y) {
		this.clearHighlight(x, y, (byte) 2);
	}

	public void clearHighlightPath(final MapPosition position) {
		this.clearHighlightPath(position.x, position.y);
	}

	public void setHighlightPath(final int x, final int y) {
		this.setHighlight(x, y, (byte) 2);
	}

	public void setHighlightPath(final int x, final int y, final boolean value) {
		this.setHighlight(x, y, (byte) 2, value);
	}

	/**
	 * Marks only steps inside the map or on its outside ring; steps further out are skipped
	 * instead of indexing past the padded grid.
	 */
	public void setHighlightPath(final Path path, final boolean value) {
		for (int i = 1; i < path.getLength(); i++) {
			Path.Step step = path.getStep(i);
			int x = step.getX();
			int y = step.getY();
			if (this.isInBounds(x, y) || this.isOutsideEdge(x, y))
				this.setHighlightPath(x, y, value);
		}
	}

	/**
	 * Checks the 3x3 block including (x, y) itself; off-map tiles count as unexplored.
	 */
	public boolean isExploredAdjacentTo(final int x, final int y) {
		for (int dx = -1; dx <= 1; ++dx)
			for (int dy = -1; dy <= 1; ++dy) {
				int xAt = x + dx;
				int yAt = y + dy;
				if (this.isExplored(xAt, yAt))
					return true;
			}
		return false;
	}

	/**
	 * With allowOutsideEdge, a tile on the ring just outside the map is clear when any tile of its
	 * 3x3 block is explored. Otherwise off-map tiles are never clear, and an in-map tile must have
	 * no wall, be explored and not be blocked.
	 */
	public boolean isClearAndExplored(final int x, final int y, final boolean allowOutsideEdge) {
		if (allowOutsideEdge && this.isOutsideEdge(x, y) && this.isExploredAdjacentTo(x, y))
			return true;
		if (!this.isInBounds(x, y))
			return false;
		if (this.wallDisplayType[x][y] > 0)
			return false;
		if (!this.isExplored[x][y])
			return false;
		if (this.isBlocked[x][y])
			return false;
		return true;
	}

	public boolean isClearAndExplored(final int x, final int y) {
		return this.isClearAndExplored(x, y, false);
	}

	/**
	 * Same as isClearAndExplored but without the exploration test.
	 */
	public boolean isClear(final int x, final int y) {
		if (!this.isInBounds(x, y))
			return false;
		if (this.wallDisplayType[x][y] > 0)
			return false;
		if (this.isBlocked[x][y])
			return false;
		return true;
	}

	/**
	 * Within the clipped rectangle, wall tiles lose display, blocking, vision blocking and
	 * reservation, and every other tile is unblocked as well; the floor layers are untouched.
	 */
	public void clear(int start_x, int start_y, int width, int height) {
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				if (this.wallDisplayType[x][y] > 0) {
					this.wallDisplayType[x][y] = 0;
					this.isBlocked[x][y] = false;
					this.blocksVision[x][y] = false;
					this.tileReservation[x][y] = ReserveTileType.None;
				}
				this.isBlocked[x][y] = false;
			}
		}
	}

	/**
	 * Like clear(int, int, int, int), except non-wall tiles keep their isBlocked value, so
	 * blocking set by setBlocked on open floor survives.
	 */
	public void clearWalls(int start_x, int start_y, int width, int height) {
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				if (this.wallDisplayType[x][y] > 0) {
					this.wallDisplayType[x][y] = 0;
					this.isBlocked[x][y] = false;
					this.blocksVision[x][y] = false;
					this.tileReservation[x][y] = ReserveTileType.None;
				}
			}
		}
	}

	/**
	 * Off-map tiles are unexplored unless allowOutsideEdge is set and the tile lies on the outside
	 * ring next to an explored tile.
	 */
	public boolean isExplored(final int x, final int y, final boolean allowOutsideEdge) {
		if (allowOutsideEdge && this.isOutsideEdge(x, y) && this.isExploredAdjacentTo(x, y))
			return true;
		if (!this.isInBounds(x, y))
			return false;
		return this.isExplored[x][y];
	}

	public boolean isExplored(final int x, final int y) {
		return this.isExplored(x, y, false);
	}

	/**
	 * Off the map counts as wall, except on the outside ring when allowOutsideEdge is true, where
	 * it counts as open.
	 */
	public boolean isWall(final int x, final int y, final boolean allowOutsideEdge) {
		if (allowOutsideEdge && this.isOutsideEdge(x, y))
			return false;
		if (!this.isInBounds(x, y))
			return true;
		return this.wallDisplayType[x][y] > 0;
	}

	public boolean isWall(final int x, final int y) {
		return this.isWall(x, y, false);
	}

	public boolean isWall(final MapPosition position) {
		return this.isWall(position.x, position.y);
	}

	/**
	 * Unlike isWall, off-map tiles give false, so only in-map wall tiles count.
	 */
	public boolean isRealWall(final int x, final int y) {
		return this.isInBounds(x, y) && this.isWall(x, y);
	}

	@Override
	public boolean isValidSpawn(final int x, final int y) {
		if (!this.isInBounds(x, y))
			return false;
		if (this.isBlocked[x][y])
			return false;
		if (this.occupied[x][y] != null)
			return false;
		return true;
	}

	@Override
	public int getWidth() {
		return this.width;
	}

	@Override
	public int getHeight() {
		return this.height;
	}

	/**
	 * An entity does not block itself, so a mover can test tiles it already covers; a null entity
	 * matches only empty tiles.
	 */
	public boolean isWalkable(final int x, final int y, final Entity entity) {
		if (!this.isInBounds(x, y))
			return false;
		if (this.isBlocked[x][y])
			return false;
		Entity occupied = this.occupied[x][y];
		if (occupied != null && occupied != entity)
			return false;
		return true;
	}

	public boolean isWalkable(final MapPosition position, final Entity entity) {
		return this.isWalkable(position.x, position.y, entity);
	}

	@Override
	public boolean isWalkable(final int x, final int y) {
		if (!this.isInBounds(x, y))
			return false;
		if (this.isBlocked[x][y])
			return false;
		if (this.occupied[x][y] != null)
			return false;
		return true;
	}

	/**
	 * Off-map tiles count as blocked and unexplored, so they return true.
	 */
	public boolean isBlockedOrNotExplored(final int x, final int y) {
		if (!this.isInBounds(x, y))
			return true;
		if (this.isBlocked[x][y])
			return true;
		if (!this.isExplored[x][y])
			return true;
		return false;
	}

	/**
	 * With allowOutsideEdge, tiles on the outside ring count as unblocked; other off-map tiles are
	 * always blocked.
	 */
	public boolean isBlocked(final int x, final int y, final boolean allowOutsideEdge) {
		if (allowOutsideEdge && this.isOutsideEdge(x, y))
			return false;
		if (!this.isInBounds(x, y))
			return true;
		return this.isBlocked[x][y];
	}

	public boolean isBlocked(final int x, final int y) {
		return this.isBlocked(x, y, false);
	}

	/**
	 * True only for the one-tile ring around the map, corners included. On a 10x10 map, (-1, -1),
	 * (10, 4) and (4, -1) are on the ring, but (-2, 4) and (4, 4) are not.
	 */
	public boolean isOutsideEdge(final int x, final int y) {
		int width = this.width;
		int height = this.height;
		boolean leftEdgeBound = (x >= -1);
		boolean rightEdgeBound = (x < width + 1);
		boolean topEdgeBound = (y >= -1);
		boolean bottomEdgeBound = (y < height + 1);
		boolean leftEdge = leftEdgeBound && x < 0;
		boolean rightEdge = rightEdgeBound && x >= width;
		boolean topEdge = topEdgeBound && y < 0;
		boolean bottomEdge = bottomEdgeBound && y >= height;
		if ((leftEdge || rightEdge) && topEdgeBound && bottomEdgeBound)
			return true;
		if ((topEdge || bottomEdge) && leftEdgeBound && rightEdgeBound)
			return true;
		return false;
	}

	public boolean isOutsideEdge(final MapPosition position) {
		return this.isOutsideEdge(position.x, position.y);
	}

	public boolean lineOfSight(final MapPosition position1, final MapPosition position2) {
		return this.lineOfSight(new Vector2D(position1.x, position1.y), new Vector2D(position2.x, position2.y));
	}

	/**
	 * Samples points every half tile from the centre of p1 to the centre of p2, both ends
	 * included, and fails on any tile with a wall or vision blocker. The end tiles themselves are
	 * tested, so a wall on either one blocks sight. From (0,0) to (3,0) the distance is 3 and
	 * scaleLength 6, giving seven samples at x = 0.5 to 3.5. Both points must lie inside the map,
	 * since the samples are not bounds-checked.
	 */
	public boolean lineOfSight(Vector2D p1, Vector2D p2) {
		final Vector2D position1 = p1.add(0.5, 0.5);
		final Vector2D position2 = p2.add(0.5, 0.5);
		// Find a line between the two positions

		Vector2D difference = position1.sub(position2);
		double distance = difference.distance();

		double scaleAmount = 2;

		double scaleLength = scaleAmount * distance;
		Vector2D pushAmt = difference.scale(1.0 / scaleLength);
		Vector2D testPosition = position1.clone();

		for (int x = 0; x <= scaleLength; ++x) {
			if (this.wallDisplayType[(int) testPosition.x][(int) testPosition.y] > 0
					|| this.blocksVision[(int) testPosition.x][(int) testPosition.y]) {
				return false;
			}
			testPosition.x -= pushAmt.x;
			testPosition.y -= pushAmt.y;
		}
		return true;
	}

	/**
	 * Clips area to the map: a negative origin moves to 0 and the size shrinks by the same amount,
	 * and extents past the far edge are cut to end at width or height. For example, origin (-2, 3)
	 * with size 5x4 on a 10x10 map becomes (0, 3) with size 3x4.
	 */
	public MapArea clampArea(final MapArea area) {
		MapArea clampedArea = new MapArea(area.position, area.size);
		if (area.position.x < 0) {
			clampedArea.size.width += area.position.x;
			clampedArea.position.x = 0;
		}
		if (area.position.y < 0) {
			clampedArea.size.height += area.position.y;
			clampedArea.position.y = 0;
		}
		if (clampedArea.position.x + clampedArea.size.width >= this.width)
			clampedArea.size.width = this.width - clampedArea.position.x;
		if (clampedArea.position.y + clampedArea.size.height >= this.height)
			clampedArea.size.height = this.height - clampedArea.position.y;
		return clampedArea;
	}

	/**
	 * Collects entities on up to eight tiles around position, clipped at the map edges. Nothing is
	 * deduplicated, so an entity stored in several of these tiles is added once per tile.
	 */
	public ArrayList<Entity> getAdjacentEntities(final MapPosition position) {
		int start_x = position.x - 1;
		int start_y = position.y - 1;
		int width = 3;
		int height = 3;
		if (start_x < 0) {
			width += start_x;
			start_x = 0;
		}
		if (start_y < 0) {
			height += start_y;
			start_y = 0;
		}
		if (start_x + width > this.width)
			width = this.width - start_x;
		if (start_y + height > this.height)
			height = this.height - start_y;

		ArrayList<Entity> targets = new ArrayList<>();
		for (int x = start_x; x < start_x + width; ++x) {
			for (int y = start_y; y < start_y + height; ++y) {
				if (x == position.x && y == position.y)
					continue;
				if (this.occupied[x][y] != null)
					targets.add(this.occupied[x][y]);
			}
		}
		return targets;
	}

	/**
	 * Off-map tiles are never occupied, whereas isBlocked treats them as blocked.
	 */
	public boolean isOccupied(final int tileX, final int tileY) {
		if (!this.isInBounds(tileX, tileY))
			return false;
		return this.occupied[tileX][tileY] != null;
	}

	public MapArea getArea() {
		return new MapArea(0, 0, this.width, this.height);
	}

	/**
	 * Rooms are searched before hallways, so a tile inside both returns the room; it returns null
	 * when either list is unset or nothing contains the tile.
	 */
	public PlacedRoom getRoom(final int x, final int y) {
		if (this.rooms == null)
			return null;
		if (this.hallways == null)
			return null;
		for (PlacedRoom room : this.rooms) {
			if (room.contains(x, y)) {
				return room;
			}
		}
		for (PlacedRoom room : this.hallways) {
			if (room.contains(x, y)) {
				return room;
			}
		}
		return null;
	}

	/**
	 * Counts the four orthogonal neighbours that are blocked or occupied, from 0 to 4; off-map
	 * neighbours count through isBlocked.
	 */
	public int nearbyOccupiedOrBlocked4SidesCount(final int x, final int y) {
		int count = 0;
		final int[][] offsets = new int[][] { { 0, -1 }, { 0, 1 }, { -1, 0 }, { 1, 0 } };
		int xAt, yAt;
		for (final int[] offset : offsets) {
			xAt = x + offset[0];
			yAt = y + offset[1];
			if (this.isBlocked(xAt, yAt) || this.isOccupied(xAt, yAt))
				count++;
		}
		return count;
	}

	/**
	 * Covers the full 3x3 block including (x, y), so the result runs from 0 to 9 and a tile
	 * holding an entity counts itself.
	 */
	public int nearbyOccupiedOrBlockedCount(final int x, final int y) {
		int count = 0;
		for (int x2 = -1; x2 <= 1; ++x2)
			for (int y2 = -1; y2 <= 1; ++y2)
				if (this.isBlocked(x + x2, y + y2) || this.isOccupied(x + x2, y + y2))
					count++;
		return count;
	}

	/**
	 * Also includes the centre; a tile at a map corner scores at least 5 from its five off-map
	 * cells.
	 */
	public int nearbyBlockedCount(final int x, final int y) {
		int count = 0;
		for (int x2 = -1; x2 <= 1; ++x2)
			for (int y2 = -1; y2 <= 1; ++y2)
				if (this.isBlocked(x + x2, y + y2))
					count++;
		return count;
	}

	public boolean isDoor(final int x, final int y) {
		if (!this.isInBounds(x, y))
			return false;
		return this.isDoor[x][y];
	}

	public boolean isDoor(final MapPosition position) {
		return this.isDoor(position.x, position.y);
	}

	/**
	 * Returns the tile one step past targetPosition along the direction from dasherPosition, or
	 * null when that tile is the dasher's own or is off the map, blocked or occupied.
	 */
	public MapPosition getLungeTile(final MapPosition dasherPosition, final MapPosition targetPosition) {
		Direction direction = dasherPosition.directionTo(targetPosition);
		final MapPosition nextTile = targetPosition.copy().shift(direction.xOffset, direction.yOffset);
		// ensure we're not trying to lunge behind ourselves
		if (nextTile.equals(dasherPosition)) {
			return null;
		}
		// ensure we're not trying to lunge into an unwalkable area
		if (!this.isWalkable(nextTile.x, nextTile.y)) {
			return null;
		}
		return nextTile;
	}

	/**
	 * Uses entity-aware walkability, so tiles the entity already occupies do not stop it.
	 */
	public boolean isWalkable(final int xCo, final int yCo, final Entity entity, final MapSize size) {
		return this.isWalkable(xCo, yCo, entity, size.width, size.height);
	}

	/**
	 * The footprint's top-left tile is (xCo, yCo), and every tile in it must be walkable for the
	 * entity; a width or height of 0 always passes.
	 */
	public boolean isWalkable(final int xCo, final int yCo, final Entity entity, final int width, final int height) {
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				if (!this.isWalkable(xCo + x, yCo + y, entity))
					return false;
			}
		}
		return true;
	}

	// is completely walkable - note, there are other isWalkable functions that are
	// also valid, you just use this one if you want to be sure
	// (if something's in the way, will return false)
	public boolean isWalkable(final MapPosition position, final MapSize size) {
		return this.isWalkable(position.x, position.y, size.width, size.height);
	}

	// is completely walkable - note, there are other isWalkable functions that are
	// also valid, you just use this one if you want to be sure
	// (if something's in the way, will return false)
	public boolean isWalkable(final int xCo, final int yCo, final int width, final int height) {
		// Unlike the entity overloads, any occupant fails the test, including the entity being
		// moved.
		for (int x = 0; x < width; ++x) {
			for (int y = 0; y < height; ++y) {
				if (!this.isWalkable(xCo + x, yCo + y))
					return false;
			}
		}
		return true;
	}

	/**
	 * Returns startPosition if it is a valid spawn. Otherwise it tries square rings at distances 1
	 * to 4 in turn, shuffled so the pick within a ring is random, and returns null if none of them
	 * holds a valid tile.
	 */
	public MapPosition getValidPositionInsideOut(MapPosition startPosition) {
		int x = startPosition.x;
		int y = startPosition.y;
		if (this.isValidSpawn(x, y))
			return startPosition;
		int maxDistance = 5;
		int edgeLength;
		int edgeShift;
		int edgeOffset;
		int xCo, yCo;
		for (int distance = 1; distance < maxDistance; distance++) {
			ArrayList<MapPosition> potentialTiles = new ArrayList<>();
			// A ring at distance d has side 2d + 1. The top and bottom rows add 2d + 1 tiles each
			// and the side columns 2d - 1 each, 8d in all; for d = 1 that is 3 + 1 + 3 + 1 = 8.
			edgeLength = (distance * 2) + 1;
			edgeOffset = distance;
			for (edgeShift = 0; edgeShift < edgeLength; edgeShift++) {
				xCo = x - edgeOffset + edgeShift;
				yCo = y - distance;
				potentialTiles.add(new MapPosition(xCo, yCo));
			}
			for (edgeShift = 1; edgeShift < edgeLength - 1; edgeShift++) {
				xCo = x + edgeOffset;
				yCo = y - edgeOffset + edgeShift;
				potentialTiles.add(new MapPosition(xCo, yCo));
			}
			for (edgeShift = 0; edgeShift < edgeLength; edgeShift++) {
				xCo = x - edgeOffset + edgeShift;
				yCo = y + distance;
				potentialTiles.add(new MapPosition(xCo, yCo));
			}
			for (edgeShift = 1; edgeShift < edgeLength - 1; edgeShift++) {
				xCo = x - edgeOffset;
				yCo = y - edgeOffset + edgeShift;
				potentialTiles.add(new MapPosition(xCo, yCo));
			}
			// The four corners are added again here, so each appears twice in the list before the
			// shuffle.
			potentialTiles.add(new MapPosition(x - edgeOffset, y - distance));
			potentialTiles.add(new MapPosition(x + edgeOffset, y - distance));
			potentialTiles.add(new MapPosition(x + edgeOffset, y + distance));
			potentialTiles.add(new MapPosition(x - edgeOffset, y + distance));
			Utils.shuffle(potentialTiles);
			for (MapPosition position : potentialTiles) {
				if (this.isValidSpawn(position.x, position.y))
					return position;
			}
		}
		return null;
	}

	/**
	 * Off-map tiles are never pits; exactly four floor styles count as pits.
	 */
	public boolean isPitTile(final int x, final int y) {
		if (!this.isInBounds(x, y))
			return false;
		byte floorStyle = this.floorStyle[x][y];
		if (floorStyle == FloorStyle.CaveGreenPit.value) {
			return true;
		}
		if (floorStyle == FloorStyle.DungeonPit.value) {
			return true;
		}
		if (floorStyle == FloorStyle.TemplePit.value) {
			return true;
		}
		if (floorStyle == FloorStyle.DesertCryptPit.value) {
			return true;
		}
		return false;
	}

	public void setUnblocked(final MapArea mapArea) {
		this.setUnblocked(mapArea.x1(), mapArea.y1(), mapArea.size.width, mapArea.size.height);
	}

	public void setVisionUnblocked(final MapArea mapArea) {
		this.setVisionUnblocked(mapArea.x1(), mapArea.y1(), mapArea.size.width, mapArea.size.height);
	}

	public boolean isTrap(final int x, final int y) {
		if (!this.isInBounds(x, y))
			return false;
		return this.isTrap[x][y];
	}

	/**
	 * Builds a new grid marking tiles inside rooms not flagged isOutside. x runs from x1 up to but
	 * not including x2, off-map tiles are skipped, and hallways are never marked; with rooms null
	 * every tile is false.
	 */
	public boolean[][] getIndoorsArray() {
		boolean[][] isIndoors = new boolean[this.width][this.height];
		if (this.rooms == null)
			return isIndoors;
		for (PlacedRoom room : this.rooms) {
			if (room.isOutside)
				continue;
			for (int x = (int) room.x1(); x < room.x2(); x++)
				for (int y = (int) room.y1(); y < room.y2(); y++)
					if (this.isInBounds(x, y))
						isIndoors[x][y] = true;
		}
		return isIndoors;
	}

	/**
	 * Takes the square of radius distance around location, excluding location itself; each tile
	 * must be in bounds, unblocked and unoccupied.
	 */
	public ArrayList<MapPosition> getNearbyWalkableTiles(final MapPosition location, final int distance) {
		ArrayList<MapPosition> walkableTiles = new ArrayList<>();
		for (int x = -distance; x <= distance; x++)
			for (int y = -distance; y <= distance; y++) {
				if (x == 0 && y == 0)
					continue;
				int xAt = location.x + x;
				int yAt = location.y + y;
				if (this.isWalkable(xAt, yAt))
					walkableTiles.add(new MapPosition(xAt, yAt));
			}
		return walkableTiles;
	}

	/**
	 * Scans column by column (x outer, y inner) and returns the first pathTiles entry that equals
	 * a floor tile. For example, with {A, B}, B at (0, 5) and A only at (3, 0), B is returned
	 * because column 0 is scanned first. It returns -1 when nothing matches or either array is
	 * null.
	 */
	public byte floorStyleSearch(final byte[] pathTiles) {
		if (pathTiles == null)
			return -1;

		if (this.floorStyle == null)
			return -1;

		for (int x = 0; x < this.width; x++) {
			for (int y = 0; y < this.height; y++) {
				byte currentTile = this.floorStyle[x][y];
				for (byte pathTile : pathTiles)
					if (currentTile == pathTile)
						return pathTile;
			}
		}
		return -1;
	}

	/**
	 * Caches the result, including -1, so later floor edits do not change the answer until the map
	 * is loaded again.
	 */
	public byte floorPathStyleSearch() {
		if (this._floorPathStyleId != null)
			return this._floorPathStyleId;

		byte[] pathTiles = new byte[2];
		pathTiles[0] = FloorStyle.Cobblestone.value;
		pathTiles[1] = FloorStyle.CobblestoneDesert.value;
		this._floorPathStyleId = this.floorStyleSearch(pathTiles);
		return this._floorPathStyleId;

	}

	public void setAllExplored() {
		for (int x = 0; x < this.width; x++)
			for (int y = 0; y < this.height; y++)
				this.isExplored[x][y] = true;
	}

	/**
	 * Skips the first point of the list from Utils.getLineThin, then returns true at the first
	 * blocked point; off-map points count as blocked.
	 */
	public boolean isDirectLineBlocked(final int x1, final int y1, final int x2, final int y2) {
		ArrayList<MapPosition> points = Utils.getLineThin(x1, y1, x2, y2);
		MapPosition pos;
		for (int i = 1; i < points.size(); i++) {
			pos = points.get(i);
			if (this.isBlocked(pos.x, pos.y))
				return true;
		}
		return false;
	}

	public boolean isDirectLineBlocked(final MapPosition position1, final MapPosition position2) {
		return this.isDirectLineBlocked(position1.x, position1.y, position2.x, position2.y);
	}

	/**
	 * Returns null with a warning when size exceeds the map in either dimension; otherwise it
	 * clamps the top-left so the whole footprint fits. On a 20x10 map, size 4x3 at (18, -2) gives
	 * xMax 16, yMax 7 and the result (16, 0). When no clamping is needed the same position object
	 * is returned.
	 */
	public MapPosition ensureInBounds(final MapPosition position, final MapSize size) {
		if (size.width > this.width || size.height > this.height) {
			Logger.warning("Can't fit area of size " + size.width + "x" + size.height + " inside the map of size " + this.width + "x" + this.height);
			return null;
		}

		int xPosition = position.x;
		int yPosition = position.y;

		int x, y;

		int xMax = this.width - size.width;
		int yMax = this.height - size.height;

		if (xPosition < 0)
			x = 0;
		else if (xPosition > xMax)
			x = xMax;
		else
			x = xPosition;
		if (yPosition < 0)
			y = 0;
		else if (yPosition > yMax)
			y = yMax;
		else
			y = yPosition;

		if (x == xPosition && y == yPosition)
			return position;
		return new MapPosition(x, y);
	}

}
