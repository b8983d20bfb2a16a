/*
 * Grows rooms outward from seed rooms such as hallways. execute places 1x1 seeds around every seed
 * room at seedDistance spacing, drops seeds that crowd another seed or a seed room, and caps the
 * count at maxRooms. Each round shuffles the active seeds and lets each grow one tile in an
 * allowed direction, keeping a one-tile margin. A growing room may swallow a smaller unfinished
 * neighbour. Rooms that reach their target or stall finish and, while their energy exceeds 1,
 * sprout further seeds around themselves. The seeds list and roomCache must stay in step, because
 * overlap queries use the cache.
 */
package dot.mapgen3.roomgrowth;

import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.RoomSpatialCacheService;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;

import java.util.ArrayList;
import java.util.List;

public class RoomGrower
{
    /**
     * When true, execute pauses between rounds, and each round grows only a subset picked by
     * Utils.randomItems with a count of 35.
     */
    public boolean sleep;

    public boolean isDone;

    /**
     * Spacing in tiles between seeds along a seed room's side (see getSeeds).
     */
    private int seedDistance;

    /**
     * Rooms kept so far. It is replaced at the start of execute, and seeds queued for removal
     * leave it each round.
     */
    public ArrayList<GrowerMapRoom> seeds;

    /**
     * Extra rooms added to every growth check regardless of distance. They go through the same
     * allowGrowth test as nearby rooms.
     */
    public List<GrowerMapRoom> lockedRooms;

    /**
     * Centre value of the random energy rolled once per seed room.
     */
    public int growStrength;

    private int innerRoomGrowBonus;

    /**
     * Passed with growStrength to Utils.randNormalized to vary the energy.
     */
    private double growFactor;

    /**
     * Clamp bounds for each rolled energy. maxGrowStrength is set to growStrength + 3 = 7 at
     * construction, and setGrowStrength does not change it.
     */
    private int minGrowStrength;

    private int maxGrowStrength;

    /**
     * Thresholds for getSize. Whatever is left above small plus large goes to Medium.
     */
    private double smallRoomPercentage;

    private double largeRoomPercentage;

    /**
     * Upper limit on kept seeds. It is enforced after the first cull and whenever new seeds are
     * planted.
     */
    private int maxRooms;

    public RoomGrower()
    {
        this.seeds = new ArrayList<>();
        this.lockedRooms = new ArrayList<>();
        this.maxRooms = 10000;
        this.seedDistance = 8;

        this.growStrength = 4;
        this.innerRoomGrowBonus = 3;
        this.growFactor = 0.25;
        this.minGrowStrength = 0;
        this.maxGrowStrength = this.growStrength + 3;

        this.smallRoomPercentage = 0.5;
        this.largeRoomPercentage = 0.0;

        this.sleep = false;
    }

    public void setInnerRoomGrowBonus(int value)
    {
        this.innerRoomGrowBonus = value;
    }

    public void setGrowStrengthVariation(double factor, int minGrowStrength, int maxGrowStrength)
    {
        this.growFactor = factor;
        this.minGrowStrength = minGrowStrength;
        this.maxGrowStrength = maxGrowStrength;
    }

    /**
     * Checked at the start of each growth round. Setting it makes execute return with seeds as
     * they stand.
     */
    public boolean quit = false;

