/*
 * Pairs a faction string with its own weighting modifier list, which the constructor creates empty
 * so it is never null.
 */
package dot.data.overworldevent;

import java.util.ArrayList;

public class OverworldEventFactionInfo {
	
	public String faction;
	public ArrayList<OverworldEventWeightingModifier> weightingModifiers;
	
	public OverworldEventFactionInfo() {
		this.weightingModifiers = new ArrayList<OverworldEventWeightingModifier>();
	}
}
