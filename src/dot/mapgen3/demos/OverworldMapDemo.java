/*
 * Runs the overworld generation pipeline and paints the result as a coloured tile grid, with
 * settlement and site markers and a panel of counts. generate builds a CreateOverworldContext,
 * runs a fixed list of steps on it in order, and publishes the map and context to fields. update
 * reads those fields every frame and draws nothing until the map, the context, the road grid and
 * the tile flags all exist. A mouse click only sets a flag; the next update rebuilds the world and
 * returns early for that frame.
 */
package dot.mapgen3.demos;

import dot.EntityCreationService;
import dot.EntityMovementService;
import dot.camera.ZoomSettings;
import dot.data.mapgen.CreateOverworldStep;
import dot.gui.DefinedColors;
import dot.loading.loaders.worldmap.CreateOverworldContext;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedCastle;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedDungeon;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacedKeepersVillage;
import dot.loading.loaders.worldmap.placements.CreateOverworldPlacement;
import dot.loading.loaders.worldmap.steps.AddWildernessDanger;
import dot.loading.loaders.worldmap.steps.ApplyForests;
import dot.loading.loaders.worldmap.steps.ApplyMountains;
import dot.loading.loaders.worldmap.steps.GenerateIsland;
import dot.loading.loaders.worldmap.steps.Regions;
import dot.loading.loaders.worldmap.steps.RemoveUnreachableLand;
import dot.loading.loaders.worldmap.steps.ResizeWorld;
import dot.loading.loaders.worldmap.steps.regions.greenhaven.GreenHaven;
import dot.mapregion.MapRegionService;
import dot.render.systems.SpriteBuilderService;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.GameManager;
import dalrovel.Utils;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

public class OverworldMapDemo extends GameManager implements MouseListener {

	private TileMap map;
	public byte[][] tiles;
	/**
	 * Set by a click and cleared at the end of update, which then regenerates.
	 */
	private boolean shouldGenerate = false;
	/**
	 * Copied from the context after every step, so it follows the latest step's heightmap rather
	 * than only the final one.
	 */
	private float[][] heightMap;
	private CreateOverworldContext context;
	/**
	 * When true, update tints each tile by its region territory id over the terrain and roads.
	 */
	private boolean showRegions = true;

	public static void main(final String[] args){

		new OverworldMapDemo("Overworld Demo");
	}

	public OverworldMapDemo(final String title){

		super(title);
		this.addMouseListener(this);

		// Neither instance is kept here. They are built before generate so that whatever their
		// constructors set up is in place when the steps run.
		new MapRegionService(100, 100);
		new EntityCreationService(null, null, new EntityMovementService(null), new SpriteBuilderService(new ZoomSettings()), new ZoomSettings(), null);

		this.generate();

		this.loop();

	}

	private void generate(){

		// Clearing these first makes the null guards in update skip drawing until the new run
		// publishes its map and context.
		this.heightMap = null;
		this.context = null;
		this.map = null;

		final CreateOverworldContext context = new CreateOverworldContext();
		context.skipQuests = true;

		final ArrayList<CreateOverworldStep> steps = new ArrayList<>();

		// Every step reads and writes the same context, so the list order is the order in which
		// each stage sees the results of the earlier ones.
		steps.add(new GenerateIsland());
		steps.add(new RemoveUnreachableLand());
		steps.add(new ResizeWorld());
		steps.add(new ApplyForests());
		steps.add(new ApplyMountains());

		final boolean goSlow = false;

		steps.add(new Regions(goSlow));
		steps.add(new GreenHaven(goSlow));

		steps.add(new AddWildernessDanger());

		final OverworldMapDemo parent = this;

		for (final CreateOverworldStep step : steps) {

			// After each step the map and heightMap fields are refreshed from the context, so they
			// hold the output of the latest finished step.
			step.execute(context);

			parent.heightMap = context.heightMap;
			parent.map = context.map;
		}

		// The context is published only after every step has run, so update, which requires it,
		// draws only a fully generated world.
		this.context = context;
	}

