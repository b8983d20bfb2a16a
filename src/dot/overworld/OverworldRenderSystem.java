/*
 * Renders the overworld each frame into a screen-sized offscreen image, copies it onto the render
 * context at the origin, and can list faction wealth on top. drawMap first lays down a cached
 * ground layer, then draws entities grouped by row and z-index. Entities with z-index at or below
 * zero go in one pass over all visible rows. A second pass takes each row's higher z-index
 * entities followed by that row's selection and highlight marks. Over-top entities and debug
 * regions come last. The ground cache is rebuilt only on request or when a grid toggle changes,
 * and redrawGround must fill the per-tile snapshot fields before the per-tile drawGround reads
 * them.
 */
package dot.overworld;

import dot.DungeonRenderSharedData;
import dot.GameContextService;
import dot.Main;
import dot.controls.HighlightPathAnimationService;
import dot.controls.HighlightPathService;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.overworld.OverworldLocation;
import dot.data.overworld.OverworldLocationType;
import dot.data.overworldevent.DangerInfo;
import dot.data.overworldevent.OverworldEventService;
import dot.engine.EntityManager;
import dot.engine.GameSystem;
import dot.engine.RenderContext;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.MouseHoverComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.engine.component.OverworldLocationComponent;
import dot.engine.component.ShapeRenderComponent;
import dot.factions.DefinedFactionConstants;
import dot.factions.Faction;
import dot.factions.FactionBank;
import dot.factions.FactionInfluenceService;
import dot.factions.FactionTile;
import dot.fieldofview.FieldOfView;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.EntityRenderGroupingService;
import dot.interaction.OverworldMovementService;
import dot.render.ImageCache;
import dot.render.systems.DungeonRenderSystem;
import dot.render.systems.ImageRender;
import dot.services.prosperity.ProsperityTier;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import modules.core.behaviors.Behaviour;
import dot.mapgen3.ReserveTileType;

public class OverworldRenderSystem extends GameSystem {

    /**
     * Each danger array has two entries, read by zoom level in the per-tile drawGround. Entry 1 is
     * the image from the bank and entry 0 a 10x10 scaled copy of it.
     */
    private final BufferedImage[] dangerLow;
    private final BufferedImage[] dangerMedium;
    private final BufferedImage[] dangerHigh;
    private final BufferedImage[] dangerExtreme;
    /**
     * Supplies the active map, camera, shared render flags and the services read on every frame.
     */
    private GameContextService service;
    private RenderContext renderContext;
    /**
     * Screen-sized translucent target that drawMap paints into and update copies to the screen.
     * graphics is its drawing context, and both are replaced together by recreateImageIfNecessary.
     */
    private BufferedImage renderImage;
    private Graphics2D graphics;
    /**
     * Screen size that renderImage was built for. redrawGround also uses these values to size the
     * ground buffer, so they must be set before the first ground redraw.
     */
    private int lastHeight;
    private int lastWidth;
    //Continuous ground drawing logic
    private BufferedImage groundImage;
    /**
     * Pixel position of tile (0,0) inside groundImage at the last redraw, recorded in buffer
     * coordinates that include the edge margin.
     */
    private int groundPinPixelX;
    private int groundPinPixelY;
    /**
     * Grid toggles that the current groundImage was drawn with, compared against the service's
     * live toggles to detect a change.
     */
    private boolean groundFactionGrid;
    private boolean groundDangerGrid;
    /**
     * Snapshot taken by redrawGround for the per-tile drawGround, which reads these fields instead
     * of the service. The per-tile drawGroundDebug also reads factionTiles, which is filled on the
     * first frame because groundImage starts out null.
     */
    private TileMap activeMap;
    private FactionTile[][] factionTiles;
    private Graphics2D groundGraphics;
    private OverworldEventService overworldEventService;
    private FieldOfView playerFov;
    private int quarterTileSize;
    private int tileSize;
    private int zoomLevel;
    /**
     * Colours built from packed RGB integers. TileHighlight outlines tiles with the special
     * highlight bit, and the four name colours tint location names by prosperity tier.
     */
    public static final Color TileHighlight = new Color( 4353916 );
    public static final Color DestituteNameColor = new Color( 16160111 );
    public static final Color PoorNameColor = new Color( 15912870 );
    public static final Color WealthyNameColor = new Color( 13434849 );
    public static final Color FlourishingNameColor = new Color( 13434875 );

    /**
     * Loads the four danger icons at full size into slot 1 and stores a 10x10 scaled copy of each
     * in slot 0.
     */
    public OverworldRenderSystem( GameContextService service, RenderContext renderContext ) {
        super( "MapRenderSystem" );
        this.service = service;
        this.renderContext = renderContext;
        dangerLow = new BufferedImage[2];
        dangerMedium = new BufferedImage[2];
        dangerHigh = new BufferedImage[2];
        dangerExtreme = new BufferedImage[2];
        dangerLow[1] = ImageBank.instance.getImage( "danger_icon_1" );
        dangerMedium[1] = ImageBank.instance.getImage( "danger_icon_2" );
        dangerHigh[1] = ImageBank.instance.getImage( "danger_icon_3" );
        dangerExtreme[1] = ImageBank.instance.getImage( "danger_icon_4" );
        dangerLow[0] = GraphicsUtility.scaleImage( dangerLow[1], 10, 10 );
        dangerMedium[0] = GraphicsUtility.scaleImage( dangerMedium[1], 10, 10 );
        dangerHigh[0] = GraphicsUtility.scaleImage( dangerHigh[1], 10, 10 );
        dangerExtreme[0] = GraphicsUtility.scaleImage( dangerExtreme[1], 10, 10 );
    }

