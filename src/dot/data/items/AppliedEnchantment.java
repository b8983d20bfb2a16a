/*
 * Records one enchantment applied to an item, with its stat modifiers, an item potency, an
 * optional status effect and a source item key. Serialization writes the default fields and then
 * two keys: the enchantment key, and the status effect key or an empty string when there is none.
 * Reading reverses this and resolves both keys through their banks. Instances sort by enchantment
 * and then by potency, and null entries come first.
 */
package dot.data.items;

import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentBank;
import dot.data.statuseffects.StatusEffectBank;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;

public class AppliedEnchantment implements Comparable<AppliedEnchantment>, Serializable {
    private static final long serialVersionUID = 7088076432803180975L;

    public transient Enchantment enchantment;
    
    public ArrayList<StatModifier> modifiers = new ArrayList<>();
    
    public int itemPotency;
    
    public StatusEffectDefinition statusEffect;

    public String itemSourceKey;
    
    public static final Comparator<AppliedEnchantment> baseComparator =
            Comparator
            .comparing((AppliedEnchantment ae) -> ae.enchantment)
            .thenComparingInt(ae -> ae.itemPotency);
    
    public static final Comparator<AppliedEnchantment> comparator =
            Comparator.nullsFirst(baseComparator);
    
    @Override
    public int compareTo(AppliedEnchantment obj) {
        return comparator.compare(this, obj);
    }
    
    /**
     * Reads must follow writeObject's order: default fields, then the enchantment key, then the
     * status key. If the stream ends before the status key, the IOException leaves the status
     * effect null.
     */
    private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
        String enchantmentKey = in.readUTF();
        enchantment = EnchantmentBank.instance.get(enchantmentKey);
        try {
            String statusEffectKey = in.readUTF();
            statusEffect = StatusEffectBank.instance.getSafe(statusEffectKey);
        } catch (IOException ex) {
            // Streams without a status effect key
            statusEffect = null;
        }
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        // The enchantment must be set before writing, because its key is read here. This write
        // order must match readObject.
        out.writeUTF(enchantment.key);
        if (statusEffect == null) {
            out.writeUTF("");
        } else {
            out.writeUTF(statusEffect.key);
        }
    }
}