    /**
     * Runs the whole pass on the given area, whose size dimensions the spatial caches. seedRooms
     * is shuffled in place and also serves as the obstacle set that grown rooms must keep clear
     * of.
     */
    public void execute(
        MapArea area,
        ArrayList<MapRoom> seedRooms)
    {
        this.seeds = new ArrayList<>();
        ArrayList<GrowerMapRoom> workingSeeds = new ArrayList<>();
        Utils.shuffle(seedRooms);

        for (MapRoom seedRoom : seedRooms)
        {
            // All seeds of one seed room share this energy. Example: with growStrength 4, a roll
            // of 8.7 truncates to 8 and is clamped to 7. Because max is applied before min, a min
            // above max yields max.
            int energy = (int) Utils.randNormalized(this.growFactor, this.growStrength);
            energy = Math.max(energy, this.minGrowStrength);
            energy = Math.min(energy, this.maxGrowStrength);

            ArrayList<GrowerMapRoom> newSeeds = getSeeds(seedRoom, energy);
            workingSeeds.addAll(newSeeds);
        }

        // Holds every candidate so each seed is tested against all others. Since both seeds of an
        // overlapping pair see each other, both are dropped.
        RoomSpatialCacheService<GrowerMapRoom> roomCache = new RoomSpatialCacheService<>(
            area.size.width,
            area.size.height);

        for (GrowerMapRoom seed : workingSeeds)
        {
            roomCache.addRoom(seed);
        }

        RoomSpatialCacheService<MapRoom> seedRoomCache = new RoomSpatialCacheService<>(
            area.size.width,
            area.size.height);

        for (MapRoom seedRoom : seedRooms)
        {
            seedRoomCache.addRoom(seedRoom);
        }

        removeOverlappingSeeds(workingSeeds, roomCache, seedRoomCache);

        // Trims the excess at random rather than by position.
        while (workingSeeds.size() > this.maxRooms)
        {
            GrowerMapRoom randomSeed = Utils.randomItem(workingSeeds);
            workingSeeds.remove(randomSeed);
        }

        // Rebuilt because removeOverlappingSeeds only shrinks the list, leaving culled seeds in
        // the old cache.
        roomCache = new RoomSpatialCacheService<>(
            area.size.width,
            area.size.height);

        for (GrowerMapRoom workingSeed : workingSeeds)
        {
            roomCache.addRoom(workingSeed);
            this.seeds.add(workingSeed);
        }

        if (this.sleep)
        {
            Utils.sleep(50);
        }

        // Active seeds. Finished and removed ones leave it at the end of each round, and the loop
        // ends when none remain.
        ArrayList<GrowerMapRoom> growSeeds = new ArrayList<>(this.seeds);
        ArrayList<GrowerMapRoom> finishedSeeds = new ArrayList<>();

        while (growSeeds.size() > 0)
        {
            finishedSeeds.clear();

            if (this.quit)
            {
                return;
            }

            if (this.sleep)
            {
                Utils.sleep(60);
            }

            Utils.shuffle(growSeeds);

            ArrayList<GrowerMapRoom> thisRoundSeeds = new ArrayList<>(growSeeds);
            if (this.sleep)
            {
                int amount = 35;
                thisRoundSeeds = Utils.randomItems(thisRoundSeeds, amount);
            }

            for (GrowerMapRoom growSeed : thisRoundSeeds)
            {
                boolean didGrow = growSeed(growSeed, this.seeds, seedRoomCache, roomCache);

                if (!didGrow)
                {
                    // A seed that cannot grow in any direction finishes if it meets the minimum
                    // size. A seed that is too small, or already swallowed, is queued for removal
                    // instead.
                    if (!growSeed.queueRemove
                        && growSeed.size.width >= growSeed.minimumWidth
                        && growSeed.size.height >= growSeed.minimumHeight)
                    {
                        growSeed.isFinished = true;
                        finishedSeeds.add(growSeed);
                    }
                    else
                    {
                        growSeed.queueRemove = true;
                    }
                }
                else
                {
                    // Growth stops once both desired dimensions are met, even if space is still
                    // free.
                    if (growSeed.size.width >= growSeed.desiredWidth && growSeed.size.height >= growSeed.desiredHeight)
                    {
                        finishedSeeds.add(growSeed);
                        growSeed.isFinished = true;
                    }
                }
            }

            // Runs before the removal pass, so new seeds are also checked against rooms queued for
            // removal this round.
            plantNewSeeds(growSeeds, finishedSeeds, roomCache, seedRoomCache);

            // Seeds swallowed by allowGrowth are unfinished and so still in growSeeds. This pass
            // therefore removes them from seeds and the cache too.
            ArrayList<GrowerMapRoom> killSeeds = new ArrayList<>();
            for (GrowerMapRoom growSeed : growSeeds)
            {
                if (growSeed.queueRemove)
                {
                    this.seeds.remove(growSeed);
                    roomCache.removeRoom(growSeed);
                    growSeed.isFinished = true;
                    killSeeds.add(growSeed);
                }
            }

            growSeeds.removeAll(finishedSeeds);
            growSeeds.removeAll(killSeeds);
        }
    }