    /**
     * Times only the drawMap call when either dev HUD setting is on, copies the frame to the
     * screen, and then draws the HUD and faction overlay directly on the screen graphics so they
     * sit above the map.
     */
    @Override
    public void update( double delta ) {
        TileMap activeMap = service.activeMap;
        CameraManager cameraManager = service.cameraManager;
        boolean devHud = GameSettings.showDevHud || GameSettings.printDevHud;

        //Draw map related entities
        if ( devHud ) {
            GameSettings.lastRenderAvg.start();
        }

        Graphics2D g = renderContext.g;
        BufferedImage gameImage = drawMap();
        g.drawImage( gameImage, 0, 0, null );

        if ( devHud ) {
            GameSettings.lastRenderAvg.end();
        }

        if ( devHud ) {
            GraphicsUtility.showDevHud( service, g );
        }


        // Start of the faction list. Each listed faction uses 16 plus 26 pixels, so the second
        // faction begins at y 72 and the third at y 114.
        int xAt = 10;
        int yAt = 30;

        if ( GameSettings.showFactionOverlay ) {
            Collection<Faction> factions = FactionBank.instance.items.values();
            for ( Faction faction : factions ) {
                // Counts behaviour entities aligned to this faction with a full scan of all
                // behaviour entities for every faction. The count is taken even for factions that
                // the wealth check then skips.
                long armies = EntityManager.instance.getBehaviorEntities().stream().filter( x -> x.alignmentComponent != null )
                                            .filter( x -> x.alignmentComponent.factionId == faction.id ).count();
                // Factions with zero or negative wealth get no lines and do not advance yAt.
                if ( faction.wealth <= 0 ) {
                    continue;
                }
                String text = faction.name + "  " + Utils.round( faction.wealth, 1 );
                g.setFont( new Font( "Arial", Font.BOLD, 14 ) );
                g.setColor( Color.black );
                // Shadowed text: black at the position, then yellow one pixel up and to the left,
                // so a dark edge shows below and to the right.
                g.drawString( text, xAt, yAt );
                g.setColor( Color.yellow );
                g.drawString( text, xAt - 1, yAt - 1 );
                yAt += 16;
                text = "Army " + armies + " | Income " + Utils.round( faction.wealthGain, 2 ) + " | CityTimeout " + faction.locationAttackTimeout;
                g.setFont( new Font( "Arial", Font.BOLD, 12 ) );
                g.setColor( Color.black );
                g.drawString( text, xAt, yAt );
                g.setColor( Color.yellow );
                g.drawString( text, xAt - 1, yAt - 1 );
                yAt += 26;
            }
        }
    }

