/*
 * Holds the shared state used while laying roads: a width-by-height grid of flags indexed [x][y],
 * plus separate lists of cities, towns, hamlets, farms and dungeons that callers fill before
 * querying. The lookup methods each do a linear scan over one or more of those lists, comparing
 * MapPosition.distanceTo against a running minimum and keeping the first entry with the strictly
 * smallest distance. Because they read the lists live, results change as callers add placements.
 */
package dot.loading.loaders.worldmap.helpers.roadbuilder;

import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;

import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class RoadBuilderContext {

    /**
     * Sized [width][height] by the constructor, so it is indexed [x][y]; every entry starts false.
     */
    public boolean[][] validTiles;
    public ArrayList<CreateOverworldPlacement> cities;
    public ArrayList<CreateOverworldPlacement> towns;
    public ArrayList<CreateOverworldPlacement> hamlets;
    public ArrayList<CreateOverworldPlacement> farms;
    public ArrayList<CreateOverworldPlacement> dungeons;

    public RoadBuilderContext(int width, int height) {
        this.validTiles = new boolean[width][height];
        this.cities = new ArrayList<CreateOverworldPlacement>();
        this.towns = new ArrayList<CreateOverworldPlacement>();
        this.hamlets = new ArrayList<CreateOverworldPlacement>();
        this.farms = new ArrayList<CreateOverworldPlacement>();
        this.dungeons = new ArrayList<CreateOverworldPlacement>();
    }

    /**
     * Searches cities, then towns, then hamlets, so on equal distances a city wins over a town and
     * a town over a hamlet. Unlike the town lookups, the passed placement is not skipped if it is
     * in one of these lists. At least one city, town or hamlet must exist, since get(0) throws on
     * an empty combined list.
     */
    public CreateOverworldPlacement getClosestSettlement(CreateOverworldPlacement placement) {
        ArrayList<CreateOverworldPlacement> settlements = new ArrayList<CreateOverworldPlacement>();
        settlements.addAll(cities);
        settlements.addAll(towns);
        settlements.addAll(hamlets);

        CreateOverworldPlacement closestSettlement = settlements.get(0);
        double shortestDistance = Double.MAX_VALUE;
        MapPosition position = placement.position;

        for (CreateOverworldPlacement settlement : settlements) {
            double distance = position.distanceTo(settlement.position);

            if (distance < shortestDistance) {
                closestSettlement = settlement;
                shortestDistance = distance;
            }
        }

        return closestSettlement;
    }

    /**
     * Returns null whenever towns is empty, even if cities exist. Towns are scanned before cities,
     * so a town wins a tie. The compare placement is skipped by identity, not by position. If
     * every entry is skipped, the initial towns.get(0) is returned, and that can be compare
     * itself.
     */
    public CreateOverworldPlacement getClosestTownOrCity(CreateOverworldPlacement compare) {
        if (this.towns.isEmpty()) return null;

        CreateOverworldPlacement closestTown = this.towns.get(0);
        double shortestDistance = Double.MAX_VALUE;

        ArrayList<CreateOverworldPlacement> fullList = new ArrayList<CreateOverworldPlacement>();
        fullList.addAll(this.towns);
        fullList.addAll(this.cities);

        for (CreateOverworldPlacement town : fullList) {
            if (compare == town) continue;

            double distance = town.position.distanceTo(compare.position);

            if (distance < shortestDistance) {
                closestTown = town;
                shortestDistance = distance;
            }
        }
        return closestTown;
    }

    /**
     * Same scan as getClosestTownOrCity, restricted to towns. With compare as the only town, the
     * result is compare itself.
     */
    public CreateOverworldPlacement getClosestTown(CreateOverworldPlacement compare) {
        if (this.towns.isEmpty()) return null;

        CreateOverworldPlacement closestTown = this.towns.get(0);
        double shortestDistance = Double.MAX_VALUE;

        for (CreateOverworldPlacement town : this.towns) {
            if (compare == town) continue;

            double distance = town.position.distanceTo(compare.position);

            if (distance < shortestDistance) {
                closestTown = town;
                shortestDistance = distance;
            }
        }
        return closestTown;
    }

    /**
     * Nothing is skipped here, so a city passed in returns itself when it is in the list. Returns
     * null only when cities is empty.
     */
    public CreateOverworldPlacement getClosestCity(CreateOverworldPlacement town) {
        if (this.cities.isEmpty()) return null;

        CreateOverworldPlacement closestCity = this.cities.get(0);
        double shortestDistance = Double.MAX_VALUE;

        for (CreateOverworldPlacement city : this.cities) {
            double distance = city.position.distanceTo(town.position);

            if (distance < shortestDistance) {
                closestCity = city;
                shortestDistance = distance;
            }
        }
        return closestCity;
    }

}
