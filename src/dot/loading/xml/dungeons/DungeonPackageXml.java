/*
 * Bundles the data sets a dungeon load works with into one serializable object: dungeon
 * definitions, room packages, mapgen instructions, room selections, monsters, encounter packages
 * and encounters.
 */
package dot.loading.xml.dungeons;

import dot.loading.xml.dungeonRoomPlacements.RoomPackagesXml;
import dot.loading.xml.encounterPackages.EncounterPackagesXml;
import dot.loading.xml.encounters.EncountersXml;
import dot.loading.xml.mapgenInstructions.MapgenInstructionsXml;
import dot.loading.xml.monsters.MonstersXml;

import java.io.Serializable;

public class DungeonPackageXml implements Serializable {
	private static final long serialVersionUID = -6050385284648693546L;

	/**
	 * Each section is filled on its own, and any section missing from the input stays null.
	 */
	public DungeonsXml dungeons;
	public RoomPackagesXml roomPackages;
	public MapgenInstructionsXml mapgenInstructions;
	public RoomSelectionsXml roomSelections;
	public MonstersXml monsters;
	public EncounterPackagesXml encounterPackages;
	public EncountersXml encounters;

}
