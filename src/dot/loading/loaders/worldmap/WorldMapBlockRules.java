/*
 * Configures which overworld tiles a placement may use and writes the result into a
 * caller-supplied boolean grid. The public radius and height fields, together with the biome and
 * region methods, set the rules. applyRules resets the grid, then runs each enabled rule through
 * WorldMapUtil against the context's map, height map, placements, region territory and roads. copy
 * returns an independent duplicate, so one rule set can be varied per placement without changing
 * the original.
 */
package dot.loading.loaders.worldmap;

import dot.tilemap.TileMap;

import java.util.ArrayList;

public class WorldMapBlockRules {

    /**
     * A radius of -1 disables the matching rule, and any value from 0 up enables it. By default,
     * only the radius rules for all locations (0), dungeons (1) and the starter temple (0) are
     * enabled.
     */
    public int allLocationsDefaultBlockRadius = 0;
    public int allDungeonsDefaultBlockRadius = 1;
    public int allSettlementsDefaultBlockRadius = -1;
    public int farmBlockRadius = -1;
    public int hamletsBlockRadius = -1;
    public int townsBlockRadius = -1;
    public int citiesBlockRadius = -1;
    public int templeBlockRadius = -1;
    /**
     * Left at the int default of 0, so this rule is enabled unless a caller sets it to -1.
     */
    public int starterTempleBlockRadius;

    public boolean blockMapBlockedTiles = true;

    public boolean blockBasedOnHeight = true;

    /**
     * These bounds go to the height rule when blockBasedOnHeight is set; the defaults span 0 to 1.
     */
    public float minHeight = 0;
    public float maxHeight = 1;

    private boolean blockBasedOnBiome = false;
    private ArrayList<Byte> specifiedBiomesOnly = new ArrayList<>();

    private boolean blockBasedOnRegion = false;
    /**
     * -1 marks that no region is restricted; restrictToAllowedRegion replaces it with the single
     * region to keep.
     */
    private Byte specifiedRegionOnly = (byte) -1;

    private boolean blockSpecificRegions = false;
    private ArrayList<Byte> blockedRegions = new ArrayList<>();

    public int roadBlockRadius = -1;

    public void allowAllRegions() {
        blockBasedOnRegion = false;
        specifiedRegionOnly = (byte) -1;
    }

    public void restrictToAllowedRegion(Byte region) {
        blockBasedOnRegion = true;
        specifiedRegionOnly = region;
    }

    /**
     * Turns the biome rule on with whatever biomes are already listed, without adding any.
     */
    public void restrictToAllowedBiomes() {
        blockBasedOnBiome = true;
    }

    /**
     * Each call both enables the biome rule and appends one biome, so repeated calls build the
     * list passed to blockAllButSpecifiedBiomes.
     */
    public void addBiome(Byte biome) {
        blockBasedOnBiome = true;
        specifiedBiomesOnly.add(biome);
    }

    public void allowAllBiomes() {
        blockBasedOnBiome = false;
        specifiedBiomesOnly.clear();
    }

    public void addBlockedRegion(Byte region) {
        blockSpecificRegions = true;
        blockedRegions.add(region);
    }

    public void clearBlockedRegions() {
        blockSpecificRegions = false;
        blockedRegions.clear();
    }

