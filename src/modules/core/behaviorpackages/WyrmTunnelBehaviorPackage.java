/*
 * Keeps a wyrm hidden while tunnelling. Both entering wyrm_tunnel and the start rule make it
 * untargetable and stealthy through SetStealthyNoFade(6), and give it the tunnel sprite. Each turn
 * in the state, it wanders at move cost, floor-restricted when a tile id is set.
 */
package modules.core.behaviorpackages;

import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;

import modules.core.behaviors.Actions;
import modules.core.behaviors.TurnCosts;

class WyrmTunnelBehaviorPackage implements BehaviorPackage {
	public byte tileRestrictionId;

	public WyrmTunnelBehaviorPackage() {
	}

	@Override
	public void apply(RuleSet ruleSet) {
		ruleSet.addEntryAction("wyrm_tunnel", Actions.MakeUntargetable);
		ruleSet.addEntryAction("wyrm_tunnel", Actions.SetStealthyNoFade(6));
		ruleSet.addEntryAction("wyrm_tunnel", Actions.setSprite("tunnel"));

		if (tileRestrictionId > 0) {
			ruleSet.whenInState("wyrm_tunnel").thenPerformAction(Actions.FloorRestrictedWander(tileRestrictionId))
					.thenEndTurn(TurnCosts.MoveCost);
		} else {
			ruleSet.whenInState("wyrm_tunnel").thenPerformAction(Actions.Wander).thenEndTurn(TurnCosts.MoveCost);
		}
	}

	@Override
	public void initialize(Rule startRule) {
		// Repeats the three entry actions, so a wyrm that starts in its tunnel form is hidden
		// before it ever enters wyrm_tunnel. These reverse MakeTargetable, SetNotStealthy and
		// aboveSprite from the rising rules.
		startRule.thenPerformAction(Actions.MakeUntargetable);
		startRule.thenPerformAction(Actions.SetStealthyNoFade(6));
		startRule.thenPerformAction(Actions.setSprite("tunnel"));
	}
}
