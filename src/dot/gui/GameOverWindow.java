/*
 * Shows a full-screen death screen made of layered artwork, a headline, the character summary and
 * the cause of death, plus load-game and main-menu buttons. The constructor builds the texts and
 * buttons and then calls resize. resize scales the artwork on a background thread, places the
 * buttons and texts from the resulting scale ratio, and renders every static part into one cached
 * image. update waits briefly, fades the screen in and afterwards drifts three smoke layers
 * sideways, while _draw paints the cache and the smoke at the current fade alpha. The background
 * thread and the render thread share state through volatile fields and a generation counter.
 */
package dot.gui;

import dot.GameContextService;
import dot.loading.filecache.CacheLoadUtil;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class GameOverWindow extends Pane implements ScreenSizeDependent, IUpdater {

    private final ScreenInfo info;
    private final ComplexButton restartButton;
    private final ComplexButton mainMenuButton;
    private final ComplexButton enterUnderworld;
    private final String deathString;
    private final GameContextService service;
    private String charString;
    /**
     * Images come in pairs: the Original field is loaded from disk on first use and kept, and the
     * unsuffixed field holds a copy rescaled for the current pane size.
     */
    private BufferedImage deathCharacter;
    private BufferedImage deathCharacterOriginal;
    private BufferedImage radialBackground;
    private BufferedImage radialBackgroundOriginal;
    private BufferedImage gradientBackground;
    private BufferedImage gradientBackgroundOriginal;
    private int cardX;
    private int cardY;
    private BufferedImage card;
    private BufferedImage cardOriginal;
    private int fireGlowX;
    private int fireGlowY;
    private BufferedImage fireGlow;
    private BufferedImage fireGlowOriginal;
    private BufferedImage smoke1Original;
    private BufferedImage smoke1;
    private BufferedImage smoke2Original;
    private BufferedImage smoke2;
    private BufferedImage smoke3Original;
    private BufferedImage smoke3;
    private int smoke1X;
    private int smoke2X;
    private int smoke3X;
    private int smoke1Y;
    private int smoke2Y;
    private int smoke3Y;
    /**
     * Vertical shift that pushes the scaled artwork to the bottom of the pane; scaleImages sets it
     * last, and most y positions add it.
     */
    private int offsetY;
    private int scaleWidth;
    private int scaleHeight;
    /**
     * Pane width divided by the source width of the character image; every artwork size, offset
     * and font scale is derived from it.
     */
    private double scaleRatio;
    private int columnX;
    private int diedY;
    private int columnWidth;
    private int gameOverY;
    private int detailsY;
    private int detailsY2;
    /**
     * Opacity of the whole screen, from 0 to 1. update raises it, and it is applied both as a draw
     * composite and as the alpha of the button colours.
     */
    public float fadeAlpha = 0f;
    /**
     * Largest sideways drift of each smoke layer in either direction, in pixels; the smoke images
     * are also widened by twice this amount.
     */
    private int smokeShiftAmount = 30;
    private int smokeShiftSpeed = 8; // pixels per second
    double wait1 = 0.8; // seconds
    /**
     * Current drift of smoke layer 1, kept near the range minus to plus smokeShiftAmount; the
     * matching Up flag gives its direction, and layers 2 and 3 work the same way.
     */
    double smoke1Count = 0.0f;
    boolean smoke1Up;
    double smoke2Count = 0.0f;
    boolean smoke2Up;
    double smoke3Count = 0.0f;
    boolean smoke3Up;
    /**
     * Written by the scaling thread and read on the render thread, so it is volatile. It stays
     * null until the first scaling pass ends, and each new cache is assigned only after it is
     * fully drawn.
     */
    private volatile BufferedImage cacheImage;
    private volatile boolean loadFinished;
    /**
     * Makes scaling passes run one at a time, so two background threads never rescale images or
     * rebuild the cache together.
     */
    private final Object scaleLock = new Object();
    /**
     * Incremented for each resize request; a background pass that finds a newer number has been
     * issued skips its work.
     */
    private volatile int resizeGeneration;
    /**
     * Multiplied by scaleRatio * 0.5 to give font scale factors; for example, a scaleRatio of 0.5
     * gives 3.663 * 0.25, about 0.916.
     */
    private final float translationRatio = 3.663f;

    public GameOverWindow(ScreenInfo info, GameContextService service, LocalizableText killedBy) {
        super(new Rectangle(0, 0, info.getScreenWidth(),
                info.getScreenHeight()));
        loadFinished = false;
        this.info = info;
        this.service = service;

        int wisdomLevel = service.playerSkills.wisdom;
        charString = GameContextService.L("%1$s, level %2$s %3$s",
                GameContextService.LocalizationDescription.__description__("%1$s is the name of the player character.\n\n%2$s is the player character level, e.g. \"1\".\n\n%3$s is the name of the player character's "
                        + "class, e.g. \"Knight\".\n"),
                new Object[]{service.playerName, wisdomLevel, service.playerClass});
        deathString = GameContextService.L(
                "Killed by %1$s",
                GameContextService.LocalizationDescription.__description__("%1$s is the reason for the player character's death, e.g. a name of a creature that\n"
                        + "killed the player character, or a name of the condition that resulted in the player\n"
                        + "character's death.\n"),
                new Object[]{killedBy});

        // These sizes are only starting values; updatePositions overwrites the button bounds and
        // fonts once the artwork has been scaled.
        int buttonWidth = Utils.uiScale(120);
        int buttonHeight = Utils.uiScale(30);
        int buttonMargin = Utils.uiScale(10);

        restartButton = new ComplexButton(GameContextService.serviceLocator,
                shape.x, shape.y, buttonWidth,
                GameContextService.L("Load Game"),
                () -> service.guiCreationService.showLoadGame());
        restartButton.shape.height = buttonHeight;

        mainMenuButton = new ComplexButton(GameContextService.serviceLocator,
                shape.x + buttonWidth + buttonMargin,
                shape.y, buttonWidth,
                GameContextService.L("Main Menu"),
                () -> service.gameStateService.enterMainMenu());
        mainMenuButton.shape.height = buttonHeight;
        enterUnderworld = new ComplexButton(GameContextService.serviceLocator,
                shape.x + buttonWidth + buttonMargin,
                shape.y + buttonHeight, buttonWidth,
                GameContextService.L("Enter the Underworld"),
                null /* action */);
        // The tooltip is attached only when a tooltip placement service exists; otherwise the
        // button has no tooltip creator.
        if (service.toolTipPositionService != null) {
            enterUnderworld.tooltipCreator = (parent, x, y)
                    -> {
                LocalizableText title = LocalizableText.T("NOT AVAILABLE");
                LocalizableText text = LocalizableText.T("This is a planned feature and not yet complete.");
                SimpleToolTip toolTip = new SimpleToolTip(title, text, x, y);
                service.toolTipPositionService.placeRightLeftTop(toolTip, parent);
                return toolTip;
            };
        }
        enterUnderworld.shape.height = buttonHeight;

        styleButton(enterUnderworld);

        // Normal and hover backgrounds share one colour, and the hover border matches the normal
        // border, so hovering does not change this button's look.
        enterUnderworld.backgroundColor = new Color(0x83715C);
        enterUnderworld.hoverBackgroundColor = new Color(0x83715C);
        enterUnderworld.hoverBorderColor = enterUnderworld.borderColor;

        // Each styleButton call also applies fadeAlpha, still 0 here, to all three buttons'
        // colours, so the custom colours set above start fully transparent as well.
        styleButton(mainMenuButton);
        styleButton(restartButton);

        addChildItem(restartButton);
        addChildItem(mainMenuButton);

        // Each smoke layer starts at a random drift, and the directions alternate, so the three
        // layers do not move in step.
        smoke1Count = Utils.randInt(-smokeShiftAmount, smokeShiftAmount);
        smoke1Up = true;
        smoke2Count = Utils.randInt(-smokeShiftAmount, smokeShiftAmount);
        smoke2Up = false;
        smoke3Count = Utils.randInt(-smokeShiftAmount, smokeShiftAmount);
        smoke3Up = true;

        // Starts the first background scaling pass; until it finishes, _draw paints nothing and
        // update does nothing.
        resize();

    }

    /**
     * Applies the shared colour scheme and font to one button; its width is set to an unscaled
     * 120, which updatePositions replaces later. The final block sets the alpha on all three
     * button fields, not only on the argument, so all three must already be assigned before the
     * first call, or field access on a null button throws.
     */
    private void styleButton(ComplexButton button) {
        button.textFont = Utils.uiScale(DefinedFonts.Text16);
        button.textColor = Color.BLACK;
        button.shape.width = 120;

        button.backgroundColor = new Color(0xBC9C75);
        // A fully transparent border: the colour value is 0 and the has-alpha flag is set.
        button.borderColor = new Color(0, true);
        button.borderSize = 2;
        button.hoverBorderColor = new Color(0x808080);
        button.hoverBackgroundColor = new Color(0xEECA9B);

        restartButton.backgroundColor = GraphicsUtility
                .setAlpha(restartButton.backgroundColor, fadeAlpha);
        restartButton.textColor = GraphicsUtility
                .setAlpha(restartButton.textColor, fadeAlpha);
        mainMenuButton.backgroundColor = GraphicsUtility
                .setAlpha(mainMenuButton.backgroundColor, fadeAlpha);
        mainMenuButton.textColor = GraphicsUtility
                .setAlpha(mainMenuButton.textColor, fadeAlpha);

        enterUnderworld.backgroundColor = GraphicsUtility
                .setAlpha(enterUnderworld.backgroundColor, fadeAlpha);
        enterUnderworld.textColor = GraphicsUtility
                .setAlpha(enterUnderworld.textColor, fadeAlpha);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The original composite is put back at the end so the fade alpha does not carry over to
        // anything drawn after this pane.
        Composite oldComposite = g.getComposite();

        // Nothing is drawn until the first background pass has published the cached image.
        if (cacheImage == null) {
            return;
        }

        int x = shape.x + 0;
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fadeAlpha));
        g.drawImage(cacheImage, x, 0, null);

        // A smoke layer's left edge is x - smokeShiftAmount + drift. With drift 30 it starts at x,
        // and with drift -30 it starts at x - 60. The 60 pixels of extra width keep the unshifted
        // span covered in both cases.
        if (smoke2 != null) {
            g.drawImage(smoke2, x - smokeShiftAmount + (int) smoke2Count + smoke2X, smoke2Y + offsetY, null);
        }

        if (smoke3 != null) {
            g.drawImage(smoke3, x - smokeShiftAmount + (int) smoke3Count + smoke3X, smoke3Y + offsetY, null);
        }

        // Layer 1 is painted last, so it lies over layers 2 and 3.
        if (smoke1 != null) {
            g.drawImage(smoke1, x - smokeShiftAmount + (int) smoke1Count + smoke1X, smoke1Y + offsetY, null);
        }

        g.setComposite(oldComposite);
    }

    /**
     * The cheap geometry is done on the caller's thread, and the slow image work is handed to a
     * new thread.
     */
    @Override
    public void resize() {
        // set scale parameters
        this.shape.height = info.getScreenHeight();
        this.shape.width = info.getScreenWidth();

        // Width is capped at 3000 pixels; on a 3840-wide screen the pane becomes 3000 wide and is
        // centred at x = round(840 / 2) = 420.
        if (this.shape.width > 3000) {
            this.shape.width = 3000;
        }

        int x = (int) Math
                .round((info.getScreenWidth() - this.shape.width) / 2.0);
        // Height always equals the screen height, so y works out to 0.
        int y = (int) Math.round((info.getScreenHeight() - this.shape.height)
                / 2.0);

        move(x, y);

        // image scaling is slow, so it runs on a background thread
        final int generation = ++resizeGeneration;
        // If resize is called again before this thread gets the lock, the newer generation number
        // makes this thread return without work, so only the latest pending request is scaled. A
        // pass that has already passed the check runs to the end.
        Thread thread = new Thread(() -> {
            synchronized (scaleLock) {
                if (generation != resizeGeneration) {
                    return;
                }
                scaleImages();
                // The order matters: scaleImages sets scaleRatio and offsetY, updatePositions
                // reads them, and createCacheImage draws the layers and text positions that both
                // produce.
                updatePositions();
                createCacheImage();
                // Set only after the cache exists, so update cannot start the wait and fade before
                // there is something to show.
                loadFinished = true;
            }
        });
        thread.start();
    }

    /**
     * Places the buttons and the text column from fixed artwork offsets multiplied by scaleRatio *
     * 0.5. With scaleRatio 0.5, the load button's left edge is shape.x + round(2730 * 0.25) =
     * shape.x + 683.
     */
    private void updatePositions() {

        this.restartButton.shape.x = this.shape.x
                + (int) Math.round(2730 * this.scaleRatio * 0.5);
        this.restartButton.shape.y = this.offsetY
                + (int) Math.round(1700 * this.scaleRatio * 0.5);
        this.restartButton.shape.width = (int) Math
                .round(439.56f * this.scaleRatio * 0.5);
        this.restartButton.shape.height = (int) Math
                .round(124.542f * this.scaleRatio * 0.5);
        restartButton.textFont = Utils.scale(DefinedFonts.Text20, (float) (translationRatio * this.scaleRatio
                * 0.5f));
        restartButton.resetFontOffset();
        // fitToScreen runs before the main-menu button copies the load button's bounds, so that
        // button follows whatever bounds fitToScreen leaves.
        fitToScreen(restartButton, info);
        // The main-menu button sits 20 unscaled pixels to the right of the load button and shares
        // its size, row and font.
        this.mainMenuButton.shape.x = this.restartButton.shape.x
                + this.restartButton.shape.width + 20;
        this.mainMenuButton.shape.y = this.restartButton.shape.y;
        this.mainMenuButton.shape.width = this.restartButton.shape.width;
        this.mainMenuButton.shape.height = this.restartButton.shape.height;
        this.mainMenuButton.textFont = this.restartButton.textFont;
        this.mainMenuButton.resetFontOffset();
        fitToScreen(mainMenuButton, info);

        // This button is indented 20 pixels and placed 40 pixels below the first row; neither gap
        // scales.
        this.enterUnderworld.shape.x = this.restartButton.shape.x
                + 20;
        this.enterUnderworld.shape.y = this.restartButton.shape.y
                + this.restartButton.shape.height + 40;
        this.enterUnderworld.shape.width = (int) Math
                .round(695.97f * this.scaleRatio * 0.5);
        this.enterUnderworld.shape.height = this.restartButton.shape.height;

        this.enterUnderworld.textFont = Utils.scale(DefinedFonts.Text18, (float) (translationRatio * this.scaleRatio
                * 0.5f));
        enterUnderworld.resetFontOffset();

        // texts
        this.columnX = (int) Math.round(2625 * this.scaleRatio * 0.5);
        this.columnWidth = (int) Math.round(1121 * this.scaleRatio * 0.5);
        this.gameOverY = this.offsetY
                + (int) Math.round(350 * this.scaleRatio * 0.5);
        this.diedY = this.gameOverY
                + (int) Math.round(180 * this.scaleRatio * 0.5);
        this.detailsY = this.diedY
                + (int) Math.round(260 * this.scaleRatio * 0.5);
        this.detailsY2 = this.detailsY
                + (int) Math.round(85 * this.scaleRatio * 0.5);
    }

    /**
     * Loads each source image on first use and rescales it for the current pane. The character
     * image sets scaleRatio so that its width fills the pane. Every other layer reuses that ratio,
     * except the gradient, which is stretched to the full pane size.
     */
    private void scaleImages() {
        String scale = "_half";

        if (this.deathCharacterOriginal == null) {
            this.deathCharacterOriginal = CacheLoadUtil
                    .loadImageIgnoreCache("/modules/mainmenu/data/images/death/death_character" + scale + ".png");
        }
        // Without the character image no ratio can be computed, so the method returns before
        // scaling anything else, and the other fields, offsetY included, keep their previous
        // values.
        if (this.deathCharacterOriginal == null) {
            return;
        }

        // Example: a 1500-wide pane and a 2000-wide source give a scaleRatio of 0.75, so a
        // 1200-tall source becomes 900 tall.
        this.scaleRatio
                = (double) this.shape.width / this.deathCharacterOriginal.getWidth();
        this.scaleWidth = this.shape.width;
        this.scaleHeight = (int) Math.round(
                this.deathCharacterOriginal.getHeight() * scaleRatio);

        this.deathCharacter = GraphicsUtility.scaleImageNice(
                this.deathCharacterOriginal, this.scaleWidth, this.scaleHeight);

        // background
        if (radialBackgroundOriginal == null) {
            this.radialBackgroundOriginal = CacheLoadUtil
                    .loadImageIgnoreCache("/modules/mainmenu/data/images/death/radial_background" + scale + ".png");
        }
        if (this.radialBackgroundOriginal != null) {
            this.radialBackground = GraphicsUtility.scaleImageNice(
                    this.radialBackgroundOriginal, this.scaleWidth,
                    this.scaleHeight);
        }

        if (this.gradientBackgroundOriginal == null) {
            this.gradientBackgroundOriginal = CacheLoadUtil
                    .loadImageIgnoreCache(
                            "/modules/mainmenu/data/images/death/gradient_background" + scale + ".png");
        }
        if (this.gradientBackgroundOriginal != null) {
            this.gradientBackground
                    = GraphicsUtility.scaleImageNice(
                            this.gradientBackgroundOriginal, this.shape.width,
                            this.shape.height);
        }

        if (this.cardOriginal == null) {
            String name = "/modules/mainmenu/data/images/death/deathcards/death_"
                    + service.playerClass.toLowerCase() + scale + ".png";
            this.cardOriginal = CacheLoadUtil.loadImageIgnoreCache(name);
        }

        if (this.cardOriginal != null) {

            int newWidth = (int) Math.round(this.cardOriginal.getWidth()
                    * scaleRatio);
            int newHeight = (int) Math.round(this.cardOriginal.getHeight()
                    * scaleRatio);
            if (cardOriginal != null) {
                this.card = GraphicsUtility
                        .scaleImageNice(cardOriginal, newWidth, newHeight);
                // Card offsets carry the extra 0.5 factor: with scaleRatio 0.5, cardX = round(1159
                // * 0.25) = 290.
                this.cardX = (int) Math.round(1159 * scaleRatio * 0.5);
                this.cardY = (int) Math.round(903 * scaleRatio * 0.5);
            }
        }

        if (this.fireGlowOriginal == null) {
            this.fireGlowOriginal = CacheLoadUtil
                    .loadImageIgnoreCache("/modules/mainmenu/data/images/death/fire_glow" + scale + ".png");
        }

        if (this.fireGlowOriginal != null) {
            int newWidth = (int) Math.round(this.fireGlowOriginal.getWidth()
                    * scaleRatio);
            int newHeight = (int) Math.round(this.fireGlowOriginal.getHeight()
                    * scaleRatio);

            this.fireGlow = GraphicsUtility
                    .scaleImageNice(this.fireGlowOriginal, newWidth, newHeight);
            // Unlike the card offsets, the glow offsets have no 0.5 factor: with scaleRatio 0.5,
            // fireGlowX = round(894 * 0.5) = 447.
            this.fireGlowX = (int) Math.round(894 * scaleRatio);
            this.fireGlowY = (int) Math.round(483 * scaleRatio);
        }

        if (this.smoke1Original == null) {
            this.smoke1Original = CacheLoadUtil
                    .loadImageIgnoreCache("/modules/mainmenu/data/images/death/smoke1" + scale + ".png");
        }
        if (this.smoke1Original != null) {
            int newWidth = (int) Math.round(this.smoke1Original.getWidth()
                    * scaleRatio);
            int newHeight = (int) Math.round(this.smoke1Original.getHeight()
                    * scaleRatio);
            // The width grows by 2 * smokeShiftAmount after scaling, which lets _draw shift the
            // layer sideways without exposing its edge.
            this.smoke1 = GraphicsUtility.scaleImageNice(this.smoke1Original,
                    newWidth + this.smokeShiftAmount * 2, newHeight);
            this.smoke1X = 0;
            // Smoke is aligned to the bottom of the scaled artwork; offsetY is added at draw time.
            this.smoke1Y = this.scaleHeight - this.smoke1.getHeight();
        }

        if (this.smoke2Original == null) {
            this.smoke2Original = CacheLoadUtil
                    .loadImageIgnoreCache("/modules/mainmenu/data/images/death/smoke2" + scale + ".png");
        }
        if (this.smoke2Original != null) {
            int newWidth = (int) Math.round(this.smoke2Original.getWidth()
                    * scaleRatio);
            int newHeight = (int) Math.round(this.smoke2Original.getHeight()
                    * scaleRatio);
            this.smoke2 = GraphicsUtility.scaleImageNice(this.smoke2Original,
                    newWidth + this.smokeShiftAmount * 2, newHeight);
            this.smoke2X = 0;
            this.smoke2Y = this.scaleHeight - this.smoke2.getHeight();
        }

        if (this.smoke3Original == null) {
            this.smoke3Original = CacheLoadUtil
                    .loadImageIgnoreCache("/modules/mainmenu/data/images/death/smoke3" + scale + ".png");
        }
        if (this.smoke3Original != null) {
            int newWidth = (int) Math.round(this.smoke3Original.getWidth()
                    * scaleRatio);
            int newHeight = (int) Math.round(this.smoke3Original.getHeight()
                    * scaleRatio);
            this.smoke3 = GraphicsUtility.scaleImageNice(this.smoke3Original,
                    newWidth + this.smokeShiftAmount * 2, newHeight);
            this.smoke3X = 0;
            this.smoke3Y = this.scaleHeight - this.smoke3.getHeight();
        }

        // When the artwork is shorter than the pane it is pushed to the bottom; for example, a
        // pane 1080 tall and art 900 tall give an offsetY of 180. When the art is taller, offsetY
        // is 0 and the lower part falls outside the pane.
        this.offsetY = Math.max(0, this.shape.height - this.scaleHeight);
    }

    /**
     * Renders every static layer and text line once into a new pane-sized image, from back to
     * front: gradient, radial background, fire glow, card, character, then four text lines. The
     * finished image is published with one volatile write at the end, so _draw sees either the old
     * cache or the complete new one.
     */
    private void createCacheImage() {
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(
                shape.width, shape.height,
                6);

        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        if (this.gradientBackground != null) {
            // The gradient is drawn from the pane top without offsetY because it was stretched to
            // the pane size; the later layers follow the bottom-aligned artwork.
            g.drawImage(this.gradientBackground, 0, 0, null);
        }
        if (this.radialBackground != null) {
            g.drawImage(this.radialBackground, 0, 0 + offsetY, null);
        }

        if (this.fireGlow != null) {
            g.drawImage(this.fireGlow, fireGlowX, fireGlowY + offsetY, null);
        }

        if (this.card != null) {
            g.drawImage(this.card, this.cardX, this.cardY + this.offsetY, null);
        }

        if (this.deathCharacter != null) {
            g.drawImage(this.deathCharacter, 0, 0 + this.offsetY, null);
        }

        g.setColor(Color.WHITE);

        g.setColor(new Color(0xEDB67C));
        // Headline and detail fonts start at fixed sizes and use the same scale factor as the
        // buttons, so the text keeps its size relative to the artwork.
        g.setFont(Utils.scale(DefinedFonts.PaneTitle.deriveFont(30f), (float) (translationRatio * this.scaleRatio *
                0.5f)));
        GraphicsUtility.drawCenteredString(g, GameContextService.L("GAME OVER"), this.columnX, this.gameOverY,
                this.columnWidth);

        g.setFont(Utils.scale(DefinedFonts.PaneTitle.deriveFont(54f), (float) (translationRatio * this.scaleRatio *
                0.5f)));
        GraphicsUtility.drawCenteredString(g, GameContextService.L("YOU DIED"), this.columnX, this.diedY, this.columnWidth);

        g.setColor(new Color(0xF8BE86));
        g.setFont(Utils.scale(DefinedFonts.Text24, (float) (translationRatio * this.scaleRatio * 0.5f)));
        GraphicsUtility.drawCenteredString(g, this.charString, this.columnX, this.detailsY, this.columnWidth);

        g.setFont(Utils.scale(DefinedFonts.Text20Italics, (float) (translationRatio * this.scaleRatio * 0.5f)));
        GraphicsUtility.drawCenteredString(g, this.deathString, this.columnX, this.detailsY2, this.columnWidth);

        this.cacheImage = newImage;
    }

    @Override
    public void update(final double delta) {
        // Does nothing until the first scaling pass is done; then it counts down wait1, then fades
        // in, and only after the fade is complete does it animate the smoke.
        if (!loadFinished) {
            return;
        }

        if (wait1 > 0.0f) {
            wait1 -= delta;
            return;
        }

        // The fade speeds up as it goes, at a rate of 0.5 + 2 * fadeAlpha per second; at alpha 0.5
        // with a delta of 0.1, the alpha rises by 0.15 to 0.65.
        if (fadeAlpha < 1.0f) {
            float rate = 0.5f;

            float diff = 0.0f;
            diff = fadeAlpha - 0.0f;
            if (diff > 0.0f) {
                rate += 2.0f * diff;
            }
            fadeAlpha += delta * rate;

            // At full opacity the alpha is clamped to exactly 1 and the shared
            // disableDungeonRender flag is set.
            if (fadeAlpha >= 1.0f) {
                GameContextService.serviceLocator.disableDungeonRender = true;
                fadeAlpha = 1.0f;
            }

            // Buttons get the fade through the alpha of their own colours rather than through the
            // composite set in _draw.
            restartButton.backgroundColor = GraphicsUtility
                    .setAlpha(restartButton.backgroundColor, fadeAlpha);
            restartButton.textColor = GraphicsUtility
                    .setAlpha(restartButton.textColor, fadeAlpha);
            mainMenuButton.backgroundColor = GraphicsUtility
                    .setAlpha(mainMenuButton.backgroundColor, fadeAlpha);
            mainMenuButton.textColor = GraphicsUtility
                    .setAlpha(mainMenuButton.textColor, fadeAlpha);

            enterUnderworld.backgroundColor = GraphicsUtility
                    .setAlpha(enterUnderworld.backgroundColor, fadeAlpha);
            enterUnderworld.textColor = GraphicsUtility
                    .setAlpha(enterUnderworld.textColor, fadeAlpha);
        } else {
            // Once fadeAlpha reaches 1, this branch runs on every later update, so the smoke moves
            // only after the fade.
            updateSmoke(delta);
        }
    }

    /**
     * Moves each layer's drift by smokeShiftSpeed pixels per second and reverses it once it passes
     * plus or minus smokeShiftAmount, so a full 60-pixel sweep takes 7.5 seconds at 8 pixels per
     * second. The turn happens only after the limit is crossed, so the drift can overshoot by up
     * to one update's step.
     */
    private void updateSmoke(final double delta) {
        if (smoke1Up) {
            smoke1Count += delta * smokeShiftSpeed;
            if (smoke1Count > smokeShiftAmount) {
                smoke1Up = false;
            }
        } else {
            smoke1Count -= delta * smokeShiftSpeed;
            if (smoke1Count < -smokeShiftAmount) {
                smoke1Up = true;
            }
        }

        if (smoke2Up) {
            smoke2Count += delta * smokeShiftSpeed;
            if (smoke2Count > smokeShiftAmount) {
                smoke2Up = false;
            }
        } else {
            smoke2Count -= delta * smokeShiftSpeed;
            if (smoke2Count < -smokeShiftAmount) {
                smoke2Up = true;
            }
        }

        if (smoke3Up) {
            smoke3Count += delta * smokeShiftSpeed;
            if (smoke3Count > smokeShiftAmount) {
                smoke3Up = false;
            }
        } else {
            smoke3Count -= delta * smokeShiftSpeed;
            if (smoke3Count < -smokeShiftAmount) {
                smoke3Up = true;
            }
        }
    }
}
