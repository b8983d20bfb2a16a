/*
 * Holds an item's unlock settings; autoUnlock and autoDiscover start at -1, while sortHint and
 * every other reference field start null.
 */
package dot.data.abilities;

import dot.interaction.immediateeffects.ConditionalImmediateEffect;

import java.util.ArrayList;

public class ItemUnlockData
{
	public int autoUnlock = -1;

	public int autoDiscover = -1;

	public AbilityUnlockRequirementsData unlockRequirements;

	public AbilityData replaces;

	public Integer sortHint = null;

	public ArrayList<ConditionalImmediateEffect> unlockEffects;

	public ItemUnlockData()
	{

	}
}