    public void applyRules(boolean[][] validTiles, CreateOverworldContext context) {

        TileMap map = context.map;

        // The grid is reset first, so results from an earlier call on the same array never carry
        // over, and every rule below starts from this fresh state.
        WorldMapUtil.unblockAll(validTiles);

        if (blockMapBlockedTiles) {
            WorldMapUtil.blockBlockedTiles(validTiles, map.isBlocked);
        }

        if (blockBasedOnHeight) {
            WorldMapUtil.blockInvalidTiles(validTiles, context.heightMap, minHeight, maxHeight);
        }

        if (allLocationsDefaultBlockRadius > -1) {
            WorldMapUtil.blockAllLocations(validTiles, context, allLocationsDefaultBlockRadius);
        }

        if (allSettlementsDefaultBlockRadius > -1) {
            WorldMapUtil.blockAllSettlements(validTiles, context, allSettlementsDefaultBlockRadius);
        }

        if (allDungeonsDefaultBlockRadius > -1) {
            WorldMapUtil.blockDungeons(validTiles, context, allDungeonsDefaultBlockRadius);
        }

        if (farmBlockRadius > -1) {
            WorldMapUtil.blockNearbySpace(validTiles, context.farms, farmBlockRadius);
        }

        // context.starterTemple is a single placement, not a list like the other settlement radii.
        if (starterTempleBlockRadius > -1) {
            WorldMapUtil.blockNearbySpace(validTiles, context.starterTemple, starterTempleBlockRadius);
        }

        if (templeBlockRadius > -1) {
            WorldMapUtil.blockNearbySpace(validTiles, context.temples, templeBlockRadius);
        }

        if (hamletsBlockRadius > -1) {
            WorldMapUtil.blockNearbySpace(validTiles, context.hamlets, hamletsBlockRadius);
        }

        if (townsBlockRadius > -1) {
            WorldMapUtil.blockNearbySpace(validTiles, context.towns, townsBlockRadius);
        }

        if (citiesBlockRadius > -1) {
            WorldMapUtil.blockNearbySpace(validTiles, context.cities, citiesBlockRadius);
        }

        if (blockBasedOnBiome) {
            WorldMapUtil.blockAllButSpecifiedBiomes(validTiles, context.map, specifiedBiomesOnly);
        }

        if (blockBasedOnRegion) {
            WorldMapUtil.blockOutsideRegions(validTiles, context.regionTerritory, specifiedRegionOnly.byteValue());
        }

        // Each listed region is applied separately; a duplicate in the list just repeats the same
        // call.
        if (blockSpecificRegions) {
            for (Byte region : blockedRegions) {
                WorldMapUtil.blockRegion(validTiles, context.regionTerritory, region);
            }
        }

        if (roadBlockRadius > -1) {
            WorldMapUtil.blockRoads(validTiles, context.isRoad, roadBlockRadius);
        }
    }

    /**
     * Both lists are copied into new ArrayLists, so edits on the copy leave this instance's lists
     * alone. The boxed region value is shared, and since Byte is immutable it needs no copy.
     */
    public WorldMapBlockRules copy() {
        WorldMapBlockRules copy = new WorldMapBlockRules();
        copy.allLocationsDefaultBlockRadius = this.allLocationsDefaultBlockRadius;
        copy.allDungeonsDefaultBlockRadius = this.allDungeonsDefaultBlockRadius;
        copy.allSettlementsDefaultBlockRadius = this.allSettlementsDefaultBlockRadius;
        copy.farmBlockRadius = this.farmBlockRadius;
        copy.hamletsBlockRadius = this.hamletsBlockRadius;
        copy.townsBlockRadius = this.townsBlockRadius;
        copy.citiesBlockRadius = this.citiesBlockRadius;
        copy.templeBlockRadius = this.templeBlockRadius;
        copy.starterTempleBlockRadius = this.starterTempleBlockRadius;
        copy.blockMapBlockedTiles = this.blockMapBlockedTiles;
        copy.blockBasedOnHeight = this.blockBasedOnHeight;
        copy.minHeight = this.minHeight;
        copy.maxHeight = this.maxHeight;
        copy.blockBasedOnBiome = this.blockBasedOnBiome;
        copy.specifiedBiomesOnly = new ArrayList<>(this.specifiedBiomesOnly);
        copy.blockBasedOnRegion = this.blockBasedOnRegion;
        copy.specifiedRegionOnly = this.specifiedRegionOnly;
        copy.blockSpecificRegions = this.blockSpecificRegions;
        copy.blockedRegions = new ArrayList<>(this.blockedRegions);
        copy.roadBlockRadius = this.roadBlockRadius;
        return copy;
    }
}
