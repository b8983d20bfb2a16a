/*
 * Base for serializable zone processes driven by paired enter and exit calls, each given the game
 * context and the map zone.
 */
package dot.mapprocess;

import dot.GameContextService;
import dot.data.MapZone;

import java.io.Serializable;

public abstract class CustomTimeBasedProcess implements Serializable {
    private static final long serialVersionUID = -4915180894560921916L;

    public abstract void enter(GameContextService s, MapZone zone);

    public abstract void exit(GameContextService s, MapZone zone);
}
