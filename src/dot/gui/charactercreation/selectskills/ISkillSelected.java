/*
 * Callback that receives the skill picked in a SkillChooserPane.
 */
package dot.gui.charactercreation.selectskills;

import dot.data.skills.SkillData;

public interface ISkillSelected {
	void SkillSelected(SkillData skill);
}
