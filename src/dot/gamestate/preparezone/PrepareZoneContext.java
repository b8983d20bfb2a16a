/*
 * Per-load state handed to every zone-preparation step. The final fields hold the request made
 * when loading began; timePassed and startPosition are the mutable fields steps can write for
 * later steps and, for timePassed, for PrepareZone to read back.
 */
package dot.gamestate.preparezone;

import dot.data.MapZone;
import dot.data.overworld.OverworldLocation;

import dalrovel.ICommand;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.util.ArrayList;

public class PrepareZoneContext {

	/**
	 * Starts at 0 and is copied to the loading context by PrepareZone once all steps finish.
	 */
	public int timePassed;
	/**
	 * Separate from requestedStartPosition and null until a step assigns it.
	 */
	public MapPosition startPosition;

	public final MapZone zone;
	public final OverworldLocation location;
	public final boolean isFromSave;
	public final boolean shouldPassTime;
	/**
	 * When built by PrepareZone, the room or the position comes from the constructor used and the
	 * other is null.
	 */
	public final MapArea requestedStartRoom;
	public final MapPosition requestedStartPosition;
	public final boolean refreshMusic;
	public final String overrideMusic;
	public final ArrayList<ICommand> oneTimeEntryActions;
	public final ArrayList<ICommand> oneTimeExitActions;

	public PrepareZoneContext(MapZone zone, OverworldLocation location, boolean isFromSave, boolean shouldPassTime,
			MapArea requestedStartRoom, MapPosition requestedStartPosition, boolean refreshMusic, String overrideMusic,
			ArrayList<ICommand> oneTimeEntryActions, ArrayList<ICommand> oneTimeExitActions) {

		this.zone = zone;
		this.location = location;
		this.isFromSave = isFromSave;
		this.shouldPassTime = shouldPassTime;
		this.requestedStartRoom = requestedStartRoom;
		this.requestedStartPosition = requestedStartPosition;
		this.refreshMusic = refreshMusic;
		this.overrideMusic = overrideMusic;
		this.oneTimeEntryActions = oneTimeEntryActions;
		this.oneTimeExitActions = oneTimeExitActions;
	}

}
