/*
 * Pairs a level, kept as text, with a description.
 */
package dot.loading.xml.skills;

import java.io.Serializable;

public class AutoLearnXml implements Serializable {

	private static final long serialVersionUID = 4056799484558728712L;
	
	public String level;
	public String description;

}
