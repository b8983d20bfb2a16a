package dot.data.abilities;

public enum AbilityStatIntercepterType {
	/*Max energy is the same thing as energy cost*/
	EnergyCost,
	/**
	 * Additive speed values that AbilitySpeedMultiplier scales.
	 */
	AbilitySpeed,
	//AbilitySpeedMultiplier is multiplied by AbilitySpeed in the intercept so it can be used to modify everything additively without messin with additive ability speed values
	AbilitySpeedMultiplier
}
