package dot.data.abilities;

import java.util.ArrayList;

/**
 * AbilityTargetType controls how targeting works
 *
 */
public class AbilityTargetType
{
	private final String key;

	public AbilityTargetType(String key)
	{
		this.key = key;
	}

	/**
	 * Targeting first selects the shape, then the target out of that shape
	 */
	public static AbilityTargetType TileSelection = new AbilityTargetType("TileSelection");

	/**
	 * Show a single tile around the player, to select the target a few degrees from
	 * the player
	 */
	public static AbilityTargetType RotationSelection = new AbilityTargetType("RotationSelection");

	/**
	 * Has the ability lunge from the spawn point to its target
	 */
	public static AbilityTargetType Lunge = new AbilityTargetType("Lunge");

	/**
	 * Autoselect target if affecting self
	 */
	public static AbilityTargetType AutoSelf = new AbilityTargetType("AutoSelf");


	/**
	 * Case-insensitive, so "autoself" returns AutoSelf. An unknown key throws, and a null key
	 * throws NullPointerException at toLowerCase.
	 */
	public static AbilityTargetType Get(String key)
	{
		ArrayList<AbilityTargetType> types = new ArrayList<>();
		types.add(AutoSelf);
		types.add(Lunge);
		types.add(TileSelection);
		types.add(RotationSelection);

		key = key.toLowerCase();

		for(AbilityTargetType type : types)
		{
			if(type.key.toLowerCase().equals(key))
			{
				return type;
			}
		}

		throw new RuntimeException("Unrecognized ability type " + key);
	}

	/**
	 * Returns the declared key, e.g. "TileSelection", which Get accepts back.
	 */
	@Override
	public String toString()
	{
		return key;
	}
}
