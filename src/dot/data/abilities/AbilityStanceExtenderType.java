package dot.data.abilities;

import java.util.ArrayList;

public class AbilityStanceExtenderType
{
	/*params.turns*/
	public static AbilityStanceExtenderType CauseBleed = new AbilityStanceExtenderType("CauseBleed");
	/*params.energyPercentage*/
	public static AbilityStanceExtenderType DodgeAttack = new AbilityStanceExtenderType("DodgeAttack");
	/*amount = the percentage of energy restored,
	 * turns = how long the stance can be sustained*/
	public static AbilityStanceExtenderType OnStun = new AbilityStanceExtenderType("OnStun");
	/*params.percentDamage give that much damage back to kill thing. DamageCalculator.HEALING
	 * will give back THAT MUCH HEALTH. Also stops the stance from activating.*/
	public static AbilityStanceExtenderType OnHit = new AbilityStanceExtenderType("OnHit");
	/*Ability is forced on params.targetId, all normal requirements are satisfied.
	 * this.percent says how many percent of base energycost are spent, 100
	 * is the whole thing. Will be consumed char can't afford it. If params.waitTag 
	 * is not null, the ability action will be delayed and perform X hits equal to the 
	 * waitTag.Length and once the ability runs through all waits, will wait for the 
	 * waitTag number of turns. Energylet abilities (Manifestation) can be used 
	 * at 0 energy. The used ability can be specified explicitly by 
	 * setting params.abilityName to the key of the ability from 
	 * AbilityBank.abilities Damage triggered by this spikes gets boosted based on the skill, 
	 * so the proc on skill damage and can crit.*/
	public static AbilityStanceExtenderType UseAbility = new AbilityStanceExtenderType("UseAbility");
	/*Recover spirit on killing equal to the number specified*/
	public static AbilityStanceExtenderType OnKill = new AbilityStanceExtenderType("OnKill");
	/*On knockback*/
	public static AbilityStanceExtenderType OnKnockback = new AbilityStanceExtenderType("OnKnockback");
	/**
	 * Matched case-insensitively by Get.
	 */
	public final String key;
	
	/**
	 * Private, so the only instances are the static constants above, which are compared with ==.
	 */
	private AbilityStanceExtenderType(String key)
	{
		this.key = key;
	}
	
	/**
	 * Constants added above must also be added to this list, or Get throws for their key. A null
	 * key throws NullPointerException.
	 */
	public static AbilityStanceExtenderType Get(String key)
	{
		ArrayList<AbilityStanceExtenderType> types = new ArrayList<AbilityStanceExtenderType>();
		types.add(CauseBleed);
		types.add(DodgeAttack);
		types.add(OnStun);
		types.add(OnHit);
		types.add(UseAbility);
		types.add(OnKill);
		types.add(OnKnockback);
		
		key = key.toLowerCase();
		
		for (AbilityStanceExtenderType type : types)
		{
			if (type.key.toLowerCase().equals(key))
			{
				return type;
			}
		}
		
		throw new RuntimeException("Unrecognized stance extender type "+key);
	}
}
