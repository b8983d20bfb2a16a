/*
 * Must run after MarkForestDeadness, because it throws if context.isDeadForest is still null. It
 * checks each placed feature against a fixed table of living tree and shrub keys. A match standing
 * on a dead tile is swapped with probability swapChance, which defaults to 1.0 so every match
 * swaps.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.Tuple;
import dalrovel.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * This map event swaps the type of trees found in the forest
 * if the location they are in is marked as a deadzone via the MarkForestDeadness module
 *
 */
public class MakeTreesDeadMapEvent extends MapgenEvent {

	private static final long serialVersionUID = 6666477702503428816L;
	
	private double swapChance;
	
	public MakeTreesDeadMapEvent() {
		super("MakeTreesDead");
	}
	
	@Override
	public MapgenEvent create(Params params) {
		MakeTreesDeadMapEvent mapgenEvent = new MakeTreesDeadMapEvent();
		mapgenEvent.swapChance = params.getDouble("swapChance", 1.0);
		return mapgenEvent;
	}
	
	@Override
	public void _execute(GameContextService service, MapGenContext context) {		
		boolean[][] isDeadForest = context.isDeadForest;
		if(isDeadForest == null) {
			throw new RuntimeException("Dead forest areas must be marked before dead trees can be placed");
		}
		
		// The lookup table maps each living feature key to its replacement: the three forest trees
		// become deadtree_01, the two mountain shrubs become mountain_shrub_dead, and the two
		// mountain trees become mountain_stump_01.
		ArrayList<Tuple<String, Feature>> treeKeys = new ArrayList<>();

		treeKeys.add(new Tuple<String, Feature>("bigtree_01", Feature.get("deadtree_01")));		
		treeKeys.add(new Tuple<String, Feature>("bigtree_02", Feature.get("deadtree_01")));
		treeKeys.add(new Tuple<String, Feature>("smalltree_01", Feature.get("deadtree_01")));
		
		treeKeys.add(new Tuple<String, Feature>("mountain_shrub_01", Feature.get("mountain_shrub_dead")));
		treeKeys.add(new Tuple<String, Feature>("mountain_shrub_02", Feature.get("mountain_shrub_dead")));
		
		treeKeys.add(new Tuple<String, Feature>("mountain_smalltree_01", Feature.get("mountain_stump_01")));
		treeKeys.add(new Tuple<String, Feature>("mountain_bigtree_01", Feature.get("mountain_stump_01")));
		
		List<String> keys = treeKeys.stream().map(x -> x.x)
				.collect(Collectors.toList());
		
		// A copy is iterated because removeFeature and tryAdd change context.placedFeatures during
		// the loop.
		ArrayList<PlacedItem> clonedList = new ArrayList<PlacedItem>(context.placedFeatures);
		
		for(PlacedItem placedFeature : clonedList) {			
						
			String featureKey = placedFeature.item.key;
			if(keys.contains(featureKey) == false) continue;
			
			int xPosition = placedFeature.position.x;
			int yPosition = placedFeature.position.y;
			boolean isDead = isDeadForest[xPosition][yPosition];
			// Because the check short-circuits, the chance is only rolled on dead tiles. With a
			// swapChance of 0.25, about a quarter of the matching trees in dead areas are
			// replaced.
			if(isDead == false || Utils.roll(swapChance) == false) continue;

			Tuple<String, Feature> matching = treeKeys.stream()
					.filter(x -> x.x.equals(featureKey))
					.findFirst().orElse(null);
			if(matching == null) continue;
			
			// The old feature is removed first, and the replacement is then added at the same
			// tile.
			context.removeFeature(placedFeature);			
			context.tryAdd(matching.y, xPosition, yPosition);
		}	
	}
}