    /**
     * Sprouts seeds around each finished room whose energy exceeds 1, with energy one lower.
     * Survivors are then added to the cache, seeds and the active list. Example: energy 3 gives
     * children with 2 and grandchildren with 1, which sprout nothing.
     */
    private void plantNewSeeds(
        ArrayList<GrowerMapRoom> growSeeds,
        ArrayList<GrowerMapRoom> finishedSeeds,
        RoomSpatialCacheService<GrowerMapRoom> roomCache,
        RoomSpatialCacheService<MapRoom> hallwayChache)
    {
        if (this.seeds.size() >= this.maxRooms)
        {
            return;
        }

        ArrayList<GrowerMapRoom> newSeeds = new ArrayList<>();
        for (GrowerMapRoom finishedSeed : finishedSeeds)
        {
            if (finishedSeed.energy > 1)
            {
                ArrayList<GrowerMapRoom> newRoomSeeds = getSeeds(finishedSeed, finishedSeed.energy - 1);

                // New seeds are compared only with cached rooms and hallways, not with each other.
                // Overlaps among them are settled during growth by allowGrowth.
                removeOverlappingSeeds(newRoomSeeds, roomCache, hallwayChache);

                newSeeds.addAll(newRoomSeeds);
            }

            // Stops sprouting once the total would exceed the cap. The loop below trims any
            // overshoot at random.
            if (this.seeds.size() + newSeeds.size() > this.maxRooms)
            {
                break;
            }
        }

        removeOverlappingSeeds(newSeeds, roomCache, hallwayChache);

        while ((this.seeds.size() + newSeeds.size()) > this.maxRooms)
        {
            GrowerMapRoom randomSeed = Utils.randomItem(newSeeds);
            newSeeds.remove(randomSeed);
        }

        for (GrowerMapRoom newSeed : newSeeds)
        {
            roomCache.addRoom(newSeed);
            this.seeds.add(newSeed);
            growSeeds.add(newSeed);
        }
    }

    /**
     * Removes, in place, every seed whose rectangle expanded by one tile intersects another cached
     * room or a seed room within radius 30 of its centre. The cache itself is left unchanged.
     */
    private void removeOverlappingSeeds(
        ArrayList<GrowerMapRoom> seeds,
        RoomSpatialCacheService<GrowerMapRoom> roomCache,
        RoomSpatialCacheService<MapRoom> seedRoomCache)
    {
        ArrayList<GrowerMapRoom> seedsToRemove = new ArrayList<>();
        for (GrowerMapRoom seed : seeds)
        {
            MapRoom compare = seed.expand(1);
            ArrayList<GrowerMapRoom> compareSeeds = roomCache.getNearbyRooms(seed.getCenter(), 30);
            ArrayList<MapRoom> compareSeedRooms = seedRoomCache.getNearbyRooms(seed.getCenter(), 30);
            // Excludes the seed itself, since it may already be in the cache.
            compareSeeds.remove(seed);

            ArrayList<MapRoom> rooms = new ArrayList<>();
            rooms.addAll(compareSeeds);
            rooms.addAll(compareSeedRooms);

            for (MapRoom room : rooms)
            {
                if (room.intersects(compare))
                {
                    seedsToRemove.add(seed);
                    break;
                }
            }
        }

        seeds.removeAll(seedsToRemove);
    }

    /**
     * Grows the seed by one tile in the first direction that succeeds and returns true. It returns
     * false if the seed is queued for removal or all four directions fail.
     */
    private boolean growSeed(
        GrowerMapRoom seed,
        ArrayList<GrowerMapRoom> seeds,
        RoomSpatialCacheService<MapRoom> hallwayCache,
        RoomSpatialCacheService<GrowerMapRoom> roomCache)
    {
        if (seed.queueRemove)
        {
            return false;
        }

        // Radius 40 covers the neighbourhood once per call, and every locked room is added on top.
        ArrayList<GrowerMapRoom> nearbyRooms = roomCache.getNearbyRooms(seed.getCenter(), 40);
        nearbyRooms.remove(seed);
        nearbyRooms.addAll(lockedRooms);

        ArrayList<MapRoom> nearbyHallways = hallwayCache.getNearbyRooms(seed.getCenter(), 40);

        Direction direction = Direction.GetRandomFourDirection(Utils.rand);

        int attempts = 0;

        boolean allowEastWest = true;
        // East/west growth stops at the desired width, or while width × 0.55 exceeds height.
        // Example: 10 wide by 5 high gives 5.5 > 5, so only north/south is tried and the shape
        // evens out.
        if (seed.size.width >= seed.desiredWidth)
        {
            allowEastWest = false;
        }
        else if (seed.size.width * 0.55d > seed.size.height)
        {
            allowEastWest = false;
        }

        boolean allowNorthSouth = true;
        if (seed.size.height >= seed.desiredHeight)
        {
            allowNorthSouth = false;
        }
        else if (seed.size.height * 0.55d > seed.size.width)
        {
            allowNorthSouth = false;
        }

        // Each attempt turns the direction right, so four attempts try every direction once. A
        // direction that is disallowed or whose flag is off simply falls through.
        while (attempts < 4)
        {
            boolean success = false;
            if (direction == Direction.North && allowNorthSouth)
            {
                success = growSeedNorth(seed, nearbyRooms, nearbyHallways);
            }
            else if (direction == Direction.East && allowEastWest)
            {
                success = growSeedEast(seed, nearbyRooms, nearbyHallways);
            }
            else if (direction == Direction.South && allowNorthSouth)
            {
                success = growSeedSouth(seed, nearbyRooms, nearbyHallways);
            }
            else if (direction == Direction.West && allowEastWest)
            {
                success = growSeedWest(seed, nearbyRooms, nearbyHallways);
            }

            if (success)
            {
                return true;
            }

            direction = direction.right();
            attempts++;
        }

        return false;
    }

