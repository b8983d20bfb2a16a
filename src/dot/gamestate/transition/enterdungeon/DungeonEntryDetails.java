/*
 * Parameters for entering a dungeon, filled in by callers and read by the entry commands and
 * loaders. Autosave and pass time default to on, isFromSave to off, and both one-time action lists
 * start empty; immediateEffects, text and the target fields start null.
 */
package dot.gamestate.transition.enterdungeon;

import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import dalrovel.ICommand;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class DungeonEntryDetails {
	public MapPosition spawnPosition;
	/**
	 * EnterDungeonCommand uses enterZone when set and falls back to this; if both are null it
	 * throws.
	 */
	public OverworldLocation enterLocation;
	public MapZone enterZone;
	public boolean autoSave;
	public boolean isFromSave;
	public String overrideMusic;

	public ArrayList<ICommand> oneTimeExitActions;
	public ArrayList<ICommand> oneTimeEntryActions;
	public ArrayList<ImmediateEffectReference> immediateEffects;
	public int floor;
	public LocalizableText text;
	public boolean passTime = true;
	public DungeonEntryDetails(){
		autoSave = true;
		isFromSave = false;
		oneTimeExitActions = new ArrayList<>();
		oneTimeEntryActions = new ArrayList<>();
	}
}
