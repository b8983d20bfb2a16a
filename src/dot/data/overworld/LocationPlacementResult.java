/*
 * Records what one placement added to the map: an entity reference, the covered area and its timed
 * events. The events list starts empty rather than null.
 */
package dot.data.overworld;

import dalrovel.map.MapArea;

import java.io.Serializable;
import java.util.ArrayList;

public class LocationPlacementResult implements Serializable {
    private static final long serialVersionUID = -3864570776716653501L;
    public String entityReference;
    public MapArea area;
    public ArrayList<LocationPlacementTimedEvent> locationPlacementTimedEvents;

    public LocationPlacementResult() {
        locationPlacementTimedEvents = new ArrayList<>();
    }
}
