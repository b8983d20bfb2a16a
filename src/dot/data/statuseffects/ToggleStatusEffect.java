/*
 * Links an active status effect to an ability and saves that ability by its key, which is written
 * after the default fields and, on read, looked up again in AbilityBank.
 */
package dot.data.statuseffects;

import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ToggleStatusEffect extends ActiveStatusEffect {

	private static final long serialVersionUID = -8162709855350848571L;

	public transient AbilityData ability;

	/**
	 * Set only on read, so writeObject still has a key to write whenever ability is null.
	 */
	private transient String abilityKey;

	public ToggleStatusEffect(AbilityData ability) {
		this.ability = ability;
	}

	private void readObject(ObjectInputStream stream)
			throws ClassNotFoundException, IOException {
		stream.defaultReadObject();
		String key = stream.readUTF();
		this.abilityKey = key;
		this.ability = AbilityBank.instance.getSafe(key);
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeUTF(this.ability != null ? this.ability.key : this.abilityKey);
	}
}
