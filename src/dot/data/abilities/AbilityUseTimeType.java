package dot.data.abilities;

public enum  AbilityUseTimeType
{
	Standard,	//Calculated normally, does not increase on weight.
	Weapon,		//The multiplier is the weapon's speed.
	Override,   //Overrides the time entirely with a fixed amount. (Not honored in turn-based combat)
	Stat;      	//A stat is used as a multiplier.

	/**
	 * Accepts any case and null. Unrecognized values fall back to Standard instead of throwing.
	 */
	public static AbilityUseTimeType fromString(String type)
	{
		if (type == null)
		{
			return Standard;
		}

		switch(type.toLowerCase())
		{
			case "standard":
				return Standard;
			case "weapon":
				return Weapon;
			case "stat":
				return Stat;
			case "override":
				return Override;
			default:
				return Standard;
		}
	}
}
