/*
 * Ends a combat sequence early once an attack result shows the attack was dodged.
 */
package dot.combat.stops;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceStop;

public class StopIfDodged implements CombatSequenceStop
{

	@Override
	public boolean shouldStop(AttackResult result)
	{
		return result.attackDodged;
	}

}
