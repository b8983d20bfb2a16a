/*
 * Builds roads inside one region on the shared isRoad grid. execute first builds a
 * RoadBuilderContext: a mask of usable tiles, with tiles outside the region, blocked tiles and
 * buffers around special placements closed, plus the settlements that stand on open tiles. A* then
 * finds paths for towns, hamlets, farms and dungeons, each linked to a nearby settlement, and
 * every path is found before any is drawn. Drawing goes group by group. A road stops once it comes
 * near an existing road and joins it with a short connector, so later groups branch off earlier
 * ones. Gaps may then be cut into a random quarter of each group.
 */
package dot.loading.loaders.worldmap.helpers.roadbuilder;

import dot.Logger;
import dot.data.debug.GameSettings;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.pathfinding.BlockedMapGridHeightMap;
import dot.pathfinding.ValidTilesMapGrid;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.graph.GraphNode;
import dalrovel.graph.GraphUtil;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Path;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/**
 * Creates roads for the given region.
 */
public class RoadBuilder
{
    /**
     * When true, drawing pauses briefly after each tile so road building can be watched.
     */
    private final boolean shouldSleep;
    /**
     * When true, a random quarter of each road group gets a short gap cut into it after drawing.
     */
    public boolean shouldRemoveRoads = false;
    
    public RoadBuilder(boolean shouldSleep)
    {
        this.shouldSleep = shouldSleep;
    }

    public void execute(CreateOverworldContext context, byte regionId)
    {
        RoadBuilderContext roadContext = createRegionRoadContext(context, regionId);

        buildRoadsFromContext(context, roadContext);
    }

    private void buildRoadsFromContext(CreateOverworldContext context, RoadBuilderContext roadContext)
    {
        TileMap map = context.map;
        boolean[][] isRoad = context.isRoad;

        // All paths are found before any is drawn, so none of them routes around or along roads
        // from this pass.
        ArrayList<Path> townRoads = createTownRoads(roadContext);
        ArrayList<Path> hamletRoads = createRoads(roadContext, context.hamlets);
        ArrayList<Path> farmRoads = createRoads(roadContext, context.farms);
        ArrayList<Path> dungeonRoads = createDungeonRoads(roadContext);

        // Towns are drawn first, so hamlet, farm and dungeon roads merge into town roads rather
        // than the other way round. A buffer of 3 checks a 7x7 square around each step.
        buildRoadsWithBuffer(roadContext, context.heightMap, townRoads, isRoad, 3, 0);
        buildRoadsWithBuffer(roadContext, context.heightMap, hamletRoads, isRoad, 3, 0);
        buildRoadsWithBuffer(roadContext, context.heightMap, farmRoads, isRoad, 3, 0);
        buildRoadsWithBuffer(roadContext, context.heightMap, dungeonRoads, isRoad, 3, 0);

        if(shouldRemoveRoads)
        {
            removeRoadParts(context, Utils.randomItems(townRoads, 0.25));
            removeRoadParts(context, Utils.randomItems(hamletRoads, 0.25));
            removeRoadParts(context, Utils.randomItems(farmRoads, 0.25));
            removeRoadParts(context, Utils.randomItems(dungeonRoads, 0.25));
        }

        // Debug check that looks for any road tile in the 3x3 square around the starter town and
        // logs a message if none is found.
        if (GameSettings.debugMode && GameSettings.developerMode)
        {
            MapPosition position = context.starterTown.position;
            int x = position.x;
            int y = position.y;
            boolean hasRoad = false;
            for (int i = -1; i <= 1; i++)
            {
                for (int j = -1; j <= 1; j++)
                {
                    if (isRoad[x + i][y + j])
                    {
                        hasRoad = true;
                        break;
                    }
                }
            }
            if (!hasRoad) Logger.information("Nerton has no road connection.");
        }
    }

