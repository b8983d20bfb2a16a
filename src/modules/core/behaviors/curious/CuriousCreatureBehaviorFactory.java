/*
 * Reads the curious behaviour's settings from params with defaults and builds the behaviour from
 * them. The factory is registered under the name "curious". The four optional settings are copied
 * into BehaviorData only when they are above zero.
 */
package modules.core.behaviors.curious;

import dot.GameContextService;
import dot.behavior.BehaviorData;
import dot.data.behavior.BehaviorFactory;

import dalrovel.Params;

import modules.core.behaviors.Behaviour;

/**
 * The factory for creating a CuriousCreatureBehavior.
 */
public class CuriousCreatureBehaviorFactory extends BehaviorFactory {
	/**
	 * Create a CuriousCreature behaviour factory.
	 */
	public CuriousCreatureBehaviorFactory() {
		super("curious");
	}
	
	/**
	 * Create a CuriousCreatureBehavior with the given properties.
	 */
	@Override
	public Behaviour create(GameContextService gameContext, BehaviorData data, Params params) {
		double preferredDistance = params.getDouble("preferredDistance", 0);
		if (preferredDistance > 0) data.add("preferredDistance", preferredDistance);
		
		double preferredDistanceStepBackChance = params.getDouble("preferredDistanceStepBackChance", 0);
		if (preferredDistanceStepBackChance > 0) data.add("preferredDistanceStepBackChance", preferredDistanceStepBackChance);
		
		// stepBackChance defaults to 0.5, unlike the other optional settings, so random backing up
		// stays on unless params set it to 0 or below.
		double stepBackChance = params.getDouble("stepBackChance", 0.5);
		if (stepBackChance > 0) data.add("stepBackChance", stepBackChance);
		
		double doorCheese = params.getDouble("doorCheese", 0);
		if (doorCheese > 0) data.add("doorCheese", doorCheese);
		
		// The no-chase range of 14 to 22 turns and the boredom chance of 0.05 are defaults passed
		// straight to the behaviour and never recorded in data.
		int noChaseTurnsMin = params.getInt("noChaseTurnsMin", 14);
		int noChaseTurnsMax = params.getInt("noChaseTurnsMax", 22);
		double boredomChance = params.getDouble("boredomChance", 0.05);
		
		CuriousCreatureBehavior behavior = new CuriousCreatureBehavior(
			gameContext,
			noChaseTurnsMin, noChaseTurnsMax,
			boredomChance,
			preferredDistance,
			preferredDistanceStepBackChance,
			stepBackChance,
			doorCheese);
		return behavior;
	}
}