    private BufferedImage drawMap() {
        TileMap activeMap = service.activeMap;
        // Without an active map the previous frame image is returned unchanged, and on the very
        // first frame that is still null.
        if ( activeMap == null ) {
            return renderImage;
        }
        CameraManager cameraManager = service.cameraManager;
        EntityRenderGroupingService entityRenderGroupingService = service.entityRenderGroupingService;
        HighlightPathAnimationService highlightPathAnimationService = service.highlightPathAnimationService;
        HighlightPathService highlightPathService = service.highlightPathService;
        // Must run before graphics is read, because a screen size change replaces both renderImage
        // and graphics.
        recreateImageIfNecessary();
        Graphics2D g = graphics;
        int tileSize = cameraManager.tileSize;
        int zoomLevel = cameraManager.zoomLevel;
        // Shared animation counter. Animated selection frames take it modulo 6.
        int globalFrameAt = highlightPathAnimationService.getFrameAt();

        MapArea area = cameraManager.getVisibleTiles();
        // Clamping to the map size keeps every x and y in the loops below inside the map arrays.
        area.clamp( 0, 0, activeMap.width, activeMap.height );

        Color pathColor = DefinedColors.PathHighlight;
        if ( highlightPathService.isForcedPath ) {
            pathColor = DefinedColors.PathHighlightForced;
        }

        // Ground is drawn first so that entities and tile marks paint over it.
        drawGround( area );

        long start = 0;
        long entityTime = 0;
        boolean logTime = GameSettings.showDevHud || GameSettings.printDevHud;
        // Path dot sized 0.3 of a tile and inset 0.38 of a tile. For tileSize 32 that gives an
        // inset of 12 and a size of 9, so the dot covers pixels 12 to 21 of the tile.
        int highlightBorder = (int) ( 0.38 * tileSize );
        int highlightSize = (int) ( 0.3 * tileSize );

        // Keyed by tile row. Each row maps z-index to entities in a TreeMap, so the entries come
        // back in ascending z-index order.
        HashMap<Integer, TreeMap<Integer, List<Entity>>> groupedEntities = entityRenderGroupingService.getRenderTreeMap();

        if ( logTime ) {
            start = System.nanoTime();
        }

        int xFrom = area.x1();
        int xTo = area.x2();
        int yFrom = area.y1();
        int yTo = area.y2();

        //paint entities with z-index <= 0 below the tile highlights
        for ( int y = yFrom; y < yTo; y++ ) {
            TreeMap<Integer, List<Entity>> drawEntities = groupedEntities.get( y );
            if ( drawEntities != null ) {
                for ( Map.Entry<Integer, List<Entity>> entry : drawEntities.entrySet() ) {
                    int zIndex = entry.getKey();
                    if ( zIndex > 0 ) {
                        // Breaking is enough because keys come back ascending, so once one z-index
                        // exceeds zero every later one does too.
                        break;
                    }

                    List<Entity> entitiesInGroup = entry.getValue();
                    for ( Entity entity : entitiesInGroup ) {
                        drawEntity( entity, cameraManager, g );
                    }
                }
            }
        }

        if ( logTime ) {
            entityTime += ( System.nanoTime() - start );
        }

        byte[][] selectionMode = activeMap.selectionMode;
        byte[][] highlightMode = activeMap.highlightMode;

        // Pixel position of tile 0. The loops below step by tileSize from here instead of
        // converting every tile through the camera.
        int xPixelOrigin = cameraManager.convertTileToPixelX( 0 );
        int yPixelOrigin = cameraManager.convertTileToPixelY( 0 );

        int yPixel = yPixelOrigin + yFrom * tileSize;

        // Works row by row so that marks on row y cover the entities of rows up to y, while
        // entities on later rows are painted over those marks.
        for ( int y = yFrom; y < yTo; y++ ) {

            if ( logTime ) {
                start = System.nanoTime();
            }

            TreeMap<Integer, List<Entity>> drawEntities = groupedEntities.get( y );
            if ( drawEntities != null ) {
                for ( Map.Entry<Integer, List<Entity>> entry : drawEntities.entrySet() ) {
                    int zIndex = entry.getKey();
                    // Skips z-index 0 and below, which the first pass already drew.
                    if ( zIndex < 1 ) {
                        continue;
                    }
                    List<Entity> entitiesInGroup = entry.getValue();
                    for ( Entity entity : entitiesInGroup ) {
                        drawEntity( entity, cameraManager, g );
                    }
                }
            }

            if ( logTime ) {
                entityTime += ( System.nanoTime() - start );
            }

            int xPixel = xPixelOrigin + xFrom * tileSize;
            for ( int x = xFrom; x < xTo; x++ ) {

                // Selection modes are indexed [x][y] in map coordinates. Any value other than the
                // four handled below draws nothing.
                byte tileSelectionMode = selectionMode[x][y];

                // Selection modes: 1 walk, 2 no walk, 5 option highlight, 8 blinking highlight
                switch ( tileSelectionMode ) {
                    case 1:
                        // Walkable tiles animate through six frames of the zoom level's image set,
                        // so with globalFrameAt 14 frame 2 is used.
                        BufferedImage image = ImageCache.playerTileSelect[zoomLevel][( globalFrameAt ) % 6];
                        g.drawImage( image, xPixel, yPixel, null );
                        break;
                    case 2:
                        g.setColor( Color.gray );
                        // Filled one pixel short in each direction, leaving a one-pixel gap
                        // between neighbouring gray tiles.
                        g.fillRect( xPixel, yPixel, tileSize - 1, tileSize - 1 );
                        break;
                    case 5:
                        // Option highlight is static and always uses frame 0.
                        BufferedImage blueHighlightFrame = ImageCache.playerTileSelectOption[zoomLevel][0];
                        g.drawImage( blueHighlightFrame, xPixel, yPixel, null );
                        break;
                    case 8:
                        image = ImageCache.playerTileSelectHighlight[zoomLevel][( globalFrameAt ) % 6];
                        g.drawImage( image, xPixel, yPixel, null );
                        break;
                }

                // The highlight array is read with a one-cell offset on both axes, so tile (0,0)
                // is stored at [1][1].
                byte highlight = highlightMode[x + 1][y + 1];

                // Bit 0 draws two nested rectangles, giving the tile a two-pixel border.
                boolean highlightSpecial = ( highlight & ( 0b1 ) ) != 0;
                if ( highlightSpecial ) {
                    g.setColor( TileHighlight );
                    g.drawRect( xPixel, yPixel, tileSize, tileSize );
                    g.drawRect( xPixel + 1, yPixel + 1, tileSize - 2, tileSize - 2 );
                }

                // Bit 1 marks a path tile. The dot is drawn only when tiles are wider than 10
                // pixels, and it uses the forced colour when the highlighted path is forced.
                boolean highlightPath = ( highlight & ( 0b10 ) ) != 0;
                if ( highlightPath && tileSize > 10 ) {
                    g.setColor( pathColor );
                    g.fillOval( xPixel + highlightBorder, yPixel + highlightBorder, highlightSize, highlightSize );
                }
                xPixel += tileSize;
            }
            yPixel += tileSize;
        }

        if ( logTime ) {
            GameSettings.drawEntityOverTop.start();
        }

        // Over-top entities are drawn after all tile marks, so nothing else in the map pass covers
        // them.
        List<Entity> entitiesOverTop = entityRenderGroupingService.getOverTopEntities();
        for ( Entity entity : entitiesOverTop ) {
            drawEntity( entity, cameraManager, g );
        }

        if ( logTime ) {
            GameSettings.drawEntityOverTop.end();
        }

        if ( logTime ) {
            // entityTime adds up only the two row-grouped entity passes. Over-top entities have
            // their own timer above.
            GameSettings.drawEntity.add( entityTime );
        }

        // Debug regions go on last, on top of everything drawn in the map pass.
        DungeonRenderSystem.drawDebugRegions( service, g, area );

        return renderImage;
    }

