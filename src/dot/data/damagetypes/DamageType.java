/*
 * Groups the stats that bound, resist, penetrate and grant immunity to one kind of damage, plus
 * its hit-splash colour.
 */
package dot.data.damagetypes;

import dot.data.StatModifierType;

import dalrovel.StringUtils;

import java.awt.Color;
import java.util.Comparator;

public class DamageType
{
	// The key for looking up this data
	public String key;
	public Color hitSplashColor;
	
	public StatModifierType minimumStat;
	public StatModifierType maximumStat;
	
	public StatModifierType resistedBy;
	public StatModifierType resistedByFlat; // a flat resistance after the percentage one is subtracted
	public StatModifierType penetrationStat;
	public StatModifierType penetrationResistStat;
	public StatModifierType immuneStat;
	
	@Override
	public String toString()
	{
		return key;
	}
	
	/**
	 * Null types sort first, then types are ordered by percentage resistance stat, then flat
	 * resistance stat, and finally by key.
	 */
	public static final Comparator<DamageType> comparator = Comparator.nullsFirst(
			Comparator.comparing((DamageType t) -> t.resistedBy)
			.thenComparing(t -> t.resistedByFlat)
			.thenComparing(t -> t.key, StringUtils.nullSafeComparator));
}
