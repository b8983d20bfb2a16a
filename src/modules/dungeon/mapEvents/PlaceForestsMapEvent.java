/*
 * Scatters stumps, small trees and two kinds of big trees. determineForestAreas marks dense areas
 * from simplex noise, then each interior tile rolls a spawn chance that is higher inside dense
 * areas. A single roll then decides which feature to try adding.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.SimplexNoise;
import dalrovel.Utils;

public class PlaceForestsMapEvent extends MapgenEvent
{
	private static final long serialVersionUID = 7731973567309682811L;
	private double spawnChance;
	private double stragglerChance;
	private double clumpReduction;
	private double clumpSize;
	private double stumpChance;
	private double smallTreeChance;
	
	public PlaceForestsMapEvent()
	{
		super("PlaceForests");
	}

	@Override
	public MapgenEvent create(Params params)
	{
		PlaceForestsMapEvent mapgenEvent = new PlaceForestsMapEvent();
		mapgenEvent.clumpReduction = params.getDouble("clumpReduction", 0.1d);
		mapgenEvent.clumpSize = params.getDouble("clumpSize", 0.07d);
		mapgenEvent.spawnChance = params.getDouble("spawnChance", 0.15d);
		mapgenEvent.stragglerChance = params.getDouble("stragglerChance", 0.05d);
		mapgenEvent.stumpChance = params.getDouble("stumpChance", 0.05d);
		mapgenEvent.smallTreeChance = params.getDouble("smallTreeChance", 0.35d);
		return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context)
	{
		boolean[][] isHeavilyForested = determineForestAreas(context);
		
		Feature tree = Feature.get("bigtree_01");
		Feature tree2 = Feature.get("bigtree_02");
		Feature stump = Feature.get("stump_01");
		Feature smallTree = Feature.get("smalltree_01");
		
		// The outermost row and column on each side are never given items.
		for (int y = 1; y < context.height - 1; y ++)
		{
			for (int x = 1; x < context.width - 1; x ++)
			{
				boolean item;
				// With the defaults, dense tiles roll 0.15 + 0.05 = 0.2 and other tiles roll 0.05.
				if (isHeavilyForested[x][y])
					item = Utils.roll(this.spawnChance + this.stragglerChance);
				else
					item = Utils.roll(this.stragglerChance);
					
				if (item)
				{
					// Tiles where the context reports a reserved tile in the area around them get
					// no item, which keeps items from crowding together.
					boolean itemNearby = context.isReservedTileInArea(x, y, 1);
					if (!itemNearby)
					{
						double roll = Utils.randDouble();
						
						// With defaults stumpChance 0.05 and smallTreeChance 0.35, a roll below
						// 0.05 gives a stump, 0.05 to below 0.30 a small tree, and anything higher
						// one of the two big trees by a coin flip.
						if (roll < this.stumpChance)
						{
							context.tryAdd(stump, x, y);
						}
						else if (roll + this.stumpChance < this.smallTreeChance)
						{
							context.tryAdd(smallTree, x, y);
						}
						else if (Utils.randBoolean())
						{
							context.tryAdd(tree, x, y);
						}
						else
						{
							context.tryAdd(tree2, x, y);
						}
					}
				}
			}
		}
	}
	
	public boolean[][] determineForestAreas(MapGenContext context)
	{
		boolean[][] isHeavilyForested = new boolean[context.width][context.height];
		SimplexNoise noise = new SimplexNoise(Utils.randLong());
		
		double compare = this.clumpReduction;

		for (int y = 0; y < context.height; y++)
		{
			for (int x = 0; x < context.width; x++)
			{
				double value = noise.noise(x * this.clumpSize, y * this.clumpSize);
				
				// The comparison is strictly greater, so a value exactly equal to clumpReduction
				// is not marked dense.
				if (value > compare)
					isHeavilyForested[x][y] = true;
			}
		}
		
		return isHeavilyForested;
	}
}
