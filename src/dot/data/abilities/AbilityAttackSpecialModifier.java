package dot.data.abilities;

/*Used by abilities to specify a special modification of some kind to TurnInformation
 * for handling by the ability target animation class*/
public class AbilityAttackSpecialModifier
{
	public AbilityAttackSpecialModifierType type;
	public int amount;
	
	/**
	 * Leaves type null and amount zero, so both fields must be assigned before use.
	 */
	public AbilityAttackSpecialModifier()
	{
		
	}
	
	public AbilityAttackSpecialModifier(AbilityAttackSpecialModifierType type, int amount)
	{
		this.type = type;
		this.amount = amount;
	}
}
