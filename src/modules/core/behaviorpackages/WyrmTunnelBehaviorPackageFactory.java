/*
 * Creates a WyrmTunnelBehaviorPackage. The only param read is an optional floor style name, which
 * the floor texture bank turns into a tile restriction id.
 */
package modules.core.behaviorpackages;

import dot.GameContextService;
import dot.Logger;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;
import dot.render.floors.FloorTextureBank;

import dalrovel.Params;

public class WyrmTunnelBehaviorPackageFactory extends BehaviorPackageFactory {
	public WyrmTunnelBehaviorPackageFactory() {
		super("wyrm_tunnel");
	}

	@Override
	public BehaviorPackage create(GameContextService service, RuleSet ruleSet, Params params) {
		var behaviorPackage = new WyrmTunnelBehaviorPackage();

		var tileRestriction = params.getStr("tileRestriction", null);

		if (tileRestriction != null) {
			var floorStyle = FloorTextureBank.instance.getSafe(tileRestriction);

			// An unknown style is only logged. tileRestrictionId stays 0, so apply uses plain
			// Wander.
			if (floorStyle == null) {
				Logger.information("Failed to find floor style " + tileRestriction);
			} else {
				behaviorPackage.tileRestrictionId = floorStyle.id;
			}
		}

		return behaviorPackage;
	}
}
