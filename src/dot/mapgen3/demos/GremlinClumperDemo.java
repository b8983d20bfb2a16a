/*
 * Generates a room layout and draws it as a scaled tile map, and makes a new one after each mouse
 * click. generate builds sixteen randomly sized rooms and hands them to
 * InnerClumpWithOuterHallwayBuilder. It keeps the builder's map, its inner rooms and the bounding
 * box of its outer walkway rooms. update paints wall tiles and room outlines relative to that box.
 * A click only sets a flag, and the next update does the regenerating, so the map is rebuilt
 * inside the update loop rather than in the mouse handler.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.roomgrowth.RoomGrower;
import dot.mapgen3.tools.layouts.InnerClumpWithOuterHallwayBuilder;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;
import dot.tilemap.TileMap;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapArea;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class GremlinClumperDemo extends GameManager implements MouseListener
{
	private TileMap map;
	private boolean shouldGenerate = false;
	private BufferedImage mapImage = null;
	private ArrayList<MapRoom> innerRooms;
	private RoomGrower roomGrower;
	/**
	 * Top-left corner and size of the walkway bounding box; update subtracts the corner from every
	 * tile coordinate, so drawing is placed relative to the box rather than the map origin.
	 */
	private int startX;
	private int startY;
	private int boundingWidth;
	private int boundingHeight;
	private ArrayList<MapRoom> outsideRooms;

	public static void main(String[] args)
	{
		new GremlinClumperDemo("Gremlin Clumper Demo");
	}

	public GremlinClumperDemo(String title)
	{
		super(title, 1200, 900);

		this.addMouseListener(this);

		var mapRegionService = new MapRegionService(100, 100);

		var entityCreationService = new EntityCreationService(null, null, new EntityMovementService(null),
				new dot.render.systems.SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

		generate();

		this.loop();
	}

	protected void generate()
	{
		outsideRooms = new ArrayList<MapRoom>();
		for(int x = 0; x < 16; x++)
		{
			// Each side is 6 plus a random 0 to 3, so rooms range from 6 by 6 to 9 by 9 tiles.
			var mapRoom = new MapRoom(6 + (int)(4 * Math.random()), 6 + (int)(4 * Math.random()));
			mapRoom.spreadBuffer = 1;
			outsideRooms.add(mapRoom);
		}
		
		InnerClumpWithOuterHallwayBuilder roomBuilder = new InnerClumpWithOuterHallwayBuilder();
		roomBuilder.execute(outsideRooms);
		
		map = roomBuilder.map;
		innerRooms = roomBuilder.innerRooms;
		
		MapArea bounding = MapUtil.getBoundingBox(roomBuilder.outerWalkwayRooms);
		startX = bounding.position.x;
		startY = bounding.position.y;
		boundingWidth = bounding.size.width;
		boundingHeight = bounding.size.height;
	}

	@Override
	public void update(Graphics2D g, double delta)
	{
		g.setColor(Color.black);
		
		int scale = 6;
		// Centres the box by taking the screen midpoint minus Utils.half of the box size times the
		// 6-pixel scale.
		int start_x = (int) Math.round(screenWidth / 2.0 - Utils.half(boundingWidth) * scale);
		int start_y = (int) Math.round(screenHeight / 2.0 - Utils.half(boundingHeight) * scale);
		
		g.setColor(Color.black);
		g.fillRect(0, 0, screenWidth, screenHeight);

		g.setColor(Color.gray);
		// The gray backdrop reaches 150 pixels past the box on every side, hence the 300 added to
		// each scaled dimension.
		g.fillRect(start_x - 150, start_y - 150, 300 + boundingWidth * scale, 300 + boundingHeight * scale);

		g.setColor(Color.black);
		for(int x = 0; x < map.width; x++)
		{
			for(int y = 0; y < map.height; y++)
			{
				if(map.isWall(x, y))
				{
					// A tile at the box corner (startX, startY) lands exactly at start_x, start_y;
					// tiles left of or above the box fall before it.
					g.fillRect(start_x + (x - startX) * scale, start_y + (y - startY) * scale, scale, scale);
				}
			}
		}

		for(var room : outsideRooms)
		{
			g.setColor(Color.CYAN);
			// Uses the same corner offset and scale as the wall tiles, so outlines line up with
			// the walls they belong to.
			g.drawRect(start_x + (int)(room.x1()-startX) * scale, start_y + (int)(room.y1()-startY) * scale, room.size.width * scale, room.size.height * scale);
		}

		// Regenerating after the frame is drawn means the new layout appears on the next frame;
		// otherwise the loop idles for 100 ms.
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
