/*
 * Runs PlaceForestLakesMapEvent on a fresh 100 by 100 MapGenContext and draws its blocked tiles as
 * blue lake cells on a green field, with a new lake layout after each click. generate stores the
 * context's isBlocked array directly as the lake mask. update reads that mask every frame, so
 * replacing the reference is all that regeneration needs.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.mapgen3.events.MapGenContext;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;

import dalrovel.GameManager;
import dalrovel.Params;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import modules.dungeon.mapEvents.PlaceForestLakesMapEvent;

public class LakesDemo extends GameManager implements MouseListener
{
	private boolean[][] isLake;
	private boolean shouldGenerate = false;

	public static void main(String[] args)
	{
		new LakesDemo("Lakes Demo");
	}

	public LakesDemo(String title)
	{
		super(title);
		this.addMouseListener(this);

		var mapRegionService = new MapRegionService(100, 100);

		var entityCreationService = new EntityCreationService(null, null, new EntityMovementService(null),
				new dot.render.systems.SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

		generate();
		this.loop();
	}

	private void generate()
	{
		// A fresh context has nothing blocked, so the lake event's blocked tiles are its lakes.
		MapGenContext context = new MapGenContext(100, 100);
		// The event is built from empty Params and executed with null as its first argument; only
		// the context is read afterwards.
		new PlaceForestLakesMapEvent().create(new Params()).execute(null, context);
		this.isLake = context.isBlocked;
	}

	@Override
	public void update(Graphics2D g, double delta)
	{
		g.setColor(new Color(0x222222));
		g.fillRect(0, 0, screenWidth, screenHeight);

		int scale = 12;
		// At 12 pixels per tile the 100-tile grid is 1200 pixels across, so subtracting 600 from
		// the screen midpoint centres it; the vertical start is moved a further 20 pixels up.
		int start_x = (int) Math.round(screenWidth / 2.0 - 100.0 * scale / 2.0);
		int start_y = (int) Math.round(screenHeight / 2.0 - 100.0 * scale / 2.0) - 20;

		for(int x = 0; x < 100; x++)
		{
			for(int y = 0; y < 100; y++)
			{
				// The mask is indexed [x][y] over a fixed 100 by 100 range, matching the context
				// size passed in generate.
				if(!isLake[x][y])
				{
					g.setColor(Color.green);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				}
				else
				{
					g.setColor(new Color(0.1f, 0.1f, 0.8f));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				}
			}
		}

		// A requested layout is built after this frame is drawn; idle frames sleep only 15 ms.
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
