package dot.data.shared;

import dalrovel.Utils;

import java.util.ArrayList;

public class DropTableDropOption<T> implements IGeneratesDrop<T> {
    public ArrayList<T> items;

    public int minimumItemSelection;

    public int maximumItemSelection;

    public double weight;

    public int minimum;

    public int maximum;

    public IGeneratesDrop<T> reference;

    public int attemptsMinimum = 1;
    public int attemptsMaximum = 1;

    public DropTableDropOption() {
        minimumItemSelection = 1;
        maximumItemSelection = 1;
    }

    public ArrayList<T> generateDrop() {
        // A single-value range skips the random call. Each attempt appends to the same list, so
        // attempts accumulate.
        var drops = attemptsMinimum == attemptsMaximum ? attemptsMinimum : Utils.randInt(attemptsMinimum, attemptsMaximum);
        var list = new ArrayList<T>();
        for (var x = 0; x < drops; x++) {
            dropAttempt(list);
        }
        return list;
    }

    private void dropAttempt(ArrayList<T> list) {
        // A reference takes over completely: items and the selection bounds are ignored, and the
        // referenced generator runs randInt(minimum, maximum) times.
        if (reference != null) {
            var amount = Utils.randInt(minimum, maximum);
            for (var x = 0; x < amount; x++) {
                var items = reference.generateDrop();
                list.addAll(items);
            }
            return;
        }
        if (items.isEmpty()) {
            return;
        }

        // we will clone the list and remove any selected items as to avoid selecting the same item twice
        ArrayList<T> clonedList = new ArrayList<>(items);

        // we will select between minimumItemSelection and maximumItemSelection random items from the list
        var selectionAmount = Utils.randInt(minimumItemSelection, maximumItemSelection);
        // Each selection rolls its own amount. A zero amount skips the pick without removing
        // anything, so that item can still come up later.
        for (var x = 0; x < selectionAmount; x++) {
            // if the list is empty, break
            if (clonedList.isEmpty()) {
                // Asking for more selections than there are items stops early rather than
                // repeating items.
                break;
            }
            var amount = Utils.randInt(minimum, maximum);
            if (amount == 0) {
                continue;
            }
            var item = Utils.randomItem(clonedList);
            for (var c = 0; c < amount; c++) {
                list.add(item);
            }
            // remove the item from the list
            clonedList.remove(item);
        }
    }
}
