/*
 * Turns a MonsterBehavior record into a map behavior component. It builds one rule set, lets each
 * referenced behavior package add rules and hook into the start transition, then wraps the rules
 * in a custom behavior. The service given at construction is handed to every package factory.
 */
package dot.data.monsterbehavior;

import dot.GameContextService;
import dot.behavior.rules.Rule;
import dot.behavior.rules.RuleSet;
import dot.engine.component.MapBehaviorComponent;

import modules.core.behaviors.custom.CustomBehavior;

public class MonsterBehaviorBuilder {

	// ============================================================
	// Fields
	// ============================================================

	private final GameContextService service;

	// ============================================================
	// Create
	// ============================================================

	public MonsterBehaviorBuilder(GameContextService service) {
		this.service = service;
	}

	// ============================================================
	// Build
	// ============================================================

	public MapBehaviorComponent execute(int defaultSpeed, MonsterBehavior behavior) {
		RuleSet ruleset = new RuleSet();
		
		// Rule for the start state; packages receive it in initialize before its target state is
		// set at the end.
		Rule startTransition = ruleset.whenInState("start");

		for (MonsterBehaviorStateReference behaviorPackageReference : behavior.behaviorPackageReferences) {
			// The reference key selects the factory from the shared bank; packages are built in
			// list order.
			BehaviorPackageFactory behaviorPackageFactory = BehaviorPackageFactoryBank.instance.get(behaviorPackageReference.key);
			
			BehaviorPackage behaviorPackage = behaviorPackageFactory.create(service, ruleset, behaviorPackageReference.params);
			
			// apply runs before initialize, so a package's rules are already in the rule set when
			// it hooks into the start transition.
			behaviorPackage.apply(ruleset);
			
			behaviorPackage.initialize(startTransition);
		}
		
		MapBehaviorComponent component = new MapBehaviorComponent(defaultSpeed);
		component.canOpenDoors = behavior.canOpenDoors;
		component.behavior = new CustomBehavior(ruleset);
		
		// Starting the rule set in start makes startTransition the rule that leads out of it.
		ruleset.setState("start");
		
		// Completes the start transition with the behavior's own first state, e.g. startState idle
		// moves the rule set from start to idle.
		startTransition.thenSetState(behavior.startState);
		
		return component;
	}

}
