/*
 * Event carrying the skill chosen during level-up, held in a final field.
 */
package dot.events;

import dot.data.skills.SkillData;

public class LevelUpSkillSelectedEvent {
    public LevelUpSkillSelectedEvent(SkillData skill) {
        super();
        this.skill = skill;
    }

    public final SkillData skill;
}
