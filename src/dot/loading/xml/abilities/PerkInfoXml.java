/*
 * Holds only a perk type name, null when absent.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class PerkInfoXml implements Serializable {

	private static final long serialVersionUID = 5243103926635786567L;
	
	public String type;
}
