/*
 * Records which placement a location uses, by key and name only, and whether that placement is
 * currently on the map. Each call fetches the LocationPlacement from LocationPlacementBank. The
 * stored result doubles as the placed flag: addToMap sets it and removeFromMap clears it.
 */
package dot.data.overworld;

import dot.GameContextService;
import dot.data.MapZone;

import java.io.Serializable;

public class LocationPlacementReference implements Serializable {
    private static final long serialVersionUID = 2442670929550815466L;

    public String placementLocationName;
    public String placementLocationKey;
    public LocationPlacementResult result;
    public OverworldLocationFactionStructure getInitialInfluence() {
        LocationPlacement p = LocationPlacementBank.instance.get(placementLocationKey);
        return p.getInitialInfluence();
    }
    public boolean queueRemove;
    public boolean isHabitat;

    /**
     * The key must already be registered in the bank, because the display name is copied from the
     * placement here.
     */
    public LocationPlacementReference(String placementLocationKey) {
        this.placementLocationKey = placementLocationKey;
        LocationPlacement p = LocationPlacementBank.instance.get(this.placementLocationKey);
        this.placementLocationName = p.name;
    }

    public void addToMap(GameContextService gameContextService, OverworldLocation location,
                         LocationPlacementReference reference, MapZone zone) {
        // A second add while placed does nothing, so the content is never added twice.
        if (result != null) return;
        LocationPlacement p = LocationPlacementBank.instance.get(this.placementLocationKey);
        this.result = p.addToMap(gameContextService, location, reference, zone);
    }

    public void removeFromMap (GameContextService gameContextService,
                               OverworldLocation location,
                               LocationPlacementReference reference,
                               MapZone zone) {
        // Removal runs only once after each add; clearing result afterwards lets the placement be
        // added again.
        if (result == null) return;
        LocationPlacement p = LocationPlacementBank.instance.get(this.placementLocationKey);
        p.removeFromMap(gameContextService, location, reference, zone);
        this.result = null;
    }
}
