/*
 * Turn-based effect tied to a stance ability. The ability is transient, so writeObject appends its
 * key after the default fields. readObject then looks the key up in AbilityBank and asks the
 * ability service for a new wrapper.
 */
package dot.data.statuseffects;

import dot.GameContextService;
import dot.data.abilities.AbilityBank;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityStanceExtender;
import dot.data.abilities.AbilityWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class StanceStatusEffect extends TurnActiveStatusEffect {

	private static final long serialVersionUID = 7786938330275263947L;

	public transient AbilityData ability;
	@Deprecated
	public ArrayList<AbilityStanceExtender> extenders = new ArrayList<>();
	public AbilityWrapper wrapper;
	/**
	 * Keeps the key that was read, so an ability that could not be resolved is written back
	 * unchanged on the next save.
	 */
	private transient String unresolvedKey;

	public StanceStatusEffect(AbilityData ability) {
		this.ability = ability;
	}

	private void readObject(ObjectInputStream inputStream) throws ClassNotFoundException, IOException {
		inputStream.defaultReadObject();

		String abilityKey = inputStream.readUTF();
		ability = AbilityBank.instance.getSafe(abilityKey);
		unresolvedKey = abilityKey;
		// wrapper is reset here and stays null when the key is unknown.
		wrapper = null;
		if (ability != null) {
			wrapper = GameContextService.serviceLocator.abilityService.getWrapper(ability);
		}
	}

	private void writeObject(ObjectOutputStream outputStream) throws IOException {
		outputStream.defaultWriteObject();

		// Writes an empty string when there is neither an ability nor a remembered key.
		outputStream.writeUTF(ability != null ? ability.key : (unresolvedKey != null ? unresolvedKey : ""));
	}
}
