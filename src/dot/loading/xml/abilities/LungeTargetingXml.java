/*
 * Lunge targeting settings: a selection area and two optional flags, null when absent.
 */
package dot.loading.xml.abilities;

import java.io.Serializable;

public class LungeTargetingXml implements Serializable {

	private static final long serialVersionUID = 230360965448435765L;
	
	public TargetSelectionAreaXml selectionArea;
	
	public Boolean isRear;
	
	public Boolean targetAdjacent;
}
