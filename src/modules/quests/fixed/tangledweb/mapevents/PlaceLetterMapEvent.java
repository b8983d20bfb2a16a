/*
 * Map generation event that puts one blackwood letter into a chest_1_north feature on the
 * dungeon's last floor. If no such chest was placed, it logs a message and leaves the map
 * unchanged.
 */
package modules.quests.fixed.tangledweb.mapevents;

import dot.GameContextService;
import dot.Logger;
import dot.data.items.ItemBank;
import dot.data.items.ItemStack;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.events.MapgenEvent;
import dot.mapgen3.maps.DungeonModifierMapped;

import dalrovel.Params;

import java.util.List;

public class PlaceLetterMapEvent extends MapgenEvent {

	private static final long serialVersionUID = -8890360974202276860L;

	public PlaceLetterMapEvent() {

		super("tangled_web_place_letter");
	}

	@Override
	public MapgenEvent create(Params parameters) {

		return new PlaceLetterMapEvent();
	}

	@Override
	protected void _execute(GameContextService context, MapGenContext mapgen) {

		// Find the chest placed on the map that receives the letter
		var selectedChest = mapgen.placedFeatures
				.stream()
				.flatMap(x -> x.getFeatures().stream())
				.filter(x -> x.feature != null)
				.filter(x -> x.feature.is("chest_1_north"))
				.findFirst()
				.orElse(null);

		// findFirst takes the first match in placedFeatures order, so when several chests match,
		// only one receives the letter.
		if (selectedChest == null) {

			Logger.information("Failed to find chest to place the letter for tangled_web quest");
			return;
		}

		var baseItem = ItemBank.instance.get("blackwood_letter");
		var lootItem = new ItemStack(baseItem, 1);

		// These flags keep the single letter from being traded or salvaged.
		lootItem.isQuestItem = true;
		lootItem.isTradePrevented = true;
		lootItem.isSalvagePrevented = true;

		// Added to the chest's loot list, so the letter is obtained by looting that chest.
		selectedChest.lootItems.add(lootItem);
	}

	/**
	 * The list must not be empty: with size 0, get(-1) throws.
	 */
	@Override
	public DungeonModifierMapped selectFloor(List<DungeonModifierMapped> floors) {

		// Place the letter on the last floor
		return floors.get(floors.size() - 1);
	}

}
