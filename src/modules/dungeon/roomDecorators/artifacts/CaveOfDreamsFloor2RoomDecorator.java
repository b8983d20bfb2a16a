/*
 * Builds a large dream-cave room in a fixed sequence: noise-shaped walls and water with short
 * streams off the shores, a world-roots feature, decay-root monsters clustered near it, two
 * spawn-area features, and sometimes gremlins. Every step writes into the shared tile-reservation
 * grid, so each later placement works around what earlier steps reserved. The roots position
 * returned by addRoots is the only value passed between steps; when it is null the decay roots are
 * skipped. Feature placements fall back to less padding before giving up.
 */
package modules.dungeon.roomDecorators.artifacts;

import dot.GameContextService;
import dot.Logger;
import dot.data.monsters.Monster;
import dot.data.monsters.MonsterBank;
import dot.mapgen3.FeatureBank;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedMonster;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.PlacementRequestSimpleResult;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.mapgen3.ReserveTileType;
import dot.services.IHasRequirements;
import dot.services.tileSelection.TileSelectionService;
import dot.tilemap.FloorStyle;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

public class CaveOfDreamsFloor2RoomDecorator extends RoomDecorator implements IHasRequirements {
	private static final long serialVersionUID = -1743639492430859640L;

	public CaveOfDreamsFloor2RoomDecorator() {
		super("cave_of_dreams_floor2");
		this.caveEdges = true;
	}

	@Override
	public MapSize getPreferredSize() {
		int width = Utils.randInt(35, 55);
		// Example: width 40 gives maxHeight min(45, 50) = 45, so height is drawn from 30 to 45.
		int maxHeight = Math.min(45, width + 10);
		int height = Utils.randInt(30, maxHeight);

		return new MapSize(width, height);
	}

	@Override
	public void _apply(MapGenContext map, MapRoom room, Params params) {
		// Lakes run first so the water and wall reservations they leave are already in place when
		// features and monsters are placed.
		addLakes(map, room);
		MapPosition rootPosition = addRoots(map, room);
		if (rootPosition != null) {
			// The returned roots position is offset by (2, 2) before it becomes the centre of the
			// decay-root search area.
			rootPosition = rootPosition.shift(2, 2);
		}

		addDecayRoots(map, room, rootPosition);
		addGolemSpawnArea(map, room);
		addDreamSpawnArea(map, room);

		if (Utils.roll(0.2)) {
			addGremlins(map, room);
		}
	}

	private void addGremlins(MapGenContext map, MapRoom room) {
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;

		var gremlinTypes = new ArrayList<Monster>(List.of(MonsterBank.instance.get("gremlin_javiti"), MonsterBank.instance.get("gremlin_hierophant")));

		MapArea roomArea = room.mapArea();
		MapArea wanderArea = roomArea;
		// One or two gremlins, plus a 25% chance of one more, each of a randomly chosen type.
		int total = Utils.randInt(1, 2);

		if (Utils.roll(0.25)) {
			total += 1;
		}

		for (int x = 0; x < total; x++) {
			var gremlinType = Utils.randomItem(gremlinTypes);
			MapPosition position = tileSelectionService.selectSpawnTile(map, roomArea, 4);
			room.monsters.add(new PlacedMonster(gremlinType, room, wanderArea, position, true));
		}
	}

	/**
	 * Places 3 to 6 decay roots on spawn tiles near the roots. When no tile is found the search
	 * area grows by 2 (6, 8, ... 16); past 16 it stops, keeping any roots already placed. The
	 * grown size carries over to later roots.
	 */
	private void addDecayRoots(MapGenContext map, MapRoom room, MapPosition rootPosition) {
		GameContextService service = GameContextService.serviceLocator;
		TileSelectionService tileSelectionService = service.tileSelectionService;

		if (rootPosition == null) {
			return;
		}

		int size = 6;
		var decayRoot = MonsterBank.instance.getSafe("dream_decay_root");
		if (decayRoot == null) {
			Logger.warning("Unable to find dream_decay_root");
			return;
		}

		int placed = 0;
		int toPlace = Utils.randInt(3, 6);
		while (placed < toPlace) {
			MapArea rootArea = rootPosition.createArea(size);
			MapPosition position = tileSelectionService.selectSpawnTile(map, rootArea, 4);
			if (position == null) {
				size += 2;
				if (size > 16) {
					Logger.warning("Unable to find valid position for dream_decay_root");
					return;
				}
				continue;
			}

			// Decay roots are added to the map with a null room rather than to room.monsters.
			PlacedMonster placedMonster = new PlacedMonster(decayRoot, null, position, true);
			map.addMonster(placedMonster);

			placed++;
		}
	}

	/**
	 * Tries padding 3, then 2, then none; the outcome of the last attempt is not checked.
	 */
	public void addDreamSpawnArea(MapGenContext map, MapRoom room) {
		byte[][] tileReservation = map.tileReservation;

		boolean success = PlacementRequest.placeFeature("spawn_area_dreams")
			.withPadding(3)
			.applyTo(tileReservation, room);

		if (success) {
			return;
		}

		success = PlacementRequest.placeFeature("spawn_area_dreams")
			.withPadding(2)
			.applyTo(tileReservation, room);

		if (success) {
			return;
		}

		PlacementRequest.placeFeature("spawn_area_dreams")
			.applyTo(tileReservation, room);
	}

