/*
 * Carries one wisdom gain: the experience amount, reason and dream texts, and whether a level was
 * gained.
 */
package dot.player;

import dalrovel.localization.LocalizableText;

public class WisdomGained
{
	public final double xp;
	public final LocalizableText reason;
	public final LocalizableText dreamText;
	public final boolean didLevel;
	
	public WisdomGained(double xp, LocalizableText reason,
			LocalizableText dreamText, boolean didLevel)
	{
		this.xp = xp;
		this.reason = reason;
		this.dreamText = dreamText;
		this.didLevel = didLevel;
	}			
}
