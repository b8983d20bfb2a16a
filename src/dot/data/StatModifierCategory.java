/*
 * A stat category with key, description text, sort order and an icon flag. Categories sort by
 * sortOrder, then by key.
 */
package dot.data;

import dalrovel.StringUtils;
import dalrovel.localization.LocalizableText;

import java.util.Comparator;

public class StatModifierCategory implements Comparable<StatModifierCategory>
{
	public String		key;
	public String		description;
	public LocalizableText	descriptionText;
	public int			sortOrder;
	public boolean      displayIcons;
	
	/**
	 * Null categories come first. Categories with sortOrder 1 come before 2, and equal orders fall
	 * back to comparing keys with a null-tolerant comparator.
	 */
	public static final Comparator<StatModifierCategory>	comparator			=
			Comparator.nullsFirst(Comparator.comparingInt((StatModifierCategory c) -> c.sortOrder).thenComparing(c -> c.key, StringUtils.nullSafeComparator));

	@Override
	public int compareTo(StatModifierCategory another)
	{
		return comparator.compare(this, another);
	}
}