	public void addGolemSpawnArea(MapGenContext map, MapRoom room) {
		byte[][] tileReservation = map.tileReservation;

		boolean success = PlacementRequest.placeFeature("spawn_area_golems")
			.withPadding(3)
			.applyTo(tileReservation, room);

		if (success) {
			return;
		}

		success = PlacementRequest.placeFeature("spawn_area_golems")
			.withPadding(2)
			.applyTo(tileReservation, room);

		if (success) {
			return;
		}

		PlacementRequest.placeFeature("spawn_area_golems")
			.applyTo(tileReservation, room);
	}

	// Returns the position of world roots
	public MapPosition addRoots(MapGenContext map, MapRoom room) {
		byte[][] tileReservation = map.tileReservation;

		int type = Utils.randInt(1, 3);

		PlacementRequestSimpleResult result = PlacementRequest.placeFeature("dreamcave_worldroots_type" + type)
			.withPadding(1)
			.applyToWithResult(tileReservation, room);

		if (result.isSuccess) {
			return result.position;
		}

		result = PlacementRequest.placeFeature("dreamcave_worldroots_type" + type)
			.applyToWithResult(tileReservation, room);

		if (result.isSuccess) {
			return result.position;
		} else {
			Logger.warning("Failed to place roots.");
		}

		return null;
	}

