/*
 * Resolves random door choices into a concrete side.
 */
package modules.factions.durankirefugees.decorators;

import dalrovel.Utils;

public class TempleTreasureTrapDoorUtility {

    /**
     * Figures out which door to trap.
     */
    public static TempleTreasureTrapDoor randomDoor(TempleTreasureTrapDoor trappedDoor) {
        // A roll of 1 on a d10 yields Neither; any other roll falls through to the Random case
        // below.
        if (trappedDoor == TempleTreasureTrapDoor.Random_MayBeNeither) {
            int d10 = Utils.randInt(1, 10);

            if (d10 == 1)
                trappedDoor = TempleTreasureTrapDoor.Neither;
            else
                trappedDoor = TempleTreasureTrapDoor.Random;
        }

        if (trappedDoor == TempleTreasureTrapDoor.Random) {
            int d6 = Utils.randInt(1, 6);
            // Rolls of 1–3 pick Left and 4–6 pick Right; fixed values pass through unchanged.
            if (d6 <= 3)
                trappedDoor = TempleTreasureTrapDoor.Left;
            else
                trappedDoor = TempleTreasureTrapDoor.Right;
        }

        return trappedDoor;
    }
}
