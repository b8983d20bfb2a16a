/*
 * Runs HallwayPlacer over a 576 by 576 area with the argument 5 and renders the result into an
 * offscreen image, which update copies to the screen until a click asks for a new one. generate
 * draws the placer's grid as 48-pixel cells tinted by their flags and marks flagged cell edges
 * with small red squares. It then overlays the hallways in yellow and the junctions in green at
 * one pixel per map unit. The finished image replaces mapImage only after all drawing ends, so
 * update never shows a partly drawn one.
 */
package dot.mapgen3.demos;

import dot.mapgen3.MapRoom;
import dot.mapgen3.hallways.HallwayGridTile;
import dot.mapgen3.hallways.HallwayPlacer;
import dot.mapgen3.hallways.HallwayPlacerResult;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.map.MapArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class HallwayPlacerDemo extends GameManager implements MouseListener
{
	private ArrayList<MapRoom> hallwayNodes;
	private boolean shouldGenerate = false;
	private BufferedImage mapImage = null;

	public static void main(String[] args)
	{
		new HallwayPlacerDemo("HallwayPlacer");
	}

	public HallwayPlacerDemo(String title)
	{
		super(title);
		
		this.addMouseListener(this);

		generate();

		this.loop();
	}

	protected void generate()
	{
		HallwayPlacer grandHallwayPlacer = new HallwayPlacer();
		
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(screenWidth, screenHeight, Transparency.BITMASK);
		Graphics2D g = newImage.createGraphics();
		
		MapArea bounds = new MapArea(0, 0, 576, 576);
		HallwayPlacerResult result = grandHallwayPlacer.execute(bounds, 5);
		
		g.setColor(Color.black);
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		int size = 48;
		
		for(int x = 0; x < result.grid.width; x++)
		{
			for(int y = 0; y < result.grid.height; y++)
			{
				// Translucent red is the default tint; the checks below override it, and because
				// flag is tested after flag2, a tile with both flags shows green.
				g.setColor(new Color(0.8f, 0.2f, 0.2f, 0.2f));
				
				HallwayGridTile tile = result.grid.grid[x][y];
				if(tile.flag2)
				{
					g.setColor(new Color(0.2f, 0.2f, 0.8f, 0.5f));
				}
				
				if(tile.flag)
				{
					g.setColor(new Color(0.2f, 0.8f, 0.2f, 0.5f));
				}
				
				// Insetting 2 pixels on each side leaves a 4-pixel gap between neighbouring cells.
				g.fillRect(x * size + 2, y * size + 2, size - 4, size -4);
				
				g.setColor(Color.red);
				
				if(tile.westEdge.flag)
				{
					// Edge position is divided by 48 and multiplied by the cell size, so at size
					// 48 the offset equals the position; for example, position 24 puts the marker
					// halfway down the west side.
					int offSet = (int) Math.round((tile.westEdge.position / 48.0) * size);
					g.fillRect(x * size, y * size + offSet, 2, 2);
				}
				
				if(tile.eastEdge.flag)
				{
					int offSet = (int) Math.round((tile.eastEdge.position / 48.0) * size);
					g.fillRect(x * size + size - 2, y * size + offSet, 2, 2);
				}
				
				if(tile.northEdge.flag)
				{
					int offSet = (int) Math.round((tile.northEdge.position / 48.0) * size);
					g.fillRect(x * size + offSet, y * size, 2, 2);
				}
				
				if(tile.southEdge.flag)
				{
					int offSet = (int) Math.round((tile.southEdge.position / 48.0) * size);
					g.fillRect(x * size + offSet, y * size + size - 2, 2, 2);
				}
			}
		}
		
		// From here coordinates are drawn unscaled, one pixel per map unit, onto the same image as
		// the grid.
		size = 1;
		
		for(MapRoom hallway : result.hallways)
		{
			g.setColor(Color.yellow);
			
			int x = (int)hallway.x1() * size;
			int y = (int)hallway.y1() * size;
			g.fillRect(x, y, hallway.size.width * size, hallway.size.height * size);
		}
		
		// Set once before the loop because every junction uses the same opaque green.
		g.setColor(new Color(0.0f, 1.0f, 0.0f, 1f));

		for(MapRoom junction : result.junctions)
		{
			int x = (int)junction.position.x * size;
			int y = (int)junction.position.y * size;
			g.fillRect(x, y, junction.size.width * size, junction.size.height * size);
		}
		
		g.dispose();
		mapImage = newImage;
	}

	

	@Override
	public void update(Graphics2D g, double delta)
	{
		g.setColor(Color.black);
		
		// mapImage starts out null, so nothing is copied until a generated image has been stored.
		if(mapImage != null)
		{
			g.drawImage(mapImage, 0, 0, null);
		}

		// Regeneration happens after the current image is drawn; otherwise the loop idles for 100
		// ms.
		if(shouldGenerate)
		{
			generate();
			shouldGenerate = false;
		}
		else
		{
			Utils.sleep(100);
		}
	}
	

	@Override
	public void windowResized()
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

	@Override
	public void containerLostFocus()
	{
	}

	@Override
	public void containerGainedFocus()
	{
	}
}