	/**
	 * Works on the room inset by 4 tiles per side in five passes: low noise becomes walls, free
	 * tiles touching walls are held back, high noise becomes water, short streams grow out of the
	 * water's shore, and the held-back tiles are finally released or kept as buffer.
	 */
	public void addLakes(MapGenContext map, MapRoom room) {
		double noiseMultiplier = 0.025;
		double noiseMultiplier2 = 0.08;
		double maxNoise = 0.58;

		long seed = Utils.randLong();

		SimplexNoise sn1 = new SimplexNoise(seed);
		// The second generator's seed is derived from the first, so both fields come from one
		// random draw.
		SimplexNoise sn2 = new SimplexNoise(seed + 42L);

		int width = room.size.width - 8;
		int height = room.size.height - 8;
		int x1 = (int) room.position.x + 4;
		int y1 = (int) room.position.y + 4;

		byte[][] floorStyle = map.floorStyle;
		byte[][] tileReservation = map.tileReservation;
		boolean[][] isBlocked = map.isBlocked;
		byte[][] wallStyle = map.wallStyle;

		byte tileType = FloorStyle.CaveDreamWater.value;
		byte buffer = 1;

		for (int x = x1; x < x1 + width; x++) {
			for (int y = y1; y < y1 + height; y++) {
				if (!map.isInBounds(x, y)) {
					continue;
				}

				if (tileReservation[x][y] > 0) {
					continue;
				}

				double noise = sn1.noise(x * noiseMultiplier, y * noiseMultiplier);
				double noise2 = sn2.noise(x * noiseMultiplier2, y * noiseMultiplier2);

				// Blend is 90% coarse noise and 10% fine noise; only this blended value decides
				// walls.
				noise = noise * 0.9 + noise2 * 0.1;

				if (noise < -0.7) {
					// Turn low-noise tiles into walls
					tileReservation[x][y] = ReserveTileType.Wall;
					isBlocked[x][y] = true;
					wallStyle[x][y] = 17;
				}
			}
		}

		// Temporarily reserve free tiles next to walls
		for (int x = x1; x < x1 + width; x++) {
			for (int y = y1; y < y1 + height; y++) {
				if (!map.isInBounds(x, y)) {
					continue;
				}

				if (map.isWall(x, y)) {
					continue;
				}

				if (tileReservation[x][y] > 0) {
					continue;
				}

				// Held back so the water pass below, which skips any reserved tile, cannot flood
				// tiles next to walls.
				if (map.isWallAdjacent(x, y)) {
					tileReservation[x][y] = ReserveTileType.TemporaryReserved;
				}
			}
		}

		for (int x = x1; x < x1 + width; x++) {
			for (int y = y1; y < y1 + height; y++) {
				if (!map.isInBounds(x, y)) {
					continue;
				}

				if (tileReservation[x][y] > 0) {
					continue;
				}

				// Water uses only the coarse noise, so its shapes are smoother than the wall pass.
				double noise = sn1.noise(x * noiseMultiplier, y * noiseMultiplier);

				if (noise > maxNoise) {
					floorStyle[x][y] = tileType;
					isBlocked[x][y] = true;
					tileReservation[x][y] = ReserveTileType.Reserved;
				}
			}
		}

		ArrayList<Point> shoreline = new ArrayList<>();
		// Upper bounds stop one short so the x + 1 and y + 1 neighbour reads stay inside the inset
		// area.
		for (int x = x1; x < x1 + width - 1; x++) {
			for (int y = y1; y < y1 + height - 1; y++) {
				if (!map.isInBounds(x, y)) {
					continue;
				}

				if (floorStyle[x][y] == tileType) {
					int n = 0;
					if (floorStyle[x + 1][y] != tileType) {
						n++;
					}
					if (floorStyle[x - 1][y] != tileType) {
						n++;
					}
					if (floorStyle[x][y + 1] != tileType) {
						n++;
					}
					if (floorStyle[x][y - 1] != tileType) {
						n++;
					}

					// A shoreline tile is water with at least one non-water tile among its four
					// neighbours.
					if (n >= 1) {
						shoreline.add(new Point(x, y));
					}
				}
			}
		}

		final double flowRate = 0.12;      // how wavy rivers go (gradient-to-noise influence)
		final double warp = 0.4;           // blend of gradient vs wander
		final double avgRiverLen = 0.7;    // probability weight toward short filaments

		double spawnChance = 0.35;
		SimplexNoise sDir = new SimplexNoise(Utils.randLong());

		for (int i = 0; i < shoreline.size(); i++) {
			Point p = shoreline.get(i);
			if (Utils.roll(spawnChance) == false) {
				continue;
			}

			// 70% of streams are 3 to 6 tiles long, the rest 3 to 9.
			int len = Utils.roll(avgRiverLen) ? Utils.randInt(3, 6) : Utils.randInt(3, 9);

			int ix = p.x;
			int iy = p.y;

			// Sum of directions toward dry neighbours: with only the east neighbour dry, nx is 1
			// and ny is 0. It is computed once per stream and not updated as the stream moves.
			int nx = 0;
			int ny = 0;

			if (floorStyle[ix + 1][iy] != tileType) {
				nx += 1;
			}
			if (floorStyle[ix - 1][iy] != tileType) {
				nx -= 1;
			}
			if (floorStyle[ix][iy + 1] != tileType) {
				ny += 1;
			}
			if (floorStyle[ix][iy - 1] != tileType) {
				ny -= 1;
			}


			for (int step = 0; step < len; step++) {
				// Central differences give the coarse-noise gradient at the current tile.
				double gx = sn1.noise((ix + 1) * noiseMultiplier, iy * noiseMultiplier)
						  - sn1.noise((ix - 1) * noiseMultiplier, iy * noiseMultiplier);
				double gy = sn1.noise(ix * noiseMultiplier, (iy + 1) * noiseMultiplier)
						  - sn1.noise(ix * noiseMultiplier, (iy - 1) * noiseMultiplier);

				// a little wander to keep it winding
				double siderand = sDir.noise(ix * flowRate, iy * flowRate);
				gx += warp * siderand;
				gy += warp * siderand;

				// hug shore a bit: nudge toward previous normal
				gx += warp * nx;
				gy += warp * ny;

				// pick primary axis
				int dx = 0, dy = 0;
				// Moves one tile along the larger component, e.g. gx 0.46 against gy 0.05 steps
				// east.
				if (Math.abs(gx) > Math.abs(gy)) {
					dx = gx < 0 ? -1 : 1;
					ix += dx;
				} else {
					dy = gy < 0 ? -1 : 1;
					iy += dy;
				}

				// lay a tile
				if (map.isWallAdjacent(ix, iy)) {
					// The stream position has already moved, so it can pass beside a wall without
					// painting that tile.
					continue;
				}

				// Only tiles with a reservation value below 1 can become water.
				boolean notReserved = tileReservation[ix][iy] < buffer;

				if (floorStyle[ix][iy] != tileType && notReserved) {
					floorStyle[ix][iy] = tileType;
					isBlocked[ix][iy] = true;
					tileReservation[ix][iy] = ReserveTileType.Reserved;
				}
			}
		}

		for (int x = x1; x < x1 + width; x++) {
			for (int y = y1; y < y1 + height; y++) {
				if (!map.isInBounds(x, y)) {
					continue;
				}

				// Held-back tiles become Buffer unless at least 3 adjacent tiles are valid spawns,
				// in which case they are fully released.
				boolean isTemporaryReserved = tileReservation[x][y] == ReserveTileType.TemporaryReserved;

				if (isTemporaryReserved) {
					tileReservation[x][y] = ReserveTileType.Buffer;
					int count = 0;
					var checkTiles = MapUtil.getAdjacentTiles(x, y, false);
					for (var tile : checkTiles) {
						if (map.isValidSpawn(tile.x, tile.y)) {
							count++;

							if (count >= 3) {
								tileReservation[x][y] = ReserveTileType.None;
								break;
							}
						}
					}
				}
			}
		}
	}

	@Override
	public void checkRequirements() {
		FeatureBank.instance.checkRequirement("spawn_area_dreams");
		FeatureBank.instance.checkRequirement("spawn_area_golems");
		MonsterBank.instance.checkRequirement("dream_decay_root");
		MonsterBank.instance.checkRequirement("gremlin_javiti");
		MonsterBank.instance.checkRequirement("gremlin_hierophant");
	}
}
