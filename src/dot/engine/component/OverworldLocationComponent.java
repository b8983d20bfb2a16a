/*
 * Answers dungeon questions about the wrapped overworld location, treating a null location or null
 * dungeon as no dungeon. The type helpers chain getDungeon into getDungeonType into a string
 * comparison.
 */
package dot.engine.component;

import dot.data.dungeons.Dungeon;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationFactionStructure;
import dot.data.overworld.OverworldLocationType;

import dalrovel.StringUtils;

import java.io.Serializable;

public class OverworldLocationComponent implements Serializable {
	private static final long serialVersionUID = -3152757884137616263L;

	public OverworldLocation overworldLocation;
	public OverworldLocationFactionStructure factionInfluence;

	/**
	 * Any non-wilderness location counts as having a dungeon. A wilderness one only does if some
	 * removeable placement is neither queued for removal nor a habitat, e.g. one placement with
	 * queueRemove false and isHabitat false gives true.
	 */
	public boolean hasDungeon() {
		if (overworldLocation == null) {
			return false;
		}
		if (overworldLocation.type != OverworldLocationType.Wilderness) {
			return true;
		}
		if (overworldLocation.removeablePlacements == null) {
			return false;
		}
		if (overworldLocation.removeablePlacements.isEmpty()) {
			return false;
		}
		return overworldLocation.removeablePlacements.stream().anyMatch(y -> !y.queueRemove && !y.isHabitat);
	}

	public boolean isNonWildernessDungeon() {
		if (overworldLocation == null) {
			return false;
		}
		Dungeon dungeon = overworldLocation.dungeon;
		if (dungeon == null) {
			return false;
		}
		if (dungeon.isWilderness) {
			return false;
		}
		return true;
	}

	public Dungeon getDungeon() {
		if (overworldLocation == null) {
			return null;
		}
		return overworldLocation.dungeon;
	}

	public String getDungeonType() {
		Dungeon dungeon = getDungeon();
		if (dungeon == null) {
			return null;
		}
		return dungeon.type;
	}

	/**
	 * With no dungeon, a null type is passed to StringUtils.isEqual.
	 */
	public boolean isDungeonType(String type) {
		String dungeonType = getDungeonType();
		return StringUtils.isEqual(dungeonType, type);
	}
}
