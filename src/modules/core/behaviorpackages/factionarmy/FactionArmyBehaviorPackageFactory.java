/*
 * Registers under the name faction_army and builds a FactionArmyBehaviorPackage, overriding its
 * three chances from params when they are present. attackCities defaults to true here, unlike the
 * constructor's false.
 */
package modules.core.behaviorpackages.factionarmy;

import dot.GameContextService;
import dot.behavior.rules.RuleSet;
import dot.data.monsterbehavior.BehaviorPackage;
import dot.data.monsterbehavior.BehaviorPackageFactory;

import dalrovel.Params;

public class FactionArmyBehaviorPackageFactory extends BehaviorPackageFactory {
	public FactionArmyBehaviorPackageFactory() {
		super("faction_army");
	}

	@Override
	public BehaviorPackage create(GameContextService context, RuleSet ruleSet, Params params) {
		FactionArmyBehaviorPackage behaviorPackage = new FactionArmyBehaviorPackage();
		behaviorPackage.patrolChance = params.getDouble("patrolChance", behaviorPackage.patrolChance);
		behaviorPackage.defendChance = params.getDouble("defendChance", behaviorPackage.defendChance);
		behaviorPackage.invadeChance = params.getDouble("invadeChance", behaviorPackage.invadeChance);
		behaviorPackage.attackCities = params.getBoolean("attackCities", true);
		return behaviorPackage;
	}
}
