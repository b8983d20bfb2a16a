/*
 * Scatters gremlin floor-bone features, and sometimes mossy rocks, over the rooms and hallways of
 * a generated map. create builds a configured copy from the params. _execute then runs placeRubble
 * on each room and each hallway. placeRubble asks for Center placements through the context's
 * shared tileReservation and records the room's features in the context's placedFeatures list.
 */
package modules.factions.gremlins.mapgenevents;

import dot.GameContextService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.PlacementLocation;
import dot.mapgen3.PlacementRequest;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

public class AddGremlinBoneRubbleMapEvent extends MapgenEvent {
    private static final long serialVersionUID = 1488759198569022173L;
    /**
     * When false, each room or hallway may be skipped at random. When true, every one gets rubble.
     */
    private boolean everyRoom;

    public AddGremlinBoneRubbleMapEvent() {
        super("add_gremlin_bone_rubble");
    }

    @Override
    public MapgenEvent create(Params params) {
        AddGremlinBoneRubbleMapEvent mapgenEvent = new AddGremlinBoneRubbleMapEvent();
        // Read from the "everyRoom" param and false when absent, so the default configuration
        // skips some rooms.
        mapgenEvent.everyRoom = params.getBoolean("everyRoom", false);
        return mapgenEvent;
    }

    @Override
    public void _execute(GameContextService service, MapGenContext context) {
        MapGenContext map = context;
        for (MapRoom room : context.rooms) {
            placeRubble(map, room);
        }
        for (MapRoom room : context.hallways) {
            placeRubble(map, room);
        }
    }

    private void placeRubble(MapGenContext map, MapRoom room) {
        room.mapArea();
        if (!this.everyRoom) {
            // A successful 0.35 roll leaves this room with no rubble at all.
            if (Utils.roll(0.35)) {
                return;
            }
        }
        // The divider caps the bone count by room area. An area of 20 with divider 7 allows 2
        // bones, and with divider 3 it allows 6.
        double divider = 7;
        if (Utils.roll(0.4)) {
            divider = 3;
        }
        int amount = Utils.randInt(2, 7);
        // Clamped to at least 1, so a tiny room still gets one bone even when area divided by
        // divider truncates to 0.
        int max = Math.max(1, (int) (room.area() / divider));
        if (amount > max) {
            amount = max;
        }
        for (int x = 0; x < amount; x++) {
            String type = "gremlin_floorbones_0" + Utils.randInt(1, 7);

            PlacementRequest.placeFeature(type)
                    .atLocation(PlacementLocation.Center)
                    .applyTo(map.tileReservation, room);
        }
        // Only a positive draw places rocks; zero or negative draws leave the loop empty.
        amount = Utils.randInt(-5, 1);
        for (int x = 0; x < amount; x++) {
            PlacementRequest.placeFeature("gremlin_mossyrock")
                    .atLocation(PlacementLocation.Center)
                    .applyTo(map.tileReservation, room);
        }

        // room.features holds every feature in the room, not just the new ones, so the contains
        // check keeps placedFeatures free of duplicates.
        for (PlacedItem feature : room.features) {
            if (!map.placedFeatures.contains(feature)) {
                map.placedFeatures.add(feature);
            }
        }
    }

}
