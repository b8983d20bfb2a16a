/*
 * Serializable data for what happens when an entity dies: the loot table to drop from, the items
 * it holds, and its death effects. The loot table is transient. writeObject appends the table's
 * key after the default fields, or an empty string when there is no table, and readObject reads it
 * back and looks it up in LootTableBank. Both effect lists start null.
 */
package dot.engine.component;

import dot.data.items.ItemCollection;
import dot.data.loottable.LootTable;
import dot.data.loottable.LootTableBank;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class DeathComponent implements Serializable {

    private static final long serialVersionUID = 3532135296092130850L;
    public transient LootTable itemDrop;
    public ItemCollection items = new ItemCollection();
    @Deprecated
    public ArrayList<ImmediateEffectReference> onDeathEffects;
    public ArrayList<ConditionalImmediateEffect> conditionalEffects;

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        var lootTable = in.readUTF();
        // An empty string restores no loot table, matching what writeObject writes for null.
        if (lootTable.equals("")) {
            itemDrop = null;
        } else {
            itemDrop = LootTableBank.instance.get(lootTable);
        }
    }

    private void writeObject(java.io.ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The key must be written after defaultWriteObject, because readObject reads it in that
        // position.
        if (itemDrop == null)
            out.writeUTF("");
        else
            out.writeUTF(itemDrop.key);
    }

    public DeathComponent(LootTable loot) {
        itemDrop = loot;
        onDeathEffects = null;
        conditionalEffects = null;
    }

    public DeathComponent() {
        itemDrop = null;
        onDeathEffects = null;
        conditionalEffects = null;
    }

    /**
     * Creates the list on first use, because the constructors leave it null.
     */
    public void addDeathEffect(ImmediateEffectReference deathEffect) {
        if (onDeathEffects == null)
            onDeathEffects = new ArrayList<>();
        onDeathEffects.add(deathEffect);
    }
}
