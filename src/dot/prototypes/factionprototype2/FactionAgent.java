/*
 * Simulates one army unit of a faction on a shared occupancy grid, isBlocked, indexed [x][y],
 * where each move clears the unit's old cell and marks its new one. Each update of a live unit
 * heals it toward 100 and then picks the first goal that applies: fight or chase the nearest enemy
 * unit within 5 cells, else the nearest foreign city within 5 cells, else, in Patrol state, walk
 * to a frontier cell of its faction's territory, else wander. Chasing uses an A* path finder built
 * on the first update, and winning fights raises the unit's damage range.
 */
package dot.prototypes.factionprototype2;

import dot.loading.loaders.worldmap.IHasPosition;
import dot.pathfinding.ValidTilesMapGridFlipped;

import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.pathfinding.AStarPathFinder;
import dalrovel.pathfinding.Path;

import java.util.ArrayList;

public class FactionAgent implements IHasPosition
	{
	public int factionId;
	public int x;
	public int y;
	public int health;
	public boolean isDead;
	boolean isFighting;
	//--------------------------------------------------------------------------------------
	private int maxDamage = 6;
	private int minDamage = 4;
	//--------------------------------------------------------------------------------------
	private AStarPathFinder pathFinder;
	//--------------------------------------------------------------------------------------
	protected FactionAgentState state;
	//--------------------------------------------------------------------------------------
	public MapPosition target;
	//--------------------------------------------------------------------------------------
	public FactionAgent(int factionId, int x, int y)
		{
		this.factionId = factionId;
		this.x = x;
		this.y = y;
		this.health = 100;
		state = FactionAgentState.Wander;
		}
	//--------------------------------------------------------------------------------------
	public void update(final FactionGrid2 factionGrid,final boolean[][] isBlocked,final ArrayList<FactionAgent> agents,final ArrayList<FactionCity> cities)
		{
		if (pathFinder == null)
			{
			// Built once from the isBlocked array passed to the first update; later calls reuse
			// it, whatever array they pass.
			pathFinder = new AStarPathFinder(new ValidTilesMapGridFlipped(isBlocked),20,true);
			}

		if (isDead)
			{
			return;
			}

		if (health < 100)
			{
			health++;
			}
		// if there is an enemy army nearby, try to attack it
		boolean success = moveToOrAttackNearestEnemy(factionGrid,isBlocked,agents);
		if (success)
			{
			state = FactionAgentState.AttackArmy;
			return;
			}

		// if there is a city nearby try to attack it
		success = moveToOrAttackNearestCity(factionGrid,isBlocked,cities);
		if (success)
			{
			state = FactionAgentState.AttackCity;
			return;
			}

		// if we have been ordered to patrol, try to do so
		if (state == FactionAgentState.Patrol)
			{
			success = patrol(factionGrid,isBlocked);
			if (success)
				{
				// While patrol succeeds, the state may lapse back to Wander whenever
				// Utils.roll(0.02d) succeeds.
				if (Utils.roll(0.02d))
					{
					state = FactionAgentState.Wander;
					}
				return;
				}
			}

		// nothing else to do, wander randomly
		target = null;
		moveRandom(isBlocked);

		if (Utils.roll(0.1d))
			{
			state = FactionAgentState.Patrol;
			}
		}
	//--------------------------------------------------------------------------------------
	private boolean patrol(final FactionGrid2 factionGrid,final boolean[][] isBlocked)
		{
		// do we have a current patrol target?
		if (target != null)
			{
			// have we reached it, is it no longer an edge tile, or is it blocked?
			if (target.isEqualTo(getPosition()))
				{
				// The target is dropped once reached, once the frontier has moved off it, or while
				// a unit stands on it; a new one is then chosen below.
				target = null;
				}
			else
				if (!isEdgeTile(factionGrid,target.x,target.y,isBlocked))
					{
					target = null;
					}
				else
					if (isBlocked[target.x][target.y])
						{
						target = null;
						}
					else
						{
						// pathTowards is false only for a null destination, so this returns true
						// even when the unit could not step closer.
						if (pathTowards(target,isBlocked))
							{ return true; }
						target = null;
						}
			}

		// get patrol points of edge tiles
		ArrayList<MapPosition> patrolTiles = getEdgeTiles(factionGrid,isBlocked);
		if (patrolTiles.isEmpty())
			{
			return false;
			}

		// choose a random patrol point
		target = Utils.randomItem(patrolTiles);

		// path towards it
		if (!pathTowards(target,isBlocked))
			{
			target = null;
			return false;
			}

		return true;
		}
	//--------------------------------------------------------------------------------------
	private ArrayList<MapPosition> getEdgeTiles(final FactionGrid2 factionGrid,final boolean[][] isBlocked)
		{
		// Scans 8 cells each way, a 17 by 17 square clipped to the grid, with the unit's own cell
		// included.
		int searchDistance = 8;
		ArrayList<MapPosition> patrolTiles = new ArrayList<MapPosition>();
		for (int dx = -searchDistance; dx <= searchDistance; dx++)
			{
			for (int dy = -searchDistance; dy <= searchDistance; dy++)
				{
				int newX = x + dx;
				int newY = y + dy;
				if (newX >= 0 && newX < factionGrid.width && newY >= 0 && newY < factionGrid.height)
					{
					if (isEdgeTile(factionGrid,newX,newY,isBlocked))
						{
						patrolTiles.add(new MapPosition(newX,newY));
						}
					}
				}
			}
		return patrolTiles;
		}
	//--------------------------------------------------------------------------------------
	private boolean isEdgeTile(final FactionGrid2 factionGrid,final int x,final int y,final boolean[][] isBlocked)
		{
		final int myFaction = factionId;

		// am I on a boundary?
		FactionTile2 currentTile = factionGrid.grid[x][y];
		// x and y are the cell being tested, not the unit's position, and they are read without a
		// bounds check, so they must lie inside the grid. A frontier cell is led by the unit's
		// faction and has an in-grid, unmarked neighbour led by another faction; a leading value
		// of -1 does not count as a rival.
		if (currentTile.getLeading() != myFaction) { return false; }

		final int dx[] = { -1,-1,-1,0,0,1,1,1 };
		final int dy[] = { -1,0,1,-1,1,-1,0,1 };
		for (int i = 0; i < 8; i++)
			{
			int newX = x + dx[i];
			int newY = y + dy[i];
			if (newX >= 0 && newX < factionGrid.width && newY >= 0 && newY < factionGrid.height)
				{
				if (!isBlocked[newX][newY])
					{
					FactionTile2 adjacentTile = factionGrid.grid[newX][newY];
					int leading = adjacentTile.getLeading();
					if (leading != myFaction && leading > -1)
						{
						return true;
						}
					}
				}
			}

		return false;
		}
	//--------------------------------------------------------------------------------------
	private boolean moveToOrAttackNearestCity(final FactionGrid2 factionGrid,final boolean[][] isBlocked,final ArrayList<FactionCity> cities)
		{
		// Only foreign cities within 5 cells are considered. On equal distance the city earlier in
		// the list stays chosen, since only a strictly smaller distance replaces it.
		int attackInterestRange = 5;
		FactionCity selected = null;
		int bestDistance = Integer.MAX_VALUE;

		for (FactionCity city : cities)
			{
			if (city.factionId == factionId)
				{
				continue;
				}

			int distance = city.distanceTo(this);
			if (distance > attackInterestRange)
				{
				continue;
				}

			if (distance < bestDistance)
				{
				selected = city;
				bestDistance = distance;
				}
			}

		if (selected == null)
			{
			return false;
			}

		target = selected.getPosition();

		// Distance 1 covers all eight adjacent cells, diagonals included.
		if (bestDistance <= 1)
			{
			int calcMinDamage = minDamage;
			int calcMaxDamage = maxDamage;

			if (factionGrid.grid[x][y].getLeading() == factionId)
				{
				// attacks from own territory deal extra damage
				calcMinDamage = calcMinDamage + 2;
				calcMaxDamage = calcMaxDamage + 2;
				}

			selected.health = selected.health - Utils.randInt(calcMinDamage,calcMaxDamage);
			selected.isFighting = true;
			this.isFighting = true;

			// Capture needs health below 0, not at 0, and the city then switches to the attacker's
			// faction with 25 health. With the base range of 4 to 6, hits from the unit's own
			// territory deal 6 to 8.
			if (selected.health < 0)
				{
				selected.health = 25;
				selected.factionId = factionId;

				this.maxDamage = this.maxDamage + 1;
				this.minDamage = this.minDamage + 1;
				}
			return true;
			}

		return pathTowards(selected,isBlocked);
		}
	//--------------------------------------------------------------------------------------
	private boolean pathTowards(final IHasPosition selected,final boolean[][] isBlocked)
		{
		if (selected == null)
			{
			return false;
			}

		MapPosition position = selected.getPosition();
		if (position.isEqualTo(this.x,this.y))
			{
			return true;
			}

		// temporarily unblock the destination so a path to it can be found
		final boolean wasBlocked = isBlocked[position.x][position.y];
		if (wasBlocked)
			{
			isBlocked[position.x][position.y] = false;
			}
		Path path = pathFinder.findPath(null,this.x,this.y,position.x,position.y);
		if (wasBlocked)
			{
			isBlocked[position.x][position.y] = true;
			}

		// With no path, or below when the step is refused, the unit takes a random step and still
		// reports true. Index 1 of a found path is used as the next cell, so the unit moves at
		// most one cell per update.
		if (path == null)
			{
			moveRandom(isBlocked);
			return true;
			}

		Path.Step firstStep = path.getStep(1);
		int x = firstStep.getX();
		int y = firstStep.getY();
		boolean didMove = moveAttempt(x,y,isBlocked);
		if (!didMove)
			{
			moveRandom(isBlocked);
			}
		return true;
		}
	//--------------------------------------------------------------------------------------
	public int distanceTo(final FactionAgent agent)
		{
		// Chebyshev distance: from (3,4) to (6,2) it is max(3, 2) = 3, and diagonal neighbours are
		// 1 away.
		return Math.max(Math.abs(this.x - agent.x),Math.abs(this.y - agent.y));
		}
	//--------------------------------------------------------------------------------------
	private boolean moveToOrAttackNearestEnemy(final FactionGrid2 factionGrid,final boolean[][] isBlocked,final ArrayList<FactionAgent> agents)
		{
		int attackInterestRange = 5;
		FactionAgent selected = null;
		int bestDistance = Integer.MAX_VALUE;
		for (FactionAgent agent : agents)
			{
			if (agent.factionId == factionId || agent.isDead)
				{
				continue;
				}

			int distance = agent.distanceTo(this);
			if (distance > attackInterestRange)
				{
				continue;
				}

			if (distance < bestDistance)
				{
				selected = agent;
				bestDistance = distance;
				}
			}

		if (selected == null)
			{
			return false;
			}

		target = selected.getPosition();

		if (bestDistance <= 1)
			{
			int calcMinDamage = minDamage;
			int calcMaxDamage = maxDamage;

			if (factionGrid.grid[x][y].getLeading() == factionId)
				{
				// attacks from own territory deal extra damage
				calcMinDamage = calcMinDamage + 2;
				calcMaxDamage = calcMaxDamage + 2;
				}

			selected.health = selected.health - Utils.randInt(calcMinDamage,calcMaxDamage);
			selected.isFighting = true;
			this.isFighting = true;

			// A kill needs health below 0. The loser is set to 0 and marked dead, while the winner
			// heals 25 capped at 100, so 90 becomes 100, and gains 2 on both damage bounds.
			if (selected.health < 0)
				{
				selected.health = 0;
				selected.isDead = true;

				this.health = this.health + 25;
				if (this.health > 100)
					{
					this.health = 100;
					}
				this.maxDamage = this.maxDamage + 2;
				this.minDamage = this.minDamage + 2;
				}
			return true;
			}

		return pathTowards(selected,isBlocked);
		}
	//--------------------------------------------------------------------------------------
	private void updateInfluence(final FactionGrid2 factionGrid)
		{
		factionGrid.exertInfluence(factionId,x,y,0,10f);
		}
	//--------------------------------------------------------------------------------------
	public boolean moveToNearestEnemyTerritory(final FactionGrid2 factionGrid,final boolean[][] isBlocked)
		{
		// am I on enemy territory?
		FactionTile2 myTile = factionGrid.grid[x][y];
		// A cell the unit's faction does not lead, including one led by nobody, already counts as
		// enemy territory.
		if (myTile.getLeading() != factionId)
			{
			return true;
			}

		// get all enemy territory in range
		int maxDistance = 5;
		float minDistance = Float.MAX_VALUE;
		ArrayList<MapPosition> validTiles = new ArrayList<MapPosition>();
		// Scans an 11 by 11 square and keeps every cell at the smallest distance that another
		// faction leads, so the random pick below breaks ties.
		for (int dx = -maxDistance; dx <= maxDistance; dx++)
			{
			for (int dy = -maxDistance; dy <= maxDistance; dy++)
				{
				int newX = x + dx;
				int newY = y + dy;
				if (newX >= 0 && newX < factionGrid.width && newY >= 0 && newY < factionGrid.height)
					{
					FactionTile2 tile = factionGrid.grid[newX][newY];
					if (tile.getLeading() != factionId && tile.getLeading() != -1)
						{
						float distance = Math.max(Math.abs(dx),Math.abs(dy));
						if (distance == minDistance)
							{
							validTiles.add(new MapPosition(newX,newY));
							}
						if (distance < minDistance)
							{
							validTiles.clear();
							validTiles.add(new MapPosition(newX,newY));
							minDistance = distance;
							}
						}
					}
				}
			}

		if (validTiles.isEmpty())
			{
			return false;
			}

		// select a tile
		MapPosition selected = Utils.randomItem(validTiles);

		// if we are on the tile return true
		if (selected.x == x && selected.y == y)
			{
			return true;
			}

		return pathTowards(selected,isBlocked);
		}
	//--------------------------------------------------------------------------------------
	private void moveRandom(final boolean[][] isBlocked)
		{
		double roll = Utils.randDouble();

		// Rolls under 0.05 step toward the horizontal middle, rolls under 0.1 step toward the
		// vertical middle, and the rest take a random adjacent step; a blocked step leaves the
		// unit in place.
		if (roll < 0.05d)
			{
			// drift towards the horizontal centre
			double midX = isBlocked.length / 2d;
			if (x < midX)
				{
				moveAttempt(x + 1,y + Utils.randInt(-1,1),isBlocked);
				}
			else
				{
				moveAttempt(x - 1,y + Utils.randInt(-1,1),isBlocked);
				}
			return;
			}

		if (roll < 0.1d)
			{
			// drift towards the vertical centre
			double midY = isBlocked[0].length / 2d;
			if (y < midY)
				{
				moveAttempt(x + Utils.randInt(-1,1),y + 1,isBlocked);
				}
			else
				{
				moveAttempt(x + Utils.randInt(-1,1),y - 1,isBlocked);
				}
			return;
			}

		int xDirection = Utils.randInt(-1,1);
		int yDirection = Utils.randInt(-1,1);

		moveAttempt(x + xDirection,y + yDirection,isBlocked);
		}
	//--------------------------------------------------------------------------------------
	private boolean moveAttempt(int dx,int dy,boolean[][] isBlocked)
		{
		// dx and dy are the destination cell. The full step is tried first, then only its y
		// change, then only its x change, so a blocked diagonal slides along one axis. Asking for
		// the current cell fails once move has marked it.
		if (move(dx,dy,isBlocked)) { return true; }
		if (dy != y && move(x,dy,isBlocked)) { return true; }
		if (dx != x && move(dx,y,isBlocked)) { return true; }
		return false;
		}
	//--------------------------------------------------------------------------------------
	private boolean move(int dx,int dy,boolean[][] isBlocked)
		{
		// fail if out of bounds
		if (dx < 0 || dx >= isBlocked.length)
			{
			return false;
			}
		if (dy < 0 || dy >= isBlocked[0].length)
			{
			return false;
			}

		// fail if blocked
		if (isBlocked[dx][dy])
			{
			return false;
			}

		// free up old position
		isBlocked[x][y] = false;

		// prepare new position
		x = dx;
		y = dy;

		// reserve new position
		isBlocked[x][y] = true;
		return true;
		}
	//--------------------------------------------------------------------------------------
	@Override
	public MapPosition getPosition()
		{
		return new MapPosition(x,y);
		}
	}
