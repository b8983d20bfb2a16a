package dot.gui.enchanting.dechant;

import dot.data.items.ItemStack;

/**
 * Holds the state of the disenchant tab.
 */
public class DechantContext {
    
    /**
     * Null means nothing is selected. In that case the details panel shows a prompt instead of the
     * item, and it is reset to null after a successful disenchant.
     */
    public ItemStack selectedItem;
}
