/*
 * Builds and places the main menu panel. The panel is a column of buttons made from the supplied
 * label and command pairs, drawn over a prerendered background that carries the logo. A separate
 * version-info image is pinned to the top right of the screen. refresh rebuilds the buttons and
 * both images at the current UI scale, and resize then positions the panel against the screen
 * height, so the constructor and resetScale call them in that order. The version image reads the
 * update-notice supplier each time it is built, so the owner calls refreshVersionInfo whenever
 * that notice appears or disappears.
 */
package dot.gamestate.state.mainmenu;

import static dalrovel.Utils.half;
import static dalrovel.Utils.uiScale;
import static java.lang.Math.max;

import dot.GameContextService;
import dot.GameVersion;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.OverflowTextStrategy;
import dot.gui.PanelBuilder;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxScalingElement;
import dalrovel.localization.LocalizableText;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Its unscaled design size is 253 by 520. Every child and cached image is rebuilt from scratch
 * whenever the scale changes.
 */
public class MainMenuContainer extends UxConcreteElement implements ScreenSizeDependent, UxScalingElement {

    private final ScreenInfo screenInfo;
    private final GameContextService service;
    /**
     * The list is held, not copied, and its order is the top-to-bottom button order. Changes the
     * caller makes to it show up on the next refresh.
     */
    private final ArrayList<Map.Entry<LocalizableText, ICommand>> menu;
    private BufferedImage backgroundImage;
    private BufferedImage versionInfo;
    /**
     * Width of the version-info image in pixels, which _draw subtracts from the screen width to
     * right-align the image. In debug mode it grows to at least half the screen width.
     */
    private int versionInfoSize;
    /**
     * This is queried on every version-info rebuild to decide whether the text must start lower to
     * clear the update notice.
     */
    private final BooleanSupplier isUpdateNoticeShowing;

    public MainMenuContainer(GameContextService service,
                             ScreenInfo screenInfo,
                             ArrayList<Map.Entry<LocalizableText, ICommand>> menu,
                             BooleanSupplier isUpdateNoticeShowing) {
        // These unscaled initial bounds are overwritten with scaled values by refresh right away.
        super(new Rectangle(0, 0, 253, 520));
        this.screenInfo = screenInfo;
        this.service = service;
        this.isUpdateNoticeShowing = isUpdateNoticeShowing;

        this.menu = menu;
        // refresh must come first, because resize places the panel using the scaled shape.height
        // that refresh sets.
        refresh();
        resize();
    }

    /**
     * Only the version image is rebuilt; the buttons and the background stay as they are.
     */
    public void refreshVersionInfo() {
        createVersionInfo();
    }

    public void refresh() {
        // The old buttons are cleared so that repeated refreshes don't stack duplicate children.
        childItems.clear();
        shape.x = 0;
        shape.y = 0;
        shape.width = uiScale(253);
        shape.height = uiScale(520);

        int buttonWidth = uiScale(210);
        // This centers the buttons horizontally. At scale 1 the spare width is 253 - 210 = 43, and
        // half of that becomes the left edge.
        int xAt = half(shape.width - buttonWidth);
        // The first button sits 164 scaled pixels down, below the logo, which is drawn starting at
        // y 29.
        int yAt = uiScale(164);

        for (Map.Entry<LocalizableText, ICommand> menu : this.menu) {
            String textLocalized = GameContextService.L(menu.getKey());
            ICommand action = menu.getValue();
            ComplexButton button = new ComplexButton(service, xAt, yAt, textLocalized, action);
            GuiUtils.styleStandardButton(button, buttonWidth);
            button.textFont = uiScale(DefinedFonts.Text17);
            // Buttons stack with a gap of 6 scaled pixels. The height used here is the one set by
            // the standard styling just above, so yAt has to advance after styling.
            yAt += button.shape.height + uiScale(6);
            // Localized labels too long for the button width are truncated.
            GuiUtils.handleTextOverflow(button, button.textFont, OverflowTextStrategy.Truncate, uiScale(10));
            addChildItem(button);
        }

        createMenuBackground();
        createVersionInfo();
    }

    @Override
    public void resetScale() {
        refresh();
        resize();
    }

    private void createMenuBackground() {
        // The offscreen image is the panel's size. Everything is drawn into it once here, and
        // _draw only copies it to the screen.
        var newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        final Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        BufferedImage panel = PanelBuilder.getMainMenuContentArea(shape.width, shape.height);
        g.drawImage(panel, 0, 0, null);

        final BufferedImage logo = ImageBank.instance.getImage("menu_logo");
        int logoPadding = uiScale(24);
        // The logo keeps its aspect ratio. For example, a 400x100 logo at scale 1 gets width 253 -
        // 48 = 205 and height (int)(205 * 0.25) = 51.
        double ratio = (double) logo.getHeight() / logo.getWidth();
        int width = shape.width - logoPadding * 2;
        int height = (int) (width * ratio);
        final var logo2 = GraphicsUtility.scaleImageAlias(logo, width, height);
        g.drawImage(logo2, logoPadding, uiScale(29), null);
        backgroundImage = newImage;
    }

