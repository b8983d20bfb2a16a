/*
 * Interactive demo that marks pocket cells on a 100 by 100 grid with simplex noise and redraws the
 * grid every frame. Two sliders set the noise frequency and the threshold. Each slider change
 * rewrites one field and rebuilds the grid at once. update draws whatever grid generate last
 * stored and paints the GUI over it.
 */
package dot.mapgen3.demos;

import dot.gui.controls.slider.SliderControl;
import dot.mapgen3.MapRoom;
import dot.mapgen3.caves.CaveService;
import dot.mapgen3.events.MapGenContext;
import dot.options.DefinedOptionSlider;
import dot.options.IApplyOptionValueCommand;

import dalrovel.GameManager;
import dalrovel.SimplexNoise;
import dalrovel.Utils;
import dalrovel.gui.GuiManager;
import dalrovel.input.MouseHandler;
import dalrovel.input.MouseStatus;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

public class MushroomPlacementDemo extends GameManager implements MouseListener {

	private final MouseHandler mouseHandler;
	/**
	 * Noise frequency: each cell samples noise at its coordinates multiplied by this, so smaller
	 * values stretch the pattern into larger, smoother pockets.
	 */
	private double size1;
	/**
	 * Threshold: a cell becomes a pocket only where the noise strictly exceeds this, so raising it
	 * shrinks the pockets.
	 */
	private double size2;
	private MapGenContext map;
	private boolean shouldGenerate = false;
	private MapRoom caveRoom;
	private ArrayList<MapRoom> rooms;
	private CaveService caveService;

	public static void main(final String[] args){

		new MushroomPlacementDemo("Mushroom Placement Demo");
	}

	public MushroomPlacementDemo(final String title){

		super(title);
		this.size1 = 0.08;
		this.size2 = 0.85;
		this.addMouseListener(this);

		final DefinedOptionSlider defined = new DefinedOptionSlider(
			"bleh",
			LocalizableText.T("Size 1"),
			0,
			31,
			15,
			new IApplyOptionValueCommand() {

				@Override
				public void execute(final int value){

					// Maps the slider's 0..31 onto 0..0.31; the default of 15 gives 15 / 30 * 0.3
					// = 0.15.
					MushroomPlacementDemo.this.size1 = (value / 30.0) * 0.3;
					MushroomPlacementDemo.this.generate();
				}
			});

		final SliderControl slider = new SliderControl(10,10,"bleh",0, defined);
		slider.shape.width = 300;
		slider.recalculateSizing();

		final DefinedOptionSlider defined2 = new DefinedOptionSlider(
			"bleh2",
			LocalizableText.T("Size 2"),
			0,
			31,
			15,
			new IApplyOptionValueCommand() {

				@Override
				public void execute(final int value){

					// Maps the slider onto 0..about 0.83; the default of 15 gives 15 / 30 * 0.8 =
					// 0.4.
					MushroomPlacementDemo.this.size2 = (value / 30.0) * 0.8;
					MushroomPlacementDemo.this.generate();
				}
			});

		final SliderControl slider2 = new SliderControl(10,40,"bleh2",0, defined2);
		slider2.shape.width = 300;
		slider2.recalculateSizing();

		// This handler is added as a second listener next to this class. Its status feeds the GUI
		// each frame so the sliders can be dragged.
		this.mouseHandler = new MouseHandler();
		this.addMouseListener(this.mouseHandler);
		this.addMouseMotionListener(this.mouseHandler);
		this.addMouseWheelListener(this.mouseHandler);

		GuiManager.Instance.addItem(slider);
		GuiManager.Instance.addItem(slider2);

		// Builds the first grid before the loop starts, because update reads map without a null
		// check.
		this.generate();
		this.loop();
	}

	private void generate(){

		// A fresh context is built on every call, and the field is replaced only once the grid is
		// complete.
		final MapGenContext map = new MapGenContext(100,100);

		for (int x = 0; x < map.width; x++) {

			for (int y = 0; y < map.height; y++) {

				map.floorStyle[x][y] = 0;
			}
		}

		// Each of the two passes uses its own random seed. A cell set to 1 by either pass stays 1,
		// so the result is the union of both pocket sets.
		for (int pocket = 0;pocket < 2;pocket++) {

			final SimplexNoise smallPocket = new SimplexNoise(Utils.randLong());
			new SimplexNoise(Utils.randLong());

			for (int x = 0; x < map.width; x++) {

				for (int y = 0; y < map.height; y++) {

					final double noise1 = smallPocket.noise(x * this.size1,y * this.size1);

					if (noise1 > this.size2) {

						map.floorStyle[x][y] = 1;
					}
				}
			}
		}

		this.map = map;

	}

	@Override
	public void update(final Graphics2D g,final double delta){

		final MouseStatus mouseStatus = this.mouseHandler.getInitialStatus();
		GuiManager.Instance.mouseUpdate(mouseStatus);

		g.setColor(Color.black);
		g.fillRect(0,0, this.screenWidth, this.screenHeight);

		final int scale = 8;
		// Centres the grid. For the 100 by 100 grid at 8 px per cell it spans 800 px, and start_y
		// is lifted a further 20 px.
		final int start_x = (int) Math.round((this.screenWidth /2.0) - (this.map.width * scale/2.0));
		final int start_y = (int) Math.round((this.screenHeight /2.0) - (this.map.height * scale/2.0)) -20;

		for (int x = 0; x < this.map.width; x++) {

			for (int y = 0; y < this.map.height; y++) {

				// Pocket cells are drawn as outlines and all other cells filled, both in one
				// colour, so pockets read as hollow squares.
				if (this.map.floorStyle[x][y] == 1) {

					g.setColor(new Color(0x707A70));
					g.drawRect(start_x + (x*scale), start_y + (y * scale), scale, scale);
				}
				else {

					g.setColor(new Color(0x707A70));
					g.fillRect(start_x + (x*scale), start_y + (y * scale), scale, scale);
				}
			}
		}

		// Drawn last so the sliders sit on top of the grid.
		GuiManager.Instance.draw(g);
	}

	@Override
	public void windowResized(){

	}

	@Override
	public void mouseClicked(final MouseEvent e){

	}

	@Override
	public void mousePressed(final MouseEvent e){

	}

	@Override
	public void mouseReleased(final MouseEvent e){

	}

	@Override
	public void mouseEntered(final MouseEvent e){

	}

	@Override
	public void mouseExited(final MouseEvent e){

	}

	@Override
	public void containerLostFocus(){

	}

	@Override
	public void containerGainedFocus(){

	}

}
