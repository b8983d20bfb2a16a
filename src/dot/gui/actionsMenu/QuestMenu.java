/*
 * Builds a two-button pane near the bottom-right of the screen that opens the quest pane or the
 * reputation pane. Each button first closes this menu and then asks the GUI creation service to
 * show its pane. Labels and tooltip titles show the key bound to questPane or reputationPane. The
 * buttons share a border row, and the pane's height formula matches that stack exactly.
 */
package dot.gui.actionsMenu;

import static dot.GameContextService.L;
import static dot.deployment.localization.JavaScanner.M;
import static dalrovel.localization.LocalizableText.T;

import dot.GameContextService;
import dot.gui.ComplexButton;
import dot.gui.DefinedFonts;
import dot.gui.Pane;
import dot.gui.SimpleToolTip;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class QuestMenu extends Pane implements ScreenSizeDependent {
    private static final int actionButtonHeight = 34;
    private static final int actionButtonWidth = 166;
    protected ScreenInfo screenInfo;

    public QuestMenu(GameContextService service) {
        super(new Rectangle(0, 0, 0, 0));
        shape.width = Utils.uiScale(QuestMenu.actionButtonWidth);
        // Two stacked buttons sharing one border row. At scale 1 this is 1 + 33 × 2 = 67 pixels.
        shape.height = 1 + (Utils.uiScale(QuestMenu.actionButtonHeight) - 1)* 2;
        // Buttons are placed relative to the pane's origin, before resize moves the pane.
        int xAt = 0;
        int yAt = 0;

        this.screenInfo = service.gameStateManager;

        // adds a QuestPane open button
        String buttonText = service.keyBindings.printKey(L("Quests"), "questPane");
        // This menu closes before the quest pane is shown, so the two are not open together.
        ComplexButton questButton = new ComplexButton(service, xAt, yAt, buttonText, () -> {
            close();
            service.guiCreationService.showQuests();
        });
        // The tooltip is created anew on each call, so its title always shows the current key
        // binding. It is placed at the left middle of the button.
        questButton.tooltipCreator = (parent, x, y) -> {
            LocalizableText title = service.keyBindings.printKeyText(M("Quests"), "questPane");
            LocalizableText text = T("View your active and completed quests.");
            SimpleToolTip toolTip = new SimpleToolTip(title, text, x, y);
            service.toolTipPositionService.placeLeftMiddle(toolTip, parent);
            return toolTip;
        };
        styleButton(questButton);
        childItems.add(questButton);
        // Moves down one pixel less than a button height so the reputation button's top border
        // overlaps the quest button's bottom border.
        yAt += Utils.uiScale(QuestMenu.actionButtonHeight) - 1;
        
        // adds a reputation pane open button
     
        buttonText = service.keyBindings.printKey(L("Reputation"), "reputationPane");
        // This follows the same close-then-show order as the quest button, for the reputation
        // pane.
        ComplexButton reputationButton = new ComplexButton(service, xAt, yAt, buttonText, () -> {
            close();
            service.guiCreationService.showReputation();
        });
        reputationButton.tooltipCreator = (parent, x, y) -> {
            LocalizableText title = service.keyBindings.printKeyText(M("Reputation"), "reputationPane");
            LocalizableText text = T("View your reputation.");
            SimpleToolTip toolTip = new SimpleToolTip(title, text, x, y);
            service.toolTipPositionService.placeLeftMiddle(toolTip, parent);
            return toolTip;
        };
        styleButton(reputationButton);
        childItems.add(reputationButton);
    	
        // Places the pane once, now that both buttons exist.
        resize();
    }

    /**
     * Size is set here, overriding the constructor's size, so both buttons match the pane width
     * and the height formula above.
     */
    private void styleButton(ComplexButton button) {
        button.borderColor = new Color(0x8C8C8C);
        button.backgroundColor = new Color(0x111111);
        button.textColor = new Color(0xE4E4E4);
        button.textOffsetX = Utils.uiScale(13);
        button.textOffsetY = Utils.uiScale(23);
        button.shape.height = Utils.uiScale(QuestMenu.actionButtonHeight);
        button.shape.width = Utils.uiScale(QuestMenu.actionButtonWidth);
        button.textFont = Utils.uiScale(DefinedFonts.Text17);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The red fill lies under the buttons and is fully covered by them, given the matching
        // width and height.
        g.setColor(Color.red);
        g.fill(shape);
    }

    @Override
    public void resize() {
        int menuHeight = Utils.uiScale(QuestMenu.actionButtonHeight);
        // Anchors the pane 315 scaled pixels from the right edge and leaves one scaled button
        // height free below it.
        int x = screenInfo.getScreenWidth() - Utils.uiScale(315);
        int y = screenInfo.getScreenHeight() - menuHeight - shape.height;
        move(x, y);
    }
}
