/*
 * Self targeting that holds only a target area, null when absent.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class AutoSelfTargetingXml implements Serializable {

	private static final long serialVersionUID = -2829282673126350991L;
	
	public TargetTargetAreaXml targetArea;
}
