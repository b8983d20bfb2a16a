/*
 * Prototype window that seeds faction influence on a 60 by 39 grid and lets it spread. Whenever
 * the accumulated delta passes 0.05, it runs a seeding pass over every tile and then an influence
 * pass. The grid is drawn on every frame, with red, green and blue taken from the three influence
 * values. In the influence pass, a tile picked by Utils.roll(4) sums each faction's influence over
 * its neighbours. It then moves 1 toward the faction with the strict highest total and 1 away from
 * the others, and clamp runs afterwards. A mouse press rebuilds the grid.
 */
package dot.prototypes.factionprototype;

import dot.WindowMode;

import dalrovel.GameManager;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

public class FactionTest1b  extends GameManager implements MouseListener
{
	private FactionGrid factionGrid;
	private byte[][] cityGrid;
	private double refreshTimer;
	
	public static void main(String[] args)
	{
		FactionTest1b factionTest = new FactionTest1b();
		factionTest.loop();
	}
	
	public FactionTest1b()
	{
		super("Faction Test", WindowMode.Windowed);
		addMouseListener(this);
		
		factionGrid = new FactionGrid(60, 39);
		
		// Starting at -500 delays the first simulation step until the accumulated delta exceeds
		// 500.05.
		refreshTimer = -500.0;
	}
	
	private void reset()
	{
		factionGrid = new FactionGrid(60, 39);
		// 10 exceeds the 0.05 threshold, so the next update steps at once.
		refreshTimer = 10;
	}

	@Override
	public void update(Graphics2D g, double delta)
	{		
		refreshTimer += delta;
		
		// Seeding runs before influence, so a seed placed this step is already counted in its
		// neighbours' totals.
		if (refreshTimer > 0.05)
		{
			updateTileSeeding();
			updateInfluence();
			refreshTimer = 0.0;
		}
		
		// Drawing happens on every frame, whether or not a step ran.
		int tileSize = 18;
		int offsetX = (int)((screenWidth - (factionGrid.width * tileSize)) / 2.0);
		int offsetY = (int)((screenHeight - (factionGrid.height * tileSize)) / 2.0);
		
		FactionTile[][] grid = factionGrid.grid;
		
		for (int x = 0; x < grid.length; x++)
		{
			for (int y = 0; y < grid[0].length; y++)
			{
				FactionTile tile = grid[x][y];
				
				// Dividing by 100 maps influence onto Color's 0 to 1 float range; a value outside
				// it would make the constructor throw IllegalArgumentException.
				float r = tile.faction1Influence / 100f;
				float gr = tile.faction2Influence / 100f;
				float b = tile.faction3Influence / 100f;
				
				Color color = new Color(r, gr, b);
				
				int xPixel = offsetX + (tileSize * x);
				int yPixel = offsetY + (tileSize * y);
				
				g.setColor(color);
				g.fillRect(xPixel, yPixel, tileSize, tileSize);
								
				g.setColor(Color.GRAY);
				g.drawRect(xPixel, yPixel, tileSize, tileSize);
			}
		}
	}
	
	private void updateTileSeeding()
	{
		FactionTile[][] grid = factionGrid.grid;
		
		for (int x = 0; x < grid.length; x++)
		{
			for (int y = 0; y < grid[0].length; y++)
			{
				FactionTile tile = grid[x][y];
				updateTileHandleSeeding(tile, x, y);
			}
		}
	}

	private void updateInfluence()
	{
		FactionTile[][] grid = factionGrid.grid;
		
		for (int x = 0; x < grid.length; x++)
		{
			for (int y = 0; y < grid[0].length; y++)
			{
				FactionTile tile = grid[x][y];
				
				// Tiles are changed in place in x-then-y order, so a tile later in the pass sees
				// the new values of earlier neighbours.
				if (Utils.roll(4))
				{
					updateTileHandleInfluence(tile, x, y);
				}				
			}
		}
	}
	
	private void updateTileHandleBoost(FactionTile tile, int x, int y)
	{
		if (!tile.hasInfluence())
		{
			return;
		}
		
		int roll = Utils.randInt(1, 3);
		
		if (roll == 1 && 
				tile.faction1Influence > 0)
		{
			tile.faction1Influence += Utils.randInt(30, 100);
			tile.faction2Influence = 0;
			tile.faction3Influence = 0;
		}
		if (roll == 2 &&
				tile.faction2Influence > 0)
		{
			tile.faction2Influence += Utils.randInt(30, 100);
			tile.faction1Influence = 0;
			tile.faction3Influence = 0;
		}
		if (roll == 3 &&
				tile.faction3Influence > 0)
		{
			tile.faction3Influence += Utils.randInt(30, 100);
			tile.faction2Influence = 0;
			tile.faction1Influence = 0;
		}
		
		tile.clamp();
	}
	
	private void updateTileHandleInfluence(FactionTile tile, int x, int y)
	{
		ArrayList<FactionTile> nearbyTiles = factionGrid.getSurroundingTiles(x, y);
		
		int total1 = 0;
		int total2 = 0;
		int total3 = 0;
		
		for (FactionTile nearbyTile : nearbyTiles)
		{
			total1 += nearbyTile.faction1Influence;
			total2 += nearbyTile.faction2Influence;
			total3 += nearbyTile.faction3Influence;
		}
		
		// Only a strict winner moves the tile. For example, totals of 40, 0 and 80 give faction3
		// +1 and the other two -1. A tie for the top total changes nothing before clamp.
		if (total3 > total1 && total3 > total2)
		{
			tile.faction1Influence -= 1;
			tile.faction2Influence -= 1;
			tile.faction3Influence += 1;
		}
		else if (total1 > total3 && total1 > total2)
		{
			tile.faction1Influence += 1;
			tile.faction2Influence -= 1;
			tile.faction3Influence -= 1;
		}
		else if (total2 > total3 && total2 > total1)
		{
			tile.faction1Influence -= 1;
			tile.faction2Influence += 1;
			tile.faction3Influence -= 1;
		}
		
		// Runs on every path, including ties, after any -1 that may take a value below zero.
		tile.clamp();	
		
	}
	
	private void updateTileHandleSeeding(FactionTile tile, int x, int y)
	{
		// Seeding is gated by Utils.roll(250) before any neighbour scan.
		if (!Utils.roll(250))
		{
			return;
		}
		
		// Refused when any neighbour already has influence, so seeds never start touching existing
		// territory.
		ArrayList<FactionTile> nearbyTiles = factionGrid.getSurroundingTiles(x, y);
		
		for (FactionTile nearbyTile : nearbyTiles)
		{
			if (nearbyTile.hasInfluence())
			{
				return;
			}
		}
		
		int roll = Utils.randInt(1, 3);
		
		// Seeds start at 40, giving one faction a lead the influence pass can grow from.
		if (roll == 1)
		{
			tile.faction1Influence = 40;
		}
		if (roll == 2)
		{
			tile.faction2Influence = 40;
		}
		if (roll == 3)
		{
			tile.faction3Influence = 40;
		}
	}

	@Override
	public void windowResized()
	{

	}

	@Override
	public void mouseClicked(MouseEvent e)
	{

	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		// Any button press restarts the simulation on an empty grid.
		reset();				
	}

	@Override
	public void mouseReleased(MouseEvent e)
	{

	}

	@Override
	public void mouseEntered(MouseEvent e)
	{

	}

	@Override
	public void mouseExited(MouseEvent e)
	{

	}

	@Override
	public void containerLostFocus()
	{

	}

	@Override
	public void containerGainedFocus()
	{

	}
}
