/*
 * Renders the dungeon for one frame into an offscreen image, and update then copies that image
 * onto the render context's graphics. drawMap first places a cached ground image, which is rebuilt
 * only when it is missing or the shared redraw flag is set. It then walks the visible rows from
 * top to bottom, drawing each row's walls, its entities with z-index up to 0, selections and
 * highlights, the selected entity and its entities with z-index above 0, followed by the over-top
 * entities and the debug overlays. While lighting is on, wall drawing pushes occluder shapes into
 * a shared SurfaceMask, which drawSpecialEffects later reads for the lighting pass before the
 * optional tint and wobble effects. drawHighlight and drawWall read per-frame fields that drawMap
 * sets first, so they depend on drawMap having run for the current frame.
 */
package dot.render.systems;

import dot.DungeonRenderSharedData;
import dot.GameContextService;
import dot.Main;
import dot.controls.HighlightPathAnimationService;
import dot.controls.HighlightPathService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.MapZone;
import dot.data.debug.GameSettings;
import dot.data.statuseffects.ActiveStatusEffect;
import dot.engine.GameSystem;
import dot.engine.RenderContext;
import dot.engine.component.AnimationRenderComponent;
import dot.engine.component.CreatureComponent;
import dot.engine.component.Entity;
import dot.engine.component.FeatureComponent;
import dot.engine.component.LifeComponent;
import dot.engine.component.MapSpatialComponent;
import dot.engine.component.NpcComponent;
import dot.engine.component.ShapeRenderComponent;
import dot.engine.systems.AnimationSystem;
import dot.fieldofview.FieldOfView;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.EntityRenderGroupingService;
import dot.interaction.overheadtext.OverheadTextService;
import dot.interaction.playerstate.PlayerState;
import dot.interaction.playerstate.PlayerStateService;
import dot.mapgen3.MapRoom;
import dot.mapgen3.PlacedRoom;
import dot.mapgen3.ReserveTileType;
import dot.mapgen3.RoomFlag;
import dot.mapregion.MapRegion;
import dot.mapregion.MapRegionService;
import dot.render.ImageCache;
import dot.render.effects.DreamTintFx;
import dot.render.effects.WobbleFx;
import dot.render.floors.FloorTexture;
import dot.render.floors.FloorTextureBank;
import dot.render.lighting.LightProfiles;
import dot.render.lighting.LightingRenderer;
import dot.render.lighting.SurfaceMask;
import dot.services.rendereffects.RenderEffectsService;
import dot.tilemap.TileMap;

