/*
 * Checks that finding the stairs that lead to the next floor skips stairs that already point into
 * a quest room's sub-zone.
 */
package dot.mapgen3.maps;

import dot.data.MapZone;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.MapZoneReferenceComponent;
import dot.mapgen3.Feature;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class MapGenerator2Test {

	/** A quest room's stairs down already lead into their sub-zone; the next floor is reached by the floor's own. */
	@Test
	void theStairsLinkedToTheNextFloorAreNotTheQuestRoomsStairsIntoItsSubZone() {
		// The floor holds two stairs-down entities with the same tag. They differ only in the zone
		// reference on the first one.
		MapZone floor = new MapZone(null);
		Entity questRoomStairs = stairsDown();
		questRoomStairs.mapZoneReferenceComponent = new MapZoneReferenceComponent();
		Entity floorStairs = stairsDown();
		floor.entities.add(questRoomStairs);
		floor.entities.add(floorStairs);

		// assertSame requires the exact entity without a zone reference, not merely one that looks
		// the same.
		assertSame(floorStairs, MapGenerator2.getChildConnectionFeature(floor));
	}

	/**
	 * Builds a 1x1 stairs_down feature tagged child_connect and wraps it in an entity through a
	 * FeatureComponent.
	 */
	private static Entity stairsDown() {
		Feature feature = new Feature("test", null, "stairs_down", 1, 1);
		feature.tags = new ArrayList<>(List.of("child_connect"));
		Entity entity = new Entity();
		entity.featureComponent = new FeatureComponent(feature);
		return entity;
	}
}
