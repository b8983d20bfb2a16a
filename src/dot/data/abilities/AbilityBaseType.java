package dot.data.abilities;

import dot.data.sounds.AbilitySoundPack;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class AbilityBaseType
{
	public String name;
	public LocalizableText nameText;
	public String key;

	//Tags can be used to fine tune effects related to AbilityTypes like the pull effect
	public ArrayList<String> tags;

	public AbilitySoundPack soundPack;

	public String toString()
	{
		return this.name + " [" + this.key + "]";
	}
	
	/**
	 * Null tags count as having no tags. Matching is exact and case-sensitive.
	 */
	public boolean hasTag(String tag)
	{
		if (tags == null)
		{
			return false;
		}
		
		return this.tags.contains(tag);
	}

	/**
	 * Only checks the tag; AbilityData also treats abilities of melee skills as melee.
	 */
	public boolean isMelee()
	{
		return hasTag("melee");
	}
}
