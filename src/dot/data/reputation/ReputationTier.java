package dot.data.reputation;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Something defined in the reputation bank: A reputation zone effect
 * at a certain tier (e.g. "Vegvisir: Hated").
 *
 */
public class ReputationTier implements Comparable<ReputationTier> {

	// (C) Standard attributes

	public String key;
	public String name;
	public LocalizableText nameText;
	/** The reputation value that must at least be reached for this tier to be active. */
	public int reputationStart;
	public String description;
	public LocalizableText descriptionText;

	// (C) Effects

	public ArrayList<ReputationEffect> enabledEffects = new ArrayList<>();
	public ArrayList<ReputationEffect> disabledEffects = new ArrayList<>();

	// (R) Runtime

	public static final Comparator<ReputationTier> baseComparator = Comparator.comparing(reputationTier -> reputationTier.reputationStart);
	/**
	 * Orders tiers by ascending reputationStart, with null tiers first. Tiers with equal starts
	 * compare as 0, so sorting keeps them in their existing order. For example, starts 500, -200,
	 * 0 sort to -200, 0, 500.
	 */
	public static final Comparator<ReputationTier> comparator = Comparator.nullsFirst(baseComparator);

	// ============================================================================================================|

	@Override
	public int compareTo(ReputationTier reputationTier) {
		// Comparing against null returns a positive value, because of nullsFirst.
		return comparator.compare(this, reputationTier);
	}

}
