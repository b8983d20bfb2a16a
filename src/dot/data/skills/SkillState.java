/*
 * Progress stages of a skill, from unseen through discovered to unlocked.
 */
package dot.data.skills;

public enum SkillState {
	
	Unknown,
	Discovered,
	Unlocked;
}