    /**
     * Growth is blocked by any overlapping finished room or any larger unfinished room.
     * Overlapping unfinished rooms no larger than compare are marked for removal, and marks made
     * before a later blocker is found remain.
     */
    private boolean allowGrowth(
        ArrayList<GrowerMapRoom> nearbyRooms,
        MapRoom compare)
    {
        for (GrowerMapRoom room : nearbyRooms)
        {
            // Rooms already queued for removal no longer count as obstacles.
            if (room.queueRemove)
            {
                continue;
            }

            if (!room.intersects(compare))
            {
                continue;
            }

            if (room.isFinished)
            {
                return false;
            }

            if (compare.area() < room.area())
            {
                return false;
            }
            else
            {
                // an overlapping unfinished room that is not larger gets swallowed
                room.queueRemove = true;
            }
        }

        return true;
    }

    /**
     * Moves the left edge out by one: x decreases and width grows, so the right edge stays put.
     * The test rectangle is expanded by one tile to keep a gap to neighbours. A blocked side turns
     * growWest off for the rest of the pass.
     */
    private boolean growSeedWest(
        GrowerMapRoom seed,
        ArrayList<GrowerMapRoom> nearbyRooms,
        ArrayList<MapRoom> nearbyHallways)
    {
        if (!seed.growWest)
        {
            return false;
        }

        MapRoom seedGrown = seed.copy();
        seedGrown.position.x -= 1;
        seedGrown.size.width += 1;
        MapRoom compare = seedGrown.expand(1);

        if (MapUtil.intersects(nearbyHallways, compare))
        {
            seed.growWest = false;
            return false;
        }

        if (!allowGrowth(nearbyRooms, compare))
        {
            seed.growWest = false;
            return false;
        }

        seed.position = seedGrown.position;
        seed.size = seedGrown.size;
        return true;
    }

    /**
     * Extends the bottom edge by raising height only, with the same margin test and permanent
     * shutoff as growSeedWest.
     */
    private boolean growSeedSouth(
        GrowerMapRoom seed,
        ArrayList<GrowerMapRoom> nearbyRooms,
        ArrayList<MapRoom> nearbyHallways)
    {
        if (!seed.growSouth)
        {
            return false;
        }

        MapRoom seedGrown = seed.copy();
        seedGrown.size.height += 1;
        MapRoom compare = seedGrown.expand(1);

        if (MapUtil.intersects(nearbyHallways, compare))
        {
            seed.growSouth = false;
            return false;
        }

        if (!allowGrowth(nearbyRooms, compare))
        {
            seed.growSouth = false;
            return false;
        }

        seed.position = seedGrown.position;
        seed.size = seedGrown.size;
        return true;
    }

    /**
     * Extends the right edge by raising width only, with the same margin test and permanent
     * shutoff as growSeedWest.
     */
    private boolean growSeedEast(
        GrowerMapRoom seed,
        ArrayList<GrowerMapRoom> nearbyRooms,
        ArrayList<MapRoom> nearbyHallways)
    {
        if (!seed.growEast)
        {
            return false;
        }

        MapRoom seedGrown = seed.copy();
        seedGrown.size.width += 1;
        MapRoom compare = seedGrown.expand(1);

        if (MapUtil.intersects(nearbyHallways, compare))
        {
            seed.growEast = false;
            return false;
        }

        if (!allowGrowth(nearbyRooms, compare))
        {
            seed.growEast = false;
            return false;
        }

        seed.position = seedGrown.position;
        seed.size = seedGrown.size;
        return true;
    }

