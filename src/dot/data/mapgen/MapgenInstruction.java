/*
 * Mutable settings record for generating one map, with public fields that can be changed after the
 * constructor sets defaults. copyTags hands out a separate tag list, so a caller can change it
 * without touching this instance.
 */
package dot.data.mapgen;

import dot.data.sounds.MusicPackage;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.mapgen3.events.MapgenEvent;

import java.util.ArrayList;

public class MapgenInstruction {

	// ============================================================
	// Fields
	// ============================================================

	public String key;
	public ArrayList<MapgenEvent> events = new ArrayList<>();
	public ArrayList<ConditionalImmediateEffect> conditionalEffects;
	public int width;
	public int height;
	
	public MusicPackage musicPackage;
	
	public boolean autoAddUpStairs;
	public boolean autoAddDownStairs;
	
	public boolean blockQuestRooms;
	
	public int passTime;
	
	public int maxTimeSkip;
	
	public ArrayList<ConditionalImmediateEffect> entryEffects = new ArrayList<>();
	
	/**
	 * Left null unless set, since the constructor does not create it; copyTags returns null in
	 * that case.
	 */
	public ArrayList<String> tags;

	// ============================================================
	// Create
	// ============================================================

	public MapgenInstruction() {
		// Defaults: a 100 by 100 map, both stair flags on, quest rooms not blocked, passTime 2000
		// and maxTimeSkip 1000. Fields not set here keep Java defaults, so key, musicPackage and
		// tags start null.
		this.conditionalEffects = new ArrayList<>();
		this.width = 100;
		this.height = 100;
		this.autoAddUpStairs = true;
		this.autoAddDownStairs = true;
		this.passTime = 2000;
		this.maxTimeSkip = 1000;
		this.blockQuestRooms = false;
	}

	// ============================================================
	// Getters
	// ============================================================

	/**
	 * Return a hard copy of the tags, or null if there are none.
	 */
	public ArrayList<String> copyTags() {
		if (tags == null)
			return null;
		
		// The list is new but holds the same strings, so adding or removing tags on the result
		// leaves this instance unchanged.
		return new ArrayList<>(this.tags);
	}

}
