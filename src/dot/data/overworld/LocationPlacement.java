/*
 * Defines a kind of placement, stored by key in LocationPlacementBank, that can add a location's
 * content to a map zone and later remove it. LocationPlacementReference calls these methods and
 * keeps the returned result.
 */
package dot.data.overworld;

import dot.GameContextService;
import dot.data.MapZone;

public abstract class LocationPlacement {
    public String key;
    public String name;

    public LocationPlacement(String key, String name) {
        this.key = key;
        this.name = name;
    }

    public abstract LocationPlacementResult addToMap(GameContextService gameContextService,
                                                     OverworldLocation location,
                                                     LocationPlacementReference reference,
                                                     MapZone zone);

    public abstract void removeFromMap(GameContextService gameContextService,
                                       OverworldLocation location,
                                       LocationPlacementReference reference,
                                       MapZone zone);

    /**
     * Supplies the faction influence a placed location starts with; LocationPlacementReference
     * forwards to it by key.
     */
    public abstract OverworldLocationFactionStructure getInitialInfluence();
}
