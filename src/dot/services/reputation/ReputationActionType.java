/*
 * Kinds of reputation change; consecutive Passive gains are merged into one log entry.
 */
package dot.services.reputation;

import java.io.Serializable;

public enum ReputationActionType implements Serializable
{
    Job,
    Quest,
    Cheating,
    Combat,
    Passive,
    Stealing,
    Donation
}
