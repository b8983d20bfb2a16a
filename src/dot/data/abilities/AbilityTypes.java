package dot.data.abilities;

import dot.deployment.localization.JavaScanner;

import java.util.ArrayList;

public class AbilityTypes
{
	/**
	 * Passive Abilities differ from normal abilities in that they are
	 * permanent stat-modifiers and are 'always-on'.
	 * <br><br>
	 * Passive Abilities also cannot gain any abilities from XP gained.
	 */
	public static AbilityTypeData Passive = new AbilityTypeData("Passive", JavaScanner.M("Passive"), true);

	/**
	 * Upgrade Abilities are a specific type of Passive Ability that are only
	 * available from gaining levels and manually upgrading your character.
	 */
	public static AbilityTypeData Upgrade = new AbilityTypeData("Upgrade", JavaScanner.M("Upgrade"), true, "ability_upgrade");

	/**
	 * Toggle Abilities are activatable abilities that once cast, remain on till another
	 * ability canceling them is activated.
	 */
	public static AbilityTypeData Toggle = new AbilityTypeData("Toggle", JavaScanner.M("Toggle Ability"), false);

	/**
	 * Stance Abilities are activatable abilities that are on till their use duration expires.
	 */
	public static AbilityTypeData Stance = new AbilityTypeData("Stance", JavaScanner.M("Stance Ability"), false);

	/**
	 * Target Abilities are activatable abilities that allow a creature to select a target.
	 */
	public static AbilityTypeData Target = new AbilityTypeData("Target", JavaScanner.M("Target Ability"), false);

	/**
	 * Immediate Abilities are activatable abilities that are used once.
	 */
	public static AbilityTypeData Immediate = new AbilityTypeData("Immediate", JavaScanner.M("Activated Ability"), false);

	/**
	 * Matches on key, not display name: "toggle" returns Toggle, but "Toggle Ability" throws. A
	 * new type must also be added to this list.
	 */
	public static AbilityTypeData Get(String key)
	{
		ArrayList<AbilityTypeData> types = new ArrayList<>();
		types.add(Passive);
		types.add(Upgrade);
		types.add(Toggle);
		types.add(Stance);
		types.add(Target);
		types.add(Immediate);

		key = key.toLowerCase();

		for(AbilityTypeData type : types)
		{
			if(type.key.toLowerCase().equals(key))
			{
				return type;
			}
		}

		throw new RuntimeException("Unrecognized ability type " + key);
	}
}
