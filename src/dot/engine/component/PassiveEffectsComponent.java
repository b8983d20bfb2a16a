/*
 * Persists passive abilities by key. On write the keys are joined with semicolons into one UTF
 * string after the default fields. On read that string is split and each key is looked up in
 * AbilityBank.
 */
package dot.engine.component;

import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.stream.Collectors;

/**
 * saves the passives as ability keys and looks them up again on load
 */
public class PassiveEffectsComponent implements Serializable {
	
	private static final long serialVersionUID = 7988705553813044697L;
	
	public transient ArrayList<AbilityData> passives = new ArrayList<>();
	
	private void readObject(ObjectInputStream in) throws ClassNotFoundException, IOException {
		in.defaultReadObject();

		// Deserialization skips field initializers, so the transient list arrives null and is
		// rebuilt here before filling.
		if (this.passives == null) {
			this.passives = new ArrayList<>();
		}

		String passivesStr = in.readUTF();
		String[] passives = passivesStr.split(";");

		for (String passive : passives) {
			// Blank pieces and keys the bank doesn't return are skipped rather than failing the
			// load. Splitting an empty string gives one empty piece.
			if (passive.isBlank()) {
				continue;
			}
			AbilityData matchingPassive = AbilityBank.instance.getSafe(passive);
			if (matchingPassive == null) {
				continue;
			}
			this.passives.add(matchingPassive);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();

		String passivesStr = this.passives.stream().map(x -> x.key).collect(Collectors.joining(";"));
		out.writeUTF(passivesStr);
	}
	
}
