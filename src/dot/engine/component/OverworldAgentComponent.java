/*
 * Keeps an overworld agent's live unit groups next to a template list, and pairs a template group
 * with its live counterpart by matching referenceId.
 */
package dot.engine.component;

import dot.factions.FactionArmyUnitGroup;

import java.io.Serializable;
import java.util.ArrayList;

public class OverworldAgentComponent implements Serializable {
	private static final long serialVersionUID = -897263127092828864L;
	public ArrayList<FactionArmyUnitGroup> unitGroups = new ArrayList<>();
	public ArrayList<FactionArmyUnitGroup> unitGroupsTemplate = new ArrayList<>();
	public boolean armySpawned;
	
	/**
	 * Scans unitGroups in order and returns the first live group whose referenceId equals the
	 * template's, or null if none matches.
	 */
	public FactionArmyUnitGroup findCurrentGroup(FactionArmyUnitGroup templateGroup) {
		for (FactionArmyUnitGroup currentGroup : this.unitGroups) {
			if (currentGroup.referenceId.equals(templateGroup.referenceId)) {
				return currentGroup;
			}
		}
		return null;
	}
}
