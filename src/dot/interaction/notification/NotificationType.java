package dot.interaction.notification;

public enum NotificationType {

	/**
	 * This notification should be displayed directly after the player input
	 * command.
	 */
	InvalidAction,
	/**
	 * For special stuff like item drops, etc.
	 */
	Special,

	/**
	 * An ambiguous notification which the implementation treats as normal
	 * system stuff (talking, saving, etc)
	 */
	Standard,

	/**
	 * For all things related to Quests
	 */
	Quest,
	Combat,
	Warning,
	ReputationGood,
	ReputationBad,
	Exception;

	/**
	 * Lookup ignores case and expects the constant name in lower case. Null and any unknown name
	 * both return Standard, so a misspelt type never throws and silently shows as Standard.
	 */
	public static NotificationType get(String typeStr) {
		if (typeStr == null) typeStr = "standard";
		switch (typeStr.toLowerCase()) {
			case "invalidaction":
				return InvalidAction;
			case "special":
				return Special;
			case "standard":
				return Standard;
			case "quest":
				return Quest;
			case "combat":
				return Combat;
			case "warning":
				return Warning;
			case "reputationgood":
				return ReputationGood;
			case "reputationbad":
				return ReputationBad;
			case "exception":
				return Exception;
			default:
				return Standard;
		}
	}
}
