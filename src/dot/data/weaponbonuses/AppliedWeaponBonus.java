/*
 * Serializable record of a bonus applied to a weapon: its own stat modifiers plus links to the
 * WeaponBonus and status effect definitions behind it. Both links are written as string keys after
 * the default fields and looked up again in their banks on reading, so writeObject and readObject
 * must handle the two keys in the same order.
 */
package dot.data.weaponbonuses;

import dot.data.StatModifier;
import dot.data.StatusEffectDefinition;
import dot.data.statuseffects.StatusEffectBank;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

public class AppliedWeaponBonus implements Serializable {
	private static final long serialVersionUID = 1L;

	public ArrayList<StatModifier> modifiers = new ArrayList<StatModifier>();
	public StatusEffectDefinition statusEffect;
	public transient WeaponBonus weaponBonus;

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();

		try {
			String weaponBonusKey = ois.readUTF();
			this.weaponBonus = WeaponBonusBank.instance.getSafe(weaponBonusKey);
		} catch (IOException e) {
			// A stream without a readable key here leaves the link null instead of failing the
			// whole read.
			this.weaponBonus = null;
		}

		try {
			String statusEffectKey = ois.readUTF();
			this.statusEffect = StatusEffectBank.instance.getSafe(statusEffectKey);
		} catch (IOException e) {
			this.statusEffect = null;
		}
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();

		if (this.weaponBonus == null) {
			oos.writeUTF("");
		} else {
			oos.writeUTF(this.weaponBonus.key);
		}

		if (this.statusEffect == null) {
			oos.writeUTF("");
		} else {
			oos.writeUTF(this.statusEffect.key);
		}
	}

}
