/*
 * A description plus a required level. The Integer stays null when the XML omits it.
 */
package dot.loading.xml.skills;

import java.io.Serializable;

public class ItemLearnXml implements Serializable {

	private static final long serialVersionUID = 6843718572039990394L;
	
	public String description;
	public Integer requiredLevel;

}
