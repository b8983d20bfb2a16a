/*
 * Builds a mountain map on a background thread and draws its heights, marks, edge paths and
 * details of a selected tile. generate starts a thread that runs seven CreateMountainStep objects
 * in order against a fresh MountainContext, then sets isFinished when the last one returns. Until
 * then update draws only the background. An Alt-click requests a new map, which update starts only
 * after the current one has finished. A plain press picks the tile whose junction and image values
 * are printed in the corner. mousePressed repeats update's centring math, so the two must change
 * together.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.data.ImageBank;
import dot.loading.fileloader.ImagesFileLoader;
import dot.mapgen3.MapRoom;
import dot.mapgen3.mountain.CreateMountainStep;
import dot.mapgen3.mountain.MountainContext;
import dot.mapgen3.mountain.steps.CreateWalkways;
import dot.mapgen3.mountain.steps.DetermineMountainImages;
import dot.mapgen3.mountain.steps.EdgePathBuilder;
import dot.mapgen3.mountain.steps.EdgeTilesCleanup;
import dot.mapgen3.mountain.steps.EdgeTilesFinder;
import dot.mapgen3.mountain.steps.PlaceMountainAreasMountains;
import dot.mapgen3.mountain.steps.RemoveSmallMountainPockets;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapPosition;
import dalrovel.map.TilePath;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class MountainBiomeDemo extends GameManager implements MouseListener
{
	/**
	 * Indexed by cliff number 1 to 48; slot 0 stays empty so the number is the index.
	 */
	private final BufferedImage[] mountainImages;
	public MountainContext mountainContext;
	private boolean shouldGenerate = false;
	private int sizeSteps;
	private ArrayList<MapRoom> rooms;
	/**
	 * Volatile so the draw loop sees the generation thread's final write.
	 */
	private volatile boolean isFinished;
	private int scale;
	/**
	 * Written on the mouse event thread and read once per frame into a local in update.
	 */
	private volatile MapPosition selected;

	public static void main(String[] args)
	{
		new MountainBiomeDemo("Mountain biome demo");
	}

	public MountainBiomeDemo(String title)
	{
		super(title);
		
		var imageLoader = new ImagesFileLoader("/modules/mapfeatures/data/images.xml", new ZoomSettings());
		imageLoader.load();
		
		this.addMouseListener(this);

		mountainContext = new MountainContext(150, 150);
		
		mountainImages = new BufferedImage[48 + 1];
		for(int x = 1; x <= 48; x++)
		{
			mountainImages[x] = ImageBank.instance.getImage("cliff_" + x);
		}
		
		var mapRegionService = new MapRegionService(100, 100);

		var entityCreationService = new EntityCreationService(null, null, new EntityMovementService(null),
				new dot.render.systems.SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

		generate();

		this.loop();
	}

	private void generate()
	{
		// Each run gets a new context, assigned before the thread starts, so the steps write into
		// a fresh map rather than the one last drawn.
		mountainContext = new MountainContext(150, 150);
		
		isFinished = false;
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				ArrayList<CreateMountainStep> steps = new ArrayList<CreateMountainStep>();
				
				// The steps execute one after another in the order added, all on the same context.
				steps.add(new PlaceMountainAreasMountains());
				steps.add(new RemoveSmallMountainPockets());
				steps.add(new EdgeTilesFinder());
				steps.add(new EdgeTilesCleanup());
				steps.add(new EdgePathBuilder());
				steps.add(new CreateWalkways());
				steps.add(new DetermineMountainImages());
				
				for(CreateMountainStep step : steps)
				{
					step.execute(mountainContext);
				}
				isFinished = true;
			}
		};
		thread.start();
	}
	

	@Override
	public void update(Graphics2D g, double delta)
	{
		g.setColor(new Color(0x222222));
		g.fillRect(0, 0, screenWidth, screenHeight);
		
		// Set before the early return, so mousePressed works with the same 7 pixels per tile as
		// drawing.
		scale = 7;
		
		if(isFinished == false)
		{
			return;
		}
		
		// A click made during generation waits here, because the flag is only acted on once the
		// running thread has finished; selection is cleared and the frame ends without drawing.
		if(shouldGenerate)
		{
			selected = null;
			isFinished = false;
			generate();
			shouldGenerate = false;
			
			return;
		}
		
		int width = mountainContext.width;
		int height = mountainContext.height;
		byte[][] tile = mountainContext.heightMap;
		boolean[][] edge = mountainContext.edge;
		byte[][] marks = mountainContext.marks;
		ArrayList<TilePath> paths = mountainContext.edgePaths;
		byte[][] mountainImageType = mountainContext.mountainImageType;
		short[][] junctions = mountainContext.junctions;
		
		int start_x = (int) Math.round(screenWidth / 2.0 - width * scale / 2.0);
		int start_y = (int) Math.round(screenHeight / 2.0 - height * scale / 2.0) - 20;
		
		Color mountainTileColor = new Color(0.0f, 0.5f, 0.5f, 0.5f);
		for(int x = 0; x < width; x++)
		{
			for(int y = 0; y < height; y++)
			{
				byte tileHeight = tile[x][y];
				byte mark = marks[x][y];
				
				if(tileHeight < 0)
				{
					g.setColor(Color.CYAN);
					g.fillRect(1 + start_x + x * scale, start_y + y * scale, scale, scale);
				}
				else
				{
					// Alpha falls as height rises: height 0 is opaque, 2 is half, 4 is clear;
					// above 4 the alpha drops below 0, Color throws, the message is printed and
					// color stays null.
					float percent =  1.0f - (tileHeight / 4.0f);
					
					Color color = null; 
					
					try
					{
						color = new Color(0.5f, 0.25f, 0.1f, percent);
					}
					catch(Exception ex)
					{
						System.out.println("What the fuck is wrong" + ex.getMessage());
					}
					
					g.setColor(color);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
					
					
					byte imageType = mountainImageType[x][y];
					if(edge[x][y])
					{
						
					}
					
					// Marked tiles get a translucent green outline inset 2 pixels.
					if(mark != 0)
					{
						g.setColor(new Color(0.0f, 1.0f, 0.0f, 0.3f));
						g.drawRect(2 + start_x + x * scale, 2 +  start_y + y * scale, scale - 4, scale - 4);
					}
				}
			}
		}
		
		int colorAt = 0;
		for(TilePath path : paths)
		{
			boolean isFirst = true;
			for(MapPosition position : path.path)
			{
				g.setColor(path.color);
				// The first position of each path is drawn in black, marking where the path
				// begins; the rest use the path's own color.
				if(isFirst)
				{
					isFirst = false;
					g.setColor(Color.black);
				}
				int x = position.x;
				int y = position.y;
				
				g.drawRect(start_x + x * scale, start_y + y * scale, scale, scale);
			}
		}
		
		MapPosition current = selected;
		// Clicks outside the map yield indices below 0 or at or past width and height, which would
		// otherwise index past the arrays.
		if(current != null && current.x >= 0 && current.y >= 0 && current.x < width && current.y < height)
		{
			// Each line is drawn in black, then in red one pixel down and right, giving it a
			// shadow.
			g.setColor(Color.black);
			g.drawString("Junction " + junctions[current.x][current.y], 10, 20);
			g.drawString("Image " + mountainImageType[current.x][current.y], 10, 38);
			g.setColor(Color.red);
			g.drawString("Junction " + junctions[current.x][current.y], 11, 21);
			g.drawString("Image " + mountainImageType[current.x][current.y], 11, 39);
		}
		
		// Every fully drawn frame ends with a 15 ms sleep; the early returns above skip it.
		Utils.sleep(15);
	}

	@Override
	public void windowResized()
	{
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Only Alt-clicks regenerate; the press before the click has already set selected, and
		// update clears it when it regenerates.
		if(e.isAltDown())
		{
			shouldGenerate = true;
			return;
		}
	}

	@Override
	public void mousePressed(MouseEvent e)
	{
		int mouseX = e.getX();
		int mouseY = e.getY();

		int width = mountainContext.width;
		int height = mountainContext.height;
		int start_x = (int) Math.round(screenWidth / 2.0 - width * scale / 2.0);
		int start_y = (int) Math.round(screenHeight / 2.0 - height * scale / 2.0) - 20;

		// Convert the click to tile coordinates using the current draw scale
		double tileX = Math.floor((mouseX - start_x) / (double) scale);
		double tileY = Math.floor((mouseY - start_y) / (double) scale);
		
		// Flooring both coordinates keeps clicks just left of or above the map negative: with
		// scale 7, a click 3 pixels left of start_x gives -3/7 ≈ -0.43, which floors to -1 and
		// fails update's bounds check, where truncating would give 0.
		selected = new MapPosition(tileX, tileY);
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
