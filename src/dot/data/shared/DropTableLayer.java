/*
 * Picks one drop option at random, weighted by each option's weight, and returns only that
 * option's drops.
 */
package dot.data.shared;

import dalrovel.Utils;

import java.util.ArrayList;

public class DropTableLayer<T> implements IGeneratesDrop<T> {

    public ArrayList<DropTableDropOption<T>> dropOptions = new ArrayList<>();

    public ArrayList<T> generateDrop() {
        // we will generate a drop from one of the weighted options
        var totalWeight = dropOptions.stream().mapToDouble(i -> i.weight).sum();
        var roll = Utils.randDouble() * totalWeight;
        var items = new ArrayList<T>();
        var currentWeight = 0d;
        for (var dropOption : dropOptions) {
            currentWeight += dropOption.weight;
            // The roll is compared against running weight totals. With weights 1 and 3 the total
            // is 4, so a roll of 2.5 passes the first option (2.5 > 1) and lands on the second.
            // With no options the list comes back empty.
            if (roll > currentWeight) {
                continue;
            }

            var loot = dropOption.generateDrop();
            if (loot != null) {
                items.addAll(loot);
            }
            break;
        }
        return items;
    }
}
