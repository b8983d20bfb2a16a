/*
 * A serializable stock group that holds restock-day bounds and a price modifier. Its loot table is
 * saved by key rather than as an object.
 */
package dot.data.shops;

import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

// Shops consist of one or more item groups
public class ShopItemGroup implements Serializable {

    private static final long serialVersionUID = 9200580254457623828L;
    public transient LootTable lootTable;
    public int minRestockDays;
    public int maxRestockDays;
    public ShopPriceModifier priceModifier;

    private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
        input.defaultReadObject();
        var lootTableKey = input.readUTF();
        // An empty key means the group was saved without a loot table, so the field comes back
        // null and no lookup is made.
        if (lootTableKey.equals("")) {
            lootTable = null;
        } else {
            lootTable = LootTableBank.instance.get(lootTableKey);
        }
    }

    /**
     * The table is transient, so its key is written after the default fields, and readObject must
     * read it in this same order.
     */
    private void writeObject(ObjectOutputStream output) throws IOException {
        output.defaultWriteObject();
        if (lootTable == null) {
            output.writeUTF("");
        } else {
            output.writeUTF(lootTable.key);
        }
    }
}
