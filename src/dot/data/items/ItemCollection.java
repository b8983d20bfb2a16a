/*
 * Serializable list of item stacks. Each added stack is merged into the first existing stack that
 * isMergeable accepts by adding amounts; otherwise it is appended.
 */
package dot.data.items;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ItemCollection implements Serializable {
    private static final long serialVersionUID = -9070829079558733509L;
    
    public ArrayList<ItemStack> items = new ArrayList<>();
    
    public void add(ItemStack newItem) {
        for (int x = 0; x < items.size(); ++x) {
            ItemStack item = items.get(x);
            
            if (item.isMergeable(newItem)) {
                // The incoming stack object is not stored here. For example, adding 3 to a held
                // stack of 5 leaves one stack of 8.
                item.amount += newItem.amount;
                return;
            }
        }
        
        items.add(newItem);
    }
    
    public void addAll(Collection<ItemStack> list) {
        for (ItemStack item : list) {
            add(item);
        }
    }
}