    /**
     * Moves the top edge up by lowering y and raising height, so the bottom edge stays put, with
     * the same checks as growSeedWest.
     */
    private boolean growSeedNorth(
        GrowerMapRoom seed,
        ArrayList<GrowerMapRoom> nearbyRooms,
        ArrayList<MapRoom> nearbyHallways)
    {
        if (!seed.growNorth)
        {
            return false;
        }

        MapRoom seedGrown = seed.copy();
        seedGrown.position.y -= 1;
        seedGrown.size.height += 1;
        MapRoom compare = seedGrown.expand(1);

        if (MapUtil.intersects(nearbyHallways, compare))
        {
            seed.growNorth = false;
            return false;
        }

        if (!allowGrowth(nearbyRooms, compare))
        {
            seed.growNorth = false;
            return false;
        }

        seed.position = seedGrown.position;
        seed.size = seedGrown.size;
        return true;
    }

    /**
     * Places 1x1 seeds on all four sides of the given room, each with its own size class, two
     * tiles out so one empty tile separates them from it.
     */
    private ArrayList<GrowerMapRoom> getSeeds(
        MapRoom hallway,
        int energy)
    {
        ArrayList<GrowerMapRoom> seeds = new ArrayList<>();

        // Centres the seed row. Example: width 20 with spacing 8 gives seedWidth 16 and offsetX 2,
        // so x is 2, 10 and 18, which puts three seeds on top and three below.
        int seedWidth = this.seedDistance * (int) Math.floor(hallway.size.width / (double) this.seedDistance);
        int offsetX = (int) Math.floor((hallway.size.width - seedWidth) / 2.0d);
        for (int x = offsetX; x < hallway.size.width; x += this.seedDistance)
        {
            GrowerMapRoom topSeed = new GrowerMapRoom(energy, getSize());
            topSeed.position.x = hallway.position.x + x;
            topSeed.position.y = hallway.position.y - 2;
            topSeed.size.height = 1;
            topSeed.size.width = 1;
            seeds.add(topSeed);

            GrowerMapRoom bottomSeed = new GrowerMapRoom(energy, getSize());
            bottomSeed.position.x = hallway.position.x + x;
            bottomSeed.position.y = hallway.position.y + hallway.size.height + 1;
            bottomSeed.size.height = 1;
            bottomSeed.size.width = 1;
            seeds.add(bottomSeed);
        }

        // A side shorter than the spacing still gets one seed: height 1 gives seedHeight 0 and
        // offsetY 0.
        int seedHeight = this.seedDistance * (int) Math.floor(hallway.size.height / (double) this.seedDistance);
        int offsetY = (int) Math.floor((hallway.size.height - seedHeight) / 2.0d);
        for (int y = offsetY; y < hallway.size.height; y += this.seedDistance)
        {
            GrowerMapRoom westSeed = new GrowerMapRoom(energy, getSize());
            westSeed.position.x = hallway.position.x - 2;
            westSeed.position.y = hallway.position.y + y;
            westSeed.size.height = 1;
            westSeed.size.width = 1;
            seeds.add(westSeed);

            GrowerMapRoom eastSeed = new GrowerMapRoom(energy, getSize());
            eastSeed.position.x = hallway.position.x + hallway.size.width + 1;
            eastSeed.position.y = hallway.position.y + y;
            eastSeed.size.height = 1;
            eastSeed.size.width = 1;
            seeds.add(eastSeed);
        }

        return seeds;
    }

    /**
     * Draws one value and compares it with cumulative thresholds. Example: with small 0.5 and
     * large 0.2, a draw of 0.6 gives Large and 0.8 gives Medium. With the default large of 0, only
     * Small and Medium occur.
     */
    private DesiredRoomSize getSize()
    {
        double rand = Utils.randDouble();

        if (rand <= this.smallRoomPercentage)
        {
            return DesiredRoomSize.Small;
        }
        else if (rand <= this.smallRoomPercentage + this.largeRoomPercentage)
        {
            return DesiredRoomSize.Large;
        }
        else
        {
            return DesiredRoomSize.Medium;
        }
    }

    /**
     * Changes only the centre of the energy roll. Values above maxGrowStrength are still clamped
     * by it.
     */
    public void setGrowStrength(
        int value)
    {
        this.growStrength = value;
    }

    public void setSmallRoomPercentage(
        double smallRoomPercentage)
    {
        this.smallRoomPercentage = smallRoomPercentage;
    }

    public void setLargeRoomPercentage(
        double largeRoomPercentage)
    {
        this.largeRoomPercentage = largeRoomPercentage;
    }

    public void setMaxRooms(
        int maxRooms)
    {
        this.maxRooms = maxRooms;
    }
}
