/*
 * A serializable record pairing an item group with the time at which its restock is queued again.
 */
package dot.data.shops;

import java.io.Serializable;

public class ShopQueuedRestock implements Serializable {

    public ShopQueuedRestock(long requeueTime, ShopItemGroup itemGroup) {
        this.requeueTime = requeueTime;
        this.itemGroup = itemGroup;
    }

    private static final long serialVersionUID = 8809029344702009504L;

    public long requeueTime;

    public ShopItemGroup itemGroup;



}
