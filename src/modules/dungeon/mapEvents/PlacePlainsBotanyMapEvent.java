/*
 * Map-generation event that scatters plains vegetation and ore: it builds a list of
 * PlaceFeatureClumpsMapEvent instances and then runs each one against the same context. Each layer
 * method rolls once with Utils.randDouble to choose an abundance tier, sets clump size, features
 * per clump and clump count for that tier, and either adds the event to the list or leaves it out.
 * Trees are added first and ore rocks last. create ignores its params, so every instance behaves
 * the same.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

public class PlacePlainsBotanyMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -7083764989538421070L;

	public PlacePlainsBotanyMapEvent() {
		super("place_plains_botany");
	}

	@Override
	public MapgenEvent create(Params params) {
		return new PlacePlainsBotanyMapEvent();
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		ArrayList<MapgenEvent> events = new ArrayList<>();

		System.out.println("Adding Plants");

		layer0(events);
		layer1(events);
		layer2(events);
		layer3(events);
		layer5(events);
		layer6(events);
		layer7(events);

		ambersteelRocks(events);

		// Events run in list order against the same context, so each later layer runs after
		// earlier layers have placed their features.
		for (int x = 0; x < events.size(); x++) {
			MapgenEvent event = events.get(x);
			event.execute(service, context);
		}
	}

	private void ambersteelRocks(ArrayList<MapgenEvent> events) {
		// One roll picks the tier: below 0.4 no rocks, below 0.85 one or two small clumps, below
		// 0.96 two or three slightly larger clumps, and from 0.96 up a rich seam.
		double roll = Utils.randDouble();
		if (roll < 0.4) {
			System.out.println("\tAmbersteel - none");
			return;
		}

		PlaceFeatureClumpsMapEvent rocks = new PlaceFeatureClumpsMapEvent();
		rocks.feature = Feature.get("ambersteel_oreheap");
		rocks.featurePadding(1);

		if (roll < 0.85) {
			System.out.println("\tAmbersteel - a rock or two");

			rocks.clumpSize(3, 3);
			rocks.featuresPerClump(1, 1);
			rocks.clumpsToPlace(1, 2);

			events.add(rocks);
		} else if (roll < 0.96) {
			System.out.println("\tAmbersteel - a scattering of rocks");

			rocks.clumpSize(4, 4);
			rocks.featuresPerClump(1, 2);
			rocks.clumpsToPlace(2, 3);

			events.add(rocks);
		} else {
			// The rich seam drops the padding to 0 and adds an alternate ore heap feature, with
			// three features in each 6 by 6 clump.
			rocks.featurePadding(0);
			rocks.featureAlt = Feature.get("ambersteel_oreheap_02");
			System.out.println("\tAmbersteel - a rich seam");

			rocks.clumpSize(6, 6);
			rocks.featuresPerClump(3, 3);
			rocks.clumpsToPlace(2, 3);

			events.add(rocks);
		}
	}

	private void layer0(ArrayList<MapgenEvent> events) {
		// Layer 0 - Big trees
		double roll = Utils.randDouble();

		PlaceFeatureClumpsMapEvent oakTree = new PlaceFeatureClumpsMapEvent();
		oakTree.feature = Feature.get("oak");
		oakTree.clumpSize(5, 6);
		oakTree.featuresPerClump(1, 3);
		oakTree.featurePadding(1);

		// Every branch adds the oak event: below 0.3 average, 0.3 to 0.4 many, 0.4 to 0.7 few, and
		// the rest almost none with clumpsToPlace(0, 1), which allows zero clumps.
		if (roll < 0.3) {
			System.out.println("\tOak trees - average amount");

			oakTree.clumpsToPlace(2, 4);
			events.add(oakTree);
		} else if (roll < 0.4) {
			System.out.println("\tOak trees - many trees");

			oakTree.clumpsToPlace(4, 6);
			events.add(oakTree);
		} else if (roll < 0.7) {
			System.out.println("\tOak trees - few trees");

			oakTree.clumpsToPlace(1, 2);
			events.add(oakTree);
		} else {
			System.out.println("\tOak trees - almost no trees");

			oakTree.clumpsToPlace(0, 1);
			events.add(oakTree);
		}
	}

	private void layer5(ArrayList<MapgenEvent> events) {
		// Layer 5 - Berry Bushes
		double roll = Utils.randDouble();

		PlaceFeatureClumpsMapEvent berryBush = new PlaceFeatureClumpsMapEvent();
		berryBush.feature = Feature.get("berry_bush");
		berryBush.clumpSize(4, 4);

		// Tiers by roll: below 0.5 average, 0.5 to 0.55 many, 0.55 to 0.9 few, 0.9 and up almost
		// none; only the many tier raises features per clump to 4.
		if (roll < 0.50) {
			System.out.println("\tBerries - average amount of berries");

			berryBush.featuresPerClump(1, 3);
			berryBush.clumpsToPlace(4, 8);
			events.add(berryBush);
		} else if (roll < 0.55) {
			System.out.println("\tBerries - many berries");
			berryBush.featuresPerClump(1, 4);
			berryBush.clumpsToPlace(6, 10);
			events.add(berryBush);
		} else if (roll < 0.90) {
			System.out.println("\tBerries - few berries");
			berryBush.featuresPerClump(1, 3);
			berryBush.clumpsToPlace(3, 5);
			events.add(berryBush);
		} else {
			System.out.println("\tBerries - almost no berries");
			berryBush.featuresPerClump(1, 3);
			berryBush.clumpsToPlace(1, 2);
			events.add(berryBush);
		}
	}

	private void layer3(ArrayList<MapgenEvent> events) {
		PlaceFeatureClumpsMapEvent feverfew = new PlaceFeatureClumpsMapEvent();
		feverfew.feature = Feature.get("feverfew");
		feverfew.featuresPerClump(1, 5);
		feverfew.clumpSize(5, 3);

		double roll = Utils.randDouble();
		// The first branch raises the minimum features per clump from 1 to 2, and the many branch
		// replaces the 5 by 3 clump size with 2 by 5; rolls of 0.75 and above add nothing, so the
		// configured event is discarded.
		if (roll < 0.5) {
			System.out.println("\tLayer 3 - A few feverfew");

			feverfew.featuresPerClump(2, 5);
			feverfew.clumpsToPlace(1, 3);
			events.add(feverfew);
		} else if (roll < 0.6) {
			System.out.println("\tLayer 3 - Many feverfew");

			feverfew.clumpsToPlace(4, 12);
			feverfew.clumpSize(2, 5);

			events.add(feverfew);
		} else if (roll < 0.75) {
			System.out.println("\tLayer 3 - A tiny tiny amount of feverfew");
			feverfew.clumpsToPlace(1, 1);
			events.add(feverfew);
		} else {
			System.out.println("\tLayer 3 - No feverfew");
		}
	}

	private void layer2(ArrayList<MapgenEvent> events) {
		PlaceFeatureClumpsMapEvent lillyweed = new PlaceFeatureClumpsMapEvent();
		lillyweed.feature = Feature.get("lillyweed");
		lillyweed.featuresPerClump(2, 4);
		lillyweed.clumpSize(6, 6);

		double roll = Utils.randDouble();
		// These checks use <= unlike the other layers: up to 0.15 gives many, up to 0.70 a few,
		// anything higher none.
		if (roll <= 0.15) {
			System.out.println("\tLayer 2 - Many lillyweed");
			lillyweed.clumpsToPlace(4, 5);
			events.add(lillyweed);
		} else if (roll <= 0.70) {
			System.out.println("\tLayer 2 - A few lillyweed");
			lillyweed.clumpsToPlace(2, 3);
			events.add(lillyweed);
		} else {
			System.out.println("\tLayer 2 - No lillyweed");
		}
	}

	private void layer1(ArrayList<MapgenEvent> events) {
		PlaceFeatureClumpsMapEvent nerine = new PlaceFeatureClumpsMapEvent();
		nerine.feature = Feature.get("nerine");
		nerine.featuresPerClump(3, 6);
		nerine.clumpsToPlace(2, 4);
		nerine.clumpSize(5, 5);

		PlaceFeatureClumpsMapEvent aloevera = new PlaceFeatureClumpsMapEvent();
		aloevera.feature = Feature.get("aloe_vera");
		aloevera.featuresPerClump(3, 5);
		aloevera.clumpsToPlace(2, 4);
		aloevera.clumpSize(5, 5);

		// Both plants are configured up front; each branch adds one, both or neither.
		double roll = Utils.randDouble();
		if (roll < 0.50) {
			System.out.println("\tLayer 1 - Some nerine and aloe_vera");
			events.add(nerine);
			events.add(aloevera);
		} else if (roll < 0.7) {
			// A coin flip decides whether this branch raises the clump count to 4 to 7.
			if (Utils.randBoolean()) {
				System.out.println("\tLayer 1 - Many nerine");
				nerine.clumpsToPlace(4, 7);
				nerine.featuresPerClump(3, 6);
			} else {
				System.out.println("\tLayer 1 - Some nerine");
			}
			events.add(nerine);
		} else if (roll < 0.9) {
			if (Utils.randBoolean()) {
				System.out.println("\tLayer 1 - Many aloe_vera");
				aloevera.clumpsToPlace(4, 7);
				aloevera.featuresPerClump(3, 6);
			} else {
				System.out.println("\tLayer 1 - Some aloe_vera");
			}
			events.add(aloevera);
		} else if (roll < 0.98) {
			System.out.println("\tLayer 1 - Hardly any nerine and aloe_vera");
			nerine.clumpsToPlace(0, 2);
			events.add(nerine);
			aloevera.clumpsToPlace(0, 2);
			events.add(aloevera);
		}
	}

	private void layer6(ArrayList<MapgenEvent> events) {
		// Layer 6 - Ashwood Trees
		double roll = Utils.randDouble();

		PlaceFeatureClumpsMapEvent ashwood = new PlaceFeatureClumpsMapEvent();
		ashwood.feature = Feature.get("ashwood");
		ashwood.clumpSize(2, 2);
		ashwood.featuresPerClump(1, 1);
		ashwood.featurePadding(1);

		// Only rolls below 0.15 add ashwood, as one or two clumps of a single tree each.
		if (roll < 0.15) {
			System.out.println("\tAshwood trees - rare (1-2 trees)");

			ashwood.clumpsToPlace(1, 2);
			events.add(ashwood);
		} else {
			System.out.println("\tAshwood trees - no ashwood");
		}
	}

	private void layer7(ArrayList<MapgenEvent> events) {
		// Layer 7 - Bloodwood Trees
		double roll = Utils.randDouble();

		PlaceFeatureClumpsMapEvent bloodwood = new PlaceFeatureClumpsMapEvent();
		bloodwood.feature = Feature.get("bloodwood");
		// Same shape as the ashwood layer but with an alternate bloodwood feature, likewise added
		// only for rolls below 0.15.
		bloodwood.featureAlt = Feature.get("bloodwood_02");
		bloodwood.clumpSize(2, 2);
		bloodwood.featuresPerClump(1, 1);
		bloodwood.featurePadding(1);

		if (roll < 0.15) {
			System.out.println("\tBloodwood trees - rare (1-2 trees)");

			bloodwood.clumpsToPlace(1, 2);
			events.add(bloodwood);
		} else {

			System.out.println("\tBloodwood trees - no bloodwood");
		}
	}

}
