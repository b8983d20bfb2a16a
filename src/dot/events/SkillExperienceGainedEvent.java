/*
 * Reports skill experience gains with the action that caused them, a wisdom gain and a forced
 * flag.
 */
package dot.events;

import dot.player.ExperiencedGained;

import dalrovel.localization.LocalizableText;

import java.util.ArrayList;

public class SkillExperienceGainedEvent {

	public final ArrayList<ExperiencedGained> gainEvents;
	public final LocalizableText actionTaken;
	public final double wisdomGain;
	public final boolean forced;

	/**
	 * Delegates to the full constructor with a wisdomGain of 0.
	 */
	public SkillExperienceGainedEvent(LocalizableText actionTaken, ArrayList<ExperiencedGained> gainEvents, boolean forced) {
		this(actionTaken, gainEvents, 0, forced);
	}

	public SkillExperienceGainedEvent(LocalizableText actionTaken, ArrayList<ExperiencedGained> gainEvents, double wisdomGain, boolean forced) {
		this.gainEvents = gainEvents;
		this.actionTaken = actionTaken;
		this.wisdomGain = wisdomGain;
		this.forced = forced;
	}
}
