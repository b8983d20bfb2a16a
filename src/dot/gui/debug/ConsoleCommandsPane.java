/*
 * Shows a full-screen reference pane that lists every registered console command, grouped by
 * category, with a usage example and a wrapped description for each. The whole listing is drawn
 * once into a cached image when the pane is built or resized, and _draw only blits that image.
 * Resizing takes the screen size from the game state manager, leaving a 10-pixel border on each
 * side, and then rebuilds the image.
 */
package dot.gui.debug;

import dot.GameContextService;
import dot.Main;
import dot.data.debug.GameSettings;
import dot.dev.commands.ConsoleCommand;
import dot.dev.commands.ConsoleCommandBank;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class ConsoleCommandsPane extends Pane implements ScreenSizeDependent {
    private GameContextService service;

    private BufferedImage image;

    public ConsoleCommandsPane(GameContextService service) {
        super(new Rectangle(10, 10, 650, 400));

        this.service = service;

        // The pane always consumes mouse events, so clicks do not fall through to whatever is
        // behind the overlay.
        this.alwaysConsumeMouseEvent = true;

        // The size has to be set before the exit button is added, because resize replaces the
        // initial 650x400 size with the screen size.
        this.resize();

        GuiUtils.addExitButtonOld(this);
    }

    @Override
    public void resize() {
        Main screenInfo = this.service.gameStateManager;

        // Subtracting 20 matches the 10-pixel x and y offset given to the constructor, which
        // centres the pane with equal margins.
        this.shape.width = screenInfo.getScreenWidth() - 20;
        this.shape.height = screenInfo.getScreenHeight() - 20;

        this.refresh();
    }

    // Called on resize to rebuild the cached image
    private void refresh() {
        this.createImage();
        this.createImage();
    }

    private void createImage() {
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height,
                BufferedImage.TYPE_4BYTE_ABGR);

        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // The border colour fills the whole image first. The background is then inset by this
        // margin, so a frame two scaled pixels wide stays visible.
        int margin = Utils.uiScale(2);
        g.setColor(DefinedColors.PanelBorder);
        g.fillRect(0, 0, this.shape.width, this.shape.height);

        g.setColor(DefinedColors.PanelBackground);
        g.fillRect(margin, margin, this.shape.width - margin * 2, this.shape.height - margin * 2);

        this.drawTitle(g, "Console Commands", Utils.uiScale(30));

        int yAt = Utils.uiScale(60);

        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));

        // groupingBy gives no defined order of categories, so the order of the category blocks can
        // differ from one build of the image to the next.
        Map<String, List<ConsoleCommand>> groupedCommands = ConsoleCommandBank.instance.consoleCommands.values().stream().collect(Collectors.groupingBy(ConsoleCommand::getCategory));

        int xAt = Utils.uiScale(15);
        int columnWidth = Utils.uiScale(300);
        for (var group : groupedCommands.entrySet()) {
            var categoryName = group.getKey();
            var commands = group.getValue();

            g.setFont(Utils.uiScale(DefinedFonts.Text17Bold));
            g.setColor(DefinedColors.PanelText);
            g.drawString(categoryName, xAt, yAt);
            yAt += Utils.uiScale(21);

            // Within a category, commands are sorted by their command string into a new list,
            // leaving the bank's own lists untouched.
            var clone = commands.stream().sorted((p1, p2) -> {
                return StringUtils.compare(p1.command, p2.command);
            }).collect(Collectors.toCollection(ArrayList::new));

            commands = clone;
            for (var command : commands) {
                g.setFont(Utils.uiScale(DefinedFonts.Text15));
                g.setColor(DefinedColors.PanelText);
                g.drawString(command.getCommandExample(), xAt, yAt);

                g.setFont(Utils.uiScale(DefinedFonts.Text14Italics));
                g.setColor(DefinedColors.FadedText);

                // The description wraps to the column width, so a long description takes several
                // 17-unit lines.
                ArrayList<String> paragraphLines = GraphicsUtility.getParagraphLines(g, command.getDescription(), columnWidth);
                yAt += Utils.uiScale(17);
                for (var line : paragraphLines) {
                    g.drawString(line, xAt, yAt);
                    yAt += Utils.uiScale(17);
                }

                // The line loop leaves yAt one line below the last description line, so this step
                // takes it back up before adding a 9-unit gap. At a scale where uiScale returns
                // its argument, an example at y 60 with two description lines puts those lines at
                // 77 and 94, and the next example at 103.
                yAt -= Utils.uiScale(17);

                yAt += Utils.uiScale(9);

                // When the cursor nears the bottom edge, layout restarts at the top in a new
                // column 315 units to the right. This check runs only after a complete command, so
                // one entry can run past the limit.
                if (yAt >= this.shape.height - Utils.uiScale(15)) {
                    yAt = Utils.uiScale(60);
                    xAt += columnWidth + Utils.uiScale(15);
                }
            }

            // This adds extra space after each category block, in addition to the 9-unit gap after
            // its last command.
            yAt += Utils.uiScale(21);
        }


        // The image is swapped in only once it is fully drawn, so _draw never shows a half-drawn
        // image.
        this.image = newImage;
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The screen dimming is optional and covers the whole screen, not just the pane.
        if (GameSettings.enableGuiFade) {
            g.setColor(new Color(0, 0, 0, 0.5f));
            g.fillRect(0, 0, this.service.gameStateManager.getScreenWidth(),
                    this.service.gameStateManager.getScreenHeight());
        }

        g.drawImage(this.image, this.shape.x, this.shape.y, null);
    }

    private void drawTitle(Graphics2D g, String text, int y) {
        g.setFont(Utils.uiScale(DefinedFonts.PaneTitle));
        // The title is centred on half the pane width less half the text width, then shifted right
        // by a fixed 15 scaled units.
        int offset = GraphicsUtility.getHalfWidth(g, text);
        int halfWidth = (int) Math.round((this.shape.width / 2.0));

        g.setColor(Color.BLACK);
        g.drawString(text, Utils.uiScale(15) + halfWidth - offset, y);

        g.setColor(Color.WHITE);
        // The white text is drawn one scaled pixel up and to the left of the black copy, so the
        // black shows through as a drop shadow.
        g.drawString(text, Utils.uiScale(15) + halfWidth - offset - Utils.uiScale(1), y - Utils.uiScale(1));

        // separator
        g.setColor(DefinedColors.PanelSeparator);
        g.fillRect(Utils.uiScale(8), y + Utils.uiScale(8), this.shape.width - Utils.uiScale(16), Utils.uiScale(3));

    }
}
