package dot.data.abilities;

import dot.data.StatModifierType;

import java.io.Serializable;

public class AbilityUseTime implements Serializable
{
	/**
	 * Keep this value fixed. Changing it makes previously serialized instances fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = -5884525735382515092L;

	public AbilityUseTimeType type = AbilityUseTimeType.Standard;

	public int addTime           = 0;
	public double multiplier     = 1;

	/**
	 * Overrides the calculated time and sets a fixed amount for the ability
	 * Not honored in turn-based combat
	 */
	public int overrideTime      = 0;

	/**
	 * Defines which speed stat is to be used when this ability is used
	 */
	public StatModifierType useSpeedStat = null;
	public String calculator;

	public AbilityUseTime()
	{

	}
}
