/*
 * Shows a fixed-size dialog that asks for an order number and passes the trimmed entry to a
 * callback. The constructor builds the text box, then refresh paints the background, border, title
 * and instructions once into a cached image and adds the text box and two buttons as children, and
 * resize centers the pane. Drawing only copies that cached image to the pane's position. Keyboard
 * input goes through keyPressed and keyTyped, which handle Enter, Escape and the paste shortcut
 * themselves and forward every other key to the text box.
 */
package dot.gui.update;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.TextBox;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.input.KeyObserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

public class ActivationPane extends Pane implements KeyObserver, ScreenSizeDependent {

    private static final int WIDTH = 460;
    private static final int HEIGHT = 250;
    /**
     * Caps the order number length. Paste writes the text box's text directly, so it truncates to
     * this value itself.
     */
    private static final int ORDER_NUMBER_MAX_LENGTH = 40;

    private final GameContextService service;
    private final Consumer<String> onSubmit;

    private final TextBox textBox;
    private BufferedImage image;

    public ActivationPane(GameContextService service, Consumer<String> onSubmit) {
        super(new Rectangle(0, 0, Utils.uiScale(WIDTH), Utils.uiScale(HEIGHT)));
        this.service = service;
        this.onSubmit = onSubmit;

        this.textBox = new TextBox(service.gameStateManager, 0, 0, Utils.uiScale(412));
        this.textBox.setMaxLength(ORDER_NUMBER_MAX_LENGTH);
        // The box starts selected so typing goes into it without a click first.
        this.textBox.isSelected = true;

        // refresh positions and adds textBox, so the box must exist before this call. resize then
        // centers the finished pane.
        this.refresh();
        this.resize();
    }

    private void refresh() {
        // Clearing first keeps a repeated refresh from adding the text box and buttons twice.
        this.childItems.clear();
        this.image = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 6);
        Graphics2D g = this.image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        g.setColor(DefinedColors.PanelBackground);
        g.fillRect(0, 0, this.shape.width, this.shape.height);
        g.setColor(Color.BLACK);
        // The border is drawn at width-1 and height-1 so the right and bottom edges land inside
        // the image. At scale 1 the width of 460 puts the right edge on pixel column 459.
        g.drawRect(0, 0, this.shape.width - 1, this.shape.height - 1);

        GuiUtils.drawTitleScaled(g, GameContextService.L("Direct download update"), 0, Utils.uiScale(30), this.shape.width);

        String text = GameContextService.L("Enter the order number from your purchase email to download updates. You only need to do this once.");
        g.setFont(Utils.uiScale(DefinedFonts.Text17));
        g.setColor(DefinedColors.PanelText);
        GraphicsUtility.drawTextArea2(g, text, Utils.uiScale(DefinedFonts.Text17), Utils.uiScale(DefinedFonts.Text17Bold), Utils.uiScale(DefinedFonts.Text17Italics),
                Utils.uiScale(24), this.shape.width - Utils.uiScale(48), Utils.uiScale(70), Utils.uiScale(21), Utils.uiScale(21));

        // Only static content goes into the image. The interactive items are added as children
        // below.
        g.dispose();

        int buttonWidth = Utils.uiScale(120);
        // Both buttons sit 50 scaled units above the bottom edge. Continue is right-aligned and
        // Cancel left-aligned, each with a 24-unit margin.
        int buttonY = this.shape.height - Utils.uiScale(50);
        ComplexButton continueButton = new ComplexButton(this.service, this.shape.width - Utils.uiScale(24) - buttonWidth, buttonY,
                GameContextService.L("Continue"), this::submit);
        GuiUtils.styleStandardButton(continueButton, buttonWidth);

        ComplexButton cancelButton = new ComplexButton(this.service, Utils.uiScale(24), buttonY,
                GameContextService.L("Cancel"), this::close);
        GuiUtils.styleStandardButton(cancelButton, buttonWidth);

        this.textBox.shape.x = Utils.uiScale(24);
        this.textBox.shape.y = Utils.uiScale(140);

        this.addChildItem(this.textBox);
        this.addChildItem(continueButton);
        this.addChildItem(cancelButton);
    }

    private void submit() {
        // Trimming makes whitespace-only input count as empty. Empty input keeps the pane open and
        // reselects the box.
        String orderNumber = this.textBox.text.trim();
        if (orderNumber.isEmpty()) {
            this.textBox.isSelected = true;
            return;
        }

        // The pane closes before the callback receives the trimmed order number.
        this.close();
        this.onSubmit.accept(orderNumber);
    }

    @Override
    public void resize() {
        this.center(this.service);
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.drawImage(this.image, this.shape.x, this.shape.y, null);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Enter, Escape and Ctrl or Cmd+V are handled here and reported as consumed.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            this.submit();
            return true;
        }
        if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
            this.close();
            return true;
        }
        if (e.getKeyCode() == KeyEvent.VK_V && (e.isControlDown() || e.isMetaDown())) {
            this.paste();
            return true;
        }

        // Any other key reselects the box and returns the box's own handled result.
        this.textBox.isSelected = true;
        return this.textBox.keyPressed(e);
    }

    @Override
    public boolean keyTyped(KeyEvent e) {
        this.textBox.isSelected = true;
        return this.textBox.keyTyped(e);
    }

    private void paste() {
        try {
            Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            Object contents = clipboard.getData(DataFlavor.stringFlavor);
            if (contents instanceof String pasted) {
                // The trimmed clipboard text is appended, filtered through keepTextInput, then cut
                // to 40 characters. For example, "AB" plus "  12345 " becomes "AB12345" before
                // filtering. Clipboard failures are swallowed, which leaves the text unchanged.
                String combined = TextBox.keepTextInput(this.textBox.text + pasted.trim());
                this.textBox.text = combined.length() > ORDER_NUMBER_MAX_LENGTH ? combined.substring(0, ORDER_NUMBER_MAX_LENGTH) : combined;
            }
        } catch (Exception ignored) {
        }
    }

}
