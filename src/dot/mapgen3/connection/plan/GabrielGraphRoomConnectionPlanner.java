package dot.mapgen3.connection.plan;

import dot.mapgen3.MapRoom;
import dot.mapgen3.connection.build.RoomConnectionBuilder;

import dalrovel.Tuple;
import dalrovel.Utils;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

/**
 * Keeps each room pair whose diameter circle holds no other room center and which the builder
 * accepts at some permissiveness. It then links a random share of those pairs.
 */
public class GabrielGraphRoomConnectionPlanner implements RoomConnectionPlanner {
    private final double connectChance; // 0-1, - 0% to 100% chance
    /**
     * Values at or below 0 make planning do nothing. Values above 1 act like 1, because the kept
     * count is capped at the number of candidates.
     */
    public GabrielGraphRoomConnectionPlanner(double connectChance) {
        this.connectChance = connectChance;
    }

    @Override
    public void planConnections(ArrayList<MapRoom> rooms, RoomConnectionBuilder connectionBuilder) {
        if (connectChance <= 0) return; // this should be handled externally to prevent even calling this method

        ArrayList<Tuple<MapRoom, MapRoom>> potentialConnections = new ArrayList<>();

        for (int i = 0; i < rooms.size(); i++) {
            MapRoom r1 = rooms.get(i);
            for (int j = i + 1; j < rooms.size(); j++) {
                MapRoom r2 = rooms.get(j);

                // Gabriel Graph logic involves checking for the emptiness of a circle
                // constructed with the two points as the endpoints of the diameter
                // we can construct the circle from the two rooms
                double distance = r1.getCenter().sub(r2.getCenter()).distance() / 2.0;
                // Midpoint of the two centers, with distance as the radius. For example, centers
                // (0,0) and (4,0) give circle center (2,0) and radius 2.
                Vector2D circleCenter = r1.getCenter().add(r2.getCenter()).scale(.5);
                // to test for emptiness, we need to see if any other point in the set lies
                // in the circle
                boolean isAnotherRoomInside = false;
                for (MapRoom otherRoom : rooms) {
                    if (otherRoom == r2 || otherRoom == r1) continue;
                    // Strict less-than means a room lying exactly on the circle does not block the
                    // pair.
                    if (circleCenter.sub(otherRoom.getCenter()).distance() < distance) {
                        isAnotherRoomInside = true;
                        break;
                    }
                }
                if (!isAnotherRoomInside) {
                    // the circle is empty, so this is a potential connection
                    // we want to determine if this connection would be valid
                    // it may not be valid if for example they are on opposite
                    // sides of an obstacle like an ocean
                    boolean valid = false;
                    Object p = connectionBuilder.getPermissiveness();
                    // Steps from the builder's starting permissiveness until the pair is valid or
                    // morePermissiveness returns null. If that sequence never reaches null and no
                    // level is valid, this never ends.
                    while (!valid && p != null) {
                        valid = connectionBuilder.isValidConnection(rooms, r1, r2, p); // might not be valid now, but may be as the permissiveness increases
                        p = connectionBuilder.morePermissiveness(p);
                    }
                    if (valid) {
                        potentialConnections.add(new Tuple<>(r1, r2));
                    }
                }
            }
        }

        // Shuffling before taking a prefix makes the kept subset random, not biased toward low
        // room indices.
        Utils.shuffle(potentialConnections);

        // now we shave off a certain percentage of the connections,
        // we have it stored as x percent to keep
        int totalPossiblePairs = potentialConnections.size();
        // For example, 10 candidates at 0.35 keep round(3.5) = 4 connections.
        int numberOfConnections = (int)Math.round(totalPossiblePairs * connectChance);
        if (numberOfConnections > potentialConnections.size()) {
            numberOfConnections = potentialConnections.size();
        }

        // now we create the connections
        potentialConnections.subList(0, numberOfConnections)
                .forEach((pair) -> {
                    MapRoom r1 = pair.x;
                    MapRoom r2 = pair.y;
                    // Both directions are added so the link is symmetric.
                    r1.safeAddConnectedRoom(r2);
                    r2.safeAddConnectedRoom(r1);
                });
    }
}