    private void removeRoadParts(CreateOverworldContext context, ArrayList<Path> badRoads)
    {
        boolean[][] isRoad = context.isRoad;

        for (Path badRoad : badRoads)
        {
            // Roads shorter than 12 steps are left whole. For length 12, removeSize is capped at 4
            // and the start falls between 4 and 8 - removeSize, so at least four steps stay at
            // each end.
            int length = badRoad.getLength();
            if (length < 12) continue;

            int removeSize = Utils.randInt(2, 4);
            int maxRemoveSize = length - 8;
            if (removeSize > maxRemoveSize) removeSize = maxRemoveSize;

            int removeSpot = Utils.randInt(4, length - 4 - removeSize);
            ArrayList<Path.Step> removeSteps = new ArrayList<>();
            for (int x = removeSpot; x < removeSpot + removeSize; x++)
            {
                Path.Step removeStep = badRoad.getStep(x);
                // Stops at the first step that is not road, such as a step where this road was cut
                // short by a connector, so only a run of road tiles is cleared.
                if (!isRoad[removeStep.getX()][removeStep.getY()]) break;
                removeSteps.add(removeStep);
            }

            // A gap of a single tile is not cut.
            if (removeSteps.size() > 1)
            {
                for (Path.Step removeStep : removeSteps)
                {
                    isRoad[removeStep.getX()][removeStep.getY()] = false;
                    if (shouldSleep) Utils.sleep(30);
                }
            }
        }
    }

