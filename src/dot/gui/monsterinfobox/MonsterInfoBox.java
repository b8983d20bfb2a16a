/*
 * Shows a floating info box over a monster on the map: a title bar with a name (and a level,
 * outside battles) above a MonsterInfoDetails child. redraw renders the title into a cached image,
 * then resize places the box above the monster's tile using camera coordinates. When it has to
 * move the box to stay on screen, it clears normalPosition and no pointer arrow is drawn. The box
 * subscribes to camera moves so it can reposition, and to key presses so it can close. On close it
 * unsubscribes and replays the current mouse position so hover handling refreshes.
 */
package dot.gui.monsterinfobox;

import dot.GameContextService;
import dot.controls.MouseDungeonService;
import dot.data.DefinedStatModifiers;
import dot.data.ImageBank;
import dot.data.monsters.Monster;
import dot.engine.component.Entity;
import dot.engine.component.LifeComponent;
import dot.engine.component.MapBehaviorComponent;
import dot.engine.component.NpcComponent;
import dot.engine.component.OverworldBattleComponent;
import dot.engine.component.StatsComponent;
import dot.events.CameraMovedEvent;
import dot.events.KeyPressedEvent;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.EntityRenderService;
import dot.gui.Pane;
import dot.items.IConsumes;
import dot.overworld.input.MouseOverWorldService;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.ColoredStringLine;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.input.MouseStatus;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class MonsterInfoBox extends Pane implements ScreenSizeDependent, Redrawable {
    private final GameContextService service;
    public final Entity monsterEntity;
    public final Monster monster;
    protected ScreenInfo screenInfo;
    /**
     * True when resize could put the box at its preferred spot above the monster. Only then does
     * redraw add the pointer arrow, so a change in this flag means the image must be rebuilt.
     */
    private boolean normalPosition;
    /**
     * Cached rendering of the box, uiScale(16) taller than shape so the pointer arrow fits beneath
     * it.
     */
    private BufferedImage newImage;
    
    
    public MonsterInfoBox(GameContextService service, Entity monsterEntity, Monster monster) {
        super(new Rectangle(0, 0, 300, 300));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);
        
        OverworldBattleComponent overworldBattleComponent = monsterEntity.overworldBattleComponent;
        if (overworldBattleComponent != null) {
            // Battle entries get a wider box. Only the width is fixed here, because createImage
            // sets the height from the details content.
            this.shape.width = Utils.uiScale(320);
        }
        
        this.alwaysConsumeMouseEvent = true;
        this.service = service;
        this.monsterEntity = monsterEntity;
        this.monster = monster;
        // Must run before the handlers are added, so that resize has a cached image and a final
        // height to work with.
        redraw();
        onCloseExtend(() -> {
            // Deferred with onNext, then sends the last known mouse position to the overworld or
            // dungeon mouse service, whichever is active, so hover state is recomputed once the
            // box no longer covers the map.
            this.service.gameStateManager.onNext(() -> {
                MouseDungeonService mouseDungeonService = this.service.mouseDungeonService;
                MouseOverWorldService mouseOverworldService = this.service.mouseOverWorldService;
                MouseStatus mouseStatus = this.service.mouseStatus;
                boolean isOverworld = this.service.isOverworld;
                if (isOverworld) {
                    mouseOverworldService.mouseMove(mouseStatus.mouse_x, mouseStatus.mouse_y);
                }
                else {
                    mouseDungeonService.mouseMove(mouseStatus.mouse_x, mouseStatus.mouse_y);
                }
            });
        });
        addEventHandlers();
    }
    
    private void addEventHandlers() {
        // Captured because, inside the anonymous classes, this refers to the handler, not the box.
        MonsterInfoBox parent = this;
        final IConsumes<CameraMovedEvent> cameraMoved = new IConsumes<CameraMovedEvent>() {
            @Override
            public void consumeEvent(CameraMovedEvent event) {
                // Every camera move repositions the box. The full image is rebuilt only when the
                // position mode flips, since that decides whether the arrow is drawn.
                boolean wasNormalPosition = parent.normalPosition;
                parent.resize();
                if (parent.normalPosition != wasNormalPosition) {
                    parent.redraw();
                }
            }
        };
        
        final IConsumes<KeyPressedEvent> keyPressed = new IConsumes<KeyPressedEvent>() {
            @Override
            public void consumeEvent(KeyPressedEvent event) {
                // Any key press closes the box, whichever key it is.
                parent.close();
            }
        };
        
        EventBus.subscribe(CameraMovedEvent.class, cameraMoved);
        EventBus.subscribe(KeyPressedEvent.class, keyPressed);
        
        // Handlers are removed on close. Otherwise a closed box would keep moving and redrawing on
        // camera events and would keep reacting to keys.
        this.onCloseExtend(() -> {
            EventBus.unsubscribe(CameraMovedEvent.class, cameraMoved);
            EventBus.unsubscribe(KeyPressedEvent.class, keyPressed);
        });
    }
    
    
    @Override
    public void redraw() {
        // Called twice because createImage sizes the image from shape.height and only sets the
        // real height at its end from the details child. The second pass builds an image whose
        // height matches the height the first pass computed.
        createImage();
        createImage();
        // Positions the box before the arrow step, so normalPosition reflects the new size.
        resize();
        if (this.normalPosition) {
            BufferedImage arrow = ImageBank.instance.getImageUIScaledAlias("location_arrow");
            // Centres the arrow horizontally: a 300-wide box with a 20-wide arrow gives xArrow =
            // 140.
            int xArrow = (int) Math.round((this.shape.width - arrow.getWidth()) / 2.0);
            Graphics2D g = this.newImage.createGraphics();
            arrow = GraphicsUtility.fadeImage(arrow, 0.7f);
            // Drawn at shape.height - uiScale(3), inside the extra strip below the box, so the
            // arrow points down at the monster.
            g.drawImage(arrow, xArrow, this.shape.height - Utils.uiScale(3), null);
        }
    }
    
    private void createImage() {
        int width = this.shape.width;
        int height = this.shape.height;
        // The extra uiScale(16) rows hold the pointer arrow drawn in redraw.
        BufferedImage image = GraphicsUtility.getCompatibleImage(width, height + Utils.uiScale(16), 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        
        int titleBarHeight = Utils.uiScale(34);
        int xAt = 0;
        int yAt = 0;
        Color colorBorder = new Color(0x191E20);
        Color colorTitle = new Color(64.0f / 255.0f, 75.0f / 255.0f, 80.0f / 255.0f, 0.85f);
        Color colorBackground = new Color(56.0f / 255.0f, 66.0f / 255.0f, 69.0f / 255.0f, 0.85f);
        // Border and background use the current shape.height, which may still be the value from
        // the previous pass (see redraw).
        GraphicsUtility.drawBorderArea(g, colorBackground, colorBorder, xAt, yAt, this.shape.width, this.shape.height, 2);
        
        g.setColor(colorTitle);
        g.fillRect(xAt + 2, yAt + 2, width - 4, titleBarHeight);
        
        ColoredStringLine titleNameText = getMonsterInfoBoxName(this.monsterEntity);
        
        g.setColor(Color.white);
        OverworldBattleComponent overworldBattleComponent = this.monsterEntity.overworldBattleComponent;
        // In battle only the centred location name is shown, with no level.
        if (overworldBattleComponent != null) {
            GraphicsUtility.drawCenteredString(g, titleNameText, xAt, yAt + Utils.uiScale(26), this.shape.width);
        }
        else {
            GraphicsUtility.drawString(g, titleNameText, xAt + Utils.uiScale(10), yAt + Utils.uiScale(26));
            
            Integer level = this.monster.level;
            if (level != null) {
                StatsComponent statsComponent = this.monsterEntity.statsComponent;
                if (statsComponent != null) {
                    // Only a positive LevelBonus is added: level 5 with bonus 2 shows 7, and a
                    // zero or negative bonus leaves 5. No level label is drawn when the monster
                    // has no level.
                    int bonus = (int) statsComponent.getTotal(DefinedStatModifiers.LevelBonus);
                    if (bonus > 0) {
                        level += bonus;
                    }
                }
                g.setFont(Utils.uiScale(DefinedFonts.Text17));
                
                String text = GameContextService.L("lvl %1$s", GameContextService.LocalizationDescription.__description__("%1$s is the level of the creature, e.g. \"7\"."), new Object[] {level });
                // Right-aligned so it ends uiScale(15) from the box's right edge, opposite the
                // left-aligned name.
                GraphicsUtility.drawLeftString(g, text, xAt + this.shape.width - Utils.uiScale(15), yAt + Utils.uiScale(26));
            }
        }
        
        // Moves below the title bar plus a two-pixel gap on each side, which is where the details
        // child starts.
        yAt = yAt + Utils.uiScale(2);
        yAt = yAt + titleBarHeight;
        yAt = yAt + Utils.uiScale(2);
        
        xAt = Utils.uiScale(17);
        // Cleared first so that repeated calls (redraw runs this twice) leave exactly one details
        // child.
        this.childItems.clear();
        MonsterInfoDetails locationInfo = new MonsterInfoDetails(this.service, this.monsterEntity, this, this.monster, 2, yAt, this.shape.width - 4, false);
        this.childItems.add(locationInfo);
        // The box's final height is derived from the details content plus a uiScale(6) bottom
        // margin.
        this.shape.height = yAt + locationInfo.shape.height + Utils.uiScale(6);
        this.newImage = image;
    }
    
    private ColoredStringLine getMonsterInfoBoxName(Entity entity) {
        ColoredStringLine texts = new ColoredStringLine();
        NpcComponent npcComponent = entity.npcComponent;
        OverworldBattleComponent battleComponent = entity.overworldBattleComponent;
        Font scaledFont = Utils.uiScale(DefinedFonts.RiseOfKingdom20);
        // Name priority: a battle shows its location name, or "Battle" if it has none, then an
        // NPC's full name, then the monster's own name.
        if (battleComponent != null) {
            Entity battlingLocation = battleComponent.battlingLocation;
            String textBattle;
            if (battlingLocation != null) {
                textBattle = GameContextService.L(battlingLocation.overworldLocationComponent.overworldLocation.getNameText());
            }
            else {
                textBattle = GameContextService.L("Battle");
            }
            texts.add(textBattle, Color.white, scaledFont);
        }
        else if (npcComponent != null) {
            texts.add(GameContextService.L(entity.npcComponent.getFullNameText()), Color.white, scaledFont);
        }
        else {
            texts.add(GameContextService.L(this.monster.nameText), Color.white, scaledFont);
        }
        
        // The life suffix is read from this box's monsterEntity, and is shown only for entities
        // that follow the player and have a life component.
        MapBehaviorComponent mapBehavior = this.monsterEntity.mapBehaviorComponent;
        LifeComponent lifeComponent = this.monsterEntity.lifeComponent;
        if (mapBehavior != null && lifeComponent != null) {
            if (mapBehavior.followPlayer) {
                texts.add("  (" + lifeComponent.getLife() + "/" + lifeComponent.getTotalLife() + ")", DefinedColors.PanelText, Utils.uiScale(DefinedFonts.Text15));
            }
        }
        return texts;
    }
    
    @Override
    public void resize() {
        CameraManager cameraManager = this.service.cameraManager;
        EntityRenderService entityRenderService = this.service.entityRenderService;
        
        int tileSize = cameraManager.tileSize;
        MapPosition position = this.monsterEntity.getMapPosition();
        // Anchors at the tile's horizontal centre and a quarter tile above its top. The box's
        // bottom edge sits there, raised further by the sprite's overhead offset.
        int xStart = cameraManager.convertTileToPixelX(position.x + 0.5);
        int yStart = cameraManager.convertTileToPixelY(position.y - 0.25);
        int xNew = xStart - Utils.half(this.shape.width);
        int yNew = yStart - this.shape.height;
        yNew = yNew + entityRenderService.getSpriteOverheadOffset(this.monsterEntity);
        int width = this.monster.size.width;
        // For wider monsters the anchor shifts right by half the extra tiles: width 2 and tileSize
        // 32 add 16 pixels, centring over the two-tile footprint.
        if (width > 1) {
            xNew = (int) (xNew + (width - 1.0) * tileSize * 0.5);
        }
        
        this.normalPosition = true;
        // If the box would go off the top of the screen, it flips to just below the monster, 0.8
        // tiles down.
        if (yNew < 0) {
            yNew = cameraManager.convertTileToPixelY(position.y + 0.8);
            this.normalPosition = false;
        }
        if (xNew < 0) {
            xNew = 0;
            this.normalPosition = false;
        }
        // Shifts the box left by however much it overhangs the right edge: with xNew 900, width
        // 300 and screen width 1100, the overhang is 100 and xNew becomes 800.
        int xDifference = xNew + this.shape.width - this.service.gameStateManager.getScreenWidth();
        if (xDifference > 0) {
            xNew = xNew - xDifference;
            this.normalPosition = false;
        }
        this.move(xNew, yNew);
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        // Drawn before the box image, so the box covers the outline wherever the two overlap.
        drawTileHighlight(g);
        if (this.newImage != null) {
            g.drawImage(newImage, this.shape.x, this.shape.y, null);
        }
    }
    
    private void drawTileHighlight(Graphics2D g) {
        if (this.monsterEntity == null) {
            return;
        }
        Color colorTileHighlight = new Color(0x839286);
        MapPosition position = this.monsterEntity.getMapPosition();
        
        int tileSize = this.service.cameraManager.tileSize;
        // Recomputed each frame from the camera, so the outline follows the tile while the view
        // scrolls, even between resize calls.
        final int xCo = this.service.cameraManager.convertTileToPixelX(position.x);
        final int yCo = this.service.cameraManager.convertTileToPixelY(position.y);
        int width = this.monster.size.width;
        int height = this.monster.size.height;
        // The outline spans the monster's whole footprint in tiles. Two nested rectangles give it
        // a two-pixel thickness.
        int widthSize = tileSize * width;
        int heightSize = tileSize * height;
        g.setColor(colorTileHighlight);
        g.drawRect(xCo, yCo, widthSize, heightSize);
        g.drawRect(xCo + 1, yCo + 1, widthSize - 2, heightSize - 2);
    }
}