    /**
     * Rebuilds the ground buffer only when isGroundRedrawRequired says so, then blits it at an
     * offset that follows the camera.
     */
    private void drawGround( MapArea area ) {
        CameraManager cameraManager = service.cameraManager;
        Graphics2D g = graphics;
        boolean logTime = GameSettings.showDevHud || GameSettings.printDevHud;

        if ( logTime ) {
            GameSettings.drawGround.start();
        }

        boolean redrawRequired = isGroundRedrawRequired();
        if ( redrawRequired ) {
            redrawGround( area );
        }

        // Offset equals the current tile-0 pixel minus the pin. With a pin of -256 taken when tile
        // 0 sat at -320 with a 64-pixel margin, tile 0 now at -352 gives -96: the 64-pixel margin
        // plus 32 pixels of camera movement.
        int x = cameraManager.convertTileToPixelX( 0 ) - groundPinPixelX;
        int y = cameraManager.convertTileToPixelY( 0 ) - groundPinPixelY;
        g.drawImage( groundImage, x, y, null );
        // Debug overlays are painted onto the frame on every call rather than into the cached
        // buffer, so they are never stale.
        drawGroundDebug( area );

        if ( logTime ) {
            GameSettings.drawGround.end();
        }
    }

    /**
     * Camera movement is not checked here. Only a missing buffer, the shared redraw flag, or a
     * grid toggle differing from the one the buffer was drawn with cause a rebuild.
     */
    private boolean isGroundRedrawRequired() {
        DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;
        boolean showDangerGrid = service.showDangerGrid;
        boolean showFactionGrid = service.showFactionGrid;

        if ( groundImage == null ) {
            return true;
        }
        if ( dungeonRenderSharedData.renderGroundRedrawRequested ) {
            return true;
        }

        // Requires redraw on control state change
        if ( groundFactionGrid != showFactionGrid ) {
            return true;
        }
        if ( groundDangerGrid != showDangerGrid ) {
            return true;
        }
        return false;
    }

    private void redrawGround( MapArea area ) {
        TileMap activeMap = service.activeMap;
        CameraManager cameraManager = service.cameraManager;
        DungeonRenderSharedData dungeonRenderSharedData = service.dungeonRenderSharedData;
        FactionInfluenceService factionInfluenceService = service.factionInfluenceService;
        OverworldEventService overworldEventService = service.overworldEventService;
        FieldOfView playerFov = service.playerFov;
        boolean showDangerGrid = service.showDangerGrid;
        boolean showFactionGrid = service.showFactionGrid;

        // Clears the request and records the toggles before drawing, so the next frame reuses this
        // buffer unless something changes again.
        dungeonRenderSharedData.renderGroundRedrawRequested = false;
        groundDangerGrid = showDangerGrid;
        groundFactionGrid = showFactionGrid;

        //Setup graphics
        int tileSize = cameraManager.tileSize;
        int extraTiles = dungeonRenderSharedData.groundEdgeBuffer;
        // Buffer size is the screen plus the margin on both sides. With a 1280x720 screen, 3
        // buffer tiles and tileSize 32, the margin is 96 and the buffer 1472x912.
        int extraSizePixels = extraTiles * tileSize;
        int floorWidth = lastWidth + extraSizePixels * 2;
        int floorHeight = lastHeight + extraSizePixels * 2;

        //Will reuse the image if possible
        groundImage = GraphicsUtility.getCompatibleImage( floorWidth, floorHeight, 5, groundImage );
        groundGraphics = groundImage.createGraphics();
        // Clearing to black matters because a reused image would otherwise keep the old frame.
        // Tiles skipped below as unexplored or walls stay black.
        groundGraphics.setBackground( Color.BLACK );
        groundGraphics.clearRect( 0, 0, floorWidth, floorHeight );

        //Expand area so camera edge is covered
        MapArea expandArea = area.expand( extraTiles );
        expandArea.clamp( 0, 0, activeMap.width, activeMap.height );

        //Collect commonly needed data
        this.activeMap = activeMap;
        // Keeps a reference to the faction grid for per-tile lookups in both drawGround and
        // drawGroundDebug.
        factionTiles = factionInfluenceService.factionGrid.grid;
        this.overworldEventService = overworldEventService;
        this.playerFov = playerFov;
        this.quarterTileSize = cameraManager.quarterTileSize;
        this.tileSize = cameraManager.tileSize;
        this.zoomLevel = cameraManager.zoomLevel;

        int xFrom = expandArea.x1();
        int xTo = expandArea.x2();
        int yFrom = expandArea.y1();
        int yTo = expandArea.y2();
        // A tile is drawn when it is explored or when the map-reveal setting is on. Tiles with a
        // wall display type above zero are never drawn into the ground.
        boolean doNotRevealMap = !GameSettings.map_reveal;
        boolean[][] isExplored = activeMap.isExplored;
        byte[][] wallDisplayType = activeMap.wallDisplayType;

        for ( int y = yFrom; y < yTo; y++ ) {
            // Shifts screen coordinates into buffer coordinates. A tile at screen y -64 with a
            // 96-pixel margin lands at 32 in the buffer.
            int yPixel = cameraManager.convertTileToPixelY( y ) + extraSizePixels;
            for ( int x = xFrom; x < xTo; x++ ) {
                if ( isExplored[x][y] || !doNotRevealMap ) {

                    if ( wallDisplayType[x][y] <= 0 ) {
                        int xPixel = cameraManager.convertTileToPixelX( x ) + extraSizePixels;
                        drawGround( x, y, xPixel, yPixel );
                    }
                }
            }
        }

        //Flag done drawing
        dungeonRenderSharedData.lastGroundRedrawCameraPosition = cameraManager.getScreenOffset();
        // Records where tile 0 sits in buffer coordinates. drawGround subtracts this later to
        // place the buffer under the current camera.
        groundPinPixelX = cameraManager.convertTileToPixelX( 0 ) + extraSizePixels;
        groundPinPixelY = cameraManager.convertTileToPixelY( 0 ) + extraSizePixels;
    }

