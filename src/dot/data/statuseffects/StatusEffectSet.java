/*
 * Serializable container for an entity's active status effects, with count, presence and lookup
 * queries over that list. Most checks match by concrete class, but hasStun and hasMesmerize match
 * by key and hasWound by statusType. So a StunActiveStatusEffect whose key is not "status_stunned"
 * is counted by stunCount but missed by hasStun. getList returns a copy, while statusEffects
 * itself is public and can be changed directly.
 */
package dot.data.statuseffects;

import dot.data.statuseffects.wounds.BleedActiveStatusEffect;
import dot.data.statuseffects.wounds.BlightActiveStatusEffect;
import dot.data.statuseffects.wounds.BurnActiveStatusEffect;
import dot.data.statuseffects.wounds.CrippleActiveStatusEffect;
import dot.data.statuseffects.wounds.FrostbiteActiveStatusEffect;
import dot.data.statuseffects.wounds.PoisonActiveStatusEffect;
import dot.data.statuseffects.wounds.SevereBleedActiveStatusEffect;

import dalrovel.annotations.NotNull;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Optional;

import modules.core.statusEffects.EncumberedActiveStatusEffect;
import modules.core.statusEffects.OverEncumberedActiveStatusEffect;

public class StatusEffectSet implements Serializable {

	private static final long serialVersionUID = -8315303575636506105L;

	@NotNull
	public ArrayList<ActiveStatusEffect> statusEffects = new ArrayList<>();

	public int bleedCount() {
		// Bleed and severe bleed both count, so one of each gives 2.
		return (int) statusEffects.stream().filter(x -> x instanceof BleedActiveStatusEffect || x instanceof SevereBleedActiveStatusEffect).count();
	}

	public int burnCount() {
		return (int) statusEffects.stream().filter(x -> x instanceof BurnActiveStatusEffect).count();
	}

	public int poisonCount() {
		return (int) statusEffects.stream().filter(x -> x instanceof PoisonActiveStatusEffect).count();
	}

	public int crippleCount() {
		return (int) statusEffects.stream().filter(x -> x instanceof CrippleActiveStatusEffect).count();
	}
	public int frostbiteCount() {
		return (int) statusEffects.stream().filter(x -> x instanceof FrostbiteActiveStatusEffect).count();
	}

	public int stunCount() {
		return (int) statusEffects.stream().filter(x -> x instanceof StunActiveStatusEffect).count();
	}


	public boolean hasBleed() {
		// Uses the same two classes as bleedCount, so it is true exactly when bleedCount is above
		// zero.
		return statusEffects.stream().anyMatch(x -> x instanceof BleedActiveStatusEffect || x instanceof SevereBleedActiveStatusEffect);
	}

	public boolean hasStun() {
		// The isEmpty check only returns early; the stream would also give false on an empty list.
		if(statusEffects.isEmpty()) return false;
		// Entries with a null key are filtered out before equals is called, so they cannot throw.
		return statusEffects.stream().filter(x->x.key != null).anyMatch(x -> x.key.equals("status_stunned"));
	}
	public boolean hasMesmerize() {
		if(statusEffects.isEmpty()) return false;
		return statusEffects.stream().filter(x->x.key != null).anyMatch(x -> x.key.equals("mesmerize"));
	}
	
	public boolean hasSleep() {
		if(statusEffects.isEmpty()) return false;
		return statusEffects.stream().anyMatch(x -> x instanceof SleepActiveStatusEffect);
	}

	public boolean hasBurn() {
		return statusEffects.stream().anyMatch(x -> x instanceof BurnActiveStatusEffect);
	}

	public boolean hasFrostbite() {
		return statusEffects.stream().anyMatch(x -> x instanceof FrostbiteActiveStatusEffect);
	}

	public boolean hasPoison() {
		return statusEffects.stream().anyMatch(x -> x instanceof PoisonActiveStatusEffect);
	}

	public boolean hasCripple() {
		return statusEffects.stream().anyMatch(x -> x instanceof CrippleActiveStatusEffect);
	}
	
	public boolean hasSkinRash() {
		// A skin rash is detected through BlightActiveStatusEffect instances.
		return statusEffects.stream().anyMatch(x -> x instanceof BlightActiveStatusEffect);
	}

	public boolean hasWound() {
		// Matches only the exact lowercase type "wound", unlike isWoundLike, which also accepts
		// curse, mental and mark.
		return statusEffects.stream().filter(x->x.statusType != null).anyMatch(x -> x.statusType.equals("wound"));
	}
	
	public boolean hasEncumbered() {
		return statusEffects.stream().anyMatch(x -> x instanceof EncumberedActiveStatusEffect);
	}
	
	public boolean hasOverEncumbered() {
		return statusEffects.stream().anyMatch(x -> x instanceof OverEncumberedActiveStatusEffect);
	}

	public StanceStatusEffect getStance() {
		// Returns the first stance in list order, or null; any later stance is ignored.
		return (StanceStatusEffect) statusEffects.stream().filter(x -> x instanceof StanceStatusEffect).findFirst().orElse(null);
	}

	public SleepActiveStatusEffect getSleep() {
		if(statusEffects.isEmpty()) return null;
		Optional<ActiveStatusEffect> option = statusEffects.stream().filter(x -> x instanceof SleepActiveStatusEffect).findFirst();
		if(option.isEmpty()) return null;
		return (SleepActiveStatusEffect)option.get();
	}
	public ArrayList<ActiveStatusEffect> getList(){
		// Shallow copy: the caller can add or remove entries without changing this set, but the
		// effects are the same objects.
		return new ArrayList<>(statusEffects);
	}
}
