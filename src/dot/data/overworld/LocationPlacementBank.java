/*
 * Single shared registry from placement key to LocationPlacement; the private constructor makes
 * instance the only one.
 */
package dot.data.overworld;

import dot.data.Bank;

public class LocationPlacementBank extends Bank<String, LocationPlacement> {
    public static LocationPlacementBank instance = new LocationPlacementBank();

    private LocationPlacementBank() {
    }
}
