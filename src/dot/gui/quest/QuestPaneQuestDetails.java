/*
 * Renders the selected quest into an offscreen image: its title, then one block per logged stage
 * with the start time, the wrapped description and, on the last stage of a quest with a current
 * stage, a deadline line. The scroll pane draws that image shifted by the scroll offset and
 * reports the measured height through getContentsHeight. selectQuest and relocalize both
 * re-render. If nothing is selected, a placeholder line is drawn and the measured height is left
 * unchanged.
 */
package dot.gui.quest;

import dot.GameContextService;
import dot.data.dates.WorldTime;
import dot.deployment.localization.JavaScanner;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.quests.data.Quest;
import dot.quests.data.QuestPreviousStage;

import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.ColoredString;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.LocalizationDependent;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class QuestPaneQuestDetails extends ScrollPane implements LocalizationDependent {
    private final QuestPaneContents questPane;
    private final GameContextService service;
    private BufferedImage panelImage;
    private Quest selectedItem;
    private int contentHeight;

    public QuestPaneQuestDetails(
            Rectangle shape,
            GameContextService service,
            QuestPaneContents questPane
    ) {
        super(shape.x, shape.y, shape.width, shape.height, null);
        this.service = service;
        this.selectedItem = null;
        drawBorder = false;
        this.questPane = questPane;
        scrollSpeed = 2;
        // This initial height sizes the first image, before any quest has been measured.
        contentHeight = Utils.uiScale(100);
        showScrollBarAlways = true;

        refresh();
    }

    @Override
    public void relocalize() {
        refresh();
    }

    public Quest selectedItem() {
        return selectedItem;
    }

    public void selectQuest(Quest item) {
        this.selectedItem = item;
        refresh();
    }

    /**
     * The first redraw measures contentHeight into an image sized from the old height. The second
     * redraw allocates an image tall enough for that measurement, so a long quest is not clipped.
     * recalculateScroll then picks up the new height.
     */
    private void refresh() {
        redraw();
        redraw();
        recalculateScroll();
    }

    private void redraw() {
        // Extra height added below the content; the reason for it is unclear
        int noIdeaWhyThisIsNeeded = Utils.uiScale(50);
        BufferedImage image =
                GraphicsUtility.getCompatibleImage(
                        shape.width, contentHeight + noIdeaWhyThisIsNeeded, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        int contentAreaPadding = DefinedUIConstants.getScaledContentAreaPadding();
        int contentAreaSmallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
        // The pane is already inset by the small padding, so starting at padding minus small
        // padding puts the text at the full content padding from the panel edge. The extra 10
        // scaled units move the first baseline down.
        int yAt = contentAreaPadding - contentAreaSmallPadding;
        yAt += Utils.uiScale(10);
        int xAt = contentAreaPadding - contentAreaSmallPadding;

        // The placeholder path returns before contentHeight is assigned, so the previous
        // measurement stays in effect.
        if (selectedItem == null) {
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.drawString(GameContextService.L("No item selected"), xAt, yAt);
            g.dispose();
            panelImage = image;
            return;
        }

        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text20));
        String title = selectedItem.titleText.localText();
        yAt += 8;
        g.drawString(title, xAt, yAt);
        yAt += Utils.uiScale(24);

        Quest quest = selectedItem;
        Color borderColor = new Color(0x323C3F);

        // Only the final log entry can show a deadline, and only when the quest has a current
        // stage. Every other entry passes -1, which suppresses the deadline block.
        ArrayList<QuestPreviousStage> logs = quest.buildLogList();
        int lastLogIndex = logs.size() - 1;
        for (QuestPreviousStage previousStage: logs) {
            boolean isLast = logs.indexOf(previousStage) == lastLogIndex;
            if (isLast && quest.currentStage != null) {
                yAt = drawQuestStage(g, xAt, yAt, previousStage.startTime, previousStage.descriptionText, quest.currentStage.expires);
            } else {
                yAt = drawQuestStage(g, xAt, yAt, previousStage.startTime, previousStage.descriptionText, -1);
            }
            // A separator is drawn between stages but not after the last one.
            if (!isLast) {
                g.setColor(borderColor);
                g.fillRect(xAt + Utils.uiScale(25), yAt, shape.width - Utils.uiScale(60), 2);
            }
            yAt += Utils.uiScale(31);
        }

        g.dispose();
        // The measured height is the y position after the last stage, including its trailing
        // 31-unit gap.
        contentHeight = yAt;
        panelImage = image;
    }

    /**
     * Draws one stage starting at yAt and returns the y below it, so calls can be chained. A
     * startTime of -1 skips the time line, and an expireTime of -1 skips the deadline.
     */
    private int drawQuestStage(Graphics2D g, int xAt, int yAt, long startTime, LocalizableText description, long expireTime) {
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text17));
        if (startTime > -1) {
            WorldTime time = WorldTime.create(startTime);
            String timeString = time.toStringDisplay();

            g.drawString(timeString, xAt, yAt);
            yAt += Utils.uiScale(8);
        }

        g.setColor(DefinedColors.FadedText);
        g.setFont(Utils.uiScale(DefinedFonts.Text17Italics));
        String descriptionString = description.localText();
        yAt = GraphicsUtility.drawTextArea2(g, descriptionString, Utils.uiScale(DefinedFonts.Text17Italics), Utils.uiScale(DefinedFonts.Text17Bold), Utils.uiScale(DefinedFonts.Text17Italics), xAt, shape.width - Utils.uiScale(24), yAt, Utils.uiScale(21), Utils.uiScale(16));

        yAt += Utils.uiScale(24);

        if (expireTime > -1) {
            // The ticks left until expiry are wrapped in a WorldTime so they can be read as year,
            // day and hour parts.
            long difference = expireTime - service.worldTime.getTimeInTicks();
            WorldTime expiryDate = WorldTime.create(difference);
            String remainingText = "";
            if (expiryDate.year > 0) {
                remainingText += StringUtils.pluralizeLocal(expiryDate.year, JavaScanner.M("year"));
            }
            if (expiryDate.day > 0) {
                // A comma is inserted only when an earlier part was added, so zero parts are
                // skipped cleanly.
                if (!remainingText.equals("")) {
                    remainingText += ", ";
                }
                remainingText += StringUtils.pluralize(expiryDate.day, JavaScanner.M("day"));
            }
            double hours = expiryDate.getHoursNoOffset();
            if (hours > 0) {
                if (!remainingText.equals("")) {
                    remainingText += ", ";
                }
                remainingText += StringUtils.pluralize(hours, JavaScanner.M("hours"));
            }
            remainingText += " remaining";
            ArrayList<ColoredString> strings = new ArrayList<>();
            strings.add(new ColoredString("Deadline - ", DefinedColors.PanelText, Utils.uiScale(DefinedFonts.Text16)));
            // The deadline is shown as non-urgent when any year or more than 3 days remain. For
            // example, 5 days uses BookReadColor, while 3 days or fewer uses ErrorText.
            if (expiryDate.year > 0 || expiryDate.day > 3) {
                strings.add(new ColoredString(remainingText, DefinedColors.BookReadColor, Utils.uiScale(DefinedFonts.Text18Bold)));
            } else {
                strings.add(new ColoredString(remainingText, DefinedColors.ErrorText, Utils.uiScale(DefinedFonts.Text18Bold)));
            }
            yAt += Utils.uiScale(4);
            GraphicsUtility.drawCenteredString(g, strings, xAt - Utils.uiScale(5), yAt, shape.width - Utils.uiScale(20));
            yAt += Utils.uiScale(24);
        }

        return yAt;
    }

    @Override
    protected int getContentsHeight() {
        return contentHeight;
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {
        // Nothing is drawn until the first render has produced an image.
        if (panelImage == null) {
            return;
        }
        // The image is placed at the pane's position, translated by the draw origin and moved up
        // by the scroll shift, which makes it scroll.
        int x = shape.x - xStart;
        int y = shape.y - yStart - getShiftPixels();
        g.drawImage(panelImage, x, y, null);

        // Draw child elements over the panel image
        ArrayList<UxElement> clonedList = new ArrayList<>(childItems);
        for (UxElement item: clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }
}
