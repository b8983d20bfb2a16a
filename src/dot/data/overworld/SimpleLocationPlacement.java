/*
 * Base for serializable, add-only map content, kept directly in
 * OverworldLocation.simplePlacements. Unlike LocationPlacement, it has no removal step and returns
 * no result to track.
 */
package dot.data.overworld;

import dot.GameContextService;
import dot.data.MapZone;

import java.io.Serializable;

public abstract class SimpleLocationPlacement implements Serializable {
    private static final long serialVersionUID = -6216416933411523356L;

    public String key;
    public SimpleLocationPlacement (String key) {
        this.key = key;
    }

    public abstract void addToMap(GameContextService gameContextService,
                                  OverworldLocation location,
                                  MapZone zone);
}
