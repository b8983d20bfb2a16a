/*
 * Builds a random mix of plant clump events and runs them on the current map. Five independent
 * layer methods each roll once and append zero or more configured PlaceFeatureClumpsMapEvent
 * instances to a shared list. The clump events only run after all layers have chosen, in layer
 * order 1 to 5. Each choice is printed to standard output.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

/*
	Place Sparse Botany
	
*/
public class PlaceSparseBotanyMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 2881438537449200806L;

	public PlaceSparseBotanyMapEvent() {
		super("place_sparse_botany");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		// Takes no parameters; all amounts are rolled inside _execute, so each run differs.
		return new PlaceSparseBotanyMapEvent();
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		ArrayList<MapgenEvent> events = new ArrayList<>();
		
		System.out.println("Adding Plants");
		
		layer1(events);
		layer2(events);
		layer3(events);
		layer4(events);
		layer5(events);
		
		for (MapgenEvent event : events) {
			// Each child runs through execute rather than _execute, with the same service and
			// context as this event.
			event.execute(service, context);
		}
	}

	private void layer5(ArrayList<MapgenEvent> events) {
		double roll = Utils.randDouble();
		PlaceFeatureClumpsMapEvent berryBush = new PlaceFeatureClumpsMapEvent();
		berryBush.feature = Feature.get("berry_bush");
		berryBush.clumpSize(4, 4);

		// 30% chance of one or two small berry clumps; otherwise no berries are added.
		if (roll < 0.3) {
			System.out.println("\tBerries - almost no berries");
			berryBush.featuresPerClump(1, 3);
			berryBush.clumpsToPlace(1, 2);
			events.add(berryBush);
			return;
		}
		
		System.out.println("\tBerries - No berries");
	}

	private void layer4(ArrayList<MapgenEvent> events) {
		// One roll is split into four 10% bands: nerine below 0.1, aloe vera below 0.2, lillyweed
		// below 0.3 and feverfew below 0.4. From 0.4 up, which is 60% of rolls, nothing is added.
		double roll = Utils.randDouble();
		
		// Tiny bits of different flowers:
		if (roll < 0.1) {
			PlaceFeatureClumpsMapEvent nerine = new PlaceFeatureClumpsMapEvent();
			nerine.feature = Feature.get("nerine");
			nerine.featuresPerClump(1, 3);
			nerine.clumpSize(4, 4);
			
			events.add(nerine);
			
			// Within a band, a 20% second roll gives 4 to 6 clumps instead of the small amount.
			// Setting clumpsToPlace after the add still takes effect because the list holds the
			// same object.
			if (Utils.roll(0.2)) {
				nerine.clumpsToPlace(4, 6);
				System.out.println("\tFlowers - Some nerine");
			}
			else {
				nerine.clumpsToPlace(1, 2);
				System.out.println("\tFlowers - Tiny bit of nerine");
			}
			
			return;
		}

		if (roll < 0.2) {
			PlaceFeatureClumpsMapEvent aloeVera = new PlaceFeatureClumpsMapEvent();
			aloeVera.feature = Feature.get("aloe_vera");
			aloeVera.featuresPerClump(1, 3);
			aloeVera.clumpSize(4, 4);

			if (Utils.roll(0.2)) {
				aloeVera.clumpsToPlace(4, 6);
				System.out.println("\tFlowers - Some aloe_vera");
			}
			else {
				aloeVera.clumpsToPlace(1, 2);
				System.out.println("\tFlowers - Tiny bit of aloe_vera");
			}
			
			events.add(aloeVera);
			return;
		}
		
		if (roll < 0.3) {
			PlaceFeatureClumpsMapEvent lillyweed = new PlaceFeatureClumpsMapEvent();
			lillyweed.feature = Feature.get("lillyweed");
			lillyweed.featuresPerClump(1, 3);
			// Lillyweed and feverfew use 5 by 5 clumps and up to 3 small clumps, unlike the 4 by 4
			// nerine and aloe vera.
			lillyweed.clumpSize(5, 5);

			if (Utils.roll(0.2)) {
				lillyweed.clumpsToPlace(4, 6);
				System.out.println("\tFlowers - Some lillyweed");
			}
			else {
				lillyweed.clumpsToPlace(1, 3);
				System.out.println("\tFlowers - Tiny bit of lillyweed");
			}
			
			events.add(lillyweed);
			return;
		}

		if (roll < 0.4) {
			PlaceFeatureClumpsMapEvent feverfew = new PlaceFeatureClumpsMapEvent();
			feverfew.feature = Feature.get("feverfew");
			feverfew.featuresPerClump(1, 3);
			feverfew.clumpSize(5, 5);
			
			if (Utils.roll(0.2)) {
				feverfew.clumpsToPlace(4, 6);
				System.out.println("\tFlowers - Some feverfew");
			}
			else {
				feverfew.clumpsToPlace(1, 3);
				System.out.println("\tFlowers - Tiny bit of feverfew");
			}
			
			events.add(feverfew);
			return;
		}
	}

	private void layer3(ArrayList<MapgenEvent> events) {
		PlaceFeatureClumpsMapEvent feverfew = new PlaceFeatureClumpsMapEvent();
		feverfew.feature = Feature.get("feverfew");
		feverfew.featuresPerClump(1, 4);
		feverfew.clumpSize(5, 3);

		double roll = Utils.randDouble();
		// 10% chance of a single feverfew clump; otherwise nothing is added.
		if (roll < 0.1) {
			System.out.println("\tLayer 3 - A tiny tiny amount of feverfew");
			feverfew.clumpsToPlace(1, 1);
			events.add(feverfew);
			return;
		}
		
		System.out.println("\tLayer 3 - No feverfew");
	}

	private void layer2(ArrayList<MapgenEvent> events) {
		PlaceFeatureClumpsMapEvent lillyweed = new PlaceFeatureClumpsMapEvent();
		lillyweed.feature = Feature.get("lillyweed");
		lillyweed.featuresPerClump(2, 4);
		lillyweed.clumpSize(6, 6);

		double roll = Utils.randDouble();
		// 10% chance of 2 to 3 lillyweed clumps of 6 by 6.
		if (roll < 0.1) {
			System.out.println("\tLayer 2 - A few lillyweed");
			lillyweed.clumpsToPlace(2, 3);
			events.add(lillyweed);
			return;
		}
		
		System.out.println("\tLayer 2 - No lillyweed");
	}

	private void layer1(ArrayList<MapgenEvent> events) {
		// Patches of plants like nerine and aloe vera
		PlaceFeatureClumpsMapEvent nerine = new PlaceFeatureClumpsMapEvent();
		nerine.feature = Feature.get("nerine");
		nerine.featuresPerClump(1, 3);
		nerine.clumpsToPlace(1, 4);
		nerine.clumpSize(4, 4);
		
		PlaceFeatureClumpsMapEvent aloevera = new PlaceFeatureClumpsMapEvent();
		aloevera.feature = Feature.get("aloe_vera");
		aloevera.featuresPerClump(1, 3);
		aloevera.clumpsToPlace(1, 4);
		aloevera.clumpSize(4, 4);
		
		// One roll is split into bands: below 0.5 both plants (50%), 0.5 to 0.7 nerine only (20%),
		// 0.7 to 0.9 aloe vera only (20%), 0.9 to 0.98 both with 0 to 2 clumps (8%). The remaining
		// 2% adds neither plant and prints nothing.
		double roll = Utils.randDouble();
		if (roll < 0.5) {
			System.out.println("\tLayer 1 - Some nerine and aloe_vera");
			events.add(nerine);
			events.add(aloevera);
			return;
		}

		if (roll < 0.7) {
			System.out.println("\tLayer 1 - Some nerine");
			events.add(nerine);
			return;
		}

		if (roll < 0.9) {
			System.out.println("\tLayer 1 - Some aloe_vera");
			events.add(aloevera);
			return;
		}

		if (roll < 0.98) {
			System.out.println("\tLayer 1 - Hardly any nerine and aloe_vera");
			// Both events were built with 1 to 4 clumps above; this branch lowers the range before
			// adding them.
			nerine.clumpsToPlace(0, 2);
			events.add(nerine);
			
			aloevera.clumpsToPlace(0, 2);
			events.add(aloevera);
			return;
		}
	}

}