import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.graphics.SpriteImage;
import dalrovel.localization.LocalizableText;
import dalrovel.map.MapArea;
import dalrovel.map.MapPosition;
import dalrovel.physics.Vector2D;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DungeonRenderSystem extends GameSystem{
    private GameContextService service;
    private RenderContext context;
    /**
     * Dark fill used by drawWall for wall tiles whose row below is unexplored, and behind
     * translucent top-only walls whose tile below is unexplored.
     */
    private final Color wallTopColor = new Color(0x181818);
    /**
     * Outline colour drawn by drawHighlight when bit 1 of a tile's highlight byte is set.
     */
    private final Color specialHighlight = new Color(0xA91414);
    /**
     * Indexed by floor texture id and filled by refreshFloorFillColors; drawWall looks it up with
     * a tile's floor style, so styles and texture ids share one numbering here.
     */
    private Color[] floorFillColors;
    /**
     * Offscreen frame image, created or replaced by recreateImageIfNecessary when the screen size
     * changes; drawMap returns it unchanged when no map is active.
     */
    private BufferedImage gameImage = null;
    /**
     * Graphics of gameImage, recreated together with it; the ground blit, debug rooms, highlights
     * and the dev HUD all draw through it.
     */
    private Graphics2D graphics;
    /**
     * Screen size at the last image creation; redrawGround also sizes the ground image from these
     * two values.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    /**
     * Sized by redrawGround to the screen plus groundEdgeBuffer tiles on every side, and only
     * redrawn when isGroundRedrawRequired says so.
     */
    private BufferedImage groundImage; // this will draw all the ground tiles onto one large image, dramatically helps performance
    /**
     * Pixel position of tile 0 at the last ground redraw, with the edge buffer added; subtracting
     * it from the current tile-0 pixel tells how far the camera has moved since that redraw.
     */
    private int groundPinPixelX;
    private int groundPinPixelY;
    /**
     * Localized "Escape" label, created on its first use in drawHighlight and then reused.
     */
    private LocalizableText escapeText;
    /**
     * Per-frame snapshots written at the start of drawMap so that drawHighlight and drawWall do
     * not have to query the services for every tile.
     */
    private transient int tileSize;
    private transient boolean isPreventedEscapePath;
    private transient Color outsideIndicationColor;
    private transient BufferedImage playerTilePathImage;
    private transient BufferedImage playerTilePathFreeImage;    

    public DungeonRenderSystem(GameContextService service, RenderContext renderContext){
        super("MapRenderSystem");
        this.service = service;
        this.context = renderContext;

        refreshFloorFillColors();
    }

    /**
     * Sizes the array to the largest texture id plus one, so the ids do not have to be contiguous.
     * For example, ids 1, 3 and 7 give a length of 8, with null entries at 0, 2, 4, 5 and 6. An
     * empty bank gives a length of 1 through orElse(0).
     */
    public void refreshFloorFillColors() {
        int maxFloorTextureId = FloorTextureBank.instance.items.values().stream().mapToInt(t -> t.id).max().orElse(0);
        this.floorFillColors = new Color[maxFloorTextureId + 1];
        for (FloorTexture texture : FloorTextureBank.instance.items.values()) {
            this.floorFillColors[texture.id] = texture.fillColor;
        }
    }

    /**
     * Blends at 26% opacity; drawWall applies it to wall images whose top covers floor that should
     * stay visible.
     */
    private static final AlphaComposite wallTopTransparentComposite = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.26f);

    /** Dream tint post-effect. Allocated lazily on first use. */
    private DreamTintFx dreamTint;
    /** Wobble post-effect. Allocated lazily on first use. */
    private WobbleFx wobble;
    /** Per-frame light + shadow pass. Allocated lazily on first lighting-enabled render. */
    private LightingRenderer lighting;
    /** Per-frame occluder mask shared between wall geometry passes (producer) and the
     *  lighting pass (consumer). Reused across frames to avoid per-frame allocation. */
    private final SurfaceMask surfaceMask = new SurfaceMask();
    /** True if the current frame collected an occluder mask + allowed the lighting filter to run. */
    private boolean lightingThisFrame;

    @Override
    public void update(double delta) {
        TileMap activeMap = service.activeMap;
        CameraManager cameraManager = service.cameraManager;

        // When this flag is set, nothing reaches the context graphics and the render timer is not
        // started.
        if (service.disableDungeonRender) {
            return;
        }

        boolean devHud = GameSettings.showDevHud || GameSettings.printDevHud;
        if (devHud) {
            GameSettings.lastRenderAvg.start();
        }
        Graphics2D g = context.g; //// This will be the final image then populated up to the game context.

        // The map is drawn first, then lighting and the post effects change that image, and the
        // dev HUD is drawn last, so the HUD is neither lit, tinted nor wobbled.
        var gameImage = this.drawMap(delta);
        this.drawSpecialEffects(gameImage, delta);
        this.drawDebugDevHud();        

        // Copied at the origin without scaling, because gameImage is created at the screen size.
        g.drawImage(gameImage, 0, 0, null);

        if (devHud) {
            GameSettings.lastRenderAvg.end();
        }
    }

    /** Applies the lighting pass and the enabled post-processing effects to the rendered frame. */
    private void drawSpecialEffects(BufferedImage gameImage, double delta){
        RenderEffectsService renderEffectsService = this.service.renderEffectsService;

        // This switch also disables the lighting pass, not just the tint and wobble effects.
        if (GameSettings.specialEffectsDisabled) {
            return;
        }

        MapZone currentZone = service.currentZone;
        // Without a current zone every effect is skipped, lighting included, even when drawMap
        // collected a mask.
        if (currentZone == null) {
            return;
        }

        boolean logTime = GameSettings.showDevHud || GameSettings.printDevHud;
        long start = 0;
        if (logTime) {
            start = System.nanoTime();
        }

        // Seconds on System.nanoTime's arbitrary origin; lighting, tint and wobble all get the
        // same value, so their animations share one clock within a frame.
        double t = System.nanoTime() * 1e-9;

        // ── Per-frame light + shadow pass ──
        // Uses the occluder geometry pushed into surfaceMask while drawing the map.
        if (lightingThisFrame) {
            if (lighting == null) {
                lighting = new LightingRenderer(service);
            }
            long lighStart = logTime ? System.nanoTime() : 0;
            lighting.apply(gameImage, surfaceMask, t);
            if (logTime) {
                GameSettings.drawLighting.add(System.nanoTime() - lighStart);
            }
        }

        // Tint runs after lighting and wobble runs after tint, so the wobble distorts pixels that
        // are already lit and tinted.
        if (renderEffectsService.dreamTintEnabled) {
            if (this.dreamTint == null) {
                this.dreamTint = new DreamTintFx(1337);
            }
            this.dreamTint.apply(gameImage, t);
        }
        if (renderEffectsService.wobbleEnabled) {
            if (this.wobble == null) {
                this.wobble = new WobbleFx(1337);
            }
            this.wobble.apply(gameImage, t);
        }

        if (logTime) {
            long l = System.nanoTime() - start;
            GameSettings.drawSpecialEffects.add(l);
        }
    }
    

    /**
     * Skips entities without life, entities at full life and the player. With a tileSize of 32 the
     * bar is 29 by 6 pixels and is inset round(1.5)=2 pixels. At 50% life the green part is
     * round(27*0.5)=14 pixels, leaving 29-14-2=13 pixels of red. Because yOffset is -2, the bar
     * starts 2 pixels below the tile top.
     */
    private void drawLifeBars() {
        //// Draw life bars from the last frame.
        var visibleEntities = this.service.playerVisionService.visibleEntities;
        CameraManager cameraManager = this.service.cameraManager;
        int tileSize = cameraManager.tileSize;

        Graphics2D g = this.graphics;

        for (Entity entity : visibleEntities) {
            if (entity.lifeComponent == null 
                || entity.lifeComponent.getLife() >= entity.lifeComponent.getTotalLife()
                || entity.isPlayer()) {
                continue;
            }

            int x = cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x);
            int y = cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y);

            int width = Math.round((tileSize - 3));
            int height = 6;

            double healthPercent = entity.lifeComponent.getLifePercent();
            int healthWidth = (int)Math.round((width - 2) * healthPercent);

            int xOffSet = (int)Math.round((tileSize - width) / 2d);
            int yOffSet = -2;

            g.setColor(new Color(0x777777));
            g.fillRect(x + xOffSet, y - yOffSet, width, height);
            
            g.setColor(Color.green);
            g.fillRect(x + xOffSet + 1, y - yOffSet + 1, healthWidth, height - 2);

            g.setColor(Color.red);
            g.fillRect(x + xOffSet + 1 + healthWidth, y - yOffSet + 1, width - healthWidth - 2, height - 2);
        }
    }

    /**
     * True when this entity carries a feature that has a light profile.
     */
    private static boolean isLightSource(Entity entity) {
        FeatureComponent fc = entity.featureComponent;
        if (fc == null || fc.feature == null) return false;
        // An entity counts as a light source only when its feature's key has a light profile; the
        // result is passed on to ImageRender together with the mask.
        return LightProfiles.forFeatureKey(fc.feature.key) != null;
    }

    /**
     * Draws in a fixed order: shape rectangle, status ring, line-of-sight debug line, name, image,
     * status overlay sprites, custom renderer and then debug text. Each later step paints over the
     * earlier ones.
     */
    private void drawEntity(Entity entity, CameraManager cameraManager, Graphics2D g) {
        Vector2D position = entity.getPosition();
        int x = cameraManager.convertTileToPixelX(position.x);
        int y = cameraManager.convertTileToPixelY(position.y);
        int tileSize = cameraManager.tileSize;

        MapSpatialComponent mapSpatial = entity.mapSpatialComponent;
        ShapeRenderComponent shapeRender = entity.shapeRenderComponent;
        if (shapeRender != null) {
            int width = (int)(tileSize * mapSpatial.size.x);
            int height = (int)(tileSize * mapSpatial.size.y);

            g.setColor(shapeRender.color);
            g.fillRect(x, y, width, height);
        }

        // Only one ring is drawn, with stun taking precedence over sleep and sleep over movement
        // disabled. The oval starts tileCustom pixels down and is a quarter tile shorter than it
        // is wide.
        if (entity.statusEffectComponent != null) {
            if (entity.statusEffectComponent.hasStun()) {
                g.setColor(DefinedColors.StunEffect);
                g.fillOval(x, y + cameraManager.tileCustom, tileSize, tileSize - cameraManager.quarterTileSize);
            }
            else if (entity.statusEffectComponent.hasSleep()) {
                g.setColor(DefinedColors.SleepEffect);
                g.fillOval(x, y + cameraManager.tileCustom, tileSize, tileSize - cameraManager.quarterTileSize);
            }
            else if (entity.statsComponent.getSubTotal(DefinedStatModifiers.MovementDisabled) > 0) {
                g.setColor(DefinedColors.MovementDisabledEffect);
                g.fillOval(x, y + cameraManager.tileCustom, tileSize, tileSize - cameraManager.quarterTileSize);
            }
        }       

        if (GameSettings.creature_showLineOfSight && entity.lineOfSightComponent != null) {
            Entity closest = entity.lineOfSightComponent.getClosestVisibleEnemy(this.service);
            if (closest != null) {
                int x1 = cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x + 0.5);
                int y1 = cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y + 0.5);
                int x2 = cameraManager.convertTileToPixelX(closest.mapSpatialComponent.position.x + 0.5);
                int y2 = cameraManager.convertTileToPixelY(closest.mapSpatialComponent.position.y + 0.5);

                g.setColor(Color.red);
                g.drawLine(x1, y1, x2, y2);
            }
        }

        if (GameSettings.showNames) {
            NpcComponent npcComponent = entity.npcComponent;
            CreatureComponent monsterComponent = entity.monsterComponent;
            // Names are shown for NPCs and for monsters that do not hide their name. The text is
            // centred over the entity's horizontal midpoint and moved by the sprite overhead
            // offset.
            if (npcComponent != null || (monsterComponent != null && monsterComponent.hideName == false)) {
                String name = entity.getShortNameText().localText();
                g.setFont(DefinedFonts.Text18);
                double halfSize = entity.mapSpatialComponent.size.x / 2d;
                int x1 = cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x + halfSize);
                int y1 = cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y);
                y1 += this.service.entityRenderService.getSpriteOverheadOffset(entity);
                int offsetX = Utils.getStringCenterOffset(g, name);
                x1 -= offsetX;

                // A black copy one pixel down and right serves as a drop shadow under the coloured
                // name drawn next.
                g.setColor(Color.black);
                g.drawString(name, x1 + 1, y1 + 1);
                g.setColor(Color.white);

                LifeComponent lifeComponent = entity.lifeComponent;
                // Name colour follows life: at 0 or less it is black, up to 0.1 it is near-death,
                // up to 0.55 it is badly wounded, and otherwise it stays white. For example, 0.3
                // gives badly wounded and 0.6 gives white.
                if (lifeComponent != null) {
                    double healthPercent = lifeComponent.getLifePercent();
                    if (healthPercent <= 0) {
                        g.setColor(Color.BLACK);
                    }
                    else if (healthPercent <= 0.1) {
                        g.setColor(DefinedColors.HealthNearDeath);
                    }
                    else if (healthPercent <= 0.55) {
                        g.setColor(DefinedColors.HealthBadlyWounded);
                    }
                }

                g.drawString(name, x1, y1);
            }
        }

        if (entity.imageRenderComponent != null) {
            // The mask is passed only on lighting frames, so entity images add to the occluder
            // mask only when the lighting pass will read it.
            ImageRender.Render(g, cameraManager, entity.mapSpatialComponent.position,
                entity.imageRenderComponent,
                this.lightingThisFrame ? surfaceMask : null,
                isLightSource(entity));
        }
        if (entity.featureComponent != null) {
            int xPos = x;
            int i = y;
        }
        if (entity.statusEffectComponent != null) {
            ArrayList<ActiveStatusEffect> statusEffects = entity.statusEffectComponent.activeStatusEffects.statusEffects;
            for (ActiveStatusEffect statusEffect : statusEffects) {
                String overSprite = statusEffect.overTopSpriteKey;
                if (overSprite == null) {
                    continue;
                }

                // The lookup can give null for an unknown key, and such overlays are skipped.
                SpriteImage sprite = ImageBank.instance.getSpriteImageSafe(overSprite);
                if (sprite != null) {
                    ImageRender.Render(g, cameraManager, entity.getPosition(), sprite,
                        this.lightingThisFrame ? surfaceMask : null);
                }
            }
        }

        // Custom renderers draw after the image and status sprites, and returning here skips the
        // bounds, tick, flag, wander-goal and state debug overlays below for these entities.
        if (entity.customRendererComponent != null) {
            entity.customRendererComponent.renderer.render(g, entity, this.service);
            return; //// we do not render anything else.
        }

        if (GameSettings.showBounds) {
            int width = (int)(tileSize * mapSpatial.size.x);
            int height = (int)(tileSize * mapSpatial.size.y);

            g.setColor(Color.red);
            g.drawRect(x, y, width, height);
        }

        if (GameSettings.creature_showTicks && entity.mapBehaviorComponent != null) {
            g.setColor(Color.green);
            g.setFont(DefinedFonts.Text15);
            g.drawString(entity.mapBehaviorComponent.gameTicks + "", x, y + 10);
        }

        // This prints entity.flag at the same offset as the tick count above, for entities that
        // have a behaviour.
        if (GameSettings.creature_showPath && entity.mapBehaviorComponent != null) {
            if (entity.mapBehaviorComponent.behavior != null) {
                g.setColor(Color.green);
                g.setFont(DefinedFonts.Text15);
                g.drawString(entity.flag + "", x, y + 10);
            }
        }
        if (GameSettings.creature_showWanderGoal && entity.mapBehaviorComponent != null) {
            if (entity.mapBehaviorComponent.wanderGoal != null) {
                MapPosition wanderGoal = entity.mapBehaviorComponent.wanderGoal;
                int x1 = cameraManager.convertTileToPixelX(entity.mapSpatialComponent.position.x + 0.5);
                int y1 = cameraManager.convertTileToPixelY(entity.mapSpatialComponent.position.y + 0.5);
                int x2 = cameraManager.convertTileToPixelX(wanderGoal.x + 0.5);
                int y2 = cameraManager.convertTileToPixelY(wanderGoal.y + 0.5);

                g.setColor(Color.red);
                g.drawLine(x1, y1, x2, y2);
            }
        }

        if (GameSettings.creature_showState && entity.mapBehaviorComponent != null) {
            if (entity.mapBehaviorComponent.behavior != null) {
                g.setColor(Color.green);
                g.setFont(DefinedFonts.Text15);

                // The state is shown in lower case with the action cost in brackets, one line
                // below the tick text.
                String state = entity.mapBehaviorComponent.behavior.getCurrentState().toLowerCase();
                double cost = entity.mapBehaviorComponent.behavior.getActionCost(entity);
                g.drawString(state + " ( " + cost + ")", x, y + 22);
            }
        }
    }

    private BufferedImage drawMap(double delta) {
        TileMap activeMap = service.activeMap;
        CameraManager cameraManager = service.cameraManager;
        EntityRenderGroupingService entityRenderGroupingService = this.service.entityRenderGroupingService;
        HighlightPathAnimationService highlightPathAnimationService = this.service.highlightPathAnimationService;
        HighlightPathService highlightPathService = this.service.highlightPathService;
        Entity player = this.service.player;
        FieldOfView playerFov = this.service.playerFov;

        // Lighting is turned off so that drawSpecialEffects does not read a mask that was not
        // refilled this frame.
        if (activeMap == null) {
            this.lightingThisFrame = false;
            return this.gameImage;
        }

        // While shrouded, explored tiles outside the player's field of view are treated as
        // unexplored for walls and ground.
        boolean isShrouded = (player.statsComponent.getSubTotal(DefinedStatModifiers.IsShrouded) > 0);

        // This has to run before beginFrame, because the mask is sized from gameImage.
        this.recreateImageIfNecessary();

        //// Lighting follows the in-game setting, snapshotted once per frame.
        this.lightingThisFrame = GameSettings.lightingEnabled;
        // The mask is reset to the frame size before any wall is drawn, because drawWall and
        // ImageRender push shapes into it during this frame.
        if (this.lightingThisFrame) {
            this.surfaceMask.beginFrame(this.gameImage.getWidth(), this.gameImage.getHeight(),
                cameraManager.tileSize);
        }

        Graphics2D g = this.graphics;
        boolean revealMap = GameSettings.map_reveal;
        int tileSize = cameraManager.tileSize;
        int zoomLevel = cameraManager.zoomLevel;

        // One shared frame counter: the selection images cycle it modulo 6 and the path images
        // modulo 3. With a tileSize of 32, the case 6 path dot is (int)13.44=13 pixels wide, inset
        // (int)9.6=9 pixels.
        int globalFrameAt = highlightPathAnimationService.getFrameAt();
        int highlightBorder = (int)(0.3 * tileSize);
        int highlightSize = (int)(0.42 * tileSize);

        this.tileSize = tileSize;
        this.isPreventedEscapePath = highlightPathService.isPreventedEscapePath;
        if (isPreventedEscapePath) {
            this.outsideIndicationColor = OverheadTextService.FADED_COLOR;
        }
        else {
            this.outsideIndicationColor = OverheadTextService.DEFAULT_COLOR;
        }
        // These are computed once per frame here, because the path images depend on trap, forced
        // and player-state flags that do not change while the tiles are drawn.
        this.playerTilePathImage = getPathHighlightImage();
        this.playerTilePathFreeImage = getPathFreeHighlightImage();

        /// Only visible tiles are drawn; tile highlights may extend one tile past the map edge.
        /// The ground is drawn onto one large image that is then used as the background.

        var area = cameraManager.getVisibleTiles();
        // The copy is clamped one tile wider than the map on each side, so highlights can show on
        // the ring of tiles just outside the map, while area itself is clamped to the map for
        // walls and ground.
        var highlightArea = area.copy(); // map area number to apply a border relative to tile mode highlights.
        area.clamp(0, 0, activeMap.width, activeMap.height);
        highlightArea.clamp(-1, -1, activeMap.width + 1, activeMap.height + 1);

        // The ground goes down first; debug rooms sit above it but below the walls and entities
        // drawn in the row loop.
        this.drawGround(area, isShrouded, playerFov);
        this.drawDebugRooms();

        // Entities are grouped by tile row, and within a row a TreeMap orders them by ascending
        // z-index.
        HashMap<Integer,TreeMap<Integer,List<Entity>>> groupedEntities = entityRenderGroupingService.getRenderTreeMap();
        long start = 0;
        long wall = 0; long entityWall = 0; long hoverTile = 0; long overTopEntities = 0;

        //// Optimisation for the entity and wall drawing.
        boolean logTime = GameSettings.showDevHud || GameSettings.printDevHud;
        int xFrom = area.x1();
        int xTo = area.x2();
        int yFrom = area.y1();
        int yTo = area.y2();
        int highlightXFrom = highlightArea.x1();
        int highlightXTo = highlightArea.x2();
        int highlightYFrom = highlightArea.y1();
        int highlightYTo = highlightArea.y2();
        var isExplored = activeMap.isExplored;
        var wallDisplayType = activeMap.wallDisplayType;
        var selectionMode = activeMap.selectionMode;
        // The MIN_VALUE sentinels never equal a row, and the y check at the selected-entity step
        // comes first, so selectionMode is never indexed with them.
        var selectionEntityX = Integer.MIN_VALUE;
        var selectionEntityY = Integer.MIN_VALUE;
        Entity selectionEntity = activeMap.selectionEntity;
        if (selectionEntity != null) {
            MapSpatialComponent m = selectionEntity.mapSpatialComponent;
            if (m != null) {
                Vector2D position = m.position;
                selectionEntityX = (int)position.x;
                selectionEntityY = (int)position.y;
            }
        }
        var highlightMode = activeMap.highlightMode;
        // Pixels are advanced by tileSize per tile rather than converted each time. For example,
        // with an origin of -40 and a tileSize of 32, tile 3 starts at pixel 56.
        int xPixelOrigin = cameraManager.convertTileToPixelX(0);
        int yPixelOrigin = cameraManager.convertTileToPixelY(0);
        int yPixel = yPixelOrigin + highlightYFrom * tileSize;

        int y;
        int x;
        int xPixel;

        //// Fill leading highlight tiles outside the top edge of the map.
        y = highlightYFrom;
        // This happens only when the camera shows space above the map: a visible top of -3 clamps
        // to -1 for highlights but to 0 for the map, which leaves one band row.
        if (highlightYFrom < yFrom) {
            if (logTime) {
                start = System.nanoTime();
            }

            while (y < yFrom) {
                x = highlightXFrom;
                xPixel = xPixelOrigin + x * tileSize;
                while (x < highlightXTo) {
                    // highlightMode has one extra cell on every side, so tile -1 is index 0 and
                    // tile width is index width+1.
                    byte highlight = highlightMode[x + 1][y + 1];
                    if (highlight != 0) {
                        this.drawHighlight(x, y, xPixel, yPixel, g, highlight, true);
                    }
                    x++;
                    xPixel += tileSize;
                }
                
                y++;
                yPixel += tileSize;
            }

            if (logTime) {
                hoverTile += System.nanoTime() - start;
            }
        }

        //// Handle drawing the main visible area of the map.
        while (y < yTo) {
            //// First draw walls. We start fully before items and creatures & effects over the top.
            if (logTime) {
                start = System.nanoTime();
            }

            x = xFrom;
            xPixel = xPixelOrigin + x * tileSize;
            while (x < xTo) {
                boolean explored = isExplored[x][y];
                if (isShrouded && !playerFov.isVisible(x, y)) {
                    explored = false;
                }
                // Walls are drawn for explored tiles, or for every tile when the map is revealed;
                // a display type of 0 means the tile has no wall.
                if (explored || revealMap) {
                    var tileWallDisplayType = wallDisplayType[x][y];
                    if (tileWallDisplayType != 0) {
                        this.drawWall(x, y, xPixel, yPixel, activeMap, g, playerFov, zoomLevel, isShrouded);
                    }
                }
                x++;
                xPixel += tileSize;
            }

            if (logTime) {
                wall += System.nanoTime() - start;
            }

            //// Next draw the entities below the player.
            if (logTime) {
                start = System.nanoTime();
            }

            TreeMap<Integer,List<Entity>> drawEntities = groupedEntities.get(y);
            if (drawEntities != null) {
                for (Map.Entry<Integer,List<Entity>> entry: drawEntities.entrySet()) {
                    int zIndex = entry.getKey();
                    // Keys are in ascending order, so the first positive z-index ends the
                    // below-player pass; those entities are drawn after the highlights.
                    if (zIndex > 0) {
                        break;
                    }

                    List<Entity> entitiesInGroup = entry.getValue();
                    for (Entity entity: entitiesInGroup) {
                        this.drawEntity(entity, cameraManager, g);
                    }
                }
            }

            if (logTime) {
                entityWall += System.nanoTime() - start;
            }

            //// Next draw tile selections and highlights, then the selected entity if any.
            if (logTime) {
                start = System.nanoTime();
            }

            // These are the left-margin highlight columns outside the map, so isOutsideEdge is
            // true for them.
            x = highlightXFrom;
            xPixel = xPixelOrigin + x * tileSize;
            while (x < xFrom) {
                byte highlight = highlightMode[x + 1][y + 1];
                if (highlight != 0) {
                    this.drawHighlight(x, y, xPixel, yPixel, g, highlight, true);
                }
                x++;
                xPixel += tileSize;
            }

            while (x < xTo) {
                byte tileSelectionMode = selectionMode[x][y];
                
                // Codes 1 and 8 animate over 6 frames, code 5 uses a fixed frame, and codes 2 and
                // 3 fill the tile one pixel short. Any other code draws nothing.
                switch (tileSelectionMode) {                   
                    case 1: {
                        BufferedImage image = ImageCache.playerTileSelect[zoomLevel][globalFrameAt % 6];
                        g.drawImage(image, xPixel, yPixel, null);
                    } break;

                    case 2: {
                        g.setColor(Color.gray);
                        g.fillRect(xPixel, yPixel, tileSize - 1, tileSize - 1);
                    } break;

                    case 3: {
                        g.setColor(DefinedColors.AbilityRangeHighlight);
                        g.fillRect(xPixel, yPixel, tileSize - 1, tileSize - 1);
                    } break;

                    case 5: {
                        BufferedImage blueHighlightFrame = ImageCache.playerTileSelectOption[zoomLevel][0];
                        g.drawImage(blueHighlightFrame, xPixel, yPixel, null);
                    } break;
                    
                    case 6: {
                        g.setColor(DefinedColors.PathHighlight);
                        g.fillRect(xPixel + highlightBorder, yPixel + highlightBorder, highlightSize, highlightSize);
                    } break;

                    case 8: {
                        BufferedImage image = ImageCache.playerTileSelectHighlight[zoomLevel][globalFrameAt % 6];
                        g.drawImage(image, xPixel, yPixel, null);
                    } break;

                    default:
                        break;
                }

                // Highlights go over the selection drawn for the same tile; inside the map they
                // are never treated as an outside edge.
                byte highlight = highlightMode[x + 1][y + 1];
                if (highlight != 0) {
                    this.drawHighlight(x, y, xPixel, yPixel, g, highlight, false);
                }
                
                x++;
                xPixel += tileSize;
            }
            while (x < highlightXTo) {
                byte highlight = highlightMode[x + 1][y + 1];
                if (highlight != 0) {
                    this.drawHighlight(x, y, xPixel, yPixel, g, highlight, true);
                }
                x++;
                xPixel += tileSize;
            }

            // The selected entity is animated and drawn after the highlights of its row, so it
            // stays above its selection marker, but only when its own tile has selection code 1.
            if (y == selectionEntityY && selectionMode[selectionEntityX][selectionEntityY] == 1) {
                AnimationRenderComponent animationComponent = selectionEntity.animationRenderComponent;
                if (animationComponent != null) {
                    AnimationSystem.update(this.service, selectionEntity, animationComponent, delta);
                }

                drawEntity(selectionEntity, cameraManager, g);
            }

            if (logTime) {
                hoverTile += System.nanoTime() - start;
            }

            //// Finally draw entities above the top of the player.
            if (logTime) {
                start = System.nanoTime();
            }

            // High z-index entities come after the highlights so that they cover them; continue is
            // used because the low keys come first in the map.
            if (drawEntities != null) {
                for (Map.Entry<Integer,List<Entity>> entry: drawEntities.entrySet()) {
                    int zIndex = entry.getKey();
                    if (zIndex < 1) {
                        continue;
                    }

                    List<Entity> entitiesInGroup = entry.getValue();
                    for (Entity entity: entitiesInGroup) {
                        drawEntity(entity, cameraManager, g);
                    }
                }
            }

            if (logTime) {
                entityWall += System.nanoTime() - start;
            }

            //// Moving down one map tile in the map area.
            y++;
            yPixel += tileSize;
        }

        //// Fill trailing highlight tiles outside the bottom edge of the map.
        if (yTo < highlightYTo) {
            if (logTime) {
                start = System.nanoTime();
            }

            // This will render the highlights that are outside the map boundary
            while (y < highlightYTo) {
                x = highlightXFrom;
                xPixel = xPixelOrigin + x * tileSize;
                while (x < highlightXTo) {
                    byte highlight = highlightMode[x + 1][y + 1];
                    if (highlight != 0) {
                        this.drawHighlight(x, y, xPixel, yPixel, g, highlight, true);
                    }
                    x++;
                    xPixel += tileSize;
                }
                
                y++;
                yPixel += tileSize;
            }

            if (logTime) {
                hoverTile += System.nanoTime() - start;
            }
        }

        //// Over top entities. Need to come last because of these:
        //// -- Internal z index sorting.
        //// -- If there are any off map hovers that processing lets them appear over top everything.
        if (logTime) {
            start = System.nanoTime();
        }

        // Over-top entities ignore the row order and come after every row and ring highlight, so
        // nothing else in the map pass covers them.
        List<Entity> entitiesOverTop = entityRenderGroupingService.getOverTopEntities();
        for (Entity entity: entitiesOverTop) {
            this.drawEntity(entity, cameraManager, g);
        }

        if (logTime) {
            overTopEntities += System.nanoTime() - start;
        }

        // The per-section totals are added once per frame, after being summed over all rows.
        if (logTime) {
            GameSettings.drawWall.add(wall);
            GameSettings.drawEntity.add(entityWall);
            GameSettings.drawHoverTile.add(hoverTile);
            GameSettings.drawEntityOverTop.add(overTopEntities);
        }

        // Regions are outlined last, over everything, for the clamped visible area.
        drawDebugRegions(this.service, g, area);

        return this.gameImage;
    }

    /**
     * The highlight byte is a bit set: 1 draws a special outline, 2 marks a path tile, 4 marks a
     * free move, and 8 asks for the free-move label. For example, 14 inside the map draws the free
     * path image with "Free move", while 1 alone draws only the outline.
     */
    private void drawHighlight(int x, int y, int xPixel, int yPixel, Graphics2D g, byte highlight, boolean isOutsideEdge) {
        int tileSize = this.tileSize;

        boolean highlightSpecial = (highlight & 1) != 0;
        if (highlightSpecial) {
            g.setColor(this.specialHighlight);
            g.drawRect(xPixel + 1, yPixel + 1, tileSize - 1, tileSize - 1);
        }

        boolean highlightPath = (highlight & 2) != 0;
        if (!highlightPath) {
            return;
        }

        boolean drawEscapeText = false;
        // On the ring outside the map, "Escape" is shown unless the player's box overlaps this
        // tile. For example, a 1 by 1 player at (-1, 5) overlaps tile (-1, 5), so that tile gets
        // no label.
        if (isOutsideEdge) {
            Entity player = this.service.player;
            Vector2D playerPosition = player.getPosition();
            Vector2D playerSize = player.getSize();
            double playerX = playerPosition.x;
            double playerY = playerPosition.y;
            boolean intersects = (x < (playerX + playerSize.x) && (x + 1) > playerX &&
                y < (playerY + playerSize.y) && (y + 1) > playerY);
            drawEscapeText = !intersects;
        }

        // With a tileSize of 32 the cross is ceil(8.8)=9 pixels, inset 11 pixels and raised
        // ceil(3.2)=4 pixels, so it spans x 11 to 21 and y 7 to 17 within the tile.
        if (isOutsideEdge && isPreventedEscapePath) {
            int crossSize = (int)Math.ceil(tileSize * 0.275);
            int crossOffset = (tileSize - crossSize) / 2;
            int yShift = (int)Math.ceil(tileSize * 0.1);

            g.setColor(this.outsideIndicationColor);
            BasicStroke stroke = new BasicStroke(Utils.worldScale(3.0), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
            // The stroke is restored because the same graphics draws every later tile and entity.
            var previousStroke = g.getStroke();
            g.setStroke(stroke);

            int xLeft = xPixel + crossOffset;
            int xRight = xPixel + tileSize - crossOffset;
            int yTop = yPixel + crossOffset - yShift;
            int yBottom = yPixel + tileSize - crossOffset - yShift;
            Line2D.Double lineTopToBottom = new Line2D.Double(xLeft, yTop, xRight, yBottom);
            Line2D.Double lineBottomToTop = new Line2D.Double(xLeft, yBottom, xRight, yTop);

            g.draw(lineTopToBottom);
            g.draw(lineBottomToTop);
            g.setStroke(previousStroke);
        }
        else {
            //// Not prevented escape path.
            boolean isNotFree = (highlight & 4) == 0;

            if (isNotFree) {
                g.drawImage(this.playerTilePathImage, xPixel, yPixel, null);
            }
            else {
                g.drawImage(this.playerTilePathFreeImage, xPixel, yPixel, null);

                boolean isText = (highlight & 8) != 0;
                // The free-move label is skipped when "Escape" will be drawn on the same tile, and
                // it uses the tile's top edge as the text baseline.
                if (isText && drawEscapeText == false) {
                    g.setFont(OverheadTextService.getDefaultFont());
                    g.setColor(OverheadTextService.DEFAULT_COLOR);

                    String textFreeMove = GameContextService.L("Free move", GameContextService.LocalizationDescription.__description__("Label for a free move movement path highlight.\n\nNeeds to be kept short enough when translating to other languages.\n"));
                    int xOffset = Utils.getStringCenterOffset(g, textFreeMove);

                    g.drawString(textFreeMove, xPixel + tileSize / 2 - xOffset, yPixel);
                }
            }
        }

        // In a prevented-escape frame the label uses the faded colour, and it is drawn together
        // with the cross.
        if (drawEscapeText) {
            g.setFont(OverheadTextService.getDefaultFont());
            g.setColor(this.outsideIndicationColor);

            if (this.escapeText == null) {
                this.escapeText = LocalizableText.T("Escape");
            }
            g.drawString(GameContextService.L(this.escapeText), xPixel, yPixel);
        }
    }

    private void drawGround(MapArea area, boolean isShrouded, FieldOfView playerFov) {
        CameraManager cameraManager = this.service.cameraManager;
        Graphics2D g = this.graphics;

        boolean logTime = GameSettings.showDevHud || GameSettings.printDevHud;
        if (logTime) {
            GameSettings.drawGround.start();
        }

        // The ground is rebuilt only when it is missing or requested through the shared data;
        // otherwise the cached image is reused.
        boolean redrawRequired = this.isGroundRedrawRequired();
        if (redrawRequired) {
            this.redrawGround(area, isShrouded, playerFov);
        }

        // While the camera stays put this gives -buffer pixels, and the image then follows the
        // camera's movement. For example, with a 2-tile buffer and a tileSize of 32, if tile 0 was
        // at -100 when the ground was redrawn (pin -36) and is now at -90, the image is drawn at
        // -54.
        int x = cameraManager.convertTileToPixelX(0) - this.groundPinPixelX;
        int y = cameraManager.convertTileToPixelY(0) - this.groundPinPixelY;

        g.drawImage(this.groundImage, x, y, null);
        // Debug overlays are drawn on the frame each time rather than baked into the cached
        // ground.
        this.drawGroundDebug(area, isShrouded, playerFov);

        if (logTime) {
            GameSettings.drawGround.end();
        }
    }

    private void drawGroundDebug(MapArea area, boolean isShrouded, FieldOfView playerFov) {
        TileMap activeMap = this.service.activeMap;
        CameraManager cameraManager = this.service.cameraManager;
        // Only one of these debug flags needs to be set; with none set the method returns before
        // any tile loop.
        if (GameSettings.showPathfindingIslands
            || GameSettings.showGrid
            || GameSettings.showOccupied
            || GameSettings.revealTraps
            || GameSettings.showReservedTiles) {
        }
        else {
            return; //// no reason to process.
        }

        Graphics2D g = this.graphics;
        int tileSize = cameraManager.tileSize;
        boolean revealMap = GameSettings.map_reveal;

        int xFrom = area.x1();
        int xTo = area.x2();
        int yFrom = area.y1();
        int yTo = area.y2();
        boolean doNotRevealMap = !GameSettings.map_reveal;

        var isExplored = activeMap.isExplored;
        var wallDisplayType = activeMap.wallDisplayType;

        for (int y = yFrom; y < yTo; y++) {
            int yPixel = cameraManager.convertTileToPixelY(y);
            for (int x = xFrom; x < xTo; x++) {
                int xPixel = cameraManager.convertTileToPixelX(x);
                if (activeMap.isInBounds(x, y)) {
                    boolean explored = isExplored[x][y];
                    if (isShrouded && !playerFov.isVisible(x, y)) {
                        explored = false;
                    }
                    // Tiles are skipped when they are neither explored nor revealed, and wall
                    // tiles are skipped too, so debug marks only appear on visible floor.
                    if (!(explored || !doNotRevealMap) || wallDisplayType[x][y] > 0) {
                        continue;
                    }

                    this.drawGroundDebug(x, y, xPixel, yPixel, activeMap, g, tileSize);
                }
            }
        }
    }

    private void redrawGround(MapArea area, boolean isShrouded, FieldOfView playerFov) {
        TileMap activeMap = this.service.activeMap;
        CameraManager cameraManager = this.service.cameraManager;
        int tileSize = cameraManager.tileSize;
        boolean revealMap = GameSettings.map_reveal;
        FieldOfView fov = this.service.playerFov;
        int zoomLevel = cameraManager.zoomLevel;
        DungeonRenderSharedData renderSharedData = this.service.dungeonRenderSharedData;

        // The flag is cleared before the rebuild, so a request made during this redraw is not lost
        // by clearing it afterwards.
        renderSharedData.renderGroundRedrawRequested = false; // we have truly rendered the ground

        //// The ground image is larger than the screen by an edge buffer on every side.
        int extraTiles = renderSharedData.groundEdgeBuffer;
        int extraSizePixels = extraTiles * tileSize;
        int floorWidth = this.lastWidth + extraSizePixels * 2;
        int floorHeight = this.lastHeight + extraSizePixels * 2;

        this.groundImage = GraphicsUtility.getCompatibleImage(floorWidth, floorHeight, 5, this.groundImage);
        Graphics2D floorGraphics = this.groundImage.createGraphics();
        // Clearing with the background colour leaves unexplored tiles in the unexplored colour,
        // because only explored or revealed tiles are drawn next.
        floorGraphics.setBackground(DefinedColors.UnexploredColor);
        floorGraphics.clearRect(0, 0, floorWidth, floorHeight);

        // The tile range grows by the buffer so that the margin is filled too, then it is clamped
        // so that map arrays are only read in bounds.
        MapArea expandArea = area.expand(extraTiles);
        expandArea.clamp(0, 0, activeMap.width, activeMap.height);
        
        int xFrom = expandArea.x1();
        int xTo = expandArea.x2();
        int yFrom = expandArea.y1();
        int yTo = expandArea.y2();
        var isExplored = activeMap.isExplored;
        
        for (int y = yFrom; y < yTo; y++) {
            // Screen pixels are shifted by the buffer into the larger image's coordinates.
            int yPixel = cameraManager.convertTileToPixelY(y) + extraSizePixels;
            for (int x = xFrom; x < xTo; x++) {
                boolean explored = isExplored[x][y];
                if (isShrouded && playerFov.isVisible(x, y) == false) {
                    explored = false;
                }
                if (explored || revealMap) {
                    int xPixel = cameraManager.convertTileToPixelX(x) + extraSizePixels;
                    this.drawGround(x, y, xPixel, yPixel, activeMap, floorGraphics, zoomLevel, fov);
                }
            }
        }

        floorGraphics.dispose();
        // The pin records where tile 0 landed in this image, and drawGround uses it to place the
        // image.
        renderSharedData.lastGroundRedrawCameraPosition = cameraManager.getScreenOffset();
        this.groundPinPixelX = cameraManager.convertTileToPixelX(0) + extraSizePixels;
        this.groundPinPixelY = cameraManager.convertTileToPixelY(0) + extraSizePixels;
    }

    private boolean isGroundRedrawRequired() {
        // There is no image yet before the first frame, so the first frame always rebuilds.
        if (this.groundImage == null) { // initial
            return true;
        }

        DungeonRenderSharedData renderSharedData = this.service.dungeonRenderSharedData;
        if (renderSharedData.renderGroundRedrawRequested) {
            return true;
        }

        return false;
    }

    private void drawDebugRooms() {
        TileMap map = service.activeMap;
        CameraManager cameraManager = service.cameraManager;

        int tileSize = cameraManager.tileSize;
        Graphics2D g = this.graphics;

        if (GameSettings.showRooms == false) {
            return;
        }

        // The generic room overlay needs both actualRooms and actualHallways, and falls back to
        // the older placed-room list otherwise.
        if (map.actualRooms == null) {
            this.drawDebugRoomsOld();
            return;
        }

        if (map.actualHallways == null) {
            this.drawDebugRoomsOld();
            return;
        }

        for (MapRoom room : map.actualRooms) {
            int x1 = cameraManager.convertTileToPixelX((int)room.x1());
            int y1 = cameraManager.convertTileToPixelY((int)room.y1());

            int width = room.size.width * tileSize;
            int height = room.size.height * tileSize;

            // The colours are ARGB with alpha 0x99; rooms flagged FailedToConnect get a different
            // tint.
            g.setColor(new Color(0x9966AAAA, true));
            if (room.flag == RoomFlag.FailedToConnect) {
                g.setColor(new Color(0x99AA6688, true));
            } 
            g.fillRect(x1, y1, width, height);

            // A green line joins this room's centre to the centre of each connected room.
            for (MapRoom connected : room.connectedRooms) {
                Vector2D roomCenter = room.getCenter();
                int xRoomCenter = cameraManager.convertTileToPixelX(roomCenter.x);
                int yRoomCenter = cameraManager.convertTileToPixelY(roomCenter.y);

                Vector2D connectedCenter = connected.getCenter();
                int xConnectedCenter = cameraManager.convertTileToPixelX(connectedCenter.x);
                int yConnectedCenter = cameraManager.convertTileToPixelY(connectedCenter.y);

                g.setColor(Color.green);
                g.drawLine(xRoomCenter, yRoomCenter, xConnectedCenter, yConnectedCenter);
            }
        }

        for (MapRoom room : map.actualHallways) {
            int x1 = cameraManager.convertTileToPixelX((int)room.x1());
            int y1 = cameraManager.convertTileToPixelY((int)room.y1());

            int width = room.size.width * tileSize;
            int height = room.size.height * tileSize;

            g.setColor(new Color(0x999EAA66, true));
            if (room.flag == RoomFlag.FailedToConnect) {
                g.setColor(new Color(0x99AA6E66, true));
            }
            g.fillRect(x1, y1, width, height);

            for (MapRoom connected : room.connectedRooms) {
                Vector2D roomCenter = room.getCenter();
                int xRoomCenter = cameraManager.convertTileToPixelX(roomCenter.x);
                int yRoomCenter = cameraManager.convertTileToPixelY(roomCenter.y);

                Vector2D connectedCenter = connected.getCenter();
                int xConnectedCenter = cameraManager.convertTileToPixelX(connectedCenter.x);
                int yConnectedCenter = cameraManager.convertTileToPixelY(connectedCenter.y);

                g.setColor(Color.green);
                g.drawLine(xRoomCenter, yRoomCenter, xConnectedCenter, yConnectedCenter);
            }
        }
    }

    private void drawDebugRoomsOld() {
        TileMap map = service.activeMap;
        CameraManager cameraManager = service.cameraManager;

        int tileSize = cameraManager.tileSize;
        Graphics2D g = this.graphics;

        if (GameSettings.showRooms == false) {
            return;
        }
        // Nothing is drawn when the map has no placed-room list either.
        if (map.rooms == null) {
            return;
        }

        g.setColor(new Color(0x9966AAAA, true));
        for (PlacedRoom room : map.rooms) {
            int x1 = cameraManager.convertTileToPixelX((int)room.x1());
            int y1 = cameraManager.convertTileToPixelY((int)room.y1());

            int width = room.size.width * tileSize;
            int height = room.size.height * tileSize;

            g.fillRect(x1, y1, width, height);
        }
    }

    public static void drawDebugRegions(GameContextService service, Graphics2D g, MapArea area) {
        CameraManager cameraManager = service.cameraManager;
        MapRegionService mapRegionService = service.mapRegionService;
        if (GameSettings.showRegions == false) {
            return;
        }

        int tileSize = cameraManager.tileSize;
        // Regions are looked up from the area's top-left corner and size, and each is outlined at
        // the current tile size.
        var regions = mapRegionService.getRegions(area.x1(), area.y1(), area.size.width, area.size.height);

        g.setColor(Color.green);
        for (MapRegion region : regions) {
            int xPixel = cameraManager.convertTileToPixelX(region.x);
            int yPixel = cameraManager.convertTileToPixelY(region.y);

            g.drawRect(xPixel, yPixel, region.width * tileSize, region.height * tileSize);
        }
    }

    private void drawDebugDevHud() {
        if (GameSettings.showDevHud == false && GameSettings.printDevHud == false) {
            return;
        }

        Graphics2D g = this.graphics;
        GraphicsUtility.showDevHud(this.service, g);
    }

    private void recreateImageIfNecessary() {
        Main gameStateManager = this.service.gameStateManager;
        int screenWidth = gameStateManager.getScreenWidth();
        int screenHeight = gameStateManager.getScreenHeight();

        // The image is kept while the size is unchanged and an image exists; a size change
        // replaces both the image and its graphics.
        if (screenWidth == this.lastWidth && screenHeight == this.lastHeight) {
            if (this.gameImage != null) {
                return;
            }
        }

        this.lastWidth = screenWidth;
        this.lastHeight = screenHeight;

        // Any existing Graphics captured elsewhere keeps pointing at the old image, which is why
        // drawing code reads this.graphics each frame.
        this.gameImage = GraphicsUtility.getCompatibleImage(this.lastWidth, this.lastHeight, 3);
        this.graphics = this.gameImage.createGraphics();

        GraphicsUtility.setRenderingTips(this.graphics);

        this.graphics.setBackground(DefinedColors.UnexploredColor);
    }

    private BufferedImage getPathHighlightImage() {
        HighlightPathAnimationService highlightPathAnimationService = this.service.highlightPathAnimationService;
        HighlightPathService highlightPathService = this.service.highlightPathService;
        PlayerStateService playerStateService = this.service.playerStateService;
        CameraManager cameraManager = this.service.cameraManager;

        int zoomLevel = cameraManager.zoomLevel;
        int frameAt = highlightPathAnimationService.getFrameAt();

        // Priority is trap path, then forced path, then normal path, each cycling 3 frames.
        // Outside the Waiting state the frame is passed through fadeImage with 0.7.
        boolean isTrapHighlight = highlightPathService.isTrapHighlight;
        if (isTrapHighlight) {
            return ImageCache.playerTilePathTrap[zoomLevel][frameAt % 3];
        }

        PlayerState state = playerStateService.getState();
        boolean isForcedPath = highlightPathService.isForcedPath;
        if (isForcedPath) {
            BufferedImage playerTilePathForcedImage = ImageCache.playerTilePathForced[zoomLevel][frameAt % 3];
            if (state == PlayerState.Waiting) {
                return playerTilePathForcedImage;
            }
            return GraphicsUtility.fadeImage(playerTilePathForcedImage, 0.7f);
        }

        var playerTilePathImage = ImageCache.playerTilePath[zoomLevel][frameAt % 3];
        if (state == PlayerState.Waiting) {
            return playerTilePathImage;
        }

        //// Faded while the player is not waiting.
        return GraphicsUtility.fadeImage(playerTilePathImage, 0.7f);
    }

    /**
     * This uses the same 3-frame cycle and Waiting check as the normal path image, without the
     * trap or forced variants.
     */
    private BufferedImage getPathFreeHighlightImage() {
        HighlightPathAnimationService highlightPathAnimationService = this.service.highlightPathAnimationService;
        PlayerStateService playerStateService = this.service.playerStateService;
        CameraManager cameraManager = this.service.cameraManager;

        int zoomLevel = cameraManager.zoomLevel;
        int frameAt = highlightPathAnimationService.getFrameAt();
        BufferedImage playerTilePathFreeImage = ImageCache.playerTilePathFree[zoomLevel][frameAt % 3];
        
        PlayerState state = playerStateService.getState();
        if (state == PlayerState.Waiting) {
            return playerTilePathFreeImage;
        }

        return GraphicsUtility.fadeImage(playerTilePathFreeImage, 0.7f);
    }

    /**
     * Draws the floor tile, with a fill tile of a differing neighbouring floor style behind it
     * when the tile has transparent corners.
     */
    private void drawGround(int x, int y, int xPixel, int yPixel, TileMap map, Graphics2D floorGraphics, int zoomLevel, FieldOfView fov) {
        var floorStyle = map.floorStyle[x][y];
        var subStyle = map.floorSubStyle[x][y];
        // Visible tiles use image slot 0 and explored but unseen tiles use slot 1; map reveal
        // counts as visible.
        boolean visible = fov.isVisible(x, y) || GameSettings.map_reveal;

        BufferedImage image;
        // The floor tile cache key is style times 100 plus sub style. For example, style 3 with
        // sub style 12 gives 312.
        int cacheId = floorStyle * 100 + subStyle;

        if (visible) {
            image = ImageCache.floorTiles[zoomLevel][cacheId][0];
        }
        else {
            image = ImageCache.floorTiles[zoomLevel][cacheId][1];
        }
        
        BufferedImage adjacentImage;
        int adjacentTileCacheId;
        boolean isTransition;
        int defaultFillTileSubStyle = 26; //// Sub style of the fill tile.

        // Neighbours past the map edge count as -1, and only styles above 0 can trigger a
        // transition.
        byte northTile = (y == 0) ? -1 : map.floorStyle[x][y - 1];
        byte southTile = (y == map.height-1) ? -1 :map.floorStyle[x][y + 1];
        byte westTile = (x == 0) ? -1 : map.floorStyle[x - 1][y];
        byte eastTile = (x == map.width - 1) ? -1 : map.floorStyle[x + 1][y];

        isTransition = false;
        adjacentTileCacheId = -1;
        // The first differing neighbour in north, south, west, east order sets the fill. For
        // example, a style 2 tile with north style 2 and south style 5 uses the fill tile 526.
        if (northTile > 0 && northTile != floorStyle) {
            adjacentTileCacheId = northTile * 100 + defaultFillTileSubStyle;
            isTransition = true;
        }
        else if (southTile > 0 && southTile != floorStyle) {
            adjacentTileCacheId = southTile * 100 + defaultFillTileSubStyle;
            isTransition = true;
        }
        else if (westTile > 0 && westTile != floorStyle) {
            adjacentTileCacheId = westTile * 100 + defaultFillTileSubStyle;
            isTransition = true;
        }
        else if (eastTile > 0 && eastTile != floorStyle) {
            adjacentTileCacheId = eastTile * 100 + defaultFillTileSubStyle;
            isTransition = true;
        }
        
        if (isTransition) {
            // The fill is drawn behind the tile only when the tile image has a transparent corner,
            // so opaque tiles skip the extra draw.
            boolean hasTransparentCorner = GraphicsUtility.hasTransparentCorner(image, cacheId);
            if (hasTransparentCorner) {
                if (visible) {
                    adjacentImage = ImageCache.floorTiles[zoomLevel][adjacentTileCacheId][0];
                }
                else {
                    adjacentImage = ImageCache.floorTiles[zoomLevel][adjacentTileCacheId][1];
                }
                
                floorGraphics.drawImage(adjacentImage, xPixel, yPixel, null);
            }
        }

        floorGraphics.drawImage(image, xPixel, yPixel, null);
    }

    private void drawGroundDebug(int x, int y, int xPixel, int yPixel, TileMap map, Graphics2D g, int tileSize) {
        if (GameSettings.showPathfindingIslands && map.islandId[x][y] > 0) {
            g.setColor(Color.red);
            g.setFont(DefinedFonts.Text14);
            g.drawString(map.islandId[x][y] + "", xPixel, yPixel + 12);
        }

        if (GameSettings.showGrid) {
            g.setColor(new Color(0x444444));
            g.drawRect(xPixel, yPixel, tileSize, tileSize);
        }

        if (GameSettings.showOccupied && map.occupied[x][y] != null) {
            g.setColor(new Color(0.0f, 1.0f, 0.0f, 0.5f));
            g.drawRect(xPixel, yPixel, tileSize - 1, tileSize - 1);
            g.fillRect(xPixel + 1, yPixel + 1 , tileSize - 2, tileSize - 2);
        }
        if (GameSettings.revealTraps && map.isTrap[x][y]) {
            g.setColor(new Color(0.0f, 1.0f, 1.0f, 0.4f));
            g.fillRect(xPixel + 1, yPixel + 1 , tileSize - 2, tileSize - 2);
        }
        if (GameSettings.showReservedTiles) {
            if (map.tileReservation[x][y] == ReserveTileType.Buffer) {
                g.setColor(new Color(1f, 0f, 1f, 0.5f));
                g.fillRect(xPixel + 1, yPixel + 1 , tileSize - 2, tileSize - 2);
            }
            else if (map.tileReservation[x][y] == ReserveTileType.Reserved) {
                g.setColor(new Color(1f, 1f, 0f, 0.5f));
                g.fillRect(xPixel + 1, yPixel + 1 , tileSize - 2, tileSize - 2);
            }
        }
    }

    private void drawWall(int x, int y, int xPixel, int yPixel, TileMap map, Graphics2D g, FieldOfView fov, int zoomLevel, boolean isShrouded) {
        int tileSize = this.tileSize;
        byte[] wallDisplayTypeX = map.wallDisplayType[x];
        byte wallDisplayType = wallDisplayTypeX[y];

        // Revealed walls count as visible only when both map_reveal and map_reveal_walls are set.
        boolean revealWalls = GameSettings.map_reveal && GameSettings.map_reveal_walls;
        boolean drawTopTransparent = GameSettings.showWallGrid;
        // The wall top is drawn two tiles up, so it turns translucent when the floor two rows
        // above is visible. If that tile is floor but not visible, the row above is not checked.
        // The row above decides only when the tile two rows up is a wall or off the map.
        if (y >= 2 && wallDisplayTypeX[y - 2] == 0) {
            if (fov.isVisible(x, y-2)
                || revealWalls) {
                drawTopTransparent = true;
            }
        }
        else if (y >= 1 && wallDisplayTypeX[y - 1] == 0) {
            if (fov.isVisible(x, y-1)
                || revealWalls) {
                drawTopTransparent = true;
            }
        }

        boolean belowTileExplored = map.isExplored(x, y + 1);
            
        // Under a translucent wall the tile gets a solid base first: the wall-top colour for a
        // top-only wall over unexplored ground, and otherwise the floor's fill colour.
        if (drawTopTransparent) {
            if (wallDisplayType == 1 && belowTileExplored == false) { 
                g.setColor(this.wallTopColor);
            }
            else {
                byte floorStyle = map.floorStyle[x][y];
                Color fillColor = floorFillColors[floorStyle];
                g.setColor(fillColor);
            }
            g.fillRect(xPixel, yPixel, tileSize, tileSize);
        }
        
        //// debug wall grid.
        if (GameSettings.showWallGrid) {
            g.setColor(Color.GRAY);
            g.drawRect(xPixel, yPixel, tileSize, tileSize);
            g.drawLine(xPixel + 1, yPixel + 1, xPixel + tileSize - 1, yPixel + tileSize - 1);
            g.drawLine(xPixel + tileSize - 1, yPixel + 1, xPixel + 1, yPixel + tileSize - 1);
        }
        // The 26% composite stays on for the front, the top and the fills that follow, and is
        // reset at the end of the method.
        if (drawTopTransparent) {
            g.setComposite(wallTopTransparentComposite);
        }

        byte wallTop = map.wallTop[x][y];
        byte wallStyle = map.wallStyle[x][y];

        // For walls with a front face, the cache key is style times 20 plus display type. For
        // example, style 2 with type 3 gives 43, drawn one tile above the wall's row.
        if (wallDisplayType != 1) {
            int cacheId = wallStyle * 20 + wallDisplayType;
            BufferedImage wallFrontImage = ImageCache.wallFronts[zoomLevel][cacheId];
            g.drawImage(wallFrontImage, xPixel, yPixel - tileSize, null);
            // Each wall image or fill is mirrored into the mask only on lighting frames, in the
            // same position, so the lighting pass sees the same occluders.
            if (this.lightingThisFrame) {
                this.surfaceMask.wallFront(wallFrontImage, xPixel, yPixel - tileSize);
            }
        }
        //// Top-only wall: fill the tiles above unexplored ground with the wall top color.
        else {
            // A top-only wall darkens the tile above it when the tile below it is unexplored, and
            // darkens its own tile when the tile two below is unexplored. The shroud test uses the
            // wall tile's own visibility.
            boolean explored = map.isExplored(x, y + 1);
            if (isShrouded && fov.isVisible(x, y) == false) {
                explored = false;
            }
            if (explored == false) {
                g.setColor(wallTopColor);
                g.fillRect(xPixel, yPixel - tileSize, tileSize, tileSize);
                if (this.lightingThisFrame) {
                    this.surfaceMask.wallFrontFill(xPixel, yPixel - tileSize, tileSize, tileSize);
                }
            }

            explored = map.isExplored(x, y + 2);
            if (isShrouded && fov.isVisible(x, y) == false) {
                explored = false;
            }
            if (explored == false) {
                g.setColor(wallTopColor);
                g.fillRect(xPixel, yPixel, tileSize, tileSize);
                if (this.lightingThisFrame) {
                    this.surfaceMask.wallFrontFill(xPixel, yPixel, tileSize, tileSize);
                }
            }
        }

        //// Wall top.
        int id = wallStyle * 100 + wallTop;
        BufferedImage image = ImageCache.wallTops[zoomLevel][id];
        g.drawImage(image, xPixel, yPixel - tileSize * 2, null);
        if (this.lightingThisFrame) {
            this.surfaceMask.wallTop(image, xPixel, yPixel - tileSize * 2);
        }

        // The composite is reset so that the entities and highlights drawn next are not
        // translucent.
        if (drawTopTransparent) {
            g.setComposite(AlphaComposite.SrcOver);
        }
    }
}
