/*
 * Pairs a stock item stack with the tick at which it leaves stock, and remaps that tick when
 * loaded.
 */
package dot.data.shops;

import dot.data.dates.WorldTime;
import dot.data.items.ItemStack;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

public class ShopItemStack implements Serializable {

    private static final long serialVersionUID = -319627470438050460L;

    public ItemStack itemStack;

    public long removeDateInTicks;

    public ShopItemStack(ItemStack itemStack, long removeDateInTicks) {
        this.itemStack = itemStack;
        this.removeDateInTicks = removeDateInTicks;
    }

    /**
     * Only reading is customised. Writing uses default serialization, so the raw tick is saved and
     * then converted on each load to match the current days-per-year setting.
     */
    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        // Load all the intended fields that don't need processing
        input.defaultReadObject();

        // Respect daysPerYear in custom world configs
        removeDateInTicks = WorldTime.adjustTicksToNewDaysPerYear(removeDateInTicks);
    }
}
