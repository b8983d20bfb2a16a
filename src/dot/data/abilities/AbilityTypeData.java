package dot.data.abilities;

import dalrovel.localization.LocalizableText;

public class AbilityTypeData
{

	/**
	 * Passive Abilities differ from normal abilities in that they are
	 * permanent stat-modifiers and are 'always-on'.
	 * <br><br>
	 * Passive Abilities also cannot gain any abilities from XP gained.
	 */
	public final boolean      isPassive;
	public       String       name;
	public       LocalizableText nameText;
	public       String       key;

	public String iconKey;

	/**
	 * nameText is built once from name, so assigning name later does not update nameText. This
	 * constructor leaves iconKey null.
	 */
	public AbilityTypeData(String key, String name, boolean isPassive)
	{
		this.key  = key;
		this.name = name;
		this.nameText = LocalizableText.T(this.name);

		this.isPassive = isPassive;
	}

	public AbilityTypeData(String key, String name, boolean isPassive, String iconKey)
	{
		this.key  = key;
		this.name = name;
		this.nameText = LocalizableText.T(this.name);

		this.isPassive = isPassive;

		this.iconKey = iconKey;
	}

	@Override
	public String toString()
	{
		// For example, "Passive [Passive]".
		return name + " [" + key + "]";
	}


}
