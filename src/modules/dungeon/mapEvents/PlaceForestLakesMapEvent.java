/*
 * Turns noise-selected regions into lakes. Simplex noise is sampled per tile at coordinates scaled
 * by clumpSize, so a smaller clumpSize gives larger, smoother regions. Tiles whose value reaches
 * clumpReduction become lake floor, reserved and blocked. execute2 is a coarser variant that
 * stamps 3x3 blocks.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;
import dot.tilemap.FloorStyle;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

public class PlaceForestLakesMapEvent extends MapgenEvent
{
	private static final long serialVersionUID = 3440124305396957361L;
	private double clumpReduction;
	private double clumpSize;

	public PlaceForestLakesMapEvent()
	{
		super("PlaceForestLakes");
	}

	@Override
	public MapgenEvent create(Params params)
	{
		PlaceForestLakesMapEvent mapgenEvent = new PlaceForestLakesMapEvent();
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.5d);
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.03d);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context)
	{
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		new SimplexNoise(Utils.randLong());
		
		double compare = this.clumpReduction;

		for (int y = 0; y < context.height; y++)
		{
			for (int x = 0; x < context.width; x++)
			{
				double value = noise.noise(x * this.clumpSize, y * this.clumpSize);
				
				// Tiles below the threshold are skipped; any value at or above clumpReduction can
				// become lake.
				if (value < compare)
					continue;
				
				// Only unreserved, unblocked tiles change, so features and obstacles placed
				// earlier are not overwritten.
				if (context.tileReservation[x][y] == ReserveTileType.None && !context.isBlocked[x][y])
				{
					context.floorStyle[x][y] = FloorStyle.Lake.value;
					context.tileReservation[x][y] = ReserveTileType.Reserved;
					context.isBlocked[x][y] = true;
				}
			}
		}
	}

	public void execute2(GameContextService service, MapGenContext context)
	{
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		
		double compare = this.clumpReduction;

		// Samples a grid of a third of the size in each direction, with cells starting at twice
		// the index, so each 3x3 block overlaps its neighbour by one tile; for height 10 the last
		// block covers rows 6 to 8.
		int halfHeight = (int) Math.ceil(context.height / 3.0);
		int halfWidth = (int) Math.ceil(context.width / 3.0);

		for (int y = 0; y < halfHeight; y++)
		{
			for (int x = 0; x < halfWidth; x++)
			{
				double value = noise.noise(x * this.clumpSize, y * this.clumpSize);
				if (value < compare)
					continue;

				int yStart = y * 2;
				int xStart = x * 2;
				for (int yC = yStart; yC < yStart + 3; yC++)
				{
					for (int xC = xStart; xC < xStart + 3; xC++)
					{
						// Unlike _execute, blocks are written without checking reservation or
						// blocking.
						context.floorStyle[xC][yC] = FloorStyle.Lake.value;
						context.tileReservation[xC][yC] = ReserveTileType.Reserved;
						context.isBlocked[xC][yC] = true;
					}
				}
			}
		}
	}
}
