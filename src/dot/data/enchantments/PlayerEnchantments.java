/*
 * Keeps a player's enchantment list and serializes it as one semicolon-joined string of keys, not
 * as the objects themselves; reading resolves each key back through EnchantmentBank.
 */
package dot.data.enchantments;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

public class PlayerEnchantments implements Serializable {

	private static final long serialVersionUID = -3338271439942169234L;

	/**
	 * Transient, so default serialization skips it and the custom methods below carry it as keys.
	 */
	public transient ArrayList<Enchantment> enchantments;
	{
		enchantments = new ArrayList<Enchantment>();
	}

	private void readObject(ObjectInputStream input) throws ClassNotFoundException, IOException {
		input.defaultReadObject();

		// Field initializers do not run on deserialization, so the list is null here.
		if (enchantments == null) {
			enchantments = new ArrayList<Enchantment>();
		}

		String enchantmentsStr = input.readUTF();
		String[] enchantments = enchantmentsStr.split(";");

		for (String enchantmentStr : enchantments) {
			// Blank pieces are skipped, and keys the bank cannot resolve are left out of the
			// loaded list.
			if (!enchantmentStr.isBlank()) {
				Enchantment matching = EnchantmentBank.instance.getSafe(enchantmentStr);
				if (matching != null) {
					this.enchantments.add(matching);
				}
			}
		}
	}

	private void writeObject(ObjectOutputStream output) throws IOException {
		output.defaultWriteObject();
		// Written after the default fields to match readObject, e.g. keys a and b give "a;b".
		String enchantmentsStr = enchantments.stream().map(x -> x.key).collect(Collectors.joining(";"));
		output.writeUTF(enchantmentsStr);
	}
}
