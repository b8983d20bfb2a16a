/*
 * Which kinds of target are allowed (creature, empty, player), plus an optional required tag;
 * unset flags stay null.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class AllowTargetsXml implements Serializable {

	private static final long serialVersionUID = -6383487793683967325L;

	public String requiredTag;
	
	public Boolean allowCreature;
	
	public Boolean allowEmpty;
	
	public Boolean allowPlayer;
}
