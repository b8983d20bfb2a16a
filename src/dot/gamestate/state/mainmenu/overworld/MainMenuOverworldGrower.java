/*
 * Runs a fixed sequence of overworld generation steps on a background thread while the menu
 * repeatedly paints the partly built map from a shared context. generate() starts a thread running
 * run(), which creates a fresh context, executes each step in order, and sets isDone after a final
 * pause. update() calls refreshMap on every frame to draw terrain, roads, tinted region overlays
 * and placed sites. The worker writes context, currentStep and regionTransparency while the
 * drawing thread reads them. The quit flag is checked between steps and inside the fade step, and
 * _stop() forwards a stop to the step currently running.
 */
package dot.gamestate.state.mainmenu.overworld;

import dot.GameContextService;
import dot.Logger;
import dot.data.mapgen.CreateOverworldStep;
import dot.gamestate.state.mainmenu.MainMenuGrower;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedKeepersVillage;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.loading.loaders.worldmap.steps.ApplyDeserts;
import dot.loading.loaders.worldmap.steps.ApplyForests;
import dot.loading.loaders.worldmap.steps.ApplyMountains;
import dot.loading.loaders.worldmap.steps.GenerateIsland;
import dot.loading.loaders.worldmap.steps.PlaceBanditCastles;
import dot.loading.loaders.worldmap.steps.PlaceCaves;
import dot.loading.loaders.worldmap.steps.PlaceKeepersVillages;
import dot.loading.loaders.worldmap.steps.PlaceLoneHamlets;
import dot.loading.loaders.worldmap.steps.PlaceSanctums;
import dot.loading.loaders.worldmap.steps.PlaceTemples;
import dot.loading.loaders.worldmap.steps.Regions;
import dot.loading.loaders.worldmap.steps.RemoveUnreachableLand;
import dot.loading.loaders.worldmap.steps.regions.ashencaldera.AshenCaldera;
import dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHaven;
import dot.loading.loaders.worldmap.steps.regions.highcrownpeaks.HighCrownPeaks;
import dot.loading.loaders.worldmap.steps.regions.sunscorchedwastes.SunScorchedWastes;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class MainMenuOverworldGrower extends MainMenuGrower implements Runnable {
	/**
	 * Used only to read the screen size for centring the drawn map.
	 */
	private final GameContextService service;
	
	/**
	 * Null until run() begins, so refreshMap draws nothing before the worker has created it.
	 */
	private CreateOverworldContext context;
	
	/**
	 * Fraction of the region overlay that is faded out; 0.62 gives an overlay alpha of (int)(0.38
	 * * 255) = 96, and the fade step raises it until the overlay alpha reaches 0.
	 */
	public double regionTransparency = 0.62;
	
	private Color waterColor = new Color(1118481);
	/**
	 * Replaced on every frame by refreshMap with an alpha taken from the context, so this initial
	 * value is never drawn.
	 */
	private Color plainsColor = new Color(1717785);
	private Color forestColor = new Color(338967);
	private Color tallMountainColor = new Color(6052956);
	private Color mountainColor = new Color(4210233);
	private Color desertColor = new Color(7098386);
	private Color roadColor = new Color(8217957);
	
	/**
	 * Assigned by the worker thread and read by _stop from the caller's thread.
	 */
	private CreateOverworldStep currentStep;
	
	public MainMenuOverworldGrower(GameContextService service) {
		this.service = service;
	}

	@Override protected void _stop() {
		// Reads the field once so the null check and the stop call act on the same step even if
		// the worker moves on meanwhile.
		final CreateOverworldStep step = currentStep;
		if (step != null) {
			step.stop();
		}
	}
	
	@Override
	public void run() {
		// Each run starts from an empty context rather than one left by an earlier run.
		context = new CreateOverworldContext();

		// setup the steps to create the overworld
		final ArrayList<CreateOverworldStep> steps = new ArrayList<CreateOverworldStep>();
		steps.add(new GenerateIsland(true));
		steps.add(new RemoveUnreachableLand());
		steps.add(new ApplyForests(true));
		steps.add(new ApplyMountains(true));
		steps.add(new Regions(true));
		steps.add(new ApplyDeserts(true));
		steps.add(new GreenHaven(true));
		steps.add(new HighCrownPeaks(true));
		steps.add(new SunScorchedWastes(true));
		steps.add(new AshenCaldera(true));
		steps.add(new PlaceCaves(true));
		steps.add(new PlaceTemples(true));
		steps.add(new PlaceSanctums(true));
		steps.add(new PlaceLoneHamlets(true));
		steps.add(new PlaceBanditCastles(true));
		steps.add(new PlaceKeepersVillages(true));
		
		/* Animate the region transparencies */
		final CreateOverworldStep fadeRegions = new CreateOverworldStep() {
			private static final long serialVersionUID = -5669326866414322797L;
			@Override
			public void execute(CreateOverworldContext context) {
				// fade the region overlay out
				while (regionTransparency < 1) {
					regionTransparency += 0.003;
					Utils.sleep(10);
					// Leaves mid-fade on quit; the outer loop then returns at its own quit check.
					if (quit) return;
				}
			}
			
			@Override
			public String getDescription() { return null; }

			@Override
			public String getKey() { return null; }
		};
		steps.add(fadeRegions);
		
		
		
		// execute the steps
		for (final CreateOverworldStep step : steps) {
			// Set before execute so that a _stop during a long step reaches that step.
			currentStep = step;
			
			// execute the step
			step.execute(context);

			// stop if quit
			if (quit) return;
			
			// RemoveUnreachableLand gets no pause; every other step is followed by 200 ms, which
			// holds each intermediate map on screen before the next step changes it.
			if (step instanceof RemoveUnreachableLand) {
			} else {
				Utils.sleep(200);
			}
			
			// if we are not in a state that still wants the loading, don't continue
			if (quit) return;
		}
		
		// Keeps the finished map on screen for 4 s before isDone is set, with a last quit check in
		// between.
		Utils.sleep(4000);
		if (quit) return;
		
		isDone = true;
	}
	
	@Override
	public void generate() {
		// Each call starts a new thread on this object, replacing the stored reference.
		thread = new Thread(this);
		thread.start();
	}

	@Override
	public void update(Graphics2D g, double delta) {
		// The delta is unused; the whole map is redrawn from the context each frame.
		refreshMap(g);
	}

	private void refreshMap(Graphics2D g) {
		if (context == null) return;
		if (quit) {
			Logger.information("Attempt to draw MainMenu when main menu should have quit.");
			return;
		}
		
		// A local copy keeps the whole frame drawing from one context object.
		final CreateOverworldContext context = this.context;
		final TileMap map = context.map;
		if (map == null) return;

		// Each tile is 6 px square. Example: a 1280 px wide screen and a 150 tile map give 900 px,
		// a difference of 380, and start_x = 190 + 40 = 230; start_y is centred and then moved up
		// 10 px.
		int scale = 6;
		final int widthPixels = scale * map.width;
		final int heightPixels = scale * map.height;
		final int widthDifference = service.gameStateManager.getScreenWidth() - widthPixels;
		final int heightDifference = service.gameStateManager.getScreenHeight() - heightPixels;
		final int start_x = (int)Math.floor(widthDifference / 2.0) + 40;
		final int start_y = (int)Math.floor(heightDifference / 2.0) - 10;
	
		g.setColor(waterColor);
		// A map-sized water rectangle is filled at the origin, not at start_x/start_y.
		g.fillRect(0, 0, widthPixels, heightPixels);
		
		final boolean[][] isRoad = context.isRoad;
		
		// The plains alpha follows context.transparency, which the generation steps can change
		// between frames.
		plainsColor = new Color(26f / 255f, 54f / 255f, 25f / 255f, (float) context.transparency);
		// paint the map
		for (int x = 0; x < map.width; x++) {
			for (int y = 0; y < map.height; y++) {
				// Floor styles are matched by their numeric value; a tile whose style matches none
				// of these branches gets no terrain fill.
				if (map.floorStyle[x][y] == FloorStyle.OverworldPlains.value) {

					g.setColor(plainsColor);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (map.floorStyle[x][y] == FloorStyle.OverworldForest.value) {
					g.setColor(forestColor);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (map.floorStyle[x][y] == FloorStyle.OverworldWater.value) {
					g.setColor(waterColor);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (map.floorStyle[x][y] == FloorStyle.OverworldTallMountain.value) {
					g.setColor(tallMountainColor);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (map.floorStyle[x][y] == FloorStyle.OverworldMountain.value) {
					g.setColor(mountainColor);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (map.floorStyle[x][y] == FloorStyle.OverworldDesert.value) {
					g.setColor(desertColor);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				}
				
				// Roads are painted over the terrain, and are skipped while isRoad is still null.
				if (isRoad != null && isRoad[x][y]) {
					g.setColor(roadColor);
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				}
				
				// Example: regionTransparency 0.62 gives alpha 96; at 1.0 or slightly above it
				// gives 0.
				int alpha = (int)((1.0 - regionTransparency) * 255);
				// Territory codes 1 to 6 and -1 each get their own tint, with the alpha in the top
				// byte because the Color is built with hasalpha true; any other code, such as 0,
				// gets no overlay.
				if (context.regionTerritory[x][y] == 1) {
					g.setColor(new Color(alpha << 24 | 0x00ffde, true));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (context.regionTerritory[x][y] == 2) {
					g.setColor(new Color(alpha << 24 | 0xd70000, true));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (context.regionTerritory[x][y] == 3) {
					g.setColor(new Color(alpha << 24 | 0xffa604, true));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (context.regionTerritory[x][y] == 4) {
					g.setColor(new Color(alpha << 24 | 0x025b8c, true));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (context.regionTerritory[x][y] == 5) {
					g.setColor(new Color(alpha << 24 | 0x6600aa, true));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (context.regionTerritory[x][y] == 6) {
					g.setColor(new Color(alpha << 24 | 0x703301, true));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				} else if (context.regionTerritory[x][y] == -1) {
					g.setColor(new Color(alpha << 24 | 0x2b2f2f, true));
					g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
				}
			}
		}
		
		// paint the map objects

		int iconScale = 2;
		int iconScaleDouble = iconScale * 2; 
		// Each placement list is copied before the loop, so the worker adding entries does not
		// change the list being iterated.
		for (CreateOverworldPlacement city : new ArrayList<CreateOverworldPlacement>(context.cities)) {
			final int x = city.position.x;
			final int y = city.position.y;
			g.setColor(new Color(0x9fde5f));
			// Two concentric ovals: the outer is 16 px across at an offset of -5, the inner is 14
			// px at -4, which leaves a 1 px ring.
			g.fillOval(start_x + x * scale - 5, start_y + y * scale - 5, scale+10, scale+10);
			g.setColor(new Color(0x4c6a2e));
			g.fillOval(start_x + x * scale - 4, start_y + y * scale - 4, scale+8, scale+8);
		}
		
		// render the towns
		for (CreateOverworldPlacement town : new ArrayList<CreateOverworldPlacement>(context.towns)) {
			final int x = town.position.x;
			final int y = town.position.y;
			g.setColor(new Color(0x4baf8c));
			// The starter town's outer square is white instead of green, so it stands out from the
			// other towns.
			if (town == context.starterTown) {
				g.setColor(Color.WHITE);
			}
			// The outer square is 10 px and the inner one 8 px, giving a 1 px border around a
			// square that overhangs the tile by 1 px.
			g.fillRect(start_x + x * scale - 2, start_y + y * scale - 2, scale+4, scale+4);
			g.setColor(new Color(0x275847));
			g.fillRect(start_x + x * scale - 1, start_y + y * scale - 1, scale+2, scale+2);
		}
		
		// render the hamlets
		for (CreateOverworldPlacement town : new ArrayList<CreateOverworldPlacement>(context.hamlets)) {
			final int x = town.position.x;
			final int y = town.position.y;
			g.setColor(new Color(0x4d94b6));
			// Hamlets are one size smaller than towns: an 8 px square with the 6 px tile square
			// inside it.
			g.fillRect(start_x + x * scale - 1, start_y + y * scale - 1, scale+2, scale+2);
			g.setColor(new Color(0x234150));
			g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
		}
		
		// render the gremlin dungeons
		iconScale = 2;
		iconScaleDouble = iconScale * 2; 
		for (CreateOverworldPlacement placement : new ArrayList<CreateOverworldPlacement>(context.gremlinDungeons)) {
			final int x = placement.position.x; 
			final int y = placement.position.y;
			g.setColor(new Color(0x232323));
			// With iconScale 2 the dark frame is 10 px at an offset of -2, a 2 px border on every
			// side of the 6 px tile.
			g.fillRect(start_x + x * scale - iconScale, start_y + y * scale - iconScale, scale+iconScaleDouble, scale+iconScaleDouble);
			g.setColor(new Color(0x894747));
			g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
		}
		
		// render the caves
		for (CreateOverworldPlacement placement : new ArrayList<CreateOverworldPlacement>(context.caves)) {
			final int x = placement.position.x; 
			final int y = placement.position.y;
			g.setColor(new Color(0x232323));
			g.fillRect(start_x + x * scale - iconScale, start_y + y * scale - iconScale, scale+iconScaleDouble, scale+iconScaleDouble);
			g.setColor(new Color(0x787878));
			g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
		}

		// render the keepers' villages
		for (CreateOverworldPlacedKeepersVillage placement : new ArrayList<CreateOverworldPlacedKeepersVillage>(context.keepersVillages)) {
			final int x = placement.position.x; 
			final int y = placement.position.y;
			g.setColor(new Color(0x232323));
			g.fillRect(start_x + x * scale - iconScale, start_y + y * scale - iconScale, scale+iconScaleDouble, scale+iconScaleDouble);
			g.setColor(new Color(0x6dd76c));
			g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
		}
		
		// render the temples
		for (CreateOverworldPlacement placement : new ArrayList<CreateOverworldPlacement>(context.temples)) {
			final int x = placement.position.x; 
			final int y = placement.position.y;
			g.setColor(new Color(0x232323));
			g.fillRect(start_x + x * scale - iconScale, start_y + y * scale - iconScale, scale+iconScaleDouble, scale+iconScaleDouble);
			g.setColor(new Color(0x53aaff));
			g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
		}
		
		// render moreld's tower
		if (context.moreldsTower != null) {
			final int x = context.moreldsTower.position.x; 
			final int y = context.moreldsTower.position.y;
			// The tower's frame is larger: 3 px offset and 6 + 9 = 15 px wide, so it spans -3 to
			// 12 around an inner square of 9 px from 0 to 9, a 3 px border on each side.
			iconScale = 3;
			iconScaleDouble = iconScale * 3; 
			g.setColor(new Color(0x232323));
			g.fillRect(start_x + x * scale - iconScale, start_y + y * scale - iconScale, scale+iconScaleDouble, scale+iconScaleDouble);
			g.setColor(new Color(0xe44bff));
			g.fillRect(start_x + x * scale, start_y + y * scale, scale+iconScale, scale+iconScale);
		}
	}
}
