/*
 * Base for serializable map-generation events, built from params by create and run through
 * execute, which gates each run on a flag and a chance and records it afterward. Subclasses do the
 * work in _execute, and selectFloor picks a random floor for them.
 */
package dot.mapgen3.events;

import dot.GameContextService;
import dot.mapgen3.maps.DungeonModifierMapped;

import dalrovel.Params;
import dalrovel.Utils;

import java.io.Serializable;
import java.util.List;

public abstract class MapgenEvent implements Serializable
{
	private static final long serialVersionUID = -2087266084197813775L;
	public String key;
	public Double chanceToOccur;
	public String setFlag;
	public String ifNotFlag;
	public boolean everyFloor;
	
	public MapgenEvent(String key)
	{
		this.key = key;
		this.everyFloor = false;
	}
	
	public String toString()
    {
        return key;
    }
	
	public abstract MapgenEvent create(Params params);
	
	/**
	 * The flag test comes before the roll, so a blocked event uses no roll; with no dungeonContext
	 * the flag test passes and setFlag is dropped. An event whose setFlag equals its ifNotFlag is
	 * skipped on later runs while that flag stays in the list.
	 */
	public void execute(GameContextService service, MapGenContext context)
	{
		if(this.ifNotFlag != null)
		{
			DungeonContext dungeonContext = context.dungeonContext;
			if(dungeonContext != null)
			{
				if(dungeonContext.flags.contains(this.ifNotFlag))
				{
					return;
				}
			}
		}
		
		if(this.chanceToOccur != null)
		{
			if(!Utils.roll(this.chanceToOccur))
			{
				return;
			}
		}
		
		this._execute(service, context);
		
		if(context.executedMapEvents != null)
		{
			context.executedMapEvents.add(this.getDebugDescription());
		}
		
		if(this.setFlag != null)
		{
			DungeonContext dungeonContext = context.dungeonContext;
			if(dungeonContext != null)
			{
				dungeonContext.flags.add(this.setFlag);
			}
		}
	}
	
	protected String getDebugDescription()
	{
		return this.key;
	}

	protected abstract void _execute(GameContextService service, MapGenContext context);

	public DungeonModifierMapped selectFloor(List<DungeonModifierMapped> mappedFloors)
	{
		// Returns null for an empty list; otherwise max is the last valid index, 2 for three
		// floors.
		if(mappedFloors.isEmpty())
		{
			return null;
		}
		
		int max = mappedFloors.size() - 1;
		int selectedFloorIndex = Utils.randInt(0, max);
		DungeonModifierMapped selectedFloor = mappedFloors.get(selectedFloorIndex);
		return selectedFloor;
	}
}
