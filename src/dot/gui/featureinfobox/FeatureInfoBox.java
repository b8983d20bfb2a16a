/*
 * Shows a floating panel for a map feature: a title bar with the feature's localized name above a
 * FeatureInfoDetails body, plus a double outline around the feature's tiles. redraw renders the
 * panel into a cached image, rebuilds its single child, then calls resize, which centres the panel
 * above the feature and clamps it to the screen. The normalPosition flag that resize sets decides
 * whether the pointing arrow is painted. Camera moves re-run resize and redraw only when that flag
 * flips, any key press closes the panel, and closing drops both subscriptions and replays the
 * mouse position.
 */
package dot.gui.featureinfobox;

import dot.GameContextService;
import dot.controls.MouseDungeonService;
import dot.data.ImageBank;
import dot.engine.component.Entity;
import dot.engine.component.OverworldBattleComponent;
import dot.events.CameraMovedEvent;
import dot.events.KeyPressedEvent;
import dot.gui.DefinedFonts;
import dot.gui.EntityRenderService;
import dot.gui.Pane;
import dot.gui.overworld.overworldLocation.OverworldLocationPaneDetails;
import dot.items.IConsumes;
import dot.mapgen3.Feature;
import dot.render.Redrawable;

import dalrovel.Utils;
import dalrovel.camera.CameraManager;
import dalrovel.eventbus.EventBus;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.map.MapPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class FeatureInfoBox extends Pane implements ScreenSizeDependent, Redrawable {

    private final GameContextService service;
    public final Entity featureEntity;
    public final Feature feature;
    protected ScreenInfo screenInfo;
    private OverworldLocationPaneDetails locationDetails;
    /**
     * True when the last resize left the panel centred above the feature with no clamping; only
     * then does redraw paint the arrow.
     */
    private boolean normalPosition;
    /**
     * Finished panel bitmap that _draw paints at the pane's position; _draw skips it while it is
     * null.
     */
    private BufferedImage newImage;

    public FeatureInfoBox(GameContextService service, Entity featureEntity, Feature feature) {
        // The 300 by 300 base size is scaled for the UI, but the height is only a starting value
        // that createImage replaces with the measured content height.
        super(new Rectangle(0, 0, 300, 300));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        OverworldBattleComponent overworldBattleComponent = featureEntity.overworldBattleComponent;

        // Bigger for displays with enemies
        if (overworldBattleComponent != null)
            shape.width = Utils.uiScale(320);

        alwaysConsumeMouseEvent = true;
        this.service = service;
        this.featureEntity = featureEntity;
        this.feature = feature;

        // redraw reads service, featureEntity and feature, so it has to follow the assignments
        // above.
        redraw();
        onCloseExtend(() ->
        {
            service.gameStateManager.onNext(() ->
            {
                MouseDungeonService mouseWorldService = service.mouseDungeonService;

                // this will force a pick up of items under mouse;
                mouseWorldService.mouseMove(service.mouseStatus.mouse_x, service.mouseStatus.mouse_y);
            });
        });

        addEventHandlers();
    }

    private void addEventHandlers() {
        // Captured because inside the anonymous listeners below, this refers to the listener
        // rather than the panel.
        FeatureInfoBox parent = this;

        IConsumes cameraMoved = new IConsumes<CameraMovedEvent>() {
            @Override
            public void consumeEvent(CameraMovedEvent payload) {
                // Only a change of normalPosition alters the picture, since the arrow appears or
                // vanishes; a plain camera move just repositions the cached image.
                boolean wasNormalPosition = parent.normalPosition;
                parent.resize();
                if (parent.normalPosition != wasNormalPosition) {
                    parent.redraw();
                }
            }
        };

        IConsumes keyPressed = new IConsumes<KeyPressedEvent>() {
            @Override
            public void consumeEvent(KeyPressedEvent payload) {
                parent.close();
            }
        };

        EventBus.subscribe(CameraMovedEvent.class, cameraMoved);

        EventBus.subscribe(KeyPressedEvent.class, keyPressed);

        // The same listener instances are unsubscribed on close, so a closed panel stops reacting
        // to camera moves and key presses.
        onCloseExtend(() ->
        {
            EventBus.unsubscribe(CameraMovedEvent.class, cameraMoved);
            EventBus.unsubscribe(KeyPressedEvent.class, keyPressed);
        });
    }

    @Override
    public void redraw() {
        // Run twice because createImage sizes the bitmap and border from the current shape.height
        // and only sets the content height at its end. At UI scale 1 with a 120 pixel body, the
        // first pass draws a 300 pixel frame and sets the height to 2 + 34 + 2 + 120 + 6 = 164, so
        // the second pass draws a 164 pixel frame.
        createImage();
        createImage();

        // resize comes after the image build because it centres the panel on the final width and
        // height.
        resize();

        // The arrow is drawn only when the pane sits unclamped above the feature. A camera move
        // that changes normalPosition redraws the pane, so the arrow follows it.
        if (normalPosition) {
            BufferedImage arrow = ImageBank.instance.getImageUIScaledAlias("location_arrow");
            // Centres the arrow horizontally and starts it 3 scaled pixels above the bottom edge,
            // so it overlaps the border and hangs into the spare strip below.
            int xArrow = (int) Math.round((shape.width - arrow.getWidth()) / 2.0);
            Graphics2D g = newImage.createGraphics();
            arrow = GraphicsUtility.fadeImage(arrow, 0.7f);
            g.drawImage(arrow, xArrow, shape.height - Utils.uiScale(3), null);
            g.dispose();
        }
    }

    private void createImage() {
        int width = shape.width;
        int height = shape.height;
        // The extra scaled 16 rows below the panel leave room for the arrow.
        BufferedImage image = GraphicsUtility.getCompatibleImage(width, height + Utils.uiScale(16), 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        int titleBarHeight = Utils.uiScale(34);
        int xAt = 0;
        int yAt = 0;

        Color colorBorder = new Color(0x191E20);
        Color colorTitle = new Color(0.25098039f, 0.29411766f, 0.31372549f, 0.85f);
        Color colorBackground = new Color(0.21960784f, 0.25882354f, 0.27058825f, 0.85f);

        // Border and background cover only shape.width by shape.height; the strip below is left
        // unpainted.
        GraphicsUtility.drawBorderArea(g, colorBackground, colorBorder, xAt, yAt, shape.width, shape.height, 2);

        g.setColor(colorTitle);
        // The title fill sits inside the 2 pixel border, hence the offset of 2 and the width minus
        // 4.
        g.fillRect(xAt + 2, yAt + 2, width - 4, titleBarHeight);

        String titleNameText = GameContextService.L(featureEntity.getNameText());

        g.setColor(Color.white);
        g.setFont(Utils.uiScale(DefinedFonts.RiseOfKingdom20));
        g.drawString(titleNameText, xAt + Utils.uiScale(10), yAt + Utils.uiScale(26));
        g.dispose();

        // The body starts below the border, the title bar and a 2 pixel gap, which is 38 pixels at
        // UI scale 1.
        yAt += Utils.uiScale(2);
        yAt += titleBarHeight;
        yAt += Utils.uiScale(2);

        xAt = Utils.uiScale(17);

        // Cleared first so repeated redraws keep exactly one details child.
        childItems.clear();
        // An x of 2 and a width of shape.width - 4 keep the body inside the border.
        FeatureInfoDetails locationInfo = new FeatureInfoDetails(service, featureEntity, this, feature, 2, yAt, shape.width - 4, false);

        childItems.add(locationInfo);

        shape.height = yAt + locationInfo.shape.height + Utils.uiScale(6);

        newImage = image;
    }

    @Override
    public void resize() {
        CameraManager cameraManager = service.cameraManager;
        EntityRenderService entityRenderService = service.entityRenderService;
        int tileSize = cameraManager.tileSize;

        // This is always x plus .5
        MapPosition position = featureEntity.getMapPosition();
        // The anchor is the horizontal middle of the feature's first tile, a quarter tile above
        // its top.
        int xStart = cameraManager.convertTileToPixelX(position.x + 0.5);
        int yStart = cameraManager.convertTileToPixelY(position.y - 0.25);

        // Centres the panel on the anchor, with its bottom edge at the anchor.
        int xNew = xStart - Utils.half(shape.width);
        int yNew = yStart - shape.height;

        yNew += entityRenderService.getSpriteOverheadOffset(featureEntity);

        int width = feature.width;

        // A wider feature shifts the panel right by half the extra tiles, centring it on the whole
        // footprint: width 3 at tileSize 32 adds (3 - 1) * 32 * 0.5 = 32 pixels.
        if (width > 1) {
            xNew += (width - 1.0) * tileSize * 0.5;
        }

        // Starts from the unclamped placement; each correction below clears the flag.
        normalPosition = true;

        // The panel will start off the top of the screen!
        if (yNew < 0) {
            // The panel will be better put below.
            yNew = cameraManager.convertTileToPixelY(position.y + 0.8);
            normalPosition = false;
        }

        // The panel will start off the left of the screen!
        if (xNew < 0) {
            xNew = 0;
            normalPosition = false;
        }

        // The panel will go off the right of the screen!
        int xDifference = xNew + shape.width - service.gameStateManager.getScreenWidth();
        if (xDifference > 0) {
            xNew -= xDifference;
            normalPosition = false;
        }

        move(xNew, yNew);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The outline is drawn first, so the panel covers it where they overlap.
        drawTileHighlight(g);

        if (newImage != null)
            g.drawImage(newImage, shape.x, shape.y, null);
    }

    private void drawTileHighlight(Graphics2D g) {
        if (featureEntity == null) {
            return;
        }

        Color colorTileHighlight = new Color(8622726);

        MapPosition position = featureEntity.getMapPosition();
        int tileSize = service.cameraManager.tileSize;

        int xCo = service.cameraManager.convertTileToPixelX(position.x);
        int yCo = service.cameraManager.convertTileToPixelY(position.y);

        int width = feature.width;
        int height = feature.height;

        // The outline spans the feature's full footprint: a 2 by 1 feature at tileSize 32 gives a
        // 64 by 32 rectangle, and the inset second rectangle makes the line two pixels thick.
        int widthSize = tileSize * width;
        int heightSize = tileSize * height;

        g.setColor(colorTileHighlight);

        g.drawRect(xCo, yCo, widthSize, heightSize);
        g.drawRect(xCo + 1, yCo + 1, widthSize - 2, heightSize - 2);
    }
}
