/*
 * Static helpers that edit a boolean grid of candidate tiles indexed [x][y], where true marks a
 * tile a new overworld location may use. Most helpers only clear entries by height, region, floor
 * style, road or distance to existing placements, so they can be stacked in any order. unblockAll,
 * setValid, unblockNearbySpace and blockAllButForests also write true, so they undo earlier
 * blocks. Other helpers create dungeon entities and register them with the overworld, find the
 * nearest placement by line distance, or attach a location entity during generation.
 */
package dot.loading.loaders.worldmap;

import dot.EntityCreationService;
import dot.GameContextService;
import dot.data.MapZone;
import dot.data.alignment.AlignmentBank;
import dot.data.alignment.AlignmentData;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.engine.component.AlignmentComponent;
import dot.engine.component.Entity;
import dot.engine.component.OverworldLocationComponent;
import dot.interaction.OverworldMovementService;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.mapgen3.Feature;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class WorldMapUtil
{
    /**
     * 
     * @param validTiles
     * @param heightMap
     * @param min (inclusive)
     * @param max (inclusive)
     */
    public static void blockInvalidTiles(boolean[][] validTiles, float[][] heightMap, double min, double max)
    {
        // Dimensions come from heightMap, so validTiles must be at least as large. Only heights
        // outside [min, max] are cleared; in-range tiles keep their state, and a NaN height fails
        // both comparisons and is left alone. Example: with min 0.2 and max 0.8, tiles at 0.9 and
        // 0.1 are cleared and a tile at 0.8 is kept.
        int width = heightMap.length;
        int height = heightMap[0].length;
        
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                if (heightMap[x][y] < min)
                {
                    validTiles[x][y] = false;
                }
                else if (heightMap[x][y] > max)
                {
                    validTiles[x][y] = false;
                }
            }
        }
    }
    
    
    public static void blockNearbySpace(boolean[][] validTiles, CreateOverworldPlacement placement, int radius)
    {
        // A null placement is ignored, and a placement with a null position is ignored by the
        // overload it forwards to.
        if (placement == null)
        {
            return;
        }

        blockNearbySpace(validTiles, placement.position, radius);
    }
    
    
    
    public static void blockNearbySpace(boolean[][] validTiles, MapPosition position, int radius)
    {
        if (position == null)
        {
            return;
        }

            // Scans the (2·radius+1)² square centred on position and clears only tiles whose
            // distanceTo is within radius, which gives a disc rather than a square. Off-grid
            // columns are skipped, and because y only grows, the first row past the bottom ends
            // the inner loop. A negative radius runs no iterations, and validTiles must have at
            // least one column.
            int width = validTiles.length;
            int height = validTiles[0].length;

            for (int x = -radius; x <= radius; x ++)
            {
                int xCheck = position.x + x;

                // Example: radius 2 at x = 0 skips offsets -2 and -1 and visits columns 0 to 2.
                if (xCheck < 0 || xCheck >= width)
                {
                    continue;
                }

                for (int y = -radius; y <= radius; y ++)
                {
                    int yCheck = position.y + y;

                    if (yCheck < 0)
                    {
                        continue;
                    }
                    else if (yCheck >= height)
                    {
                        break;
                    }

                    double distance = position.distanceTo(xCheck, yCheck);

                    if (distance <= radius)
                    {    
                        validTiles[xCheck][yCheck] = false;
                    }
                }
            }
    }
    
    
    public static void unblockNearbySpace(boolean[][] validTiles, MapPosition position, int radius)
    {
        if (position == null)
        {
            return;
        }

            // Uses the same disc and bounds handling as blockNearbySpace but sets tiles to true,
            // which can undo blocks made by earlier rules.
            int width = validTiles.length;
            int height = validTiles[0].length;

            for (int x = -radius; x <= radius; x ++)
            {
                int xCheck = position.x + x;

                if (xCheck < 0 || xCheck >= width)
                {
                    continue;
                }

                for (int y = -radius; y <= radius; y ++)
                {
                    int yCheck = position.y + y;

                    if (yCheck < 0)
                    {
                        continue;
                    }
                    else if (yCheck >= height)
                    {
                        break;
                    }

                    double distance = position.distanceTo(xCheck, yCheck);

                    if (distance <= radius)
                    {    
                        validTiles[xCheck][yCheck] = true;
                    }
                }
            }
    }
    
    
    public static boolean blockTiles(boolean[][] validTiles, int x, int y)
    {
        //Block the surrounding tiles
        int width = validTiles.length;
        // Clears the eight neighbours of (x, y), clipped to the grid, while the tile itself keeps
        // its state; the method returns true in every case.
        int height = validTiles[0].length;
        int adjacentX;
        int adjacentY;
        
        for (int xOff = -1; xOff <= 1; xOff++)
        {
            for (int yOff = -1; yOff <= 1; yOff++)
            {
                if (xOff == 0 && yOff == 0)
                {
                    continue;
                }

                adjacentX = x + xOff;

                if (adjacentX >= 0 && adjacentX < width)
                {
                    adjacentY = y + yOff;

                    if (adjacentY >= 0 && adjacentY < height)
                    {
                        validTiles[adjacentX][adjacentY] = false;
                    }
                }
            }
        }
        
        return true;
    }
    
    
    
    /**
     * BlockNearbySpace but doesn't explode if a placements list is null or if there's no placements.
     * @param validTiles
     * @param placements
     * @param radius 
     */
    public static void blockNearbySpace(boolean[][] validTiles, 
        ArrayList<? extends CreateOverworldPlacement> placements, int radius)
    {
        // A negative radius or a null list is a no-op, and an empty list clears nothing. Entries
        // must be non-null because placement.position is read directly; a null position inside an
        // entry is skipped by the position overload.
        if (radius < 0)
        {
            return;
        }
        
        if (placements == null)
        {
            return;
        }

        for (CreateOverworldPlacement placement : placements)
        {
            MapPosition position = placement.position;
            blockNearbySpace(validTiles, position, radius);
        }
    }
    
    
    public static void blockNearbySpaceByPosition(boolean[][] validTiles, ArrayList<MapPosition> positions, int radius)
    {
        // Same guards as the placement-list overload; null entries are tolerated here because the
        // callee returns on a null position.
        if (radius < 0)
        {
            return;
        }
        
        if (positions == null)
        {
            return;
        }
        
        for (MapPosition position : positions)
        {
            blockNearbySpace(validTiles, position, radius);
        }
    }
    
    
    //================================================================================
    // Blocking tiles
    //================================================================================
    
    
    
    
    public static void blockBlockedTiles(boolean[][] validTiles, boolean[][] isBlocked)
    {
        // isBlocked must be at least as large as validTiles; true entries clear the tile and false
        // entries leave it unchanged.
        int width = validTiles.length;
        int height = validTiles[0].length;
        
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                if (isBlocked[x][y])
                {
                    validTiles[x][y] = false;
                }
            }
        }
        
    }
    
    
    public static Entity addDungeon(CreateOverworldContext context, MapPosition location, 
        String dungeonKey, LocalizableText nameText, boolean hideName, String featureKey)
    {
        // Takes the service and the overworld zone from the context and forwards them.
        GameContextService service = context.service;
    
        return addDungeon(service, location, context.overworld, dungeonKey, nameText, hideName,
            featureKey);
    
    }
    
    
    public static Entity addDungeon(GameContextService service, MapPosition location, MapZone overworld, String dungeonKey, 
        LocalizableText nameText, boolean hideName, String featureKey)
    {        
        // Builds the dungeon step by step: an entity from the feature at location, then its
        // OverworldLocation record, then the feature applied to the zone map. The entity is then
        // added to the zone, tagged with the record, listed in the service's overworld locations
        // and given the neutral "none" alignment.
        EntityCreationService entityCreationService = service.entityCreationService;
        OverworldMovementService overworldMovementService = service.overworldMovementService;
        MapZone zone = overworld;
        
        Feature feature = dot.mapgen3.FeatureBank.instance.get(featureKey);
        Entity entity = entityCreationService.feature(feature, location);
        OverworldLocation overworldData = new OverworldLocation(entity, OverworldLocationType.Dungeon);             
        // nameText must be non-null; rootText supplies the plain name, and the localizable text is
        // kept alongside it.
        overworldData.name = nameText.rootText();
        overworldData.nameText = nameText;
        // dungeonKey must resolve to a dungeon, because its factionId is read on the next line.
        overworldData.dungeon = dot.data.dungeons.DungeonBank.instance.get(dungeonKey);
        overworldData.factionId = overworldData.dungeon.factionId;
        overworldData.hideName = hideName;
        
        entityCreationService.applyFeatureToMap(zone.map, entity);

        
        
        zone.entities.add(entity);

        entity.overworldLocationComponent = new OverworldLocationComponent();
        entity.overworldLocationComponent.overworldLocation = overworldData;

        service.overworldData.overworldLocations.add(overworldData);

        AlignmentData alignment = AlignmentBank.instance.get("none");

        entity.alignmentComponent = new AlignmentComponent(alignment.id);
        entity.alignmentComponent.isNeutral = true;
        
        
        return entity;
    }
    
    
    /**
     * Blocks every road tile and the space within the radius around it.
     * @param validTiles
     * @param isRoad
     * @param radius
     */
    public static void blockRoads(boolean[][] validTiles, boolean[][] isRoad, int radius)
    {
        // A null road grid blocks nothing. Each road tile is cleared directly and then a disc of
        // radius around it, so even a negative radius, which makes the disc pass a no-op, still
        // clears the road itself. The work grows with road count times (2·radius+1)².
        if (isRoad == null)
        {
            return;
        }
        
        int width = validTiles.length;
        int height = validTiles[0].length;
        
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                if (isRoad[x][y])
                {
                    validTiles[x][y] = false;
                    blockNearbySpace(validTiles, new MapPosition(x, y), radius);
                }
            }
        }
    }
    
    
    public static void unblockAll(boolean[][] validTiles)
    {
        // Sets every tile to true, discarding all earlier blocks.
        int width = validTiles.length;
        int height = validTiles[0].length;
        
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                validTiles[x][y] = true;
            }
        }
    }

    
    
    public static <T extends IHasPosition> WorldMapUtil.GetClosestResult2<T> getClosest2(MapPosition position, List<T> placements)
    {
        // Starting at Integer.MAX_VALUE means an empty list yields a null bestPlacement with
        // bestDistance MAX_VALUE, so callers must check for null. The strict < keeps the earliest
        // of equally close entries; for example, distances 5, 3, 3 pick the second entry.
        int bestDistance = Integer.MAX_VALUE;
        T bestPlacement = null;
        
        for (T placement : placements)
        {
            int distance = position.lineDistanceTo(placement.getPosition());
            
            if (distance < bestDistance)
            {
                bestDistance = distance;
                bestPlacement = placement;
            }
        }
        
        WorldMapUtil.GetClosestResult2<T> result = new WorldMapUtil.GetClosestResult2<>();
        result.bestDistance = bestDistance;
        result.bestPlacement = bestPlacement;
        
        return result;
    }
    
    
    public static class GetClosestResult2<T extends IHasPosition>
    {
        /**
         * Integer.MAX_VALUE when the searched list was empty.
         */
        public int bestDistance;
        
        public T bestPlacement;
    }
    
    
    
    public static <T extends CreateOverworldPlacement> WorldMapUtil.GetClosestResult<T> getClosest(
        MapPosition position, ArrayList<T> placements)
    {
        int bestDistance = Integer.MAX_VALUE;
        T bestPlacement = null;
        
        // Same search as getClosest2, but it reads the public position field of each entry; an
        // empty list gives null and Integer.MAX_VALUE, and ties keep the first entry.
        for (T placement : placements)
        {
            int distance = position.lineDistanceTo(placement.position);
            
            if (distance < bestDistance)
            {
                bestDistance = distance;
                bestPlacement = placement;
            }
        }
        
        WorldMapUtil.GetClosestResult<T> result = new WorldMapUtil.GetClosestResult<>();
        result.bestDistance = bestDistance;
        result.bestPlacement = bestPlacement;
        
        return result;
    }
    
    
    public static class GetClosestResult<T extends CreateOverworldPlacement>
    {
        /**
         * Integer.MAX_VALUE, paired with a null bestPlacement, when no placement was searched.
         */
        public int bestDistance;
        
        public T bestPlacement;
    }



    public static void setValid(boolean[][] validTiles)
    {
        // Every tile becomes true, the same effect as unblockAll.
        int width = validTiles.length;
        int height = validTiles[0].length;
        
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                validTiles[x][y] = true;
            }
        }
    }
    
    
    public static void blockOutsideRegions(boolean[][] validTiles, byte[][] regionTerritory, int regionId)
    {
        // Keeps only tiles of one region. Each byte is sign-extended before it is compared with
        // the int regionId, so only ids from -128 to 127 can match, and any other id clears every
        // tile. regionTerritory must cover validTiles.
        int width = validTiles.length;
        int height = validTiles[0].length;
        
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                if (regionTerritory[x][y] != regionId)
                {
                    validTiles[x][y] = false;
                }
            }
        }
    }
    
    
    public static void blockAllButFloorStyle(boolean[][] validTiles, TileMap map, FloorStyle floorStyle)
    {
        // Loops over the map's size, so validTiles must be at least that large; tiles of any other
        // floor style are cleared, and matching tiles keep their state.
        for (int x = 0; x < map.width; x++)
        {
            for (int y = 0; y < map.height; y++)
            {
                if (map.floorStyle[x][y] != floorStyle.value)
                {
                    validTiles[x][y] = false;
                }
            }
        }
    }

    
    public static void blockAllButForests(boolean[][] validTiles, TileMap map)
    {
        for (int x = 0; x < map.width; x++)
        {
            for (int y = 0; y < map.height; y++)
            {
                // Unlike the other blockers, this writes every tile. It starts from false and sets
                // true only for forest tiles that allTerrainIsNearby reports as surrounded by
                // forest, so blocks or unblocks made earlier are lost, and rules meant to combine
                // with it must run after it.
                validTiles[x][y] = false;
                
                if (map.floorStyle[x][y] == dot.tilemap.FloorStyle.OverworldForest.value)
                {
                    boolean isSurrounded = dot.mapgen3.MapUtil.allTerrainIsNearby(dot.tilemap.FloorStyle.OverworldForest,
                        map, x, y);
                    
                    if (isSurrounded)
                    {
                        validTiles[x][y] = true;
                    }
                }
            }
        }
    }
    
    
    public static void blockAllNotSurroundedBiome(boolean[][] validTiles, TileMap map, FloorStyle style)
    {
        // Falls back to forest when no style is given
        FloorStyle checkedStyle = style != null ? style : dot.tilemap.FloorStyle.OverworldForest;
        
        for (int x = 0; x < map.width; x++)
        {
            for (int y = 0; y < map.height; y++)
            {   
                boolean isSurrounded = dot.mapgen3.MapUtil.allTerrainIsNearby(checkedStyle,
                    map, x, y);
                
                // Only clears tiles; a surrounded tile keeps whatever state earlier rules left, so
                // this combines with other blockers in any order.
                if (!isSurrounded)
                {
                    validTiles[x][y] = false;
                }
            }
        }
    }
    
    
    public static void blockRegion(boolean[][] validTiles, byte[][] regionTerritory, byte regionId)
    {
        int width = validTiles.length;
        int height = validTiles[0].length;
        
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                // Inverse of blockOutsideRegions: clears only tiles of regionId, and since both
                // sides are bytes the match is exact.
                if (regionTerritory[x][y] == regionId)
                {
                    validTiles[x][y] = false;
                }
            }
        }
    }

    
    public static void blockAllSettlements(boolean[][] validTiles, CreateOverworldContext context, int radius)
    {
        // Applies one radius around each settlement group held by the context.
        blockNearbySpace(validTiles, context.cities, radius);
        blockNearbySpace(validTiles, context.towns, radius);
        blockNearbySpace(validTiles, context.hamlets, radius);
        blockNearbySpace(validTiles, context.farms, radius);
        blockNearbySpace(validTiles, context.keepersVillages, radius);
    }
    
    
    public static void blockDungeons(boolean[][] validTiles, CreateOverworldContext context, int radius)
    {
        // Same pattern for the dungeon-type groups, including sanctums.
        blockNearbySpace(validTiles, context.gremlinDungeons, radius);
        blockNearbySpace(validTiles, context.banditCastles, radius);
        blockNearbySpace(validTiles, context.caves, radius);
        blockNearbySpace(validTiles, context.temples, radius);
        blockNearbySpace(validTiles, context.starterCastle, radius);
        blockNearbySpace(validTiles, context.sanctums, radius);
        blockNearbySpace(validTiles, context.dungeons, radius);
    }
    
    
    public static void blockAllLocations(boolean[][] validTiles, CreateOverworldContext context, int radius)
    {
        // Covers settlements, dungeon groups and roads with one radius; unlike blockDungeons,
        // context.sanctums is not among the groups passed here.
        blockNearbySpace(validTiles, context.cities, radius);
        blockNearbySpace(validTiles, context.towns, radius);
        blockNearbySpace(validTiles, context.hamlets, radius);
        blockNearbySpace(validTiles, context.farms, radius);
        blockNearbySpace(validTiles, context.keepersVillages, radius);
        
        blockNearbySpace(validTiles, context.dungeons, radius);
        blockNearbySpace(validTiles, context.gremlinDungeons, radius);
        blockNearbySpace(validTiles, context.banditCastles, radius);
        blockNearbySpace(validTiles, context.caves, radius);
        blockNearbySpace(validTiles, context.temples, radius);
        blockNearbySpace(validTiles, context.starterCastle, radius);
        blockRoads(validTiles, context.isRoad, radius);
    }
    
    
    public static void blockAllButSpecifiedBiomes(boolean[][] validTiles, TileMap map, ArrayList<Byte> validBiomes)
    {
        int width = validTiles.length;
        int height = validTiles[0].length;
        
        byte[][] floorStyle = map.floorStyle;
        
        // Copies the list into a HashSet for constant-time lookups per tile, and boxed Byte values
        // compare by value, so floor style ids match. An empty list clears every tile, and a null
        // list throws.
        HashSet<Byte> validBiomeSet = new HashSet<>(validBiomes);
                
        for (int x = 0; x < width; x++)
        {
            for (int y = 0; y < height; y++)
            {
                byte floorStyleId = floorStyle[x][y];
                
                if (!validBiomeSet.contains(floorStyleId))
                {
                    validTiles[x][y] = false;
                }
            }
        }
    }

    
    public static Entity createOverworldLocationDuringMapGen(CreateOverworldContext overworldContext, MapPosition position)
    {
        // Uses the global service locator rather than the context's service, so the lookup does
        // not depend on overworldContext, which may be null.
        GameContextService service = GameContextService.serviceLocator;
        OverworldMovementService overworldMovementService = service.overworldMovementService;
        
        Entity location = overworldMovementService.getLocationAtTile(position, true);
        
        if (overworldContext != null)
        {
            ArrayList<Entity> entities = overworldContext.overworld.entities;
            
            // The contains check keeps repeated calls for the same tile from adding the entity
            // twice; with a null context the entity is returned without being added to the
            // overworld.
            if (entities.contains(location) == false)
            {
                entities.add(location);
            }
        }
        
        return location;
    }

    

}
