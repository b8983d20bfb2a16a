/*
 * Decorates a temple map with power conduits joined by electric floor paths, and with beacons that
 * have power areas. _execute runs placeConduits first when enabled, then placeBeacons, handing it
 * the conduit positions; with conduits disabled that list is empty. Conduits, floor tiles and
 * beacons are each added to placedEntities, with their tiles marked occupied and reserved; power
 * areas are added without marking. getFloorType picks the straight or corner tile for each path
 * step from its neighbours. getClosest restricts pairing to neighbours within 20 tiles.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.loading.loaders.worldmap.WorldMapUtil;
import dot.mapgen3.Feature;
import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedEntity;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.ReserveTileType;
import dot.pathfinding.PathFinderAlgorithmNoSize;
import dot.pathfinding.updated.TileValidator;
import dot.pathfinding.updated.TileValidators;

import dalrovel.Params;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class AddTempleConduitsMapEvent extends MapgenEvent {
    private static final long serialVersionUID = -8973398050388527898L;

    private boolean addConduits;
    private boolean addBeacons;

    public AddTempleConduitsMapEvent() {
        super("AddTempleConduits");
    }

    @Override
    public MapgenEvent create(Params params) {
        AddTempleConduitsMapEvent mapgenEvent = new AddTempleConduitsMapEvent();
        // Both parts default to on when their parameter is absent.
        mapgenEvent.addConduits = params.getBoolean("add_conduits", true);
        mapgenEvent.addBeacons = params.getBoolean("add_beacons", true);
        return mapgenEvent;
    }

    @Override
    public void _execute(GameContextService service, MapGenContext context) {
        ArrayList<MapPosition> placedConduits = new ArrayList<>();

        if (addConduits) {
            placedConduits = this.placeConduits(service, context);
        }

        if (addBeacons) {
            placeBeacons(service, context, placedConduits);
        }
    }

    private ArrayList<MapPosition> placeBeacons(GameContextService service, MapGenContext map,
            ArrayList<MapPosition> placedConduits) {
        boolean[][] validTiles = MapGenUtil.getValidBeaconTiles(map);
        // Conduit positions are passed with a distance of 4 so space around them is blocked in the
        // beacon candidate grid before locations are picked.
        WorldMapUtil.blockNearbySpaceByPosition(validTiles, placedConduits, 4);
        
        ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 16, 8);

        Feature beaconFeature = Feature.get("temple_beacon_on");
        Feature powerAreaFeature = Feature.get("temple_beacon_power_area");

        positions = Utils.randomItems(positions, 0.6);

        // Reassigning position inside the loop does not change the list, so the returned list
        // still holds the beacon tiles.
        for (MapPosition position : positions) {
            Entity beaconEntity = service.entityCreationService.feature(beaconFeature, position);
            map.placedEntities.add(new PlacedEntity(beaconEntity, position.x, position.y));
            map.isOccupied[position.x][position.y] = true;
            map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;

            // The power area goes 5 tiles back on both axes from its beacon: a beacon at (20, 30)
            // gives (15, 25). If that point is outside the map, only the beacon is placed.
            position = position.shift(-5, -5);
            if (!map.isInBounds(position.x, position.y)) continue;

            Entity powerAreaEntity = service.entityCreationService.feature(powerAreaFeature, position);
            map.placedEntities.add(new PlacedEntity(powerAreaEntity, position.x, position.y));
        }

        // _execute ignores this return value.
        return positions;
    }

    private ArrayList<MapPosition> placeConduits(GameContextService service, MapGenContext map) {
        boolean[][] validTiles = MapGenUtil.getValidBeaconTiles(map);
        ArrayList<MapPosition> positions = MapUtil.getValidLocationsUsingGrid(validTiles, 12, 4);

        TileValidator validator = TileValidators.Blocked(map);
        PathFinderAlgorithmNoSize blockedMapGrid = new PathFinderAlgorithmNoSize(validator, map.width, map.height);
        AStarPathFinder pathfinder = new AStarPathFinder(blockedMapGrid, 27, false);

        // connect random pairs of nearby positions with paths of electric floor
        ArrayList<MapPosition> goodPositions = new ArrayList<>();

        // Each pass removes a random candidate and, if one lies within 20 tiles, its closest
        // neighbour. Candidates without a neighbour are dropped unpaired, and pairs with no path
        // are consumed too, so the list always shrinks and the loop ends. Only pairs joined by a
        // path become conduits.
        while (positions.size() > 1) {
            MapPosition item = Utils.randomItem(positions);
            if (item == null) {
                break;
            }

            positions.remove(item);
            MapPosition closest = getClosest(item, positions);
            if (closest == null) continue;

            positions.remove(closest);
            item.distanceTo(closest);

            Path path = pathfinder.findPath(null, item.x, item.y, closest.x, closest.y);
            if (path == null) continue;

            // The first and last path steps are left out, so floor is laid only between them: with
            // six steps, steps 1 to 4 get electric floor.
            List<Path.Step> trimmedPath = path.steps
                    .stream()
                    .skip(1)
                    .limit(path.steps.size() - 2)
                    .collect(Collectors.toList());

            goodPositions.add(item);
            goodPositions.add(closest);

            // The first floor tile looks back to the first conduit and the last one looks ahead to
            // the second, so the path's ends bend toward the conduits.
            MapPosition lastPosition = item.copy();
            MapPosition nextPosition = null;
            for (int i = 0; i < trimmedPath.size(); i++) {
                if (i > 0) {
                    lastPosition = new MapPosition(trimmedPath.get(i - 1));
                }
                if (i < trimmedPath.size() - 1) {
                    nextPosition = new MapPosition(trimmedPath.get(i + 1));
                } else {
                    nextPosition = closest.copy();
                }

                Path.Step step = trimmedPath.get(i);
                MapPosition position = new MapPosition(step);

                Feature electricFloor = getFloorType(lastPosition, position, nextPosition);
                Entity trap = service.entityCreationService.feature(electricFloor, position);
                map.placedEntities.add(new PlacedEntity(trap, position.x, position.y));
                map.isOccupied[position.x][position.y] = true;
                map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
            }

            // The limit grows with the room count. With 4 rooms the threshold is 10, and since
            // each pair adds two positions the loop stops once 12 are collected.
            if (goodPositions.size() > 6 + map.rooms.size()) {
                // enough conduits for this map
                break;
            }
        }

        // now - special entities
        Feature conduitFeature = Feature.get("temple_power_conduit_on");
        // Conduits are placed after all paths are laid, on both ends of every connected pair.
        for (MapPosition position : goodPositions) {
            Entity conduit = service.entityCreationService.feature(conduitFeature, position);
            map.placedEntities.add(new PlacedEntity(conduit, position.x, position.y));
            map.isOccupied[position.x][position.y] = true;
            map.tileReservation[position.x][position.y] = ReserveTileType.Reserved;
        }

        return goodPositions;
    }

    /**
     * Chooses vertical when the previous and next tiles lie on opposite sides in y. It chooses a
     * corner when only one of them differs in y, with the other's x picking right or left, and
     * horizontal when neither differs in y. For previous (5,6), current (5,5) and next (6,5),
     * previous.y is greater and next.x is greater, giving the upright corner.
     */
    private Feature getFloorType(MapPosition lastPosition, MapPosition position, MapPosition nextPosition) {
        if (lastPosition.y > position.y && nextPosition.y < position.y) {
            return Feature.get("electrictile_vertical_on");
        }
        if (lastPosition.y < position.y && nextPosition.y > position.y) {
            return Feature.get("electrictile_vertical_on");
        }
        if (lastPosition.y > position.y) { // last position is above
            if (nextPosition.x > position.x) {
                return Feature.get("electrictile_upright_on"); // roof piece
            } else {
                return Feature.get("electrictile_upleft_on"); // roof piece
            }
        }
        if (lastPosition.y < position.y) { // last position is below
            if (nextPosition.x > position.x) {
                return Feature.get("electrictile_downright_on");
            } else {
                return Feature.get("electrictile_downleft_on");
            }
        }
        if (nextPosition.y > position.y) { // next position is above
            if (lastPosition.x > position.x) {
                return Feature.get("electrictile_upright_on"); // roof piece
            } else {
                return Feature.get("electrictile_upleft_on"); // roof piece
            }
        }
        if (nextPosition.y < position.y) { // next pos is below
            if (lastPosition.x > position.x) {
                return Feature.get("electrictile_downright_on");
            } else {
                return Feature.get("electrictile_downleft_on");
            }
        }
        return Feature.get("electrictile_horizontal_on");
    }

    /**
     * Returns the nearest candidate at a distance of at most 20, skipping the item itself by
     * identity. An empty list or a list with no near enough candidate gives null.
     */
    private MapPosition getClosest(MapPosition item, ArrayList<MapPosition> placements) {
        MapPosition closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (MapPosition placement : placements) {
            if (placement == item) continue;
            double distance = item.distanceTo(placement);
            if (distance > 20) continue; // only find nearby neighbors

            if (distance < closestDistance) {
                closest = placement;
                closestDistance = distance;
            }
        }

        return closest;
    }
}
