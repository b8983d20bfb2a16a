/*
 * Renders the overworld as a one-off bitmap and shows it in a centred, mouse-swallowing pane. The
 * constructor calls refreshMap, which reads the overworld zone from ZoneCache, sizes the pane to
 * the tile grid plus a margin and paints layers in order: water background, terrain per tile,
 * roads, feature markers, the player marker, then a frame. Since refreshMap must set the final
 * pane size, resize (which centres the pane) has to run after it. _draw then blits the cached
 * image each frame and adds an optional screen fade and a title.
 */
package dot.gui.map;

import dot.GameContextService;
import dot.Main;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.map.ZoneCache;
import dot.engine.component.Entity;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.tilemap.FloorStyle;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class WorldMap extends Pane implements ScreenSizeDependent {
    private final GameContextService service;
    /**
     * Built only by refreshMap, which is private and called from the constructor, so the picture
     * reflects the world as it was when the pane opened. It stays null until then, which _draw
     * checks for.
     */
    private BufferedImage mapImage;
    
    /**
     * Also the background fill for the whole image, so any tile whose floor style matches no
     * branch below shows as water.
     */
    private Color waterColor = new Color(0x181818);
    private Color plainsColor = new Color(0x1A3619);
    private Color forestColor = new Color(0x052C17);
    private Color tallMountainColor = new Color(0x5C5C5C);
    private Color mountainColor = new Color(0x403E39);
    private Color roadColor = new Color(0x7D6565);
    private Color borderColor = new Color(0x373737);
    private Color desertColor = new Color(0x6C5012);
    
    
    public WorldMap(GameContextService service) {
        // Base size in unscaled pixels; refreshMap overwrites both dimensions before the pane is
        // first centred.
        super(new Rectangle(0, 0, 700, 560));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);
        
        this.alwaysConsumeMouseEvent = true;
        this.service = service;
        
        // Must come before resize: refreshMap sets shape.width and shape.height, and centring
        // needs the final size.
        refreshMap();
        resize();
        GuiUtils.addExitButtonOld(this);
    }
    
    private void refreshMap() {
        // Side length of one map tile in image pixels.
        int scale = Utils.uiScale(6);
        int overworldZoneId = this.service.overworldData.overworldZoneId;
        MapZone overworld = ZoneCache.instance.get(overworldZoneId);
        TileMap map = overworld.map;
        int widthPixels = scale * map.width;
        int heightPixels = scale * map.height;
        // The image is the tile grid plus a fixed margin. For example, assuming uiScale returns
        // its argument unchanged, a 100x80 map with scale 6 gives 600x480 tile pixels and a
        // 620x495 image.
        int width = Utils.uiScale(20) + widthPixels;
        int height = Utils.uiScale(15) + heightPixels;
        this.shape.width = width;
        this.shape.height = height;
        this.mapImage = GraphicsUtility.getCompatibleImage(width, height, 5);
        Graphics2D g = mapImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        
        int widthDifference = width - widthPixels;
        int heightDifference = height - heightPixels;
        
        // Splits the margin evenly to centre the grid horizontally: in the 620-wide example,
        // widthDifference is 20 and start_x is 10.
        int start_x = (int) Math.floor(widthDifference / 2.0);
        // Half the vertical margin plus an extra uiScale(10) pushes the grid down, leaving room
        // for the title that _draw paints near the top. In the example, floor(15 / 2.0) is 7, so
        // start_y is 17.
        int start_y = (int) Math.floor(heightDifference / 2.0) + Utils.uiScale(10);
        
        //water
        g.setColor(this.waterColor);
        g.fillRect(0, 0, width, height);
        
        boolean[][] isRoad = this.service.overworldData.isRoad;
        // floorStyle and isRoad are indexed [x][y]. Each tile is a scale-by-scale square at
        // start_x + x*scale, start_y + y*scale.
        for (int x = 0; x < map.width; ++x) {
            for (int y = 0; y < map.height; ++y) {
                // Floor styles are compared by their numeric value. At most one terrain colour is
                // painted per tile, and unmatched styles keep the water background.
                if (map.floorStyle[x][y] == FloorStyle.OverworldPlains.value) {
                    g.setColor(this.plainsColor);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
                else if (map.floorStyle[x][y] == FloorStyle.OverworldForest.value) {
                    g.setColor(this.forestColor);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
                else if (map.floorStyle[x][y] == FloorStyle.OverworldWater.value) {
                    g.setColor(this.waterColor);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
                else if (map.floorStyle[x][y] == FloorStyle.OverworldTallMountain.value) {
                    g.setColor(this.tallMountainColor);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
                else if (map.floorStyle[x][y] == FloorStyle.OverworldMountain.value) {
                    g.setColor(this.mountainColor);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
                else if (map.floorStyle[x][y] == FloorStyle.OverworldDesert.value) {
                    g.setColor(this.desertColor);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
                
                // Checked after the terrain chain and painted over it, so a road tile always shows
                // as road whatever its terrain. isRoad is assumed to be at least as large as the
                // map in both dimensions.
                if (isRoad[x][y]) {
                    g.setColor(this.roadColor);
                    g.fillRect(start_x + x * scale, start_y + y * scale, scale, scale);
                }
            }
        }
        
        // Halo thickness for markers that use scaled outlines. The square is grown by iconScale on
        // every side, which is why its width and height gain iconScaleDouble.
        int iconScale = Utils.uiScale(2);
        int iconScaleDouble = iconScale * 2;
        for (Entity entity : overworld.entities) {
            // Entities without a feature component are not map features and get no marker.
            if (entity.featureComponent == null) {
                continue;
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_castle")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x232323));
                g.fillRect(start_x + tileX * scale - iconScale, start_y + tileY * scale - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
                g.setColor(new Color(0x894747));
                g.fillRect(start_x + tileX * scale, start_y + tileY * scale, scale, scale);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_temple")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x232323));
                g.fillRect(start_x + tileX * scale - iconScale, start_y + tileY * scale - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
                g.setColor(new Color(0x53AAFF));
                g.fillRect(start_x + tileX * scale, start_y + tileY * scale, scale, scale);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_town")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x4BAF8C));
                // Town, city, hamlet, farm and tower markers use fixed pixel offsets instead of
                // iconScale, so their halos do not grow with the UI scale.
                g.fillRect(start_x + tileX * scale - 2, start_y + tileY * scale - 2, scale + 4, scale + 4);
                g.setColor(new Color(0x275847));
                g.fillRect(start_x + tileX * scale - 1, start_y + tileY * scale - 1, scale + 2, scale + 2);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_city")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x9FDE5F));
                // City is the only oval marker: two concentric circles, 4 and 3 pixels larger than
                // the tile on each side.
                g.fillOval(start_x + tileX * scale - 4, start_y + tileY * scale - 4, scale + 8, scale + 8);
                g.setColor(new Color(0x4C6A2E));
                g.fillOval(start_x + tileX * scale - 3, start_y + tileY * scale - 3, scale + 6, scale + 6);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_hamlet")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x4D94B6));
                g.fillRect(start_x + tileX * scale - 1, start_y + tileY * scale - 1, scale + 2, scale + 2);
                g.setColor(new Color(0x234150));
                g.fillRect(start_x + tileX * scale, start_y + tileY * scale, scale, scale);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_farm")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0xB6A84D));
                g.fillRect(start_x + tileX * scale - 1, start_y + tileY * scale - 1, scale + 2, scale + 2);
                g.setColor(new Color(0x4D5023));
                g.fillRect(start_x + tileX * scale, start_y + tileY * scale, scale, scale);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_cave")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x232323));
                g.fillRect(start_x + tileX * scale - iconScale, start_y + tileY * scale - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
                g.setColor(new Color(0x787878));
                g.fillRect(start_x + tileX * scale, start_y + tileY * scale, scale, scale);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_keepers_village")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x232323));
                g.fillRect(start_x + tileX * scale - iconScale, start_y + tileY * scale - iconScale, scale + iconScaleDouble, scale + iconScaleDouble);
                g.setColor(new Color(0x6DD76C));
                g.fillRect(start_x + tileX * scale, start_y + tileY * scale, scale, scale);
            }
            else if (entity.featureComponent.feature.key.startsWith("overworld_tower")) {
                MapPosition position = entity.getMapPosition();
                int tileX = position.x;
                int tileY = position.y;
                g.setColor(new Color(0x232323));
                g.fillRect(start_x + tileX * scale - 2, start_y + tileY * scale - 2, scale + 6, scale + 6);
                g.setColor(new Color(0x8C389E));
                // The tower fill is scale+2 wide and starts at the tile corner, so it reaches past
                // the tile on the right and bottom, inside a halo that runs from -2 to +4.
                g.fillRect(start_x + tileX * scale, start_y + tileY * scale, scale + 2, scale + 2);
            }
        }
        
        // The player marker appears only when the player's ShowPlayerMapLocation stat total is
        // positive. Any positive value counts.
        double shouldShow = this.service.player.statsComponent.getTotal("ShowPlayerMapLocation");
        if (shouldShow > 0.0) {
            MapPosition playerLocation = this.service.overworldData.playerPosition;
            int tileX = playerLocation.x;
            int tileY = playerLocation.y;
            g.setFont(DefinedFonts.Text18Bold);
            g.setColor(Color.black);
            // Four black copies at diagonal one-pixel offsets around the red one (drawn at -4, +9)
            // form an outline, so the marker stays readable on any terrain colour.
            g.drawString("X", start_x + tileX * scale - 3, start_y + tileY * scale + 8);
            g.drawString("X", start_x + tileX * scale - 3, start_y + tileY * scale + 10);
            g.drawString("X", start_x + tileX * scale - 5, start_y + tileY * scale + 8);
            g.drawString("X", start_x + tileX * scale - 5, start_y + tileY * scale + 10);
            g.setColor(new Color(0xd05959));
            // Painted after all feature markers, so the player's X sits on top of any feature at
            // the same tile.
            g.drawString("X", start_x + tileX * scale - 4, start_y + tileY * scale + 9);
        }
        
        //border of image
        g.setColor(borderColor);
        // Four overlapping rectangles at 0 and 1 offsets draw a frame two pixels thick, drawn last
        // so nothing overlaps it.
        g.drawRect(0, 0, width - 1, height - 1);
        g.drawRect(0, 0, width - 2, height - 2);
        g.drawRect(1, 1, width - 2, height - 2);
        g.drawRect(1, 1, width - 3, height - 3);
        g.dispose();
    }
    
    @Override
    public void resize() {
        // Centres using shape's current size, which refreshMap has already set to the image size.
        this.center(this.service);
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        Main screenInfo = this.service.gameStateManager;
        // The translucent black fill covers the whole screen, not just the pane, dimming the game
        // behind the map. It is painted first so the map stays at full brightness.
        if (GameSettings.enableGuiFade) {
            g.setColor(new Color(0f, 0f, 0f, 0.5f));
            g.fillRect(0, 0, screenInfo.getScreenWidth(), screenInfo.getScreenHeight());
        }
        if (this.mapImage != null) {
            g.drawImage(this.mapImage, this.shape.x, this.shape.y, null);
        }
        
        // The title is drawn each frame over the image's top margin, which start_y left free.
        GraphicsUtility.drawTitleNoLine(g, GameContextService.L("Map of Enalia"), this.shape.x, this.shape.y + Utils.uiScale(35), this.shape.width);
    }
}
