/*
 * One skill tree node with a position, north, west, east and south strings, and a type. It also
 * carries the same requirement fields as a connection, all unparsed.
 */
package dot.loading.xml.skills;

import java.io.Serializable;

public class SkillTreeNodeXml implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String pos;
	public String north;
	public String west;
	public String east;
	public String south;
	public String type;
	public String requires;
	public String requiresAbilityAll;
	public String requiresAbilityAny;
	public Integer requiredLevel;
	
}
