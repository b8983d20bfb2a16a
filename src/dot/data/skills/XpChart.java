package dot.data.skills;

public class XpChart {
	/**
	 * Uses the polynomial curve up to level 50; beyond that, XP grows by a fixed increment plus a quadratic term.
	 */
	public static int GetNextLevelXp(int level) {
		// Levels of zero or below need 0 XP.
		if (level <= 0) return 0;
		if (level <= 50) return GetNextLevelXpExact(level);

		// then we have to add to this
		double baseXp = GetNextLevelXpExact(50);

		// extra levels
		double coefficient = 12.5;
		double xpIncrement = 1075;

		// 51 -> 1, 52 -> 2
		int addedLevels = level - 50;
		// Level 51 adds 1*1075 + 12.5*1*2 = 1100 to the level-50 value of 30000, giving 31100.
		double addedXp = addedLevels * xpIncrement + coefficient * addedLevels * (addedLevels + 1);

		return (int) Math.floor(baseXp + addedXp);
	}

	/**
	 * Cubic XP curve used for levels up to 50.
	 */
	private static int GetNextLevelXpExact(int level) {
		double term1 = -24.341;
		double term2 = 36.4456 * level;
		double term3 = 12.9284 * Math.pow(level, 2);
		double term4 = -0.0329507 * Math.pow(level, 3);

		// For level 50, -24.341 + 1822.28 + 32321 - 4118.84 = 30000.10, which floors to 30000.
		return (int) Math.floor(term1 + term2 + term3 + term4);
	}
}
