package dot.deployment;

/**
 * The record stores the names array as given, and equals compares it by identity.
 */
record MainLocalizationSupport$1NameData(String kind, String[] names, String promptTemplate) {}
