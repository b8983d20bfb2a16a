/*
 * Holds one map zone and its saved state: the tile map, entities, entry positions, flags, tags,
 * entry effects and one-time exit actions. Each new zone takes the next value of a static counter
 * as its Id. Custom serialization writes the music package by its key after the default fields. On
 * reading, it looks that package up again, puts an empty list in place of a missing
 * killed-entities list, turns a zero world scale into 1 and passes the last-visited tick count
 * through WorldTime.
 */
package dot.data;

import dot.data.dates.WorldTime;
import dot.data.debug.GameSettings;
import dot.data.sounds.MusicPackage;
import dot.data.sounds.MusicPackagesBank;
import dot.engine.component.Entity;
import dot.factions.FactionGrid;
import dot.interaction.immediateeffects.ConditionalImmediateEffect;
import dot.mapprocess.CustomTimeBasedProcess;
import dot.quests.data.QuestOfferSocket;
import dot.tilemap.TileMap;

import dalrovel.ICommand;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;

import java.awt.image.BufferedImage;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import modules.quests.fixed.oracle.content.DespawnAdventurersCommand;

public class MapZone implements Serializable
{

	private static final long	serialVersionUID	= -5884525735382515092L;

	public final HashMap<String, String> flags;

	public ArrayList<QuestOfferSocket>	questOfferSockets			= null;
	public ArrayList<CustomTimeBasedProcess>				timeBasedProcesses			= null;
	public ArrayList<Entity>				entities;

	/**
	 * Static fields are not serialized, so this counter is not restored when zones are read back,
	 * and nothing here resets it.
	 */
	public static int	idCounter	= 0;
	public final int					Id;

	public String						dungeonKey;
	public String						dungeonType;
	public String						mapKey;
	public final String					owningAlignment;
	public TileMap						map;
	/**
	 * Transient, so it is not saved and stays null after a zone is read back until something sets
	 * it again.
	 */
	public transient BufferedImage		mapImage;
	public long							lastVisited;
	public int							lightLevel;
	public int							ownerEntityId;
	public boolean						isOverworld;
	public boolean						isOutside;
	public String						mapgenInstructionKey;

	public ArrayList<Entity>					killedEntities;
	public int							maxTimeSkip;
	public int							initialTimePass;

	public MapPosition					downEntry;
	public MapPosition					upEntry;
	public MapPosition					oneTimeEntryPosition;

	public MapArea						starterRoom;
	public MapArea						reserveBuildingSpace;

	public FactionGrid					influenceGrid;
	/**
	 * Transient because writeObject stores only the package's key and readObject looks the package
	 * up again by that key.
	 */
	public transient MusicPackage musicPackage;
	
	public ArrayList<ConditionalImmediateEffect>				entryEffects			= null;
	public ArrayList<ICommand>		oneTimeExitActions			= null;
	public ArrayList<String>	executedMapEvents;
	
	public float												worldScale;
	public int											zoneTurns;

	public boolean										blockQuestRooms;
	public ArrayList<String> tags;
	/**
	 * Sets the defaults: light level 15, 2000 initial time pass, 1000 max time skip and the world
	 * scale from GameSettings. questOfferSockets, timeBasedProcesses, entryEffects,
	 * oneTimeExitActions and tags stay null until something fills them.
	 */
	public MapZone(String owningAlignment)
	{
		this.owningAlignment = owningAlignment;
		entities = new ArrayList<>();
		killedEntities = new ArrayList<>();
		flags = new HashMap<>();
		Id = idCounter++;
		isOverworld = false;
		isOutside = false;
		lightLevel = 15;
		initialTimePass = 2000;
		maxTimeSkip = 1000;
		worldScale = GameSettings.worldScaleLoaded;
	}

	@Override
	public String toString()
	{
		// The Id is followed by the known keys in brackets. For Id 7 with dungeonKey "cave" the
		// result is "7 [cave]". With a mapgen key "m" as well it is "7 [cave/m]", and with neither
		// key it is just "7".
		String result = Id + "";

		boolean hasDungeonKey = dungeonKey != null;
		boolean hasMapgenInstructionKey = mapgenInstructionKey != null;

		if (hasDungeonKey || hasMapgenInstructionKey)
		{
			result += " [";

			if (hasDungeonKey)
			{
				result += dungeonKey;				
			}

			if (hasDungeonKey && hasMapgenInstructionKey)
			{
				result += "/";
			}

			if (hasMapgenInstructionKey)
			{
				result += mapgenInstructionKey;
			}

			result += "]";
		}

		return result;
	}
	
	/**
	 * The reads must follow the order that writeObject uses: the default fields first, then
	 * exactly one UTF string.
	 */
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
	{
		try
		{
			ois.defaultReadObject();
		}
		catch (EOFException e)
		{
			// A stream that ends early cannot give a whole zone, so the error is passed on.
			throw e;
		}

		// A stream that lacks this field leaves it null after defaultReadObject, so an empty list
		// is put in its place.
		if (killedEntities == null)
		{
			killedEntities = new ArrayList<Entity>();
		}

		// This is the string that writeObject wrote; an empty string is written there when the
		// zone had no music package.
		String key = ois.readUTF();
		musicPackage =  MusicPackagesBank.instance.getSafe(key);

		
		// A zero scale is read as 1, so later code never works with a zero scale.
		if (worldScale == 0)
		{
			worldScale = 1.0f;
		}

		// Runs on every read, so the stored tick count is always passed through WorldTime's
		// days-per-year adjustment.
		lastVisited = WorldTime.adjustTicksToNewDaysPerYear(lastVisited);
	}

	private void writeObject(ObjectOutputStream oos) throws IOException
	{
		// The default fields go first, then one UTF string, and readObject depends on that order.
		oos.defaultWriteObject();

		if (musicPackage == null)
		{
			oos.writeUTF("");
		}
		else 
		{
			oos.writeUTF(musicPackage.key);
		}
	}

	public String getHash()
	{
		// Integer.hashCode returns the value itself, so a zone with Id 42 gives "42".
		return Integer.valueOf(Id).hashCode() + "";
	}

	/**
	 * Null and empty lists are ignored. Otherwise the list is created on first use and the actions
	 * are added in their given order.
	 */
	public void addOneTimeExitActions(ArrayList<ICommand> actions)
	{
		if (actions == null)
		{
			return;
		}

		if (actions.isEmpty())
		{
			return;
		}

		if (oneTimeExitActions == null)
		{
			oneTimeExitActions = new ArrayList<>();
		}

		oneTimeExitActions.addAll(actions);
	}

	/**
	 * Accepts only a DespawnAdventurersCommand. A null command is ignored, and the list is created
	 * on first use.
	 */
	public void addOneTimeExitAction(DespawnAdventurersCommand command)
	{
		if (command == null)
		{
			return;
		}

		if (oneTimeExitActions == null)
		{
			oneTimeExitActions = new ArrayList<>();
		}

		oneTimeExitActions.add(command);
	}
	
	/**
	 * With no tag list at all, every tag counts as absent.
	 */
	public boolean hasTag(String tag)
	{
		if (tags == null)
		{
			return false;
		}
		
		return tags.contains(tag);
	}

}
