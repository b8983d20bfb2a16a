/*
 * Holds the saved overworld state: the player's position and direction, the world seed, the road
 * and wilderness-danger grids, special features and one-time entry effects. The location list and
 * movement details are transient. A deserialized object gets null for both, because its
 * constructor does not run. Locations are looked up by owner entity Id, by the owner's map
 * position, or through a zone's ownerEntityId.
 */
package dot.data;

import dot.data.overworld.OverworldLocation;
import dot.engine.component.Entity;
import dot.interaction.OverworldMovementDetails;
import dot.interaction.immediateeffects.ImmediateEffect;
import dot.interaction.immediateeffects.ImmediateEffectFactory;
import dot.interaction.immediateeffects.ImmediateEffectReference;

import dalrovel.ICommand;
import dalrovel.Params;
import dalrovel.map.Direction;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSpecialFeature;

import java.io.Serializable;
import java.util.ArrayList;

public class OverworldData implements Serializable
{

	private static final long	serialVersionUID	= 4986238711096131624L;

	public ArrayList<MapSpecialFeature>	specialFeatures			= new ArrayList<>();

	public int							overworldZoneId;

	public MapPosition					playerPosition;
	public long							worldSeed;
	public Entity					starterDungeon;
	public boolean							isRoad[][];
	public byte								wildernessDanger[][];
	@Deprecated
	public ArrayList<ICommand>			oneTimeEntryActions;
	public ArrayList<ImmediateEffectReference>				oneTimeEntryEffects;
	public Direction						playerDirection;

	public byte											travelMode;
	public transient ArrayList<OverworldLocation>	overworldLocations;
	public transient OverworldMovementDetails			movementDetails;

	public OverworldData()
	{
		overworldLocations = new ArrayList<OverworldLocation>();
		oneTimeEntryActions = new ArrayList<>();
		oneTimeEntryEffects = new ArrayList<>();
		travelMode = 0;
	}

	public OverworldLocation getOverworldLocation(int ownerEntityId)
	{
		// A linear search that skips locations with no owner and returns the first match, or null
		// if none matches.
		return overworldLocations.stream().filter(x -> x.owner != null && x.owner.Id == ownerEntityId).findFirst().orElse(null);
	}

	public OverworldLocation getOverworldLocation(MapPosition position)
	{
		// Only locations whose owner exists and has an overworldLocationComponent are compared,
		// using isEqualTo on the owner's map position.
		return overworldLocations.stream().filter(x -> x.owner != null).filter(x -> x.owner.overworldLocationComponent != null).filter(x -> x.owner.getMapPosition().isEqualTo(position)).findFirst().orElse(null);
	}
	
	public OverworldLocation getOverworldLocation(MapZone currentZone)
	{
		if (currentZone == null)
		{
			return null;
		}

		// A zone points to its overworld location through the owner entity's Id.
		return getOverworldLocation(currentZone.ownerEntityId);
	}

	public Entity getOverworldLocationEntity(MapZone currentZone)
	{
		OverworldLocation location = getOverworldLocation(currentZone);
		return location == null ? null : location.owner;
	}
	
	/**
	 * A null factory is ignored. Each call creates a fresh effect, wraps it in a reference
	 * carrying params, and creates the list on first use.
	 */
	public void addOneTimeEntryEffect(ImmediateEffectFactory effectFactory, Params params)
	{
		if (effectFactory == null)
		{
			return;
		}

		ImmediateEffect immediateEffect = effectFactory.create();
		ImmediateEffectReference immediateEffectReference = new ImmediateEffectReference(immediateEffect);

		immediateEffectReference.params = params;

		if (oneTimeEntryEffects == null)
		{
			oneTimeEntryEffects = new ArrayList<>();
		}

		oneTimeEntryEffects.add(immediateEffectReference);
	}

	public void setPlayerPosition(MapPosition playerPosition)
	{
		this.playerPosition = playerPosition;
		// Setting a new position clears any stored facing.
		playerDirection = null;
	}

	/**
	 * Indexed as [x][y], and each row's length is checked on its own. A missing grid or an index
	 * outside it gives false. For example, on a 10-by-5 grid, isRoad(10, 0) and isRoad(0, 5) are
	 * both false.
	 */
	public boolean isRoad(int x, int y)
	{
		if (isRoad == null)
		{
			return false;
		}

		if (x < 0 || x >= isRoad.length)
		{
			return false;
		}
		
		boolean[] isRoadX = isRoad[x];
		
		if (y < 0 || y >= isRoadX.length)
		{
			return false;
		}
		
		return isRoadX[y];
	}
}
