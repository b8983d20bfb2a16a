/*
 * Ties a key to a pos string inside the skillTree wrapper of SkillXml.
 */
package dot.loading.xml.skills;

import java.io.Serializable;

public class SkillTreePlacementXml implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String key;
	public String pos;

}
