/*
 * Generates a layout of packed rooms joined by hallways on a background thread and draws it every
 * frame. A click starts a run unless one is still alive. If a saved layout file can be read, its
 * rooms are reloaded and only their connections are rebuilt. Otherwise layouts are generated
 * repeatedly, each checked for rooms unreachable from a random center room, and the last one is
 * saved to that file. The worker and the drawing code share the data object and the map through
 * dataLock.
 */
package dot.mapgen3.demos.roomclumperconnector;

import dot.mapgen3.MapGenUtil;
import dot.mapgen3.MapRoom;
import dot.mapgen3.MapUtil;
import dot.mapgen3.PlacedDoor;
import dot.mapgen3.connection.RoomConnectionFinderUtil;
import dot.mapgen3.connection.build.StandardRoomConnectorBuilder;
import dot.mapgen3.events.MapGenContext;
import dot.mapgen3.roomgrowth.DesiredRoomSize;
import dot.pathfinding.updated.TileValidator;
import dot.pathfinding.updated.TileValidators;

import dalrovel.GameManager;
import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class RoomClumperConnectorDemo extends GameManager implements MouseListener
{
	/**
	 * Current layout read by update; replaced whole when a saved file loads, otherwise changed in
	 * place by the worker thread.
	 */
	private volatile RoomClumperConnectorDemoData data;
	/**
	 * Tile grid that is rebuilt fully walled at the start of each run; update outlines its
	 * unblocked tiles whenever it is non-null.
	 */
	public MapGenContext map;
    
    public static void main(String[] args)
	{
		new RoomClumperConnectorDemo("Room Clumper Connector Demo");
	}
	
	/**
	 * Worker for the current run, kept so a later click can see whether it is still alive.
	 */
	private Thread generationThread;
	private final Object dataLock = new Object();
	public RoomClumperConnectorDemo(String title)
	{
		super(title,1200,900);
		this.addMouseListener(this);
		this.data = new RoomClumperConnectorDemoData();
		// Generation runs on its own thread, so the constructor goes on to the drawing loop at
		// once.
		this.startNewGeneration();
		this.loop();
	}

	private void startNewGeneration()
	{
		// A click during a live run is dropped rather than queued, so this method never starts a
		// second worker beside a running one.
		if(generationThread != null && generationThread.isAlive())
		{
			return;
		}
		
		Runnable generationTask = () ->
		{
			// Once roomtest.txt exists and reads back, each later run reloads that same layout
			// instead of generating a new one.
			RoomClumperConnectorDemoData loadedData = this.readRooms();
			if(loadedData != null)
			{
				// The swap is locked so update never draws a mix of old and new data.
				synchronized(this.dataLock)
				{
					this.data = loadedData;
				}
				this.reconnectRooms();
			}
			else
			{
				this.generateMeta();
			}
		};
	    generationThread = new Thread(generationTask);
	    
	    generationThread.start();
	}

	private void reconnectRooms()
	{
        synchronized(dataLock)
        {
	        // Starts from a fresh, fully walled 350 by 350 grid; unlike generate, no rooms,
	        // hallways or doors are carved into it here.
	        this.map = new MapGenContext(350, 350);
	        MapGenUtil.markAsWall(this.map, this.map.getArea());

	        // Clears the loaded links and per-room state so the finder below rebuilds them from
	        // scratch rather than adding to links stored in the file.
	        for(MapRoom room : this.data.rooms)
	        {
	        	room.connectedRooms.clear();
	        	room.tReset();
	        }
	        
	        this.data.hallways = new ArrayList<>();
	        this._connectRoomsDetermineConnection();
        }
		
		// Built between the two locked blocks; its hallways and doors replace the lists only after
		// connectRooms returns.
		StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);

		synchronized(dataLock)
        {
			connectionBuilder.connectRooms(this.data.rooms);
			
			this.data.doors = connectionBuilder.doors;
			this.data.hallways = connectionBuilder.hallways;
			// Recomputed because update needs the bounding box for its drawing offset.
			this.data.bounding = MapUtil.getBoundingBox(this.data.rooms);
        }
	}

	/**
	 * Returns null both when the file is missing and when reading or casting fails (the error is
	 * printed), so either case falls back to full generation.
	 */
	private RoomClumperConnectorDemoData readRooms()
	{
		String filename = "roomtest.txt";
		if(!new File(filename).exists())
		{
			return null;
		}
		
		RoomClumperConnectorDemoData data = null;
			
		try 
		(
            FileInputStream fileIn = new FileInputStream(filename);
            ObjectInputStream in = new ObjectInputStream(fileIn);
		)
		{
            data = (RoomClumperConnectorDemoData)in.readObject();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return data;
	}
	
    /**
     * Writes the whole data object with Java serialization, so the rooms, hallways and all they
     * reference must be serializable; any IOException, including NotSerializableException, is
     * printed and swallowed.
     */
    private void saveRooms()
	{
    	synchronized(dataLock)
    	{
			String filename = "roomtest.txt";
			
			try 
			(
				FileOutputStream fileOut = new FileOutputStream(filename);
				ObjectOutputStream out = new ObjectOutputStream(fileOut);
			)
			{
				out.writeObject(data);
			} 
			catch (IOException e) 
			{
				e.printStackTrace();
			}
    	}
	}
    
    /**
     * Repeats whole generations until generate2 reports an unreachable room or 100 attempts come
     * back clean, then saves the last layout built; if the third layout has an unreachable room,
     * Attempt 1 and Attempt 2 are printed and that third layout is saved.
     */
    private void generateMeta()
    {
    	int x = 0;
    	int max = 100;
    	while(true)
    	{
    		boolean quit = this.generate2();
    		if(quit)
    		{
    			break;
    		}
    		x++;
    		System.out.println("Attempt " + x);
    		if(x >= max)
    		{
    			break;
    		}
    	}
    	this.saveRooms();
    }

	/**
	 * Builds a new layout, then checks reachability from a random center room; true means retest
	 * found a room or hallway it cannot reach.
	 */
	private boolean generate2()
	{
    	this.generate();
    	
    	synchronized(this.dataLock)
    	{
	    	this.data.centerRoom = Utils.randomItem(this.data.rooms);
	    	return this.retest();
    	}
    	
	}
	
	/**
	 * Must run with dataLock held, since it reads and writes data unlocked. Rooms are checked
	 * before hallways, so failRoom names an unreachable room if any, otherwise an unreachable
	 * hallway, or ends null when both checks find nothing.
	 */
	private boolean retest()
    {
		if(data.centerRoom == null)
		{
			data.centerRoom = Utils.randomItem(data.rooms);
		}
		data.failRoom = MapGenUtil.findDisconnectedRoom(map, data.rooms, data.centerRoom);
		if(data.failRoom != null)
		{
			return true;
		}
		data.failRoom = MapGenUtil.findDisconnectedRoom(map, data.hallways, data.centerRoom);
		if(data.failRoom != null)
		{
			return true;
		}
		return false;
    }

	/**
	 * Main generation logic goes here
	 */
	protected void generate()
    {
        synchronized(this.dataLock)
        {
            // A larger 850 by 850 grid than reconnectRooms uses, fully walled before anything is
            // carved.
            this.map = new MapGenContext(850,850);
            MapGenUtil.markAsWall(this.map, this.map.getArea());
        }

        // make rooms
        MapUtil.placeAndSpread
        (
        	() -> // add
        	{
        		synchronized(this.dataLock)
        		{
        			// Each time the add step runs it makes a new set of 80 rooms and empties the
        			// hallway list.
        			this.data.rooms = this.createRooms();
		            this.data.hallways = new ArrayList<>();
		            MapPosition center = new MapPosition((double)this.map.width / 2d, (double)this.map.height / 2d);	
		            
		            for(MapRoom room : data.rooms)
		            {
		            	// Puts each room within 15 tiles of the map center, less half its size: on
		            	// the 850 map a room 10 wide gets x in [405, 435).
		            	room.position.x = center.x + 30 * Math.random() - 15 - room.size.width / 2d;
		            	room.position.y = center.y + 30 * Math.random() - 15 - room.size.height / 2d;
		            }
        		}
        	}
        	,
        	() -> // spread
        	{
        		synchronized(this.dataLock)
        		{
        			// Spreading runs inside the lock, so update never draws rooms mid-move.
        			MapUtil.spreadRooms(this.data.rooms);	
        		}
        	}
        );
        
        synchronized(this.dataLock)
        {
            // pull them all together
            MapArea bounding = MapUtil.getBoundingBox(this.data.rooms);
            // The box is measured before pulling, so the stored bounding describes the spread
            // layout, not the pulled one.
            MapUtil.pullRooms(bounding, bounding.getCenter(), this.data.rooms);
            this.data.bounding = bounding;
        }
        
        synchronized(this.dataLock)
        {
            this._connectRoomsDetermineConnection();
        }
		
        StandardRoomConnectorBuilder connectionBuilder = new StandardRoomConnectorBuilder(4);
        synchronized(dataLock)
        {
            connectionBuilder.connectRooms(this.data.rooms);
            this.data.doors = connectionBuilder.doors;
            this.data.hallways = connectionBuilder.hallways;
        }
		
        synchronized(dataLock)
        {
            
	    	// Carving comes last, once hallways and doors exist, so rooms, hallways and doors are
	    	// all opened in the same grid.
	    	MapGenUtil.clearRooms(this.map, this.data.rooms);
	    	MapGenUtil.clearRooms(this.map, this.data.hallways);
	        MapGenUtil.clearDoors(this.map, data.doors);
	        for(PlacedDoor door : this.map.emptyDoors)
	        {
	        	// Also clears walls in a 2-by-2 call whose corner sits one tile up and left of
	        	// each door listed in map.emptyDoors.
	        	this.map.clearWalls(door.position.x - 1, door.position.y - 1, 2, 2);
	        }
        }
        
        // Each attempt ends with this pause, so during generateMeta the drawn layout changes at
        // most once per pause.
        Utils.sleep(200);
	}
	
	private void _connectRoomsDetermineConnection()
	{
		// Callers hold dataLock; the finder gets its own builder, separate from the one that later
		// builds hallways.
		RoomConnectionFinderUtil.connect (this.data.rooms, new StandardRoomConnectorBuilder(4), 0.20);
	}

	/**
	 * Makes 80 unplaced rooms, 32 small, 24 medium and 24 large, each with a size drawn at random
	 * within its class; generate's add step places them.
	 */
	private ArrayList<MapRoom> createRooms()
	{
		ArrayList<MapRoom> rooms = new ArrayList<MapRoom>();
		int x;
        
        int smallRoomCount = 32;
        for(x=0;x<smallRoomCount;x++)
        {
        	MapRoom room = new MapRoom();
        	room.size = new MapSize(DesiredRoomSize.Small.randomSize());
        	rooms.add(room);
        }
        
        int normalRoomCount = 24;
        for(x=0;x<normalRoomCount;x++)
        {
        	MapRoom room = new MapRoom();
        	room.size = new MapSize(DesiredRoomSize.Medium.randomSize());
        	rooms.add(room);
        }
        
        int largeRoomCount = 24;
        for(x=0;x<largeRoomCount;x++)
        {
        	MapRoom room = new MapRoom();
        	room.size = new MapSize(DesiredRoomSize.Large.randomSize());
        	rooms.add(room);
        }
        
        return rooms;
	}

	@Override
	public void update(Graphics2D g, double delta)
	{
		// The whole frame is drawn holding dataLock, so it waits out any locked step of the worker
		// and sees data only between steps.
		synchronized(this.dataLock)
		{
			g.setColor(Color.black);
			g.fillRect(0, 0, this.screenWidth, this.screenHeight);
			// Until bounding is set there is no offset to draw with, so only a notice is shown.
			if(this.data.bounding == null)
			{
				g.setColor(Color.WHITE);
				g.drawString("Generating...", 50, 50);
				return;
			}
			
			int scale = 8;
			
			// Maps tile bounding.position to screen pixel (30, 30) at 8 pixels per tile: with
			// bounding at x 400, start_x is 30 - 3200 = -3170, and a room with x1 405 is drawn at
			// -3170 + 3240 = 70.
			int start_x = 30 - this.data.bounding.position.x * scale;
			int start_y = 30 - this.data.bounding.position.y * scale;
			
			for(MapRoom room : this.data.rooms)
			{
				g.setColor(Color.gray);
				// Any room sharing the fail room's position turns red, since the match is by
				// position, not identity.
				if(room == this.data.centerRoom)
				{
					g.setColor(Color.orange);
				}
				else if(data.failRoom != null)
				{
					if(room.position.equalTo(data.failRoom.position))
					{
						g.setColor(Color.red);
					}
				}
				// Coordinates are cut to whole tiles before scaling.
				g.fillRect(start_x + (int)room.x1() * scale, start_y + (int)room.y1() * scale, room.size.width * scale, room.size.height * scale);
			}
			
			for(MapRoom room : this.data.hallways)
			{
				g.setColor(Color.green);
				if(room == this.data.centerRoom)
				{
					g.setColor(Color.orange);
				}
				else if(data.failRoom != null)
				{
					if(room.position.equalTo(data.failRoom.position))
					{
						g.setColor(Color.red);
					}
				}
				g.fillRect(start_x + (int)room.x1() * scale, start_y + (int)room.y1() * scale, room.size.width * scale, room.size.height * scale);
			}
			
			
			g.setColor(Color.white);
			if(this.map != null)
			{
				// Outlines in white each tile the validator reports as not blocked, so carved
				// space shows as a grid over the filled rooms.
				TileValidator validator = TileValidators.Blocked(this.map);
				for(int x=0;x<this.map.width;x++)
				{
					for(int y=0;y<this.map.width;y++)
					{
						if(!validator.isBlocked(x, y))
						{
							// outline tiles that are not blocked
							g.drawRect(start_x + x * scale, start_y + y * scale, scale, scale);
						}
					}
				}
			}
	    
			g.setStroke(new BasicStroke(2));
	        
	        // show our connections
	        for(MapRoom room : this.data.rooms)
	        {
	        	// Red lines join each room's center to each connected room's center, at the same
	        	// scale and offset as the rectangles.
	        	for(MapRoom connected : room.connectedRooms)
	        	{
	        		Vector2D roomCenter = room.getCenter();
	        		int xRoomCenter = start_x + (int)roomCenter.x * scale;
	        		int yRoomCenter = start_y + (int)roomCenter.y * scale;
	        		Vector2D connectedCenter = connected.getCenter();
	        		int xConnectedCenter = start_x + (int)connectedCenter.x * scale;
	        		int yConnectedCenter = start_y + (int)connectedCenter.y * scale;
	        		
	        		g.setColor(Color.red);
	        		g.drawLine(xRoomCenter, yRoomCenter, xConnectedCenter, yConnectedCenter);
	        	}
	        }
	        // Hallways get the same center-to-center lines for their own links.
	        for(MapRoom room : this.data.hallways)
			{
				for(MapRoom connected : room.connectedRooms)
	        	{
	        		Vector2D roomCenter = room.getCenter();
	        		int xRoomCenter = start_x + (int)roomCenter.x * scale;
	        		int yRoomCenter = start_y + (int)roomCenter.y * scale;
	        		Vector2D connectedCenter = connected.getCenter();
	        		int xConnectedCenter = start_x + (int)connectedCenter.x * scale;
	        		int yConnectedCenter = start_y + (int)connectedCenter.y * scale;
	        		
	        		g.setColor(Color.red);
	        		g.drawLine(xRoomCenter, yRoomCenter, xConnectedCenter, yConnectedCenter);
	        	}
			}
	        
	    }
	}

	@Override
	public void windowResized()
	{
	}

	@Override
	public void mouseClicked(MouseEvent e)
	{
		// Ignored while a run is alive; otherwise reloads the saved file if one exists, or
		// generates afresh.
		this.startNewGeneration();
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
