package dot.deployment;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Record equality compares node with equals and similarity with Double.compare.
 */
record MainLocalizationSupport$1PriorityData(JsonNode node, int length, boolean confirmed, double similarity) {}
