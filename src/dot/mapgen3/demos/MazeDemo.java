/*
 * Draws a maze from MazeGenerator as a grid of open and blocked cells, and generates a new 50 by
 * 50 maze after each mouse click. The constructor builds the first maze before the loop starts.
 * update repaints the whole grid every frame from the stored result.
 */
package dot.mapgen3.demos;

import dot.mapgen3.tools.layouts.MazeGenerator;

import dalrovel.GameManager;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

public class MazeDemo extends GameManager implements MouseListener
{
	private MazeGenerator.MazeResult maze = null;
	private boolean shouldGenerate = false;

	public static void main(String[] args)
	{
		new MazeDemo("Maze Demo");
	}

	public MazeDemo(String title)
	{
		super(title);
		this.addMouseListener(this);
		generate();
		this.loop();
	}

	private void generate()
	{
		MazeGenerator mazeGenerator = new MazeGenerator();
		maze = mazeGenerator.generate(50, 50);
	}

	@Override
	public void update(Graphics2D g, double delta)
	{
		g.setColor(Color.black);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		if(maze != null)
		{
			int scale = 8;
			// At scale 8 a 50-cell maze is 400 pixels across, so the grid starts 200 pixels left
			// of the screen midpoint and, vertically, 20 pixels above centre.
			int start_x = (int) Math.round(screenWidth / 2.0 - maze.width * scale / 2.0);
			int start_y = (int) Math.round(screenHeight / 2.0 - maze.height * scale / 2.0) - 20;
			
			for(int x = 0; x < maze.width; x++)
			{
				for(int y = 0; y < maze.height; y++)
				{
					// Open cells are gray-green and blocked cells near-black.
					if(maze.isBlocked[x][y] == false)
					{
						g.setColor(new Color(0x707A70));
					}
					else
					{
						g.setColor(new Color(0x040404));
					}
					
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				}
			}
		}

		// Generation runs inside update after the frame is drawn, so the new maze appears on the
		// next frame.
		if(shouldGenerate)
		{
			generate();
			shouldGenerate = false;
		}
		else
		{
			Utils.sleep(15);
		}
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

	@Override
	public void mouseClicked(MouseEvent e)
	{
		shouldGenerate = true;
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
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
}
