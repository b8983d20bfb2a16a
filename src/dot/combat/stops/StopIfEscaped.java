/*
 * Ends a combat sequence early once an attack result reports the attack as escaped.
 */
package dot.combat.stops;

import dot.combat.AttackResult;
import dot.combat.CombatSequenceStop;

public class StopIfEscaped implements CombatSequenceStop
{

	@Override
	public boolean shouldStop(AttackResult result)
	{
		return result.isAttackEscaped;
	}

}
