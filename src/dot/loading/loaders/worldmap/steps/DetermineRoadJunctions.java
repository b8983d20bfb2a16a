/*
 * Derives the road junction grid from the road mask: it passes context.isRoad and the map size to
 * MapUtil.calculateBooleanJunctions and stores the result as context.roadJunctions, so isRoad and
 * map must already be set.
 */
package dot.loading.loaders.worldmap.steps;

import static dot.deployment.localization.JavaScanner.M;

import dot.data.mapgen.CreateOverworldStep;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.mapgen3.MapUtil;

public class DetermineRoadJunctions extends CreateOverworldStep
{
	private static final long serialVersionUID = -7938775939457714484L;

	@Override
	public void execute(CreateOverworldContext context)
	{
		boolean[][] isRoad = context.isRoad;
		int width = context.map.width;
		int height = context.map.height;
		context.roadJunctions = MapUtil.calculateBooleanJunctions(isRoad, width, height);
	}
	
	@Override
	public String getDescription()
	{
		return M("calculating road junctions");
	}
	
	@Override
	public String getKey()
	{
		return "road_junctions";
	}
}
