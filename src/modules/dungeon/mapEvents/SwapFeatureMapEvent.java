/*
 * Replaces placed features whose item key equals the "input" parameter with the "output" feature.
 * Each match is swapped independently with probability "chance", which defaults to 1. Each swapped
 * feature is removed and the new one is added at the same position.
 */
package modules.dungeon.mapEvents;

import dot.GameContextService;
import dot.mapgen3.Feature;
import dot.mapgen3.PlacedItem;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;

import dalrovel.Params;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.util.List;
import java.util.stream.Collectors;

public class SwapFeatureMapEvent extends MapgenEvent {
	private static final long serialVersionUID = 6666477702503428816L;

	private double swapChance;
	private String input;
	private String output;
	
	public SwapFeatureMapEvent() {
		super("SwapFeature");
	}
	
    @Override
	public MapgenEvent create(Params params) {
    	SwapFeatureMapEvent mapgenEvent = new SwapFeatureMapEvent();
    	mapgenEvent.swapChance = params.getDouble("chance", 1D);
    	mapgenEvent.input = params.getStr("input");
    	mapgenEvent.output = params.getStr("output");
    	
    	return mapgenEvent;
	}

	@Override
	public void _execute(GameContextService service, MapGenContext context) {
		// Matches are collected before the map changes, so removing and adding features in the
		// loop does not disturb this list. Newly added features are never swapped in the same run.
		List<PlacedItem> matching = context.placedFeatures.stream()
				.filter(x -> x.item != null)
				.filter(x -> StringUtils.isEqual(x.item.key, input))
				.collect(Collectors.toList());
		
		Feature feature = Feature.getSafe(output);
		// An unknown output name leaves the map unchanged.
		if (feature == null) {
			return;
		}
		
		for (PlacedItem item : matching) {
			if (!Utils.roll(swapChance)) {
				continue;
			}
			
			// The old feature is removed before the new one is tried at its position.
			context.removeFeature(item);
			MapPosition itemPosition = item.position;
			context.tryAdd(feature, itemPosition.x, itemPosition.y);
		}
	}
}
