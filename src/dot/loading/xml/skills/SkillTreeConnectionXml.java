/*
 * Holds strings s and e, requirement text and an optional Integer level. All values except the
 * level are left as unparsed text.
 */
package dot.loading.xml.skills;

import java.io.Serializable;

public class SkillTreeConnectionXml implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String s;
	public String e;
	public String requires;
	public String requiresAbilityAll;
	public String requiresAbilityAny;
	public Integer requiredLevel;

}
