/*
 * Display name and text colour of a skill category.
 */
package dot.data.skills;

import java.awt.Color;

public class SkillTypeData {
	public String name;
	public Color textColor;

	public SkillTypeData(String name, Color textColor) {
		this.name = name;
		this.textColor = textColor;
	}
}
