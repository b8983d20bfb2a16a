/*
 * Pushes overlapping rooms apart in repeated ticks until a tick finds no overlap within the spread
 * buffers, then truncates the positions to whole numbers. Each execute overload loops its tick
 * method while that method reports a move, and throws TimeOutException when the tick count reaches
 * maxAttempts. A push moves a room along the normalized line between the two centers, scaled by
 * the other room's share of the pair's combined area, so the smaller room moves further. When
 * goSlow is set, ticks total their push lengths in addAmount, and the first execute uses that
 * total to pause between ticks.
 */
package dot.mapgen3.tools;

import dot.Logger;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;

import dalrovel.Utils;
import dalrovel.physics.Vector2D;

import java.util.ArrayList;

public class RoomForceSpreader {
    public int maxAttempts;
    public boolean minSpread;
    public boolean goSlow;

    /**
     * Total push length of the latest tick, added to only when goSlow is set. spreadRoomTick and
     * the two-argument spreadRoomsTick reset it, but the collision-room tick does not.
     */
    private double addAmount;

    public static class TimeOutException extends RuntimeException {
        private static final long serialVersionUID = 20250814L;

        public final int attempts;

        public TimeOutException(int attempts) {
            super("Spread rooms timed out after " + attempts + " attempts.");
            this.attempts = attempts;
        }
    }

    public RoomForceSpreader() {
        // Allows 625 ticks before giving up.
        maxAttempts = 25 * 25;
    }

    public void execute(ArrayList<MapRoom> rooms) {
        int count = 0;

        while (spreadRoomsTick(rooms, count)) {
            count++;

            if (goSlow) {
                // Small ticks of under 8 units get no pause; otherwise the pause is addAmount
                // capped at 40, so 25.7 gives 25.
                if (addAmount < 8) {

                } else {
                    int sleepAmount = (int)Math.min(40, addAmount);
                    Utils.sleep(sleepAmount);
                }
            }

            // The check runs after the increment, so the exception reports exactly maxAttempts
            // ticks.
            if (count >= maxAttempts) {
                Logger.logDevelop("RoomForceSpreader:timeout:" + count);
                throw new TimeOutException(count);
            }
        }

        // Truncation runs only once the rooms are settled, because ticks need fractional positions
        // to make small moves.
        for (MapRoom room : rooms) {
            room.position.x = (int)room.position.x;
            room.position.y = (int)room.position.y;
        }

        // Adds one to count the final tick, which found no overlap.
        Logger.logDevelop("RoomForceSpreader:" + (count + 1));
    }

    public void execute(ArrayList<MapRoom> rooms, ArrayList<MapRoom> collisionRooms) {
        int count = 0;

        while (spreadRoomsTick(rooms, collisionRooms, count)) {
            count++;

            if (count >= maxAttempts) {
                Logger.logDevelop("RoomForceSpreader:timeout:" + count);
                throw new TimeOutException(count);
            }
        }

        for (MapRoom room : rooms) {
            room.position.x = (int)room.position.x;
            room.position.y = (int)room.position.y;
        }

        Logger.logDevelop("RoomForceSpreader:" + (count + 1));
    }

    public void execute(ArrayList<MapRoom> rooms, MapRoom room) {
        int count = 0;

        // The center is fixed once from the bounding box of the list before any move, so it does
        // not drift as the room moves.
        Vector2D center = MapUtil.getBoundingBox(rooms).getCenter().toVector();

        while (spreadRoomTick(center, rooms, room, count)) {
            count++;

            if (count >= maxAttempts) {
                Logger.logDevelop("RoomForceSpreader:timeout:" + count);
                throw new TimeOutException(count);
            }
        }

        room.position.x = (int)room.position.x;
        room.position.y = (int)room.position.y;

        Logger.logDevelop("RoomForceSpreader:" + (count + 1));
    }

    /**
     * Each tick first steps the room one unit straight away from center and then pushes it out of
     * any room it overlaps, moving only this room. It returns true only if an overlap was found,
     * so the outward step alone does not keep the loop running.
     */
    public boolean spreadRoomTick(Vector2D center, ArrayList<MapRoom> rooms, MapRoom room, int count) {
        boolean didUpdate = false;
        MapRoom room2;
        MapRoom room1 = room;

        addAmount = 0;

        int x = 0;

        Vector2D diff = room.getCenter().sub(center).normalize();

        room.position.x += diff.x;
        room.position.y += diff.y;

        for (x = 0; x < rooms.size(); x++) {
            room2 = rooms.get(x);
            // The room may be in the list itself, and comparing it with itself would always
            // overlap.
            if (room1 == room2) continue;

            int buffer = Math.min(room1.spreadBuffer, room2.spreadBuffer);

            if (room1.intersects(room2.shrink(-buffer))) {
                Vector2D vector = room1.getCenter().sub(room2.getCenter()).normalize();
                if (vector.distanceSq() < 0.04) {
                    // vector is near zero, make random
                    vector.addMe(Utils.randDouble(), Utils.randDouble());
                }

                int totalArea = room1.area() + room2.area();

                Vector2D amount;

                // For example, if room1 has area 20 and room2 has area 60, the total is 80 and
                // room1 moves 0.75 of the unit direction.
                amount = vector.scale(room2.area() / (double)totalArea);
                if (goSlow) {
                    addAmount += amount.distance();
                }

                room1.position.addMe(amount);
                didUpdate = true;

            }
        }

        return didUpdate;
    }

