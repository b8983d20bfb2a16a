package dot.data.reputation;

import dot.data.alignment.AlignmentData;

import java.util.ArrayList;

/**
 * Describes a certain reputation area.
 * @example A region is influenced by a certain reputation area (e.g. "Vegvisir").
 */
public class ReputationZone {

	public String key;
	/**
	 * Tiers keep insertion order here. ReputationTier's comparator orders them by reputationStart.
	 */
	public ArrayList<ReputationTier> tiers = new ArrayList<>();
	public ArrayList<AlignmentData> friendlyAlignments = new ArrayList<>();
	public int startReputation;
	public int maxReputation;
	public boolean alwaysApply;

}
