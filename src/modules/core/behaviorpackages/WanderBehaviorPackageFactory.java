/*
 * Configures a WanderBehaviorPackage from params. preferredDistanceFromSummoner defaults to -1. An
 * optional floor style name is looked up in the floor texture bank for a tile restriction id.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;
import dot.render.floors.FloorTextureBank;

import dalrovel.Params;

public class WanderBehaviorPackageFactory extends BehaviorPackageFactory {
	public WanderBehaviorPackageFactory() {
		super("wander");
	}

	@Override
	public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
		var behaviorPackage = new WanderBehaviorPackage();
		behaviorPackage.preferredDistanceFromSummoner = params.getInt("preferredDistanceFromSummoner", -1);

		var tileRestriction = params.getStr("tileRestriction", null);

		if (tileRestriction != null) {
			var floorStyle = FloorTextureBank.instance.getSafe(tileRestriction);

			// A missing style is only logged. tileRestrictionId stays 0, and the package wanders
			// without a floor restriction.
			if (floorStyle == null) {
				Logger.information("Failed to find floor style " + tileRestriction);
			} else {
				behaviorPackage.tileRestrictionId = floorStyle.id;
			}
		}

		return behaviorPackage;
	}
}
