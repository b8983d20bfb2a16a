/*
 * Area targeting settings: a selection area, a target area and two optional flags that stay null
 * when absent.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class AoeTargetingXml implements Serializable {

	private static final long serialVersionUID = 9132993691539954621L;
	
	public TargetSelectionAreaXml selectionArea;
	
	public TargetTargetAreaXml targetArea;
	
	public Boolean fromCenter;
	
	public Boolean cycleEmpty;
}
