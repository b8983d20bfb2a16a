/*
 * Runs a windowed simulation in which three factions spread influence over a 50 by 30 tile grid,
 * and paints each tile with red, green and blue taken from the three influence values. Once
 * refreshTimer has climbed past zero, every update may plant a seed tile in empty space, lets
 * sampled tiles pull influence from their neighbours, sometimes nudges one seed's reach, and then
 * draws. Seed positions are kept in one list per faction, matching the tiles flagged
 * isReachLocked. Pressing any mouse button rebuilds the grid and empties the lists.
 */
package dot.prototypes.factionprototype;

import dot.WindowMode;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

public class FactionTest1c extends GameManager implements MouseListener
	{
	private FactionGrid factionGrid;
	private byte[][] cityGrid;
	/**
	 * Accumulates update's delta. While it is negative, update returns before simulating or
	 * drawing, so the constructor's -500 delays the first step and reset's 10 starts the
	 * simulation at once.
	 */
	private double refreshTimer;
	
	
	/**
	 * Seed positions for faction 1, added when a seed is planted and removed by pumpSeeds once its
	 * reach falls below 1; seeds2 and seeds3 serve factions 2 and 3.
	 */
	private final ArrayList<MapPosition> seeds1;
	private final ArrayList<MapPosition> seeds2;
	private final ArrayList<MapPosition> seeds3;
	//--------------------------------------------------------------------------------------
	public static void main(String[] args)
		{
		final FactionTest1c factionTest = new FactionTest1c();
		factionTest.loop();
		}
	//--------------------------------------------------------------------------------------
	public FactionTest1c()
		{
		super("Faction Test", WindowMode.Windowed);
		addMouseListener(this);
		factionGrid = new FactionGrid(50,30);
		refreshTimer = -500;
		
		seeds1 = new ArrayList<MapPosition>();
		seeds2 = new ArrayList<MapPosition>();
		seeds3 = new ArrayList<MapPosition>();
		}
	//--------------------------------------------------------------------------------------
	private void reset()
		{
		factionGrid = new FactionGrid(50,30);
		refreshTimer = 10;
		seeds1.clear();
		seeds2.clear();
		seeds3.clear();
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void update(final Graphics2D g, final double delta)
		{
		refreshTimer += delta;
		if (refreshTimer < 0)
			{
			return;
			}
		
		// Seeding runs first, so a new seed's influence already feeds its neighbours in this
		// frame's influence pass; drawing comes last and shows the updated state.
		updateTileSeeding();
		updateInfluence();
		
		if (Utils.roll(3))
			{
			pumpSeeds();
			}
		
		int tileSize = 28;
		// Centres the grid: on a 1920 pixel wide screen the 50 tiles of 28 pixels span 1400, so
		// offsetX is (1920 - 1400) / 2 = 260; a narrower window gives a negative offset.
		final int offsetX = (int) ((screenWidth - (factionGrid.width * tileSize)) / 2.);
		final int offsetY = (int) ((screenHeight - (factionGrid.height * tileSize)) / 2.);
		
		FactionTile[][] grid = factionGrid.grid;
		for (int x = 0; x < grid.length; x++)
			{
			for (int y = 0; y < grid[0].length; y++)
				{
				final FactionTile tile = grid[x][y];
				// Each faction drives one colour channel. clamp keeps influence in 0 to 100, so
				// channels stay in 0 to 0.9, inside the 0 to 1 range the float Color constructor
				// accepts; influence 50 gives 0.45.
				float red = tile.faction1Influence / 100f * 0.9f;
				float green = tile.faction2Influence / 100f * 0.9f;
				float blue = tile.faction3Influence / 100f * 0.9f;
				final Color color = new Color(red, green, blue);
				int xPixel = offsetX + (tileSize * x);
				int yPixel = offsetY + (tileSize * y);
				// Seed tiles get a 30 percent white wash and a yellow outline one pixel smaller
				// than the tile, so the outline stays inside it.
				if (tile.isReachLocked)
					{
					g.setColor(color);
					g.fillRect(xPixel, yPixel, tileSize, tileSize);
					
					g.setColor(new Color(1, 1, 1, .3f));
					g.fillRect(xPixel, yPixel, tileSize, tileSize);
					
					g.setColor(Color.YELLOW);
					g.drawRect(xPixel, yPixel, tileSize - 1, tileSize - 1);
					}
				else
					{
					g.setColor(color);
					g.fillRect(xPixel, yPixel, tileSize, tileSize);
					g.setColor(new Color(0.2f, 0.2f, 0.2f));
					g.drawRect(xPixel, yPixel, tileSize, tileSize);
					}
				}
			}
		
		for (int x = 0; x < grid.length; x++)
			{
			for (int y = 0; y < grid[0].length; y++)
				{
				final FactionTile tile = grid[x][y];
				int xPixel = offsetX + (tileSize * x);
				int yPixel = offsetY + (tileSize * y);
				g.setColor(Color.black);
				}
			}
		}
	//--------------------------------------------------------------------------------------
	private void pumpSeeds()
		{
		// dice picks the faction whose seed list is drawn from; the null check below ends the call
		// when no seed comes back.
		int dice = Utils.randInt(1,3);
		
		MapPosition seed = null;
		if (dice == 1)	{ seed = Utils.randomItem(seeds1); }
		else if (dice == 2)	{ seed = Utils.randomItem(seeds2); }
		else if (dice == 3)	{ seed = Utils.randomItem(seeds3); }
		
		if (seed == null)
			{
			return;
			}
		
		FactionTile tile = factionGrid.grid[seed.x][seed.y];
		if (dice == 1)
			{
			// Reach takes a random step of one up or down and is capped at 10, so a seed planted
			// at 7 can climb three steps. Dropping below 1 unlocks the tile and removes it from
			// its list, after which updateTileHandleInfluence derives its reach from neighbours
			// like any other tile. Factions 2 and 3 below repeat this on their own fields.
			if (Utils.randBoolean())	{ tile.faction1Reach += 1; }
			else						{ tile.faction1Reach -= 1; }
			
			if (tile.faction1Reach < 1)
				{
				tile.isReachLocked = false;
				seeds1.remove(seed);
				}
			
			if (tile.faction1Reach > 10)	{ tile.faction1Reach = 10; }
			}
		if (dice == 2)
			{
			if (Utils.randBoolean())	{ tile.faction2Reach += 1; }
			else						{ tile.faction2Reach -= 1; }
			
			if (tile.faction2Reach < 1)
				{
				tile.isReachLocked = false;
				seeds2.remove(seed);
				}
			
			if (tile.faction2Reach > 10)	{ tile.faction2Reach = 10; }
			}
		if (dice == 3)
			{
			if (Utils.randBoolean())	{ tile.faction3Reach += 1; }
			else						{ tile.faction3Reach -= 1; }
			
			if (tile.faction3Reach < 1)
				{
				tile.isReachLocked = false;
				seeds3.remove(seed);
				}
			
			if (tile.faction3Reach > 10)	{ tile.faction3Reach = 10; }
			}
		}
	//--------------------------------------------------------------------------------------
	private void updateTileSeeding()
		{
		FactionTile[][] grid = factionGrid.grid;
		for (int x = 0; x < grid.length; x++)
			{
			for (int y = 0; y < grid[0].length; y++)
				{
				final FactionTile tile = grid[x][y];
				updateTileHandleSeeding(tile,x,y);
				}
			}
		}
	//--------------------------------------------------------------------------------------
	private void updateInfluence()
		{
		FactionTile[][] grid = factionGrid.grid;
		for (int x = 0; x < grid.length; x++)
			{
			for (int y = 0; y < grid[0].length; y++)
				{
				final FactionTile tile = grid[x][y];
				// Only tiles where Utils.roll(4) succeeds change this frame. Changes are written
				// in place, so tiles later in the scan already see the new values of earlier ones.
				if (Utils.roll(4))
					{
					updateTileHandleInfluence(tile,x,y);
					}
				}
			}
		}
	//--------------------------------------------------------------------------------------
	private void updateTileHandleBoost(final FactionTile tile,int x,int y)
		{
		if (!tile.hasInfluence())
			{
			return;
			}
		
		int roll = Utils.randInt(1, 3);
		
		if (roll == 1 && tile.faction1Influence > 0)
			{
			tile.faction1Influence += Utils.randInt(30, 100);
			tile.faction2Influence = 0f;
			tile.faction3Influence = 0f;
			}
		if (roll == 2 && tile.faction2Influence > 0)
			{
			tile.faction2Influence += Utils.randInt(30, 100);
			tile.faction1Influence = 0f;
			tile.faction3Influence = 0f;
			}
		if (roll == 3 && tile.faction3Influence > 0)
			{
			tile.faction3Influence += Utils.randInt(30, 100);
			tile.faction2Influence = 0f;
			tile.faction1Influence = 0f;
			}
		
		tile.clamp();
		}
	//--------------------------------------------------------------------------------------
	private void updateTileHandleInfluence(final FactionTile tile, final int x, final int y)
		{
		final ArrayList<FactionTile> nearbyTiles = factionGrid.getSurroundingTiles(x,y);
		int total1 = 0;
		int total2 = 0;
		int total3 = 0;
		int faction1Reach = 0;
		int faction2Reach = 0;
		int faction3Reach = 0;
		for (final FactionTile nearbyTile : nearbyTiles)
			{
			total1 += nearbyTile.faction1Influence;
			total2 += nearbyTile.faction2Influence;
			total3 += nearbyTile.faction3Influence;
			
			// Each neighbour offers its reach minus a step cost, and the tile keeps the largest
			// offer, never below 0. Neighbours differing in both x and y cost 1.25 and the others
			// cost 1, and the int cast drops fractions: a reach of 7 offers 5 diagonally and 6
			// straight.
			if (nearbyTile.x != x && nearbyTile.y != y)
				{
				faction1Reach = (int) Math.max(faction1Reach,nearbyTile.faction1Reach - 1.25d);
				faction2Reach = (int) Math.max(faction2Reach,nearbyTile.faction2Reach - 1.25d);
				faction3Reach = (int) Math.max(faction3Reach,nearbyTile.faction3Reach - 1.25d);
				}
			else
				{
				faction1Reach = (int) Math.max(faction1Reach,nearbyTile.faction1Reach - 1);
				faction2Reach = (int) Math.max(faction2Reach,nearbyTile.faction2Reach - 1);
				faction3Reach = (int) Math.max(faction3Reach,nearbyTile.faction3Reach - 1);
				}
			}
		
		// Seeds keep the reach set by seeding and pumpSeeds; every other tile takes the derived
		// value.
		if (!tile.isReachLocked)
			{
			tile.faction1Reach = faction1Reach;
			tile.faction2Reach = faction2Reach;
			tile.faction3Reach = faction3Reach;
			}
		
		// Each faction first decays by 1. Then only a faction whose neighbour total strictly beats
		// both others grows, by 1.8 plus 0.2 per reach point: reach 5 gives +2.8, a net +1.8.
		// Without reach it loses a further 1, and on a tie for the top total no faction grows.
		tile.faction1Influence -= 1;
		tile.faction2Influence -= 1;
		tile.faction3Influence -= 1;
		
		if (total3 > total1 && total3 > total2)
			{
			if (faction3Reach > 0)
				{ tile.faction3Influence += 1.8d + (0.2d*faction3Reach); }
			else
				{ tile.faction3Influence -= 1; }
			}
		else if (total1 > total3 && total1 > total2)
			{
			if (faction1Reach > 0)
				{ tile.faction1Influence += 1.8d + (0.2d*faction1Reach); }
			else
				{ tile.faction1Influence -= 1; }
			}
		else if (total2 > total3 && total2 > total1)
			{
			if (faction2Reach > 0)
				{ tile.faction2Influence += 1.8d + (0.2d*faction2Reach); }
			else
				{ tile.faction2Influence -= 1; }
			}
		
		tile.clamp();
		}
	//--------------------------------------------------------------------------------------
	private void updateTileHandleSeeding(final FactionTile tile,final int x, final int y)
		{
		// A seed appears only when Utils.roll(1000) succeeds and no surrounding tile holds any
		// influence, which keeps new seeds away from existing territory.
		if (!Utils.roll(1000)) { return; }
		
		final ArrayList<FactionTile> nearbyTiles = factionGrid.getSurroundingTiles(x,y);
		for (final FactionTile nearbyTile : nearbyTiles)
			{
			if (nearbyTile.hasInfluence())
				{
				return;
				}
			}
		
		// A seed starts at influence 40 with locked reach 7, and its position is recorded for
		// pumpSeeds; other factions' values on the tile are left unchanged.
		int roll = Utils.randInt(1, 3);
		if (roll == 1)
			{
			tile.faction1Influence = 40;
			tile.faction1Reach = 7;
			tile.isReachLocked = true;
			seeds1.add(new MapPosition(x,y));
			}
		if (roll == 2)
			{
			tile.faction2Influence = 40;
			tile.faction2Reach = 7;
			tile.isReachLocked = true;
			seeds2.add(new MapPosition(x,y));
			}
		if (roll == 3)
			{
			tile.faction3Influence = 40;
			tile.faction3Reach = 7;
			tile.isReachLocked = true;
			seeds3.add(new MapPosition(x,y));
			}
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void windowResized()
		{
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void mouseClicked(final MouseEvent mouseEvent)
		{
		
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void mousePressed(final MouseEvent mouseEvent)
		{
		reset();
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void mouseReleased(final MouseEvent mouseEvent)
		{
		
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void mouseEntered(final MouseEvent mouseEvent)
		{
		
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void mouseExited(final MouseEvent mouseEvent)
		{
		
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void containerLostFocus()
		{
		
		}
	//--------------------------------------------------------------------------------------
	@Override
	public void containerGainedFocus()
		{
		
		}
	//--------------------------------------------------------------------------------------
	}
