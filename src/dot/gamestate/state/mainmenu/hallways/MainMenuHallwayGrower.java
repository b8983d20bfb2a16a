/*
 * Animates a map-generation backdrop for the main menu. `generate` configures a hallway placer and
 * a room grower, then starts a worker thread. The thread picks a random area, grows hallway
 * rectangles step by step, runs the room grower over them, waits three seconds and sets `isDone`.
 * `update` draws whatever hallways and grower seeds exist at that moment, scaled and centred on
 * screen. The worker writes the `area`, `hallways` and `roomGrower` fields while drawing reads
 * them, so the drawing side takes local copies and skips nulls. The `quit` flags end the work
 * early.
 */
package dot.gamestate.state.mainmenu.hallways;

import dot.GameContextService;
import dot.gamestate.state.mainmenu.MainMenuGrower;
import dot.mapgen3.MapRoom;
import dot.mapgen3.caves.CaveService;
import dot.mapgen3.hallways.HallwayPlacer;
import dot.mapgen3.hallways.HallwayPlacerResult;
import dot.mapgen3.roomgrowth.GrowerMapRoom;
import dot.mapgen3.roomgrowth.RoomGrower;
import dot.mapgen3.rooms.dungeon.RoomDecorator;
import dot.render.floors.FloorTexture;
import dot.render.walls.WallTexture;

