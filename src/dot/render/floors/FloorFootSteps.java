/*
 * Holds the light and heavy footstep sound tables for a floor.
 */
package dot.render.floors;

import dot.data.sounds.SoundTable;

public class FloorFootSteps {
    public SoundTable light, heavy;
}
