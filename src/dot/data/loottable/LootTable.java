/*
 * Models a loot table as an ordered list of layers. Generating loot concatenates each layer's
 * independent result. The value sums the layers' expected values, and the possible-items list
 * joins every layer's items, keeping duplicates.
 */
package dot.data.loottable;

import dot.data.items.ItemCollection;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;

import java.util.ArrayList;
import java.util.Comparator;

public class LootTable {
	
	public String key;
	public ArrayList<LootTableLayer> layers = new ArrayList<LootTableLayer>();
	
	public ArrayList<ItemStack> generateLoot() {
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		for (LootTableLayer layer : layers)
			items.addAll(layer.generateLoot());
		return items;
	}
	
	public double getValue() {
		double value = 0;
		for (LootTableLayer layer : layers)
			value += layer.getValue();
		return value;
	}
	
	public ArrayList<ItemData> getAllPossibleItems() {
		ArrayList<ItemData> items = new ArrayList<ItemData>();
		for (LootTableLayer layer : layers)
			items.addAll(layer.getAllPossibleItems());
		return items;
	}

	/**
	 * Debug helper that looks up a table by key and runs each layer a million times, collecting
	 * the results in a separate ItemCollection per layer. It then prints each layer's items sorted
	 * by item key.
	 */
	public static void testLootGeneration(String key) {
		LootTable lootTable = LootTableBank.instance.get(key);
		ArrayList<ItemCollection> itemLayers = new ArrayList<ItemCollection>();
		// One collection per layer, index-aligned with lootTable.layers so that results stay
		// separated by layer.
		for (var layer : lootTable.layers)
			itemLayers.add(new ItemCollection());
		for (int x = 0; x < 1_000_000; x++) {
			for (int r = 0; r < lootTable.layers.size(); r++) {
				var layer = lootTable.layers.get(r);
				var itemLayer = itemLayers.get(r);
				itemLayer.addAll(layer.generateLoot());
			}
		}
		System.out.println(key+":");
		for (var itemLayer : itemLayers) {
			var list = itemLayer.items;
			list.sort(Comparator.comparing((ItemStack it)->it.itemData.key));
			System.out.println(list);
		}
	}
	
}
