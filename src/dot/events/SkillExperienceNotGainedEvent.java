/*
 * Reports that a skill gained no experience for an action, along with the reason as localizable
 * text.
 */
package dot.events;

import dot.data.skills.SkillData;

import dalrovel.localization.LocalizableText;

public class SkillExperienceNotGainedEvent {

	public final SkillData skill;
	public final LocalizableText actionTaken;
	public final LocalizableText reason;

	public SkillExperienceNotGainedEvent(SkillData skill, LocalizableText actionTaken, LocalizableText reason) {
		this.skill = skill;
		this.actionTaken = actionTaken;
		this.reason = reason;
	}
}