import dalrovel.Utils;
import dalrovel.map.MapArea;
import dalrovel.map.MapSize;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class MainMenuHallwayGrower extends MainMenuGrower {
	private final GameContextService service;

	private ArrayList<MapRoom> hallways;
	private RoomGrower roomGrower;
	private HallwayPlacer hallwayPlacer;
	private MapArea area;

	public MainMenuHallwayGrower(GameContextService service) {
		this.service = service;
	}

	@Override
	public void generate() {
		// Construct textures and a cave service; the instances are not kept.
		WallTexture wallTexture;
		{
			wallTexture = new WallTexture();
			wallTexture.id = 2;
		}

		FloorTexture caveFloorTexture;
		{
			caveFloorTexture = new FloorTexture();
			caveFloorTexture.id = 2;
		}

		{
			new FloorTexture();
			caveFloorTexture.id = 2;
		}
		{
			new CaveService(wallTexture, caveFloorTexture);
		}
		System.out.println("[Generation RoomGrower]");
		// Each side of the area is random between 120 and 220; the thread replaces this area when
		// it starts.
		area = new MapArea(0, 0, Utils.randInt(120, 220), Utils.randInt(120, 220));

		hallwayPlacer = new HallwayPlacer();
		hallways = new ArrayList<>();
		hallwayPlacer.setGridSize(30);

		roomGrower = new RoomGrower();
		roomGrower.setMaxRooms(200);
		roomGrower.setSmallRoomPercentage(0.2);
		roomGrower.setGrowStrength(5);
		roomGrower.sleep = true;

		thread = new Thread() {
			@Override
			public void run() {
				// A stop requested before the thread runs means no work is done.
				if (quit)
					return;
				area = new MapArea(0, 0, Utils.randInt(120, 220), Utils.randInt(120, 220));
				hallways.clear();
				// The shared lists are cleared in place, so the drawer keeps the same list
				// objects.
				roomGrower.seeds.clear();

				buildHallways();

				roomGrower.execute(area, hallways);
				// The grower is marked done once `execute` returns.
				roomGrower.isDone = true;

				// Keeps the finished map visible for 3000 ms before signalling `isDone`; `quit` is
				// checked again afterwards.
				Utils.sleep(3000);
				if (quit)
					return;

				isDone = true;
			}
		};
		thread.start();
	}

	private void buildHallways() {
		// The placer computes the final hallway rectangles, and the loop below replays them
		// growing so the build can be watched.
		HallwayPlacerResult results = hallwayPlacer.execute(area, 7);
		ArrayList<MapRoom> realHallways = results.hallways;
		hallways.clear();
		boolean didFinish = false;
		for (int i = 0; i < realHallways.size(); i++) {
			MapRoom matching = realHallways.get(i);
			// Each hallway starts at 3x3 and is added to the shared list immediately, so the
			// drawer sees it grow.
			MapRoom hallway = new MapRoom(matching.position.x, matching.position.y, 3, 3);
			hallways.add(hallway);
			didFinish = false;
			// Each pass grows width and height by one until both reach the target. A 10x3 target
			// takes 7 growing passes, 3 ms apart; a target no larger than 3x3 ends after one pass.
			while (!didFinish) {
				didFinish = true;
				if (hallway.size.width < matching.size.width) {
					hallway.size.width++;
					didFinish = false;
				}
				if (hallway.size.height < matching.size.height) {
					hallway.size.height++;
					didFinish = false;
				}
				Utils.sleep(3);
				// Quitting returns mid-animation, and the remaining hallways are never added.
				if (quit)
					return;
			}
		}
	}

	@Override
	protected void _stop() {
		// A null `roomGrower` means `generate` never ran, so there is no grower to signal.
		thread = null;
		if (roomGrower == null)
			return;
		roomGrower.quit = true;
	}

	@Override
	public void update(Graphics2D g, double delta) {
		g.setColor(Color.black);
		int scale = 3;
		int screenWidth = service.gameStateManager.getScreenWidth();
		int screenHeight = service.gameStateManager.getScreenHeight();
		// Scale is 4 only when the screen exceeds both 1400 wide and 810 high; otherwise it is 3.
		if (screenWidth > 1400 && screenHeight > 810)
			scale = 4;
		// The local copy keeps one area for the whole frame even if the worker replaces the field.
		MapArea myArea = area;
		if (myArea == null)
			return;
		// Centres the map, then shifts it 100 right and 20 up. A 1920 screen with a 200-wide area
		// at scale 4 gives 100 + 960 - 400 = 660.
		int start_x = 100 + (int) Math.round(screenWidth / 2.0 - myArea.size.width * scale / 2.0);
		int start_y = (int) Math.round(screenHeight / 2.0 - myArea.size.height * scale / 2.0) - 20;
		drawHallways(g, start_x, start_y, scale);
		drawRooms(g, start_x, start_y, scale);
	}

	private void drawHallways(Graphics2D g, int start_x, int start_y, int scale) {
		ArrayList<MapRoom> hallways = this.hallways;
		if (hallways == null)
			return;
		// The worker adds hallways while this runs, so iteration goes over a snapshot copy.
		ArrayList<MapRoom> hallwaysClone = new ArrayList<>(hallways);
		for (MapRoom room : hallwaysClone) {
			if (room == null)
				continue;
			RoomDecorator decorator = room.getDecorator();
			// Undecorated hallways get a fixed RGB fill.
			if (decorator == null)
				safeDraw(g, room, new Color(6645093), start_x, start_y, scale);
			else {
				// Keys are matched by lowercase prefix: loot is cyan and stairsup is translucent
				// yellow.
				if (decorator.key.toLowerCase().startsWith("loot"))
					safeDraw(g, room, Color.CYAN, start_x, start_y, scale);
				else if (room.getDecorator().key.toLowerCase().startsWith("stairsup")) {
					Color color = new Color(1, 1, 0, 0.7f);
					safeDraw(g, room, color, start_x, start_y, scale);
				}

				// A room whose flag is 5 gets a translucent red overlay on top of any fill above.
				if (room.flag == 5) {
					Color color = new Color(1, 0, 0, 0.7f);
					safeDraw(g, room, color, start_x, start_y, scale);
				}
				// The key's first character is drawn in black one pixel down-right, then in white,
				// giving a shadowed label.
				g.setColor(Color.black);
				g.drawString(decorator.key.substring(0, 1), 5 + start_x + (int) room.x1() * scale,
						15 + start_y + (int) room.y1() * scale);
				g.setColor(Color.white);
				g.drawString(decorator.key.substring(0, 1), 4 + start_x + (int) room.x1() * scale,
						14 + start_y + (int) room.y1() * scale);
			}
		}
	}

	/**
	 * Fills the room's rectangle in map units times scale, offset by the start point, and draws
	 * nothing if the room, its size or its position is null.
	 */
	private void safeDraw(Graphics2D g, MapRoom room, Color color, int start_x, int start_y, int scale) {
		if (room == null)
			return;
		MapSize roomSize = room.size;
		if (roomSize == null)
			return;
		Vector2D roomPosition = room.position;
		if (roomPosition == null)
			return;
		g.setColor(color);
		g.fillRect(
				start_x + (int) roomPosition.x * scale,
				start_y + (int) roomPosition.y * scale,
				roomSize.width * scale,
				roomSize.height * scale);
	}

	/**
	 * Overload for grower rooms that uses the room's own colour and skips rooms that have none.
	 */
	private void safeDraw(Graphics2D g, GrowerMapRoom room, int start_x, int start_y, int scale) {
		if (room == null)
			return;
		Color roomColor = room.color;
		if (roomColor == null)
			return;
		MapSize roomSize = room.size;
		if (roomSize == null)
			return;
		Vector2D roomPosition = room.position;
		if (roomPosition == null)
			return;
		g.setColor(roomColor);
		g.fillRect(start_x + (int) roomPosition.x * scale, start_y + (int) roomPosition.y * scale,
				roomSize.width * scale, roomSize.height * scale);
	}

	private void drawRooms(Graphics2D g, int start_x, int start_y, int scale) {
		RoomGrower roomGrower = this.roomGrower;
		if (this.roomGrower == null)
			return;
		ArrayList<GrowerMapRoom> seedsOriginal = roomGrower.seeds;
		if (seedsOriginal == null)
			return;
		// Copies the seed list because the grower may change it during the draw.
		ArrayList<GrowerMapRoom> seeds = new ArrayList<>(seedsOriginal);
		for (GrowerMapRoom room : seeds) {
			safeDraw(g, room, start_x, start_y, scale);
		}
	}
}
