/*
 * A faction's city at a fixed cell, starting with 400 health. Each update heals it by one toward
 * 400 and calls exertInfluence on the grid for its current faction at its cell. Units of other
 * factions wear its health down and take it over by changing factionId.
 */
package dot.prototypes.factionprototype2;

import dot.loading.loaders.worldmap.IHasPosition;

import dalrovel.map.MapPosition;

public class FactionCity implements IHasPosition
	{
	public int factionId;
	public final int x;
	public final int y;
	public int health;
	public boolean isFighting;
	//--------------------------------------------------------------------------------------
	public FactionCity(int factionId,int x,int y)
		{
		this.factionId = factionId;
		this.x = x;
		this.y = y;
		this.health = 400;
		}
	//--------------------------------------------------------------------------------------
	public int distanceTo(final FactionAgent agent)
		{
		// Chebyshev distance, matching FactionAgent.distanceTo, so diagonal neighbours count as 1
		// away.
		return Math.max(Math.abs(this.x - agent.x),Math.abs(this.y - agent.y));
		}
	//--------------------------------------------------------------------------------------
	@Override
	public MapPosition getPosition()
		{
		return new MapPosition(x,y);
		}
	//--------------------------------------------------------------------------------------
	public void update(final FactionGrid2 factionGrid)
		{
		if (health < 400)
			{
			health++;
			}

		factionGrid.exertInfluence(factionId,x,y,1,25f);
		}
	}
