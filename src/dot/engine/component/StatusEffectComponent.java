/*
 * Holds an entity's active status effects in one serializable StatusEffectSet and answers queries
 * about them. Nearly every method forwards to the set method of the same name. woundCount is the
 * one exception: it counts directly over the set's statusEffects list. The set is a public field,
 * so callers may mutate or replace it, and each query reads whichever set is stored at call time.
 */
package dot.engine.component;

import dot.data.statuseffects.ActiveStatusEffect;
import dot.data.statuseffects.SleepActiveStatusEffect;
import dot.data.statuseffects.StanceStatusEffect;
import dot.data.statuseffects.StatusEffectSet;

import java.io.Serializable;
import java.util.ArrayList;

public class StatusEffectComponent implements Serializable {
	private static final long serialVersionUID = -7134412953043008595L;

	public StatusEffectComponent() {
	}

	/**
	 * Created with the component so that no query starts on a null set.
	 */
	public StatusEffectSet activeStatusEffects = new StatusEffectSet();

	public int bleedCount() {
		return activeStatusEffects.bleedCount();
	}

	public int burnCount() {
		return activeStatusEffects.burnCount();
	}

	public int poisonCount() {
		return activeStatusEffects.poisonCount();
	}

	public int crippleCount() {
		return activeStatusEffects.crippleCount();
	}

	public int frostbiteCount() {
		return activeStatusEffects.frostbiteCount();
	}

	public int stunCount() {
		return activeStatusEffects.stunCount();
	}

	public boolean hasStun() {
		return activeStatusEffects.hasStun();
	}

	public boolean hasMesmerize() {
		return activeStatusEffects.hasMesmerize();
	}

	public boolean hasSleep() {
		return activeStatusEffects.hasSleep();
	}

	public boolean hasBurn() {
		return activeStatusEffects.hasBurn();
	}

	public int woundCount() {
		// Counts entries whose statusType equals "wound". The first filter drops entries with a
		// null statusType so that equals is never called on null. For example, types wound, null,
		// wound and burn give 2. The stream's long count is cast to int.
		return (int) activeStatusEffects.statusEffects.stream().filter(x -> x.statusType != null).filter(x -> x.statusType.equals("wound")).count();
	}

	public boolean hasFrostbite() {
		return activeStatusEffects.hasFrostbite();
	}

	public boolean hasPoison() {
		return activeStatusEffects.hasPoison();
	}

	public boolean hasCripple() {
		return activeStatusEffects.hasCripple();
	}

	public boolean hasSkinRash() {
		return activeStatusEffects.hasSkinRash();
	}

	public boolean hasEncumbered() {
		return activeStatusEffects.hasEncumbered();
	}

	public boolean hasOverEncumbered() {
		return activeStatusEffects.hasOverEncumbered();
	}

	public StanceStatusEffect getStance() {
		return activeStatusEffects.getStance();
	}

	public SleepActiveStatusEffect getSleep() {
		return activeStatusEffects.getSleep();
	}

	public ArrayList<ActiveStatusEffect> getList() {
		return activeStatusEffects.getList();
	}
}
