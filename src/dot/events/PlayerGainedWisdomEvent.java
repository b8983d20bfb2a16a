/*
 * Carries the wisdom XP gained, localizable texts for the dream source and the reason, and whether
 * skill XP was gained too. The constructor's alsoGainedXp argument fills alsoGainedSkillXp, and
 * every field is final.
 */
package dot.events;

import dalrovel.localization.LocalizableText;

public class PlayerGainedWisdomEvent {
	
	public PlayerGainedWisdomEvent(double wisdomXp, LocalizableText dreamSource, LocalizableText reason, boolean alsoGainedXp) {
		this.wisdomXp = wisdomXp;
		this.dreamSource  = dreamSource;
		this.reason = reason;
		this.alsoGainedSkillXp = alsoGainedXp;
	}

	public final double wisdomXp;
	public final LocalizableText dreamSource;
	public final LocalizableText reason;
	public final boolean alsoGainedSkillXp;
}
