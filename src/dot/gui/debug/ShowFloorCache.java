/*
 * Renders a cached set of floor tiles into an offscreen image sized to the screen minus 20 pixels,
 * labelling each tile with its index. The image is rebuilt on construction and on every resize,
 * and _draw only copies it to the pane's position.
 */
package dot.gui.debug;

import static dot.gui.DefinedColors.PanelBackground;
import static dot.gui.DefinedFonts.Text15;
import static dot.gui.GuiUtils.addExitButtonOld;
import static dot.gui.GuiUtils.drawTitle;
import static dalrovel.Utils.uiScale;

import dot.GameContextService;
import dot.Main;
import dot.gui.DefinedColors;
import dot.gui.Pane;
import dot.render.ImageCache;

import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class ShowFloorCache extends Pane implements ScreenSizeDependent {

	private GameContextService service;
	private BufferedImage image;

	public ShowFloorCache(GameContextService service) {
		super(new Rectangle(10, 10, 650, 400));
		this.service = service;
		alwaysConsumeMouseEvent = true;
		resize();

		addExitButtonOld(this);
		
		refresh();
	}

	@Override
	public void resize() {
		Main screenInfo = service.gameStateManager;
		shape.width = screenInfo.getScreenWidth() - 20;
		shape.height = screenInfo.getScreenHeight() - 20;
		refresh();
	}
	
	private void refresh() {
		createImage();
	}

	private void createImage() {
		BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
		Graphics2D g = newImage.createGraphics();
		GraphicsUtility.setRenderingTips(g);
		
		final int margin = uiScale(2);
		
    	// Draw the main border
		g.setColor(DefinedColors.PanelBorder);
		g.fillRect(0, 0, shape.width, shape.height);
		g.setColor(PanelBackground);
		g.fillRect(margin, margin, shape.width - margin * 2, shape.height - margin * 2);
    	
		// Draw the title element
		String text = "Floor Cache";
		drawTitle(g, text, shape);

		int yAt = 60;
		int xAt = 12;
		
		// The set is picked by the first index (1), and each tile by index i at visibility 0.
		BufferedImage[][][] floorTiles = ImageCache.floorTiles;
    		
		BufferedImage[][] floorTilesAtZoomLevel = floorTiles[1];
    	int visibility = 0;
    	
    	boolean lastTileWasNotNull = false;
    	
    	final int tileSize = 48;
    	// Tiles are 48 wide with a 1-pixel gap. With a 650-wide shape, xAt after k tiles is 12 +
    	// 49k, so the row wraps after 13 tiles.
    	for (int i = 0; i < floorTilesAtZoomLevel.length; i++) {
    		BufferedImage tile = floorTilesAtZoomLevel[i][visibility];
    		
    		// A run of missing tiles starts a new row
    		if (tile == null) {
    			// The flag makes only the first null of a run start a new row, with a 12-pixel
    			// extra gap, however long the run is.
    			if (lastTileWasNotNull) {
	    			yAt += tileSize + 12;
	    			xAt = 12;
    			}
    			
    			lastTileWasNotNull = false;
    			continue;
    		}
    		
    		lastTileWasNotNull = true;
    		
    		g.drawImage(tile, xAt, yAt, null);
    		g.setColor(Color.WHITE);
    		g.setFont(uiScale(Text15));
    		g.drawString(Integer.toString(i), xAt + 1, yAt + 17);
    		xAt += 1 + tileSize;
    		
    		if (xAt + (tileSize + 1) > shape.width) {
				xAt = 12;
    			// Wrapping because of width advances by one tile height only, without the extra
    			// gap used for null runs.
    			yAt += tileSize;
    		}
    	
    	}
    	
    	g.dispose();
    	
    	// The field is replaced only after the new image is fully drawn and its graphics disposed,
    	// so _draw never sees a partial image.
    	image = newImage;
	}

	@Override
	protected void _draw(Graphics2D g) {
		g.drawImage(image, shape.x, shape.y, null);
	}
}
