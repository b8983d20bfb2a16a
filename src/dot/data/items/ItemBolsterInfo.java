/*
 * Holds a list of item stacks that starts empty.
 */
package dot.data.items;

import java.util.ArrayList;

public class ItemBolsterInfo {
    public ArrayList<ItemStack> items;

    public ItemBolsterInfo() {
        this.items = new ArrayList<>();
    }
}
