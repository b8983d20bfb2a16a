/*
 * Names the ways a modifier's value can be converted and maps text onto them.
 */
package dot.loading.xml;

public enum ModifierConversionType {
	Quantifier,
	Calculator,
	WoundCount,
	EnemiesNearby,
	Flag,
	MissingHealthPercent,
	NonCombatSkills,
	EnemiesHit;
	
	/**
	 * Compares the text to each constant name ignoring case, so "flag" or "FLAG" both give Flag;
	 * any other text throws a RuntimeException, and a null value throws before any match.
	 */
	public static ModifierConversionType get(String value) {
		if (value.equalsIgnoreCase("Quantifier")) {
			return Quantifier;
		}
		
		if (value.equalsIgnoreCase("Calculator")) {
			return Calculator;
		}
		
		if (value.equalsIgnoreCase("WoundCount")) {
			return WoundCount;
		}
		
		if (value.equalsIgnoreCase("EnemiesNearby")) {
			return EnemiesNearby;
		}
		
		if (value.equalsIgnoreCase("Flag")) {
			return Flag;
		}
		
		if (value.equalsIgnoreCase("MissingHealthPercent")) {
			return MissingHealthPercent;
		}
		
		if (value.equalsIgnoreCase("NonCombatSkills")) {
			return NonCombatSkills;
		}
		
		if (value.equalsIgnoreCase("EnemiesHit")) {
			return EnemiesHit;
		}
		
		throw new RuntimeException("Unrecognized modifier conversion type " + value);
	}
}