    private void createVersionInfo() {
        // By default the image is a square with sides of 300 scaled pixels.
        versionInfoSize = uiScale(300);
        int width = versionInfoSize;
        int height = versionInfoSize;
        if (GameSettings.debugMode) {
            // In debug mode the image is enlarged to at least half the screen in each dimension,
            // leaving room for the extra diagnostic lines.
            width = max(width, screenInfo.getScreenWidth() / 2);
            height = max(height, screenInfo.getScreenHeight() / 2);
            versionInfoSize = width;
        }
        var newImage = GraphicsUtility.getCompatibleImage(width, height, 6);
        final Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        // Each line is drawn at 10 scaled pixels inside the image's width, which _draw aligns to
        // the screen's right edge.
        int xAt = versionInfoSize - uiScale(10);
        // Vertical positions are kept in unscaled units and scaled only at each draw, so every
        // line advances 20 units before scaling.
        int yAtRaw = 20, yStepRaw = 20;
        // While the update notice is showing, the first line starts at 50 instead of 20, clearing
        // the notice.
        if (isUpdateNoticeShowing.getAsBoolean()) {
            yAtRaw += yStepRaw;
            yAtRaw += 10;
        }

        g.setColor(DefinedColors.FadedMoreText);
        g.setFont(uiScale(DefinedFonts.Text17));
        String text = "v0.6.2d";
        GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
        yAtRaw += yStepRaw;
        text = "September 16 Update";
        GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));

        // Diagnostic lines appear only in debug or developer mode. The extra step after the commit
        // line, plus the step before each later line, leaves one blank row below the commit.
        if (GameSettings.debugMode || GameSettings.developerMode) {
            yAtRaw += yStepRaw;
            text = GameVersion.buildCommit;
            GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
            yAtRaw += yStepRaw;
            if (GameSettings.debugMode) {
                yAtRaw += yStepRaw;
                text = "Debug Mode";
                GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
            }
            if (GameSettings.developerMode) {
                yAtRaw += yStepRaw;
                text = "Developer Mode";
                GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
            }
            if (Utils.isSteamDeck()) {
                yAtRaw += yStepRaw;
                text = "Steam Deck";
                GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
            } else {
                yAtRaw += yStepRaw;
                text = Utils.getOperatingSystem() + "";
                GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
            }
            String runtimeVersion = Runtime.version().toString();
            String architecture = System.getProperty("os.arch");
            yAtRaw += yStepRaw;
            text = "runtime: " + runtimeVersion + " " + architecture;
            GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
            // Looking up the process command can throw on restricted or unsupported platforms. In
            // that case the line is simply left out.
            try {
                ProcessHandle.Info processInfo = ProcessHandle.current().info();
                String command = processInfo.command().orElse(null);
                if (command != null) {
                    yAtRaw += yStepRaw;
                    text = "command: " + command;
                    GraphicsUtility.drawLeftString(g, text, xAt, uiScale(yAtRaw));
                }
            } catch (SecurityException | UnsupportedOperationException e) {
            }
        }

        versionInfo = newImage;
    }

    @Override
    protected void _draw(Graphics2D g) {
        // If no background has been built, the panel falls back to a flat fill of its own shape.
        if (backgroundImage != null) {
            g.drawImage(backgroundImage, shape.x, shape.y, null);
        } else {
            g.setColor(DefinedColors.PanelBackground);
            g.fill(shape);
        }
        if (versionInfo != null) {
            // The version image is anchored to the screen's top-right corner, independent of where
            // the panel itself is placed.
            g.drawImage(versionInfo, screenInfo.getScreenWidth() - versionInfoSize, 0, null);
        }
    }

    @Override
    public void resize() {
        // The panel starts at (30, 80) scaled, and then y is clamped three ways. It may be no
        // lower than half the vertical slack, it may not push the bottom past the screen, and it
        // may not go above -10. Example at scale 1 on a 600-high screen: the slack is 80, half of
        // it is 40, so y becomes 40 and the bottom at 560 fits.
        int x = uiScale(30);
        int y = uiScale(80);
        final int remainder = screenInfo.getScreenHeight() - shape.height;
        final int remainderHalf = half(remainder);
        if (y > remainderHalf) {
            y = remainderHalf;
        }
        final int bottom = y + shape.height;
        final int difference = bottom - screenInfo.getScreenHeight();
        if (difference > 0) {
            y -= difference;
        }
        // On screens shorter than the panel, the top goes at most 10 pixels offscreen, and the
        // rest spills off the bottom.
        if (y < -10) {
            y = -10;
        }

        move(x, y);
    }
}