    /**
     * Reads only the snapshot fields, so it is valid only after redrawGround has filled them in
     * the same redraw.
     */
    private void drawGround( int x, int y, int xPixel, int yPixel ) {
        TileMap activeMap = this.activeMap;
        Graphics2D g = groundGraphics;
        int quarterTileSize = this.quarterTileSize;
        int tileSize = this.tileSize;
        int zoomLevel = this.zoomLevel;

        byte floorStyle = activeMap.floorStyle[x][y];
        short subTile = activeMap.floorSubStyle[x][y];
        // Combines style and sub-style into one cache index. Style 3 with sub-style 7 gives 307,
        // and ids stay distinct only while sub-styles are below 100.
        int cacheId = floorStyle * 100 + subTile;

        //Draw floor
        if ( playerFov.isVisible( x, y ) || GameSettings.map_reveal ) {
            // Tiles the player can currently see, or every tile under map reveal, use variant 0.
            // Explored tiles outside the player's view use variant 1.
            BufferedImage image = ImageCache.floorTiles[zoomLevel][cacheId][0];
            g.drawImage( image, xPixel, yPixel, null );
        } else {
            BufferedImage image = ImageCache.floorTiles[zoomLevel][cacheId][1];
            g.drawImage( image, xPixel, yPixel, null );
        }

        //Debug faction grid
        if ( groundFactionGrid ) {
            FactionTile factionTile = factionTiles[x][y];
            // Only a positive faction id tints the tile. The tint uses that faction's transparent
            // colour over the whole tile.
            int bestInfluenceFactionId = factionTile.getLeading( 5.0f );
            if ( bestInfluenceFactionId > 0 ) {
                Faction faction = FactionBank.instance.get( bestInfluenceFactionId );
                java.awt.Color color = faction.colorTransparent;
                g.setColor( color );
                g.fillRect( xPixel, yPixel, tileSize, tileSize );
            }
        }

        //Debug danger grid
        if ( groundDangerGrid ) {
            DangerInfo danger = overworldEventService.getDangerLevel( x, y, true );
            // Tiles with total danger of 4 or less get no icon. Severities 3, 4 and 5 choose an
            // icon, and any other severity yields null so nothing is drawn.
            if ( danger.totalDanger > 4.0f ) {
                BufferedImage dangerIcon = switch ( danger.severity ) {
                    case ( 3 ) -> dangerMedium[zoomLevel];
                    case ( 4 ) -> dangerHigh[zoomLevel];
                    case ( 5 ) -> dangerExtreme[zoomLevel];
                    default -> null;
                };
                if ( dangerIcon != null ) {
                    int xOffset = 5;
                    int yOffset = 4;
                    // Zoom 0 uses the 10x10 icon with a one-pixel nudge. Other zooms nudge by 5
                    // and 4 pixels past the quarter-tile point.
                    if ( zoomLevel == 0 ) {
                        xOffset = 1;
                        yOffset = 1;
                    }
                    g.drawImage( dangerIcon, xPixel + quarterTileSize + xOffset, yPixel + quarterTileSize + yOffset, null );
                }
            }
        }
    }

