package dot.engine.component;

import dot.combat.StatSet;
import dot.data.DefinedStatModifiers;
import dot.data.StatModifierType;
import dot.data.StatModifierTypes;
import dot.data.StatusEffect;
import dot.data.WeaponPoison;

import dalrovel.localization.LocalizableText;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class StatsComponent implements Serializable {
	private static final long serialVersionUID = 694699292885644451L;
	
	public HashMap<String, StatSet> statSets;
	
	/**
	 * a flag used by on hit effects that set this to let us know the stats were
	 * affected by an on hit trigger in the situation we need to know that for
	 * some special calculations, like determining if knockback count should
	 * increment
	 */
	public boolean knockbackflag;

	/**
	 * the poison that is currently on this weapon that applies on a hit (if the
	 * duration doesnt run out first from using it often enough without it)
	 */
	public WeaponPoison activePoison = null;

	/**
	 * debuffs that this entity was created with that apply on hit. e.g. dragon
	 * spawn poison
	 */
	public ArrayList<StatusEffect> passiveOnHitDebuffs = new ArrayList<>();

	/**
	 * default number of 1/10000 ticks for an action. this number is
	 * subtracted from. when it hits zero, that is the end of the delay.
	 */
	public static final int SPEED_TIME_TOTAL = 200;
	/**
	 * arbitrary default action speed value used to figure out how much to
	 * subtact from the SPEED_TIME_TOTALs per turn
	 */
	public static final int DEFAULT_ACTION_SPEED = 100;

	/**
	 * arbitrary default action time used to interpret action times for
	 * each action's factor
	 */
	public static final int DEFAULT_ACTION_TIME = 100;

	/** the floor value for the action time system */
	public static final int MINIMUM_ACTION_TIME = 10;

	/** used instead of dividing by zero for zero range */
	public static final int DEFAULT_RANGE = 1;

	/**
	 * Only these stats get non-zero bases. Every other stat starts at a base of 0 through get,
	 * which creates missing sets on demand.
	 */
	public StatsComponent() {
		this.statSets = new HashMap<>();
		// NOTE:
		// would be more ideal for base stats to be defined in an xml file
		this.get(DefinedStatModifiers.Accuracy).base = 75;
		this.get(DefinedStatModifiers.CritChance).base = 0.05;
		this.get(DefinedStatModifiers.Dodge).base = 0;
		this.get(DefinedStatModifiers.AttackSpeed).base = 100;
		this.get(DefinedStatModifiers.Vision).base = 8;
		this.get(DefinedStatModifiers.Range).base = 1;
		this.get(DefinedStatModifiers.CritDamage).base = 0.5;
		this.get(DefinedStatModifiers.KnockbackMagnitude).base = 1;
		// uses the arbitrary unit for attack speed
		this.get(DefinedStatModifiers.ReloadSpeed).base = 100;
	}

	public void setBase(StatModifierType type, double value) {
		StatSet set = this.get(type);
		set.base = value;
	}

	/**
	 * Unknown keys are ignored without error. The lookup uses the lowercased key.
	 */
	public void setBase(String key, double value) {
		StatModifierType type = StatModifierTypes.instance.get(key.toLowerCase());
		if (type == null) {
			return;
		}
		StatSet set = this.get(type);
		set.base = value;
	}

	/**
	 * Returns 0 for a key that matches no StatModifierType.
	 */
	public double getTotal(String key) {
		StatModifierType type = StatModifierTypes.instance.getSafe(key.toLowerCase());
		if (type == null) {
			return 0;
		}

		return this.getTotal(type);
	}

	public double getBase(StatModifierType type) {
		if (type == null) {
			return 0;
		}
		StatSet set = this.get(type);
		return set.base;
	}

	public double getTotal(StatModifierType type) {
		if (type == null) {
			return 0;
		}
		return this.getTotalNoLoops(type, 1);
	}

	public double getTotalNoLoops(StatModifierType type, int layers) {
		if (type == null) {
			return 0;
		}

		StatSet set = this.get(type);
		double total = set.subtotal();
		// Depth starts at 1, and at layer 5 the bare subtotal is returned. This stops stats whose
		// multipliers refer back to each other from recursing forever.
		if (layers > 4) {
			return total;
		}

		if (type.multipliers != null) {
			double multiplierValue = 0;
			// Multipliers are summed and then applied once. Totals of 0.2 and 0.3 scale a subtotal
			// of 50 by 1.5, giving 75. A sum of zero leaves the total unchanged.
			for (StatModifierType multiplier : type.multipliers) {
				double multiplierValueTotal = this.getTotalNoLoops(multiplier, layers + 1);
				multiplierValue += multiplierValueTotal;
			}
			if (multiplierValue != 0) {
				total *= 1 + multiplierValue;
			}
		}
		if (type.multiplierCurved != null) {
			double amount = this.getTotalNoLoops(type.multiplierCurved, layers + 1);
			if (amount != 0) {
				// The amount a becomes a/(a+100) and scales the gap below SPEED_TIME_TOTAL. With
				// subtotal 100 and amount 100 the factor is 0.5, so the gap of 100 shrinks to 50
				// and the total is 150. An amount of -100 widens the gap to 150, giving a total of
				// 50.
				double multiplierCurved = Math.abs(amount) / (Math.abs(amount) + 100);
				if (amount < 0) {
					multiplierCurved = 1 + Math.abs(multiplierCurved);
				}
				else {
					multiplierCurved = 1 - Math.abs(multiplierCurved);
				}
				double reversedSpeed = StatsComponent.SPEED_TIME_TOTAL - total;
				double reversedSpeedCurved = reversedSpeed * multiplierCurved;
				total = StatsComponent.SPEED_TIME_TOTAL - reversedSpeedCurved;
			}
		}

		if (type.addStat != null) {
			// addStat goes through getTotal, which restarts at layer 1, so it is outside the layer
			// limit above.
			total += this.getTotal(type.addStat) * type.addStatAmount;
		}

		return total;
	}

	public double getSubTotal(StatModifierType type) {
		if (type == null) {
			return 0;
		}
		StatSet set = this.get(type);
		return set.subtotal();
	}

	/**
	 * String keys are lowercased before lookup, and a null key is passed through unchanged. A
	 * missing set is created at 0 and stored, so even reads add entries.
	 */
	public StatSet get(String key) {
		if (key != null) {
			key = key.toLowerCase();
		}
		StatSet set = this.statSets.get(key);
		if (set == null) {
			set = new StatSet(0);
			this.statSets.put(key, set);
		}
		return set;
	}

	public StatSet get(StatModifierType type) {
		StatSet set = this.statSets.get(type.key);
		if (set == null) {
			set = new StatSet(0);
			this.statSets.put(type.key, set);
		}
		return set;
	}

	public void clear() {
		for (StatSet stat : this.statSets.values()) {
			stat.clear();
		}
	}

	public void setPoison(WeaponPoison weaponPoison) {
		this.activePoison = weaponPoison;
	}

	public void clearPoison() {
		this.activePoison = null;
	}

	public boolean hasPoison() {
		return this.activePoison != null;
	}

	public String getSource(StatModifierType type) {
		StatSet set = this.statSets.get(type.key);
		if (set == null) {
			set = new StatSet(0);
			this.statSets.put(type.key, set);
		}
		return set.sourceName;
	}
	public LocalizableText getSourceText(StatModifierType type) {
		StatSet set = this.statSets.get(type.key);
		if (set == null) {
			set = new StatSet(0);
			this.statSets.put(type.key, set);
		}
		return set.sourceNameText;
	}

	/** 
	 * @return true if the item or other source of the stat is empty, 
	 * 				generally flat values and percent stat values
	 */
    public boolean isEmpty(StatModifierType statModifierType) {
    	StatSet set = this.get(statModifierType);
        return set.isEmpty();
    }

	/** 
	 * @return true if the item has a non-zero value, including indirect
	 * 				non-zero values. not subtotals
	 */
    public boolean hasAny(StatModifierType statModifierType) {
		// Only a strictly positive total counts, so a negative total reports false.
		double total = this.getTotal(statModifierType);
		return total > 0;
    }
    
	/** 
	 * unlike hasAny, is not a total (can exclude a percentage part of the
	 * stat) and can't be a multiplier consideration at all, just the base
	 * value.
	 *
	 * @return true if the item has a non-zero base value
	 */
    public boolean hasAnySubTotal(StatModifierType statModifierType) {
	   double subTotal = this.getSubTotal(statModifierType);
	   return subTotal > 0;
	}
}
