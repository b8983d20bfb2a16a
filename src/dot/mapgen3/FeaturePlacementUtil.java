/*
 * Static helpers that furnish shop rooms during map generation. Shelves and counters go through
 * PlacementRequest against a tile reservation grid and the room, and placeShopCounter picks the
 * wall opposite the door. assignShopWanderArea then reads the placed counter back from
 * room.features to confine the shopkeeper to the row behind it. getShopSignPosition picks a spot
 * beside the door using the map's indoor mask, and placeSign adds the sign feature there.
 */
package dot.mapgen3;

import dot.Logger;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.patterns.PlaceableFeature;

import dalrovel.Utils;
import dalrovel.map.Direction;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class FeaturePlacementUtil {
    /**
     * Places one or two shelves on the north edge: the first is always attempted, a second only
     * when randBoolean returns false, and never more than two.
     */
    public static void placeShopShelves(byte[][] tileReservation, MapRoom room) {
        int shelves = 0;
        ArrayList<String> choices = new ArrayList<>();
        choices.add("shop_shelf_01");
        choices.add("shop_shelf_02");
        choices.add("shop_shelf_03");

        do {
            String choice = Utils.randomItem(choices);
            boolean success = PlacementRequest.placeFeatureFull(choice)
                .atLocation(PlacementLocation.NorthEdge)
                .withSouthPadding(1)
                .applyTo(tileReservation, room);

            if(!success) {
                // A failed type is not retried, while a successful one stays and may be picked
                // again; with every type failed the method returns.
                choices.remove(choice);

                if(choices.isEmpty()) {
                    return;
                }
            }
            else {
                shelves++;
            }

        } while(shelves<2 && (shelves<1 || !Utils.randBoolean()));
    }

    public static void placeShopCounter(byte[][] tileReservation, MapRoom room) {
        placeShopCounter(tileReservation, room, false);
    }

    /**
     * North door gives a south counter, south door a north counter. For other sides, the door's y
     * decides, and small selects the _02 variant instead of _01.
     */
    public static void placeShopCounter(byte[][] tileReservation, MapRoom room, boolean small) {
        Direction doorDir = room.getDoorDirection();

        String suffix = "_01";
        if(small) suffix = "_02";

        if(doorDir==Direction.North) {
            placeSouthCounter(tileReservation, room, suffix);
        }
        else if(doorDir==Direction.South) {
            placeNorthCounter(tileReservation, room, suffix);
        }
        else {
            // Find out if the door is somewhere near the south or north wall.
            if(room.doorPosition==null) {
                // No door? Just place the north counter.
                placeNorthCounter(tileReservation, room, suffix);
            }
            else {
                // Check if we're near the bottom.
                boolean nearBottom = room.doorPosition.y > room.y1()+2;

                if(nearBottom) {
                    placeNorthCounter(tileReservation, room, suffix);
                }
                else {
                    placeSouthCounter(tileReservation, room, suffix);
                }
            }
        }
    }

    /**
     * On failure, retries without the extra south padding and with west padding 0; a second
     * failure is ignored.
     */
    private static void placeNorthCounter(byte[][] tileReservation, MapRoom room, String suffix) {

        boolean success = PlacementRequest.placeFeature("shop_counter_south"+suffix)
            .atLocation(PlacementLocation.NorthEdge)
            .withPadding(1)
            .withSouthPadding(2)
            .withEdgeAlignment(3)
            .applyTo(tileReservation, room);


        if(!success) {
            PlacementRequest.placeFeature("shop_counter_south"+suffix)
                .atLocation(PlacementLocation.NorthEdge)
                .withPadding(1)
                .withWestPadding(0)
                .withEdgeAlignment(3)
                .applyTo(tileReservation, room);

        }
    }

    /**
     * On failure falls back to the same north-edge request as placeNorthCounter's retry, whose
     * result is not checked.
     */
    private static void placeSouthCounter(byte[][] tileReservation, MapRoom room, String suffix) {
        boolean success = PlacementRequest.placeFeature("shop_counter_north"+suffix)
            .atLocation(PlacementLocation.SouthEdge)
            .withPadding(1)
            .withNorthPadding(2)
            .withEdgeAlignment(2)
            .applyTo(tileReservation, room);

        if(!success) {
            // Somehow it didn't fit. Just put the counter at the north end.
            PlacementRequest.placeFeature("shop_counter_south"+suffix)
                .atLocation(PlacementLocation.NorthEdge)
                .withPadding(1)
                .withWestPadding(0)
                .withEdgeAlignment(3)
                .applyTo(tileReservation, room);
        }
    }

    /**
     * Uses the first counter in room.features order. Example: a south counter at (5,3) with width
     * 4 gives MapArea(5,2,3,1); a north counter uses y+1. With no counter the wander area is left
     * unchanged.
     */
    public static void assignShopWanderArea(MapRoom room, PlacedMonster shopKeeper) {
        for(PlacedItem placedFeature : room.features) {
            Placeable feature = placedFeature.item;

            if(feature.key.startsWith("shop_counter_south")) {
                // Shop keeper is behind the counter.
                shopKeeper.wanderArea = new MapArea(
                        placedFeature.position.x, placedFeature.position.y-1,
                        feature.width-1, 1);
                return;
            }
            else if(feature.key.startsWith("shop_counter_north")) {
                // Shop keeper is behind the counter.
                shopKeeper.wanderArea = new MapArea(
                        placedFeature.position.x, placedFeature.position.y+1,
                        feature.width-1, 1);
                return;
            }
        }
    }

    /**
     * With a door, the sign row is y1-1 or y2 by which edge is nearer the door (ties go to the
     * bottom), and the column is x1-2 or x2+1 by the nearer side (ties go right). If the cell next
     * to that column is not indoors, it switches sides and steps back toward the room until its
     * neighbor is indoors.
     */
    public static MapPosition getShopSignPosition(MapGenContext map, MapRoom room) {
        if(room.doorPosition==null) {
            // No door?!
            MapPosition pos = new MapPosition((int)room.x2()+1, (int)room.y2());

            if(map.isValidSpawn(pos.x, pos.y))
                return pos;

            return pos;
        }
        else {
            // First let's get the y position of the sign.
            double distanceFromTop = room.doorPosition.y-room.y1();
            double distanceFromBottom = room.y2()-room.doorPosition.y;

            int y;

            // Example: y1 = 10, y2 = 20 and door y = 12 give distances 2 and 8, so the sign row is
            // 9.
            if(distanceFromTop < distanceFromBottom) {
                // Place sign at top.
                y = (int)room.y1()-1;
            }
            else {
                // Place sign at bottom.
                y = (int)room.y2();
            }

            // Now let's get the x position of the sign.
            double distanceFromLeft = room.doorPosition.x-room.x1();
            double distanceFromRight = room.x2()-room.doorPosition.x;

            int x;

            if(distanceFromLeft < distanceFromRight) {
                // Place sign to the left of the door.
                x = (int)room.x1()-2;

                if(!map.isIndoors[x+1][y]) {
                    // Not indoors at that position. *boooo* Let's place it to the right.
                    x = (int)room.x2()+1;

                    // Move sign left until we are back indoors.
                    while(!map.isIndoors[x-1][y]) {
                        x--;
                    }
                }
            }
            else {
                // Place sign to the right
                x = (int)room.x2()+1;

                if(!map.isIndoors[x-1][y]) {
                    // Not indoors at that position. *boooo* Let's place it to the left.
                    x = (int)room.x1()-2;

                    // Move sign right until we are back indoors.
                    while(!map.isIndoors[x+1][y]) {
                        x++;
                    }
                }
            }


            return new MapPosition(x,y);
        }
    }

    /**
     * A sign left of x1 uses featureKey with "_left" appended; a missing feature is logged and
     * skipped, and the sign is added straight to room.features without touching a tile
     * reservation.
     */
    public static void placeSign(MapGenContext map, MapRoom room, String featureKey) {
        MapPosition pos = getShopSignPosition(map, room);
        if(pos==null) return;

        if(pos.x < room.x1())
            featureKey += "_left";

        Feature feature = Feature.getSafe(featureKey);
        if(feature==null) {
            Logger.information("Failed to find feature " + featureKey);
            return;
        }

        PlaceableFeature placeable = new PlaceableFeature(feature);
        PlacedItem placedFeature = new PlacedItem(placeable, pos.x, pos.y);
        room.features.add(placedFeature);
    }
}