    private void drawGroundDebug( MapArea area ) {
        TileMap activeMap = service.activeMap;
        CameraManager cameraManager = service.cameraManager;

        // Returns early unless at least one of these six debug settings is on, which skips the
        // whole per-tile loop in normal play.
        if ( !GameSettings.showPathfindingIslands
                     && !GameSettings.showGrid
                     && !GameSettings.showOccupied
                     && !GameSettings.showReservedTiles
                     && !GameSettings.showFactionInfluence
                     && !GameSettings.showDangerExact ) {
            return;
        }

        // Uses the unexpanded visible area and plain screen coordinates, because these overlays go
        // straight onto the frame and not into the ground buffer.
        int xFrom = area.x1();
        int xTo = area.x2();
        int yFrom = area.y1();
        int yTo = area.y2();

        boolean doNotRevealMap = !GameSettings.map_reveal;
        boolean[][] isExplored = activeMap.isExplored;
        byte[][] wallDisplayType = activeMap.wallDisplayType;

        for ( int y = yFrom; y < yTo; y++ ) {
            int yPixel = cameraManager.convertTileToPixelY( y );
            for ( int x = xFrom; x < xTo; x++ ) {
                if ( activeMap.isInBounds( x, y ) ) {
                    if ( isExplored[x][y] || !doNotRevealMap ) {
                        if ( wallDisplayType[x][y] <= 0 ) {
                            int xPixel = cameraManager.convertTileToPixelX( x );
                            drawGroundDebug( x, y, xPixel, yPixel );
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws on the frame graphics, and every overlay below sits on top of the already blitted
     * ground.
     */
    private void drawGroundDebug( int x, int y, int xPixel, int yPixel ) {
        TileMap activeMap = service.activeMap;
        CameraManager cameraManager = service.cameraManager;
        OverworldEventService overworldEventService = service.overworldEventService;
        OverworldMovementService overworldMovementService = service.overworldMovementService;
        Graphics2D g = graphics;
        int tileSize = cameraManager.tileSize;

        if ( GameSettings.showPathfindingIslands ) {
            // Writes the pathfinding island number in red near the top-left of the tile. Zero or
            // negative ids are skipped.
            if ( activeMap.islandId[x][y] > 0 ) {
                g.setColor( Color.red );
                g.setFont( DefinedFonts.Text14 );
                g.drawString( activeMap.islandId[x][y] + "", xPixel, yPixel + 12 );
            }
        }

        if ( GameSettings.showGrid ) {
            g.setColor( new Color( 0.1f, 0.5f, 0.1f, 0.3f ) );
            g.drawRect( xPixel, yPixel, tileSize, tileSize );
        }

        if ( GameSettings.showOccupied ) {
            if ( activeMap.occupied[x][y] != null ) {
                g.setColor( new Color( 0.0f, 1.0f, 0.0f, 0.5f ) );
                g.drawRect( xPixel, yPixel, tileSize - 1, tileSize - 1 );
                // Occupied tiles get a translucent green outline plus an inset fill.
                g.fillRect( xPixel + 1, yPixel + 1, tileSize - 2, tileSize - 2 );
            }
        }

        if ( GameSettings.showReservedTiles ) {
            // Buffer reservations fill magenta and Reserved ones fill yellow. Any other
            // reservation value draws nothing.
            if ( activeMap.tileReservation[x][y] == ReserveTileType.Buffer ) {
                g.setColor( new Color( 1.0f, 0.0f, 1.0f, 0.5f ) );
                g.fillRect( xPixel + 1, yPixel + 1, tileSize - 2, tileSize - 2 );
            } else if ( activeMap.tileReservation[x][y] == ReserveTileType.Reserved ) {
                g.setColor( new Color( 1.0f, 1.0f, 0.0f, 0.5f ) );
                g.fillRect( xPixel + 1, yPixel + 1, tileSize - 2, tileSize - 2 );
            }
        }

        // Text lines stack downward from the tile top. With influence in two factions the lines
        // fall at +22 and +34, and an exact danger value after them falls at +56.
        int yAt = yPixel;
        if ( service.showFactionGrid ) {
            // Needs both the service's faction-grid toggle and the exact-influence setting, and
            // prints only when a faction leads the tile.
            if ( GameSettings.showFactionInfluence ) {
                FactionTile factionTile = factionTiles[x][y];
                int bestInfluenceFactionId = factionTile.getLeading( 5.0f );
                if ( bestInfluenceFactionId > 0 ) {
                    yAt += 10;
                    g.setColor( Color.YELLOW );
                    g.setFont( DefinedFonts.Text14 );
                    for ( int f = 0; f < DefinedFactionConstants.MAX_FACTIONS; f++ ) {
                        float influence = factionTile.factionInfluence[f];
                        if ( influence == 0 ) {
                            continue;
                        }
                        // Each line is the faction index and its influence truncated to an
                        // integer, and factions with zero influence are skipped.
                        String s = f + "." + (int) influence;
                        yAt += 12;
                        g.drawString( s, xPixel + 8, yAt );
                    }
                }
            }
        }

        if ( service.showDangerGrid ) {
            // Needs both the danger-grid toggle and the exact-danger setting, and prints the raw
            // total danger as a float.
            if ( GameSettings.showDangerExact ) {
                DangerInfo danger = overworldEventService.getDangerLevel( x, y, true );
                yAt += 10;
                g.setColor( Color.YELLOW );
                g.setFont( DefinedFonts.Text14 );
                String s = danger.totalDanger + "";
                yAt += 12;
                g.drawString( s, xPixel + 1, yAt );
            }
        }

        if ( GameSettings.showOverworldVisitedLocations ) {
            Entity location = overworldMovementService.getLocationAtTile( new MapPosition( x, y ), false );
            if ( location != null ) {
                OverworldLocationComponent overworldLocationComponent = location.overworldLocationComponent;
                if ( overworldLocationComponent != null ) {
                    dot.data.overworld.OverworldLocation overworldLocation = overworldLocationComponent.overworldLocation;
                    if ( overworldLocation != null ) {
                        long lastVisitedTime = overworldLocation.lastVisitedTime;
                        // A yellow border marks locations whose lastVisitedTime is positive.
                        if ( lastVisitedTime > 0 ) {
                            g.setColor( Color.YELLOW );
                            g.drawRect( xPixel, yPixel, tileSize, tileSize );
                        }
                    }
                }
            }
        }
    }

    /**
     * Draws one entity's layers in order: shape fill, status effect, line-of-sight and target
     * lines, image, feature box and label, name, then either the custom renderer or the remaining
     * debug labels. x and y are the entity's top-left corner in screen pixels.
     */
    private void drawEntity( Entity entity, CameraManager cameraManager, java.awt.Graphics2D g ) {

        Vector2D position = entity.getPosition();
        int x = cameraManager.convertTileToPixelX( position.x );
        int y = cameraManager.convertTileToPixelY( position.y );
        int tileSize = cameraManager.tileSize;
        MapSpatialComponent mapSpatial = entity.mapSpatialComponent;
        ShapeRenderComponent shapeRender = entity.shapeRenderComponent;

        if ( shapeRender != null ) {
            // The shape rectangle scales the entity's map size by tileSize, so a 2x1 entity at
            // tileSize 32 fills 64x32.
            int width = (int) ( tileSize * mapSpatial.size.x );
            int height = (int) ( tileSize * mapSpatial.size.y );
            g.setColor( shapeRender.color );
            g.fillRect( x, y, width, height );
        }

        if ( entity.statusEffectComponent != null ) {
            // Stun takes precedence, so an entity that is both stunned and asleep shows only the
            // stun oval.
            if ( entity.statusEffectComponent.hasStun() ) {
                g.setColor( DefinedColors.StunEffect );
                g.fillOval( x, y, tileSize, tileSize );
            } else if ( entity.statusEffectComponent.hasSleep() ) {
                g.setColor( DefinedColors.SleepEffect );
                g.fillOval( x, y, tileSize, tileSize );
            }
        }

        if ( GameSettings.creature_showLineOfSight && entity.lineOfSightComponent != null ) {
            Entity closest = entity.lineOfSightComponent.getClosestVisibleEnemy( service );
            if ( closest != null ) {
                // Adding 0.5 tiles moves both line ends from tile corners to tile centres.
                int x1 = cameraManager.convertTileToPixelX( entity.mapSpatialComponent.position.x + 0.5 );
                int y1 = cameraManager.convertTileToPixelY( entity.mapSpatialComponent.position.y + 0.5 );
                int x2 = cameraManager.convertTileToPixelX( closest.mapSpatialComponent.position.x + 0.5 );
                int y2 = cameraManager.convertTileToPixelY( closest.mapSpatialComponent.position.y + 0.5 );
                g.setColor( Color.RED );
                g.drawLine( x1, y1, x2, y2 );
            }
        }

        if ( GameSettings.creature_showTarget && entity.mapBehaviorComponent != null ) {
            // The target comes from the behaviour data entry keyed "target". Without that entry no
            // line is drawn.
            MapPosition data = entity.mapBehaviorComponent.behaviorData.getMapPosition( "target" );
            if ( data != null ) {
                int x1 = cameraManager.convertTileToPixelX( entity.mapSpatialComponent.position.x + 0.5 );
                int y1 = cameraManager.convertTileToPixelY( entity.mapSpatialComponent.position.y + 0.5 );
                int x2 = cameraManager.convertTileToPixelX( data.x + 0.5 );
                int y2 = cameraManager.convertTileToPixelY( data.y + 0.5 );
                g.setColor( Color.RED );
                g.drawLine( x1, y1, x2, y2 );
            }
        }

        if ( entity.imageRenderComponent != null ) {
            ImageRender.Render( g, cameraManager, entity.mapSpatialComponent.position, entity.imageRenderComponent );
        }

        if ( entity.featureComponent != null ) {
            int xPos = x;
            int yPos = y;
            // Box size comes from the feature's tile size. A hover component overrides both its
            // position and its size.
            int width = entity.featureComponent.feature.width * tileSize;
            int height = entity.featureComponent.feature.height * tileSize;

            MouseHoverComponent hoverComponent = entity.mouseHoverComponent;
            if ( hoverComponent != null ) {
                xPos = (int) ( xPos + hoverComponent.hoverOffsetX * tileSize );
                yPos = (int) ( yPos + hoverComponent.hoverOffsetY * tileSize );
                width = (int) ( hoverComponent.hoverWidth * tileSize );
                height = (int) ( hoverComponent.hoverHeight * tileSize );
            }

            if ( entity.featureComponent.showHighlight ) {
                g.setColor( Color.RED );
                g.drawRect( xPos - 1, yPos - 1, width + 1, height + 1 );
            }

            if ( GameSettings.showOverworldAttackableLocations ) {
                if ( entity.overworldLocationComponent != null ) {
                    if ( entity.overworldLocationComponent.overworldLocation.isAttackable ) {
                        g.setColor( Color.RED );
                        g.drawRect( xPos, yPos, tileSize, tileSize );
                    } else {
                        g.setColor( Color.GREEN );
                        g.drawRect( xPos, yPos, tileSize, tileSize );
                    }
                }
            }

            if ( entity.featureComponent.feature != null && !entity.featureComponent.feature.hideSprite && entity.imageRenderComponent == null && entity.animationRenderComponent == null ) {
                g.setColor( Color.BLACK );
                g.setFont( DefinedFonts.Text15 );
                g.drawString( entity.featureComponent.feature.name, xPos, yPos + 10 );
            }
        }

        if ( GameSettings.showNames ) {
            String name = null;
            Color color = Color.WHITE;
            OverworldLocationComponent overworldLocationComponent = entity.overworldLocationComponent;
            OverworldBattleComponent overworldBattleComponent = entity.overworldBattleComponent;

            // Check if its a creature converging on a location, and connect to that location
            if ( overworldLocationComponent == null && overworldBattleComponent != null ) {
                Entity battlingLocationEntity = overworldBattleComponent.battlingLocation;
                if ( battlingLocationEntity != null ) {
                    overworldLocationComponent = battlingLocationEntity.overworldLocationComponent;
                }
            }

            OverworldLocation overworldLocation = null;
            if ( overworldLocationComponent != null ) {
                overworldLocation = overworldLocationComponent.overworldLocation;
            }

            // Wilderness locations and those flagged to hide their name get no label, and a
            // localised name text wins over the plain name.
            if ( overworldLocation != null && overworldLocation.type != OverworldLocationType.Wilderness && !overworldLocation.hideName ) {

                if ( overworldLocation.nameText != null ) {
                    name = GameContextService.L( overworldLocation.nameText );
                } else {
                    name = overworldLocation.name;
                }
                // Defeated locations use the disabled text colour whatever their prosperity.
                // Otherwise any tier other than None picks its matching colour.
                if ( overworldLocation.isDefeated ) {
                    // City is destroyed
                    color = DefinedColors.DisabledText;
                } else if ( overworldLocation.currentProsperityTier != ProsperityTier.None ) {

                    color = switch ( overworldLocation.currentProsperityTier ) {
                        case Destitute -> DestituteNameColor;
                        case Poor -> PoorNameColor;
                        case Wealthy -> WealthyNameColor;
                        case Flourishing -> FlourishingNameColor;
                        default -> Color.WHITE;
                    };
                }
            }

            CreatureComponent monsterComponent = entity.monsterComponent;
            // Non-battling creatures always label with their monster name in white, overriding any
            // location name chosen above.
            if ( monsterComponent != null && overworldBattleComponent == null ) { //Ignore battling creatures
                name = GameContextService.L( entity.getMonsterNameText( false ) );
                color = Color.WHITE;
            }

            if ( name != null ) {
                double halfSize = entity.mapSpatialComponent.size.x / 2.0;
                int xAt = cameraManager.convertTileToPixelX( entity.mapSpatialComponent.position.x + halfSize );
                int yAt = cameraManager.convertTileToPixelY( entity.mapSpatialComponent.position.y );
                // Math.min keeps the label at least 3 pixels above the sprite top. An overhead
                // offset of -20 stays -20, while an offset of 5 becomes -3.
                yAt += Math.min( service.entityRenderService.getSpriteOverheadOffset( entity ), -3 );

                g.setFont( DefinedFonts.Text18 );
                // Centres the text on the entity's horizontal middle using the width of the chosen
                // font.
                int offsetX = Utils.getStringCenterOffset( g, name );
                xAt -= offsetX;

                g.setColor( Color.BLACK );
                // Black copy one pixel down and to the right acts as a drop shadow under the
                // coloured name.
                g.drawString( name, xAt + 1, yAt + 1 );
                g.setColor( color );
                g.drawString( name, xAt, yAt );
            }
        }

        if ( entity.customRendererComponent != null ) {
            entity.customRendererComponent.renderer.render( g, entity, service );
            // Returning here means entities with a custom renderer never get the bounds,
            // attackable, ticks, path or state labels below.
            return;
        }

        if ( GameSettings.showBounds ) {
            int width = (int) ( tileSize * mapSpatial.size.x );
            int height = (int) ( tileSize * mapSpatial.size.y );
            g.setColor( Color.RED );
            // Bounds use the same scaled size as the shape fill but drawn as an outline.
            g.drawRect( x, y, width, height );
        }

        if ( GameSettings.showOverworldAttackableLocations ) {
            if ( entity.overworldLocationComponent != null && entity.overworldLocationComponent.overworldLocation != null ) {
                boolean isAttackedAble = entity.overworldLocationComponent.overworldLocation.isAttackable;
                if ( isAttackedAble ) {
                    g.setColor( Color.GREEN );
                    g.setFont( DefinedFonts.Text15 );
                    g.drawString( "attackable", x, y + 10 );
                }
            }
        }

        if ( GameSettings.creature_showTicks ) {
            if ( entity.mapBehaviorComponent != null ) {
                g.setColor( Color.GREEN );
                g.setFont( DefinedFonts.Text15 );
                // Ticks, the path flag and the attackable text all sit at y+10, so they overlap
                // when several are enabled together.
                g.drawString( entity.mapBehaviorComponent.gameTicks + "", x, y + 10 );
            }
        }

        if ( GameSettings.creature_showPath ) {
            if ( entity.mapBehaviorComponent != null ) {
                MapBehaviorComponent mapBehavior = entity.mapBehaviorComponent;
                if ( mapBehavior.behavior != null ) {
                    g.setColor( Color.GREEN );
                    g.setFont( DefinedFonts.Text15 );
                    g.drawString( entity.flag + "", x, y + 10 );
                }
            }
        }

        if ( GameSettings.creature_showState ) {
            MapBehaviorComponent mapBehavior = entity.mapBehaviorComponent;
            if ( mapBehavior != null ) {
                Behaviour behavior = mapBehavior.behavior;
                if ( behavior != null ) {
                    g.setColor( Color.GREEN );
                    g.setFont( DefinedFonts.Text15 );
                    String state = behavior.getCurrentState().toLowerCase();
                    double cost = behavior.getActionCost( entity );
                    int ticks = mapBehavior.gameTicks;
                    // Shows the lowercased behaviour state, its action cost and the entity's game
                    // ticks, on a second line at y+22.
                    g.drawString( state + " ( " + cost + "/" + ticks + ")", x, y + 22 );
                }
            }
        }
    }

    /**
     * Rebuilds the frame image and its graphics only when the screen size changes or no image
     * exists yet, and keeps lastWidth and lastHeight in step for the ground buffer size.
     */
    private void recreateImageIfNecessary() {
        Main gameStateManager = service.gameStateManager;
        int screenWidth = gameStateManager.getScreenWidth();
        int screenHeight = gameStateManager.getScreenHeight();
        boolean sameSize = screenWidth == lastWidth && screenHeight == lastHeight;
        // Both conditions are needed: the image is null on the first frame even if the stored size
        // happens to match.
        if ( sameSize && renderImage != null ) {
            return;
        }

        lastWidth = screenWidth;
        lastHeight = screenHeight;

        renderImage = GraphicsUtility.getCompatibleImage( lastWidth, lastHeight, Transparency.TRANSLUCENT );
        graphics = renderImage.createGraphics();
        // Applies the shared rendering settings once per new graphics object, so they persist for
        // every frame drawn into this image.
        GraphicsUtility.setRenderingTips( graphics );
    }
}