	@Override
	public void update(final Graphics2D g,final double delta){

		// All four must exist, because the per-tile loops below index the road and flag grids and
		// the cities list is read later.
		if (this.map == null) return;
		if (this.context == null) return;
		if (this.context.isRoad == null) return;
		if (this.context.tileFlag == null) return;

		// The background uses the same colour as water tiles, so any floor style not matched below
		// shows as water.
		g.setColor(new Color(0x263479));
		g.fillRect(0,0, this.screenWidth, this.screenHeight);

		// At nine pixels per tile, start_x and start_y centre the grid. For example, a 100-tile
		// width spans 900 px, so on a 1200 px screen start_x = 600 - 450 = 150.
		final int scale = 9;

		final int start_x = (int)Math.round((this.screenWidth /2.0) - (this.map.width * scale/2.0));
		final int start_y = (int)Math.round((this.screenHeight /2.0) - (this.map.height * scale/2.0));

		for (int x = 0; x < this.map.width; x++) {

			for (int y = 0; y < this.map.height; y++) {

				if (this.map.floorStyle[x][y] == FloorStyle.OverworldPlains.value) {

					g.setColor(new Color(0x206120));
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}
				else if (this.map.floorStyle[x][y] == FloorStyle.OverworldForest.value) {

					g.setColor(new Color(0x1E451E));
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}
				else if (this.map.floorStyle[x][y] == FloorStyle.OverworldWater.value) {

					g.setColor(new Color(0x263479));
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}
				else if (this.map.floorStyle[x][y] == FloorStyle.OverworldTallMountain.value) {

					g.setColor(new Color(0x5C5C5C));
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}
				else if (this.map.floorStyle[x][y] == FloorStyle.OverworldMountain.value) {

					g.setColor(new Color(0x363636));
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}
				else if (this.map.floorStyle[x][y] == FloorStyle.Red.value) {

					g.setColor(Color.red);
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}
				else if (this.map.floorStyle[x][y] == FloorStyle.OverworldDesert.value) {

					g.setColor(Color.yellow);
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}

				// Overlays are painted in this order after the base tile. A road covers terrain,
				// flags 2 and 3 cover roads, and region tints blend over all of them.
				if (this.context.isRoad != null && this.context.isRoad[x][y]){

					g.setColor(new Color(0x7D6565));
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}

				if (this.context.tileFlag != null && this.context.tileFlag[x][y] == 2){

					g.setColor(Color.red);
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}

				if (this.context.tileFlag != null && this.context.tileFlag[x][y] == 3){

					g.setColor(Color.MAGENTA);
					g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
				}

				if (this.showRegions) {

					// The true flag makes the top byte of the value an alpha, so these tints are
					// translucent. Territory ids other than 1 to 7 and -1 get no tint.
					if (this.context.regionTerritory[x][y] == 1){

						g.setColor(new Color(0x6700FFDE, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
					else if (this.context.regionTerritory[x][y] == 2){

						g.setColor(new Color(0x67D70000, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
					else if (this.context.regionTerritory[x][y] == 3){

						g.setColor(new Color(0x67FFA604, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
					else if (this.context.regionTerritory[x][y] == 4){

						g.setColor(new Color(0x67025B8C, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
					else if (this.context.regionTerritory[x][y] == 5){

						g.setColor(new Color(0x676600AA, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
					else if (this.context.regionTerritory[x][y] == 6){

						g.setColor(new Color(0x67703301, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
					else if (this.context.regionTerritory[x][y] == 7){

						g.setColor(new Color(0x67A24F8D, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
					else if (this.context.regionTerritory[x][y] == -1){

						g.setColor(new Color(0x672B2F2F, true));
						g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
					}
				}
			}
		}

		// x and y are reused by every marker loop below to hold the placement's tile coordinates.
		int x,y;
		int iconScale = 2;
		int iconScaleDouble = iconScale * 2;

		// Markers are drawn after the whole grid so they sit above every tile layer. Each city
		// gets two concentric ovals: the outer one is scale + 10 = 19 px wide starting 5 px before
		// the tile, and the inner one is 17 px wide starting 4 px before, leaving a 1 px rim.
		for (final CreateOverworldPlacement city : this.context.cities) {

			x = city.position.x;
			y = city.position.y;

			g.setColor(new Color(0x9FDE5F));
			g.fillOval(start_x + (x*scale) - 5, start_y + (y*scale) - 5, scale + 10, scale + 10);
			g.setColor(new Color(0x4C6A2E));
			g.fillOval(start_x + (x*scale) - 4, start_y + (y*scale) - 4, scale + 8, scale + 8);
		}

		// Towns get an outer square 2 px larger on each side and an inner square 1 px larger, so a
		// 1 px rim surrounds a square slightly bigger than the tile.
		for (final CreateOverworldPlacement town : this.context.towns) {

			x = town.position.x;
			y = town.position.y;

			g.setColor(new Color(0x9FDE5F));
			g.fillRect(start_x + (x*scale) - 2, start_y + (y*scale) - 2, scale + 4, scale + 4);
			g.setColor(new Color(0x275847));
			g.fillRect(start_x + (x*scale) - 1, start_y + (y*scale) - 1, scale + 2, scale + 2);
		}

		// Hamlets and farms share the same shape, a 1 px rim around an exactly tile-sized square,
		// and differ only in the inner colour.
		for (final CreateOverworldPlacement town : this.context.hamlets) {

			x = town.position.x;
			y = town.position.y;

			g.setColor(new Color(0x9FDE5F));
			g.fillRect(start_x + (x*scale) - 1, start_y + (y*scale) - 1, scale + 2, scale + 2);
			g.setColor(new Color(0x234150));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
		}

		for (final CreateOverworldPlacement town : this.context.farms) {

			x = town.position.x;
			y = town.position.y;

			g.setColor(new Color(0x9FDE5F));
			g.fillRect(start_x + (x*scale) - 1, start_y + (y*scale) - 1, scale + 2, scale + 2);
			g.setColor(new Color(0x504323));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
		}

		// Dungeon markers are drawn only when the list exists.
		if (this.context.dungeons != null) {

			for (final CreateOverworldPlacedDungeon dungeon : this.context.dungeons){

				x = dungeon.position.x;
				y = dungeon.position.y;

				g.setColor(DefinedColors.FadedMoreText);
				g.fillRect(start_x + (x*scale) - 1, start_y + (y*scale) - 1, scale + 2, scale + 2);
				g.setColor(new Color(0x0));
				g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
			}
		}

		iconScale = 2;
		iconScaleDouble = iconScale * 2;

		// With iconScale 2, the dark backing square extends 2 px on every side (scale + 4 = 13 px
		// wide) and the inner colour fills the tile itself. The blocks below reuse this shape and
		// differ only in colour.
		for (final CreateOverworldPlacement placement : this.context.gremlinDungeons) {

			x = placement.position.x;
			y = placement.position.y;

			g.setColor(new Color(0x232323));
			g.fillRect(start_x + (x*scale) - iconScale, start_y + (y*scale) - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
			g.setColor(new Color(0x897647));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
		}

		for (final CreateOverworldPlacedCastle placement : this.context.banditCastles) {

			x = placement.position.x;
			y = placement.position.y;

			g.setColor(new Color(0x232323));
			g.fillRect(start_x + (x*scale) - iconScale, start_y + (y*scale) - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
			g.setColor(new Color(0x894747));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
		}

		for (final CreateOverworldPlacement placement : this.context.caves) {

			x = placement.position.x;
			y = placement.position.y;

			g.setColor(new Color(0x232323));
			g.fillRect(start_x + (x*scale) - iconScale, start_y + (y*scale) - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
			g.setColor(new Color(0x787878));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
		}

		for (final CreateOverworldPlacedKeepersVillage placement : this.context.keepersVillages) {

			x = placement.position.x;
			y = placement.position.y;

			g.setColor(new Color(0x232323));
			g.fillRect(start_x + (x*scale) - iconScale, start_y + (y*scale) - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
			g.setColor(new Color(0x6DD76C));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
		}

		for (final CreateOverworldPlacement placement : this.context.temples) {

			x = placement.position.x;
			y = placement.position.y;

			g.setColor(new Color(0x232323));
			g.fillRect(start_x + (x*scale) - iconScale, start_y + (y*scale) - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
			g.setColor(new Color(0x53AAFF));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale, scale);
		}

		// Set here and used by the count labels below.
		g.setFont(new Font("Arial", Font.PLAIN, 14));

		// The tower uses iconScale 3 and an extra width of 3 * 3 = 9. The backing square runs from
		// 3 px before the tile to 15 px after it (18 px wide), and the 12 px inner square starts
		// at the tile, leaving a 3 px border on every side.
		if (this.context.moreldsTower != null) {

			x = this.context.moreldsTower.position.x;
			y = this.context.moreldsTower.position.y;

			iconScale = 3;
			iconScaleDouble = iconScale * 3;

			g.setColor(new Color(0x232323));
			g.fillRect(start_x + (x*scale) - iconScale, start_y + (y*scale) - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
			g.setColor(new Color(0xE44BFF));
			g.fillRect(start_x + (x*scale), start_y + (y*scale), scale + iconScale, scale + iconScale);
		}

		// Each label moves down 21 px before it is drawn, so the first baseline is at 33 and the
		// ninth at 12 + 9 * 21 = 201.
		int yAt = 12;
		g.setColor(Color.white);

		final String castlesLabel = "Castles " + this.context.banditCastles.size();
		yAt+=21;
		g.drawString(castlesLabel, 10, yAt);

		final String dungeonsLabel = "Dungeons " + this.context.dungeons.size();
		yAt+=21;
		g.drawString(dungeonsLabel, 10, yAt);

		final String citiesLabel = "Cities " + this.context.cities.size();
		yAt+=21;
		g.drawString(citiesLabel, 10, yAt);

		final String hamletsLabel = "Hamlets " + this.context.hamlets.size();
		yAt+=21;
		g.drawString(hamletsLabel, 10, yAt);

		final String farmsLabel = "Farms " + this.context.farms.size();
		yAt+=21;
		g.drawString(farmsLabel, 10, yAt);

		final String townsLabel = "Towns " + this.context.towns.size();
		yAt+=21;
		g.drawString(townsLabel, 10, yAt);

		final String cavesLabel = "Caves " + this.context.caves.size();
		yAt+=21;
		g.drawString(cavesLabel, 10, yAt);

		final String templesLabel = "Temples " + this.context.temples.size();
		yAt+=21;
		g.drawString(templesLabel, 10, yAt);

		final String villagesLabel = "Villages " + this.context.keepersVillages.size();
		yAt+=21;
		g.drawString(villagesLabel, 10, yAt);

		g.setColor(new Color(1f, 0.2f, 0.2f, 0.4f));

		// Regeneration runs here, inside update, rather than in the click handler. The frame then
		// returns early and skips the pause below.
		if (this.shouldGenerate) {

			this.shouldGenerate = false;
			this.generate();
			return;
		}


		Utils.sleep(15);
	}

	@Override
	public void windowResized() {

	}

	@Override
	public void mouseClicked(final MouseEvent e) {
		// Only sets the flag; the rebuild waits for the next call to update.
		this.shouldGenerate = true;
	}

	@Override
	public void mousePressed(final MouseEvent e) {

	}

	@Override
	public void mouseReleased(final MouseEvent e) {

	}

	@Override
	public void mouseEntered(final MouseEvent e) {

	}

	@Override
	public void mouseExited(final MouseEvent e) {

	}

	@Override
	public void containerLostFocus(){

	}

	@Override
	public void containerGainedFocus(){

	}

}