    /**
     * Rooms in the first list push each other apart, and each is also pushed away from every
     * collision room, which never moves.
     */
    public boolean spreadRoomsTick(ArrayList<MapRoom> rooms, ArrayList<MapRoom> collisionRooms, int count) {
        boolean didUpdate = false;
        MapRoom room2;
        MapRoom room1;

        int x = 0;
        int y = 0;

        for (x = 0; x < rooms.size(); x++) {
            room1 = rooms.get(x);

            // Starting y at x + 1 visits each pair once, and that single visit moves both rooms in
            // opposite directions.
            for (y = x+1; y < rooms.size(); y++) {
                room2 = rooms.get(y);
                // The same object appearing twice in the list is rejected.
                if (room1 == room2) throw new RuntimeException();
                int buffer = Math.min(room1.spreadBuffer, room2.spreadBuffer);

                if (room1.intersects(room2.shrink(-buffer))) {
                    Vector2D vector = room1.getCenter().sub(room2.getCenter()).normalize();
                    if (vector.distanceSq() < 0.01) {
                        vector.addMe(Utils.randDouble(), Utils.randDouble());
                    }

                    int totalArea = room1.area() + room2.area();

                    room1.position.addMe(vector.scale(room2.area() / (double)totalArea));

                    room2.position.subMe(vector.scale(room1.area() / (double)totalArea));

                    didUpdate = true;

                }
            }

            for (MapRoom collisionRoom : collisionRooms) {
                room2 = collisionRoom;
                int buffer = Math.min(room1.spreadBuffer, room2.spreadBuffer);
                if (room1.intersects(room2.shrink(-buffer))) {
                    Vector2D vector = room1.getCenter().sub(room2.getCenter()).normalize();
                    if (vector.distanceSq() < 0.01) {
                        vector.addMe(Utils.randDouble(), Utils.randDouble());
                    }

                    int totalArea = room1.area() + room2.area();

                    // collision rooms stay put; only room1 is pushed away
                    room1.position.addMe(vector.scale(room2.area() / (double)totalArea));

                    didUpdate = true;
                }
            }
        }

        return didUpdate;
    }


    /**
     * Works like the collision-room tick without fixed rooms, but lets minSpread choose the buffer
     * and scales each push by a random factor.
     */
    public boolean spreadRoomsTick(ArrayList<MapRoom> rooms, int count) {
        boolean didUpdate = false;
        MapRoom room2;
        MapRoom room1;

        Vector2D room1Center;

        addAmount = 0;

        int x = 0;
        int y = 0;

        for (x = 0; x < rooms.size(); x++) {
            room1 = rooms.get(x);
            room1Center = room1.getCenter();

            for (y = x + 1; y < rooms.size(); y++) {
                room2 = rooms.get(y);

                if (room1 == room2) {
                    throw new RuntimeException();
                }

                int buffer = 0;

                // Taking the smaller buffer spaces rooms more tightly; for buffers 2 and 5,
                // minSpread gives 2 and otherwise 5.
                if (minSpread) {
                    buffer = Math.min(room1.spreadBuffer, room2.spreadBuffer);
                } else {
                    buffer = Math.max(room1.spreadBuffer, room2.spreadBuffer);
                }

                if (room1.intersects((room2.expand(buffer)))) {
                    // room1Center is read once per outer room, so later pairs in the same row use
                    // room1's center from before it was pushed in this tick.
                    Vector2D vector = room1Center.sub(room2.getCenter()).normalize();
                    if (vector.distanceSq() < 0.01) {
                        vector.addMe(Utils.randDouble(), Utils.randDouble());
                    }

                    int totalArea = room1.area() + room2.area();

                    Vector2D addVector1, addVector2;

                    double shift1, shift2;

                    // each push is scaled by a small random factor around 0.95
                    shift1 = 0.95 + Utils.randDouble(-0.05, 0.05);
                    // With areas 20 and 60 and both shifts at 0.95, room1 moves 0.7125 and room2
                    // moves 0.2375 in the opposite direction.
                    addVector1 = vector.scale(shift1 * ((double)room2.area() / (double)totalArea));
                    room1.position.addMe(addVector1);

                    shift2 = 0.95 + Utils.randDouble(-0.05, 0.05);
                    addVector2 = vector.scale(shift2 * ((double)room1.area() / (double)totalArea));
                    room2.position.subMe(addVector2);

                    // The amounts are collected only for execute to size its pause.
                    if (goSlow) {
                        addAmount += addVector1.distance() + addVector2.distance();
                    }

                    didUpdate = true;

                }
            }
        }

        return didUpdate;
    }

}
