/*
 * Standalone prototype window that seeds faction influence on a 60 by 39 grid and draws each tile
 * coloured by its three influence values. The loop calls update with the elapsed delta. Once
 * refreshTimer passes 1.0, that frame runs one seeding pass instead of drawing; otherwise it draws
 * the grid. Seeding gives an empty tile a start of 50 for one random faction, but only when no
 * neighbour has influence. A mouse press rebuilds the grid.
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

public class FactionTest1a  extends GameManager implements MouseListener
{
	private FactionGrid factionGrid;
	private double refreshTimer;
	
	public static void main(String[] args)
	{
		FactionTest1a factionTest = new FactionTest1a();
		factionTest.loop();
	}
	
	public FactionTest1a()
	{
		super("Faction Test", WindowMode.Borderless);
		addMouseListener(this);
		
		factionGrid = new FactionGrid(60, 39);
		
		// Starting at -500 holds off the first seeding pass until more than 501 units of delta
		// have accumulated.
		refreshTimer = -500.0;
	}
	
	private void reset()
	{
		factionGrid = new FactionGrid(60, 39);
		// 10 already exceeds the 1.0 threshold, so the next update seeds at once.
		refreshTimer = 10;
	}

	@Override
	public void update(Graphics2D g, double delta)
	{		
		refreshTimer += delta;
		
		if (refreshTimer > 1.0)
		{
			updateInfluence();
			refreshTimer = 0.0;
		}
		else
		{
			int tileSize = 18;
			// The grid is 60 × 18 = 1080 pixels wide and 39 × 18 = 702 tall; halving the leftover
			// space centres it, and a smaller screen gives a negative offset.
			int offsetX = (int)((screenWidth - (factionGrid.width * tileSize)) / 2.0);
			int offsetY = (int)((screenHeight - (factionGrid.height * tileSize)) / 2.0);
			
			FactionTile[][] grid = factionGrid.grid;
			
			for (int x = 0; x < grid.length; x++)
			{
				for (int y = 0; y < grid[0].length; y++)
				{
					FactionTile tile = grid[x][y];
					
					// Dividing by 100 maps influence onto Color's float range of 0 to 1; a value
					// above 100 would make the Color constructor throw IllegalArgumentException.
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
	}

	private void updateInfluence()
	{
		FactionTile[][] grid = factionGrid.grid;
		
		for (int x = 0; x < grid.length; x++)
		{
			for (int y = 0; y < grid[0].length; y++)
			{
				FactionTile tile = grid[x][y];
				
				updateTile(tile, x, y);
			}
		}
	}
	
	private void updateTile(FactionTile tile, int x, int y)
	{
		// Tiles that already hold influence are left as they are.
		if (!tile.hasInfluence())
		{
			updateTileHandleSeeding(tile, x, y);
			return;
		}	
	}
	
	private void updateTileHandleSeeding(FactionTile tile, int x, int y)
	{
		if (!Utils.roll(14))
		{
			return;
		}
		
		// A seed is refused next to existing influence, which keeps new seeds apart from each
		// other.
		ArrayList<FactionTile> nearbyTiles = factionGrid.getSurroundingTiles(x, y);
		
		for (FactionTile nearbyTile : nearbyTiles)
		{
			if (nearbyTile.hasInfluence())
			{
				return;
			}
		}
		
		int roll = Utils.randInt(1, 3);
		
		// Only the branch matching the roll sets a value, so a tile gets influence for a single
		// faction.
		if (roll == 1)
		{
			tile.faction1Influence = 50;
		}
		if (roll == 2)
		{
			tile.faction2Influence = 50;
		}
		if (roll == 3)
		{
			tile.faction3Influence = 50;
		}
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
	public void windowResized()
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
