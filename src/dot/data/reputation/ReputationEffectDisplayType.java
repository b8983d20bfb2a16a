/*
 * Ways a reputation effect can be displayed, parsed leniently from text with a neutral fallback.
 */
package dot.data.reputation;

public enum ReputationEffectDisplayType {
	Toggle,
	TextPositive,
	TextNeutral,
	TextNegative;

	/**
	 * Matching ignores underscores and case, so "TEXT_NEGATIVE" yields TextNegative; null or
	 * unrecognized text yields TextNeutral.
	 */
	public static ReputationEffectDisplayType getFromValue(String value) {
		if (value == null) {
			return TextNeutral;
		}

		value = value.replaceAll("_", ""); // e.g. "text_positive" vs "textpositive"
		value = value.toUpperCase();
		for (var node : ReputationEffectDisplayType.values()) {
			if (node.toString().toUpperCase().equals(value)) {
				return node;
			}
		}
		return TextNeutral;
	}
}
