/*
 * Keeps a monster ability's cooldown and saves the ability by its key instead of as an object.
 * writeObject writes the default fields and then the key, and readObject reads them in that same
 * order and looks the key up in AbilityBank.instance, which must be loaded before deserializing.
 */
package dot.data.abilities;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Objects;

public class MonsterAbilityTracker implements Serializable {
	private static final long serialVersionUID = 1417426131410883580L;
	
	public int cooldown;
	public transient MonsterAbilityData ability;
	
	@Override
	public String toString() {
		return Objects.toString(ability);
	}
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();
		
		String abilityKey = in.readUTF();
		this.ability = AbilityBank.instance.getMonsterAbility(abilityKey);
	}
	
	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		
		if (this.ability == null) {
			out.writeUTF("");
			return;
		}
		
		out.writeUTF(this.ability.key);
	}	
}
