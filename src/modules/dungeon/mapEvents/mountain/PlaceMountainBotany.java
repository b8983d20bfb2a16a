/*
 * Lays out the plant cover of a mountain map by building a list of PlaceFeatureClumpsMapEvent
 * instances, each set up for one plant, and running them against the same context. _execute calls
 * five layer methods in a fixed order. Depending on random rolls, each layer adds none, one or two
 * clump events. The collected events run only after every layer has made its choice.
 */
package modules.dungeon.mapEvents.mountain;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Utils;

import java.util.ArrayList;

import modules.dungeon.mapEvents.PlaceFeatureClumpsMapEvent;

public class PlaceMountainBotany extends MapgenEvent{
	private static final long serialVersionUID = 7504865522878036495L;

	public PlaceMountainBotany() {
		super("place_mountain_botany");
	}

	@Override
	public MapgenEvent create(Params params){
		// Params are ignored, so every instance behaves the same and all tuning lives in the layer
		// methods.
		return new PlaceMountainBotany();
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context){
		// Events are gathered first and run in insertion order: nerine, then lillyweed/feverfew,
		// lily/daisy, elweiss, and berries last.
		ArrayList<MapgenEvent> events = new ArrayList<MapgenEvent>();
		System.out.println("Adding Plants");
		layer1(events);
		layer2(events);
		layer3(events);
		layer4(events);
		layer5(events);
		
		for(MapgenEvent event : events){
			event.execute(service, context);
		}
	}

	private void layer5(ArrayList<MapgenEvent> events){
		// One roll is split into four bands: below 0.5 gives average (50%), 0.5 up to 0.55 gives
		// many (5%), 0.55 up to 0.90 gives few (35%), and the rest gives almost none (10%). Every
		// band adds the bush; only the clump counts change.
		double roll = Utils.randDouble();
		PlaceFeatureClumpsMapEvent berryBush = new PlaceFeatureClumpsMapEvent();
		berryBush.feature = Feature.get("strawberry_bush");
		berryBush.clumpSize(4, 4);
		if(roll < 0.5){ // Just get some
			System.out.println("\tBerries - average amount of berries");
			berryBush.featuresPerClump(1, 3);
			berryBush.clumpsToPlace(4, 8);
			events.add(berryBush);
		}else if(roll < 0.55){ // This is your lucky day
			System.out.println("\tBerries - many berries");
			berryBush.featuresPerClump(1, 4);
			berryBush.clumpsToPlace(6, 10);
			events.add(berryBush);
		}else if(roll < 0.90){ // Few berries
			System.out.println("\tBerries - few berries");
			berryBush.featuresPerClump(1, 3);
			berryBush.clumpsToPlace(3, 5);
			events.add(berryBush);
		}else{
			System.out.println("\tBerries - almost no berries");
			berryBush.featuresPerClump(1, 3);
			berryBush.clumpsToPlace(1, 2);
			events.add(berryBush);
		}
	}

	private void layer4(ArrayList<MapgenEvent> events){
		PlaceFeatureClumpsMapEvent elweiss = new PlaceFeatureClumpsMapEvent();
		elweiss.feature = Feature.get("elweiss");
		// With one feature per clump and 1x1 clumps, each clump is a single plant, giving 6 to 14
		// placements.
		elweiss.featuresPerClump(1, 1);
		elweiss.clumpsToPlace(6, 14);
		elweiss.clumpSize(1, 1);
		// Elweiss sets minHeight to 1, whereas lily and daisy below set maxHeight to 1.
		elweiss.minHeight = 1;
		events.add(elweiss);
	}

	private void layer3(ArrayList<MapgenEvent> events){
		PlaceFeatureClumpsMapEvent lily = new PlaceFeatureClumpsMapEvent();
		lily.feature = Feature.get("lily");
		lily.featuresPerClump(3, 8);
		lily.clumpsToPlace(1, 3);
		lily.clumpSize(9, 9);
		lily.maxHeight = 1;

		PlaceFeatureClumpsMapEvent daisy = new PlaceFeatureClumpsMapEvent();
		daisy.feature = Feature.get("daisy");
		daisy.featuresPerClump(2, 7);
		daisy.clumpsToPlace(1, 3);
		daisy.clumpSize(9, 9);
		daisy.maxHeight = 1;

		// Lily and daisy are rolled independently at 0.8 each, so both appear with chance 0.64,
		// and neither with chance 0.04.
		double roll = Utils.randDouble();
		if(roll < 0.8){
			System.out.println("\tFlowers - Some lily");
			events.add(lily);
		}

		roll = Utils.randDouble();
		if(roll < 0.8){
			System.out.println("\tFlowers - Some daisy");
			events.add(daisy);
		}
	}

	private void layer1(ArrayList<MapgenEvent> events){
		PlaceFeatureClumpsMapEvent nerine = new PlaceFeatureClumpsMapEvent();
		nerine.feature = Feature.get("nerine");
		nerine.featuresPerClump(1, 5);
		nerine.clumpsToPlace(4, 5);
		// The clumpsToPlace range of 4 to 5 set above is overwritten in the second branch below.
		nerine.clumpSize(6, 4);

		// roll(0.05) is tried first, and roll(0.4) only when it fails. If both fail, no nerine
		// event is added and only a message is printed.
		if(Utils.roll(0.05)){
			System.out.println("\tLayer 2 - Many nerine");
			// The first branch sets the same 4 to 5 range again, so it keeps the value set above.
			nerine.clumpsToPlace(4, 5);
			events.add(nerine);
		}else if(Utils.roll(0.4)){
			System.out.println("\tLayer 2 - A few nerine");
			nerine.clumpsToPlace(2, 3);
			events.add(nerine);
		}else{
			System.out.println("\tLayer 2 - Few Nerine");
		}
	}

	private void layer2(ArrayList<MapgenEvent> events){
		// Add lillyweed and feverfew
		PlaceFeatureClumpsMapEvent lillyweed = new PlaceFeatureClumpsMapEvent();
		lillyweed.feature = Feature.get("lillyweed");
		lillyweed.featuresPerClump(1, 3);
		lillyweed.clumpsToPlace(1, 3);
		lillyweed.clumpSize(4, 3);

		PlaceFeatureClumpsMapEvent feverfew = new PlaceFeatureClumpsMapEvent();
		feverfew.feature = Feature.get("feverfew");
		feverfew.featuresPerClump(1, 4);
		feverfew.clumpsToPlace(1, 3);
		feverfew.clumpSize(4, 4);

		// One roll gives 40% lillyweed only, 45% feverfew only, and 15% both.
		double roll = Utils.randDouble();
		if(roll < 0.40){
			System.out.println("\tLayer - Rare Lillyweed");
			events.add(lillyweed);
		}else if(roll < 0.85){
			System.out.println("\tLayer - Rare feverfew");
			events.add(feverfew);
		}else{
			System.out.println("\tLayer - Rare Lillyweed & Feverfew");
			events.add(lillyweed);
			events.add(feverfew);
		}
	}
}
