package dot.data.overworldevent;

import dalrovel.localization.LocalizableText;

/**
 * Holds an area's danger breakdown. Nothing is computed here; callers set every field.
 */
public class DangerInfo {
	public float wildernessDanger;
	public float factionDanger;
	public int factionId;
	public double factionPercent;
	public int factionInfluence;
	public float totalDanger;
	/** A level indicating the risk of the area. */
	public int severity;
	/** An internal value mostly used to determine severity */
	public float wildernessDangerUnscaled;
	public String text;
	public LocalizableText textText;
}
