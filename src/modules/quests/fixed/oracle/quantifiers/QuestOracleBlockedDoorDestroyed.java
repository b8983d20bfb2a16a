/*
 * Reports whether the oracle quest's shared context records the blocked door as destroyed, as a
 * count of 1 or 0, for trigger logic that looks quantifiers up by key.
 */
package modules.quests.fixed.oracle.quantifiers;

import dot.GameContextService;
import dot.engine.component.Entity;
import dot.interaction.triggers.quantifiers.Quantifier;

import dalrovel.Params;

import modules.quests.fixed.oracle.OracleQuestContext;
import modules.quests.fixed.oracle.content.OracleActions;

public class QuestOracleBlockedDoorDestroyed implements Quantifier {

	@Override
	public double getCount(GameContextService context, Entity targetNpc, Params params) {
		OracleQuestContext questContext = OracleActions.getQuestContext();
		// With no quest context this returns 0, the same result as a door still standing.
		if(questContext == null) {
			return 0;
		}
		if(questContext.blockedDoorDestroyed) {
			return 1;
		}
		return 0;
	}

	@Override
	public String getKey() {
		return "QuestOracleBlockedDoorDestroyed";
	}

}
