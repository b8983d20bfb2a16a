/*
 * Models a loot layer as a set of weighted drop options. Generation rolls once and runs at most
 * one option. getValue is the weight-share average of the options' values, and getAllPossibleItems
 * lists every option's items.
 */
package dot.data.loottable;

import dot.data.items.ItemData;
import dot.data.items.ItemStack;

import dalrovel.Utils;

import java.util.ArrayList;

public class LootTableLayer {

	public ArrayList<LootTableDropOption> dropOptions = new ArrayList<LootTableDropOption>();

	public ArrayList<ItemStack> generateLoot() {
		// Each getWeight call reads current player stats, and weights are read again during the
		// walk below.
		double totalWeight = dropOptions.stream().mapToDouble(i->i.getWeight()).sum();
		double roll = Utils.randDouble()*totalWeight;
		ArrayList<ItemStack> items = new ArrayList<ItemStack>();
		double currentWeight = 0;
		for (LootTableDropOption dropOption : dropOptions) {
			currentWeight += dropOption.getWeight();
			// Cumulative walk: with weights 1 and 3 the total is 4, and a roll of 2.5 passes the
			// first option, since 1 is below 2.5, then picks the second at 4. A roll exactly on a
			// boundary picks the earlier option.
			if (roll > currentWeight)
				continue;
			ArrayList<ItemStack> loot = dropOption.generateLoot();
			if (loot != null)
				items.addAll(loot);
			break;
		}
		return items;
	}

	public ArrayList<ItemData> getAllPossibleItems() {
		ArrayList<ItemData> items = new ArrayList<ItemData>();
		for (LootTableDropOption dropOption : dropOptions)
			items.addAll(dropOption.getAllPossibleItems());
		return items;
	}

	/**
	 * Example: weights 1 and 3 with values 10 and 20 give 0.25*10 + 0.75*20 = 17.5. No options
	 * give 0, and options whose weights total zero give NaN.
	 */
	public double getValue() {
		double value = 0;
		double totalWeight = 0;
		
		for (LootTableDropOption dropOption : dropOptions)
			totalWeight += dropOption.getWeight();
		for (LootTableDropOption dropOption : dropOptions) {
			double scale = (dropOption.getWeight()/totalWeight);
			double dropValue = scale * dropOption.getValue();
			value += dropValue;
		}
		
		return value;
	}

}
