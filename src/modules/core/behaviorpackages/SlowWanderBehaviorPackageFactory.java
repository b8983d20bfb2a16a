/*
 * Builds the slow-wander package from params. An optional floor style name is looked up in the
 * floor texture bank and becomes the tile restriction id. The two turn-delay bounds default to 3
 * and 5 and are later passed to setRandomValue for MoveDelay.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;
import dot.render.floors.FloorTextureBank;

import dalrovel.Params;

public class SlowWanderBehaviorPackageFactory extends BehaviorPackageFactory {
	public SlowWanderBehaviorPackageFactory() {
		super("slow_wander");
	}

	@Override
	public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
		var behaviorPackage = new SlowWanderBehaviorPackage();
		var tileRestriction = params.getStr("tileRestriction", null);

		if (tileRestriction != null) {
			var floorStyle = FloorTextureBank.instance.getSafe(tileRestriction);

			// An unknown style name is only logged. tileRestrictionId then stays 0, so apply falls
			// back to plain Wander.
			if (floorStyle == null) {
				Logger.information("Failed to find floor style " + tileRestriction);
			} else {
				behaviorPackage.tileRestrictionId = floorStyle.id;
			}
		}

		behaviorPackage.minimumTurnDelay = params.getInt("minimumTurnDelay", 3);
		behaviorPackage.maximumTurnDelay = params.getInt("maximumTurnDelay", 5);
		return behaviorPackage;
	}
}
