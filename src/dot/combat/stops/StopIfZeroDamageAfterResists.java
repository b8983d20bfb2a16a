/*
 * Ends a combat sequence when an attack deals zero or negative damage after resistances.
 */
package dot.combat.stops;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceStop;

public class StopIfZeroDamageAfterResists implements CombatSequenceStop
{

	@Override
	public boolean shouldStop(AttackResult result)
	{
		return result.totalDamageAfterResists <= 0;
	}

}