    private RoadBuilderContext createRegionRoadContext(CreateOverworldContext context, byte regionId)
    {
        TileMap map = context.map;
        int width = map.width;
        int height = map.height;

        // The mask starts fully open, and each following call closes tiles.
        boolean[][] validTiles = new boolean[width][height];
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                validTiles[x][y] = true;
            }
        }

        // sagohaiHouse and starterTemple are taken out of their lists so they get their own
        // smaller buffers (0 and 1) instead of 2.
        ArrayList<CreateOverworldPlacedDungeon> dungeons = new ArrayList<>(context.dungeons);
        dungeons.remove(context.sagohaiHouse);
        ArrayList<CreateOverworldPlacement> temples = new ArrayList<>(context.temples);
        temples.remove(context.starterTemple);

        WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, regionId);
        WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);

        WorldMapUtil.blockNearbySpace(validTiles, dungeons, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.sagohaiHouse, 0);
        WorldMapUtil.blockNearbySpace(validTiles, temples, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.starterTemple, 1);
        WorldMapUtil.blockNearbySpace(validTiles, context.starterCastle, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.banditCastles, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.gremlinDungeons, 2);
        WorldMapUtil.blockNearbySpace(validTiles, context.farms, 1);
        WorldMapUtil.blockNearbySpace(validTiles, context.caves, 1);

        RoadBuilderContext roadContext = new RoadBuilderContext(width, height);
        // Only settlements whose own tile stays open after all blocking become road endpoints.
        for (CreateOverworldPlacement item : context.cities)
        {
            MapPosition position = item.position;
            if (validTiles[position.x][position.y]) roadContext.cities.add(item);
        }
        for (CreateOverworldPlacement item : context.towns)
        {
            MapPosition position = item.position;
            if (validTiles[position.x][position.y]) roadContext.towns.add(item);
        }
        for (CreateOverworldPlacement item : context.hamlets)
        {
            MapPosition position = item.position;
            if (validTiles[position.x][position.y]) roadContext.hamlets.add(item);
        }
        for (CreateOverworldPlacement item : context.farms)
        {
            MapPosition position = item.position;
            if (validTiles[position.x][position.y]) roadContext.farms.add(item);
        }

        roadContext.validTiles = validTiles;

        return roadContext;
    }

    private void buildRoads(CreateOverworldContext context,
            ArrayList<Path> roads, boolean[][] isRoad)
    {
        for (Path road : roads)
        {
            placeRoad(road, isRoad);
        }
    }

    private void buildRoadsWithBuffer(RoadBuilderContext context, float[][] heightMap,
            ArrayList<Path> roads, boolean[][] isRoad, int bufferDistance, int laterTileDistance)
    {
        boolean[][] validTiles = context.validTiles;
        // Uses a height-aware grid over the region mask, so connectors found here also stay on
        // open tiles.
        BlockedMapGridHeightMap blockedMapGrid = new BlockedMapGridHeightMap(validTiles, heightMap);
        AStarPathFinder pathfinder = new AStarPathFinder(blockedMapGrid, 20, true);

        ArrayList<MapPosition> laterTiles = new ArrayList<>();

        for (Path road : roads)
        {
            buildRoadWithBuffer(context, laterTiles, pathfinder, road, validTiles, isRoad, bufferDistance, laterTileDistance);
        }

        // Tiles held back by laterTileDistance are written only after every road in the group, so
        // they never cut a road short. With laterTileDistance 0, as in buildRoadsFromContext, this
        // list stays empty.
        for (MapPosition laterTile : laterTiles)
        {
            isRoad[laterTile.x][laterTile.y] = true;
            if(shouldSleep) Utils.sleep(18);
        }
    }

    private void placeRoad(Path road, boolean[][] isRoad)
    {
        if (road == null) return;

        for (int s = 0; s < road.getLength(); s++)
        {
            Path.Step roadStep = road.getStep(s);
            if (shouldSleep) Utils.sleep(18);
            isRoad[roadStep.getX()][roadStep.getY()] = true;
        }
    }

    /**
     * Draws one road from its first step forward until a step has an existing road within
     * bufferDistance. From that step it pathfinds to that road tile, draws the connector and drops
     * the rest of the road. With laterTileDistance 2, the first two and last two steps are
     * deferred to laterTiles and never trigger the join.
     */
    private void buildRoadWithBuffer(RoadBuilderContext context, ArrayList<MapPosition> laterTiles, 
            AStarPathFinder pathfinder, Path road, boolean[][] validTiles, boolean[][] isRoad, int bufferDistance, int laterTileDistance)
    {
        ArrayList<Path.Step> goodTiles = new ArrayList<>();

        int length = road.getLength();
        for (int s = 0; s < length; s++)
        {
            Path.Step roadStep = road.getStep(s);

            if(laterTileDistance > 0)
            {
                if(s < laterTileDistance)
                {
                    laterTiles.add(new MapPosition(roadStep.getX(), roadStep.getY()));
                    continue;
                }
                else if(s >= length - laterTileDistance)
                {
                    laterTiles.add(new MapPosition(roadStep.getX(), roadStep.getY()));
                    continue;
                }
            }
            
            MapPosition nearbyRoad = getNearbyRoad(roadStep, isRoad, bufferDistance);
    
            if (nearbyRoad != null)
            {
                Path newRoad = pathfinder.findPath(null, roadStep.getX(), roadStep.getY(), nearbyRoad.x, nearbyRoad.y);
                if (newRoad != null) placeRoad(newRoad, isRoad);
                break;
            }
            else goodTiles.add(roadStep);
        }

        // Kept steps are written only after the scan, so the road's own earlier tiles cannot count
        // as a nearby road for its later steps.
        for (Path.Step tile : goodTiles)
        {
            if (shouldSleep) Utils.sleep(20);
            isRoad[tile.getX()][tile.getY()] = true;
        }
    }

    /**
     * Scans a square of side 2*bufferDistance+1 and returns the first road tile in scan order
     * (lowest x offset, then lowest y), not the closest one. No bounds check is done, so steps
     * must lie at least bufferDistance inside the map.
     */
    private MapPosition getNearbyRoad(Path.Step roadStep, boolean[][] isRoad, int bufferDistance)
    {
        int xS = roadStep.getX();
        int yS = roadStep.getY();
        for (int x = -bufferDistance; x <= bufferDistance; x++)
        {
            for (int y = -bufferDistance; y <= bufferDistance; y++)
            {
                int xCo = xS + x;
                int yCo = yS + y;
                if (isRoad[xCo][yCo]) return new MapPosition(xCo, yCo);
            }
        }
        return null;
    }

    private ArrayList<Path> createDungeonRoads(RoadBuilderContext context)
    {
        boolean[][] validTiles = context.validTiles;
        ValidTilesMapGrid blockedMapGrid = new ValidTilesMapGrid(validTiles);
        AStarPathFinder pathfinder = new AStarPathFinder(blockedMapGrid, 12, true);
        ArrayList<Path> roads = new ArrayList<>();

        for (CreateOverworldPlacement castle : context.dungeons)
        {
            CreateOverworldPlacement closestTown = context.getClosestSettlement(castle);
            MapPosition p1 = castle.position;
            MapPosition p2 = closestTown.position;

            Path path = pathfinder.findPath(null, p1.x, p1.y, p2.x, p2.y);
            if(path == null) continue;
            // 80 percent of dungeon roads are trimmed, which leaves a gap at one end.
            if(Utils.roll(0.80)) trimPath(path);
            roads.add(path);
        }
        return roads;
    }

    /**
     * Trims one end of the path. For length 10 it removes between max(2, round(2.5)) = 3 and
     * max(3, 6) = 6 steps, from the start or the end at random. Paths under 4 steps are left
     * untouched.
     */
    private void trimPath(Path path)
    {
        if(path.getLength() < 4) return;
        int minRemoveAmount = Math.max(2, (int)Math.round(path.getLength() * 0.25));
        int maxRemoveAmount = Math.max(3, (int)Math.round(path.getLength() * 0.60));
        int removeAmount = Utils.randInt(minRemoveAmount, maxRemoveAmount);
        boolean removeFromStart = Utils.randBoolean();
        if(removeFromStart)
        {
            for(int x = 0; x < removeAmount; x++)
            {
                path.removeStep(0);
            }
        }
        else
        {
            for(int x = 0; x < removeAmount; x++)
            {
                path.removeStep(path.getLength() - 1);
            }
        }
    }

    private ArrayList<Path> createRoads(RoadBuilderContext context,
                                        ArrayList<? extends CreateOverworldPlacement> positions)
    {
        boolean[][] validTiles = context.validTiles;
        ValidTilesMapGrid blockedMapGrid = new ValidTilesMapGrid(validTiles);
        AStarPathFinder pathfinder = new AStarPathFinder(blockedMapGrid, 60, true);
        ArrayList<Path> roads = new ArrayList<>();

        for (CreateOverworldPlacement position : positions)
        {
            CreateOverworldPlacement closestTown = context.getClosestTownOrCity(position);

            // If no town or city is found, the loop ends and the roads found so far are returned,
            // so any remaining placements get no road.
            if (closestTown == null) return roads;
            MapPosition p1 = position.position;
            MapPosition p2 = closestTown.position;

            // Placements more than 35 tiles away in straight-line distance get no road.
            if(p1.distanceTo(p2) > 35) continue;

            Path path = pathfinder.findPath(null, p1.x, p1.y, p2.x, p2.y);
            if(path == null) continue;
            roads.add(path);
        }
        return roads;
    }

    private ArrayList<Path> createTownRoads(RoadBuilderContext context)
    {
        boolean[][] validTiles = context.validTiles;
        ValidTilesMapGrid blockedMapGrid = new ValidTilesMapGrid(validTiles);
        AStarPathFinder pathfinder = new AStarPathFinder(blockedMapGrid, 80, true);
        ArrayList<Path> roads = new ArrayList<>();

        for (CreateOverworldPlacement town : context.towns)
        {
            if(!validTiles[town.position.x][town.position.y]) continue;
            
            MapPosition p1 = town.position;
            // Prefers a city and falls back to the closest town. If the city is over 42 tiles
            // away, the closest town is tried instead, and the pair is dropped if it is still over
            // 45 away. For example, a city at 43 and a town at 30 give a road to the town.
            CreateOverworldPlacement closestCity = context.getClosestCity(town);
            if(closestCity == null) closestCity = context.getClosestTown(town);
            if(closestCity == null) continue;

            MapPosition p2 = closestCity.position;
            
            double distance = p1.distanceTo(p2);
            if(distance > 42)
            {
                CreateOverworldPlacement closestTown = context.getClosestTown(town);
                if (closestTown == null) continue;
                p2 = closestTown.position;
            }

            distance = p1.distanceTo(p2);
            if(distance > 45) continue;

            Path path = pathfinder.findPath(null, p1.x, p1.y, p2.x, p2.y);
            if(path == null) continue;
            roads.add(path);
        }
        return roads;
    }

    /**
     * Links cities along the edges set by GraphUtil.gabrielTree and pathfinds one road per edge.
     */
    private ArrayList<Path> createCityRoads(RoadBuilderContext context)
    {
        boolean[][] validTiles = context.validTiles;

        ArrayList<GraphNode> nodes = new ArrayList<>();
        for (CreateOverworldPlacement city : context.cities)
        {
            CityGraphNode node = new CityGraphNode(city);
            nodes.add(node);
        }
        GraphUtil.gabrielTree(nodes);

        ValidTilesMapGrid blockedMapGrid = new ValidTilesMapGrid(validTiles);
        AStarPathFinder pathfinder = new AStarPathFinder(blockedMapGrid, 200, true);
        ArrayList<Path> roads = new ArrayList<>();

        ArrayList<GraphNode> handledNodes = new ArrayList<>();

        GraphNode skipNode = nodes.get(Utils.randInt(0, nodes.size() - 1));
        for (GraphNode node : nodes)
        {
            Vector2D p1 = node.getPosition();
            for (GraphNode connectedNode : node.getChildren())
            {
                // Nodes already handled are skipped, so a link reached again from its other end is
                // not routed twice.
                if (handledNodes.contains(connectedNode)) continue;
                Vector2D p2 = connectedNode.getPosition();

                // Vector positions are cast back to tile coordinates for the pathfinder.
                Path path = pathfinder.findPath(null, (int) p1.x, (int) p1.y, (int) p2.x, (int) p2.y);

                if (path == null) continue;
                roads.add(path);
            }

            handledNodes.add(node);
        }

        return roads;
    }
}
