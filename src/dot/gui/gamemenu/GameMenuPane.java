/*
 * Builds the in-game escape menu as a fixed-size pane with one column of buttons: save, load,
 * options, a disabled help entry, the two quit actions and return. The constructor scales the
 * shape first, because addButtons reads shape.width to place the buttons. Buttons are laid out
 * from the pane's origin before resize() centers the pane. redraw() renders the background and
 * title once into a cached image, and _draw copies that image to the screen every frame. Buttons
 * that open another dialog close this pane first and pass a callback that reopens the game menu
 * through showGameMenu.
 */
package dot.gui.gamemenu;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.gamestate.GameStateService;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.GuiCreationService;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.SimpleToolTip;
import dot.gui.ToolTipPositionService;
import dot.saving.SaveGameService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import static dot.GameContextService.L;
import static dot.deployment.localization.JavaScanner.M;
import static dot.gui.DefinedFonts.RiseOfKingdom26;
import static dalrovel.graphics.GraphicsUtility.drawCenteredString;
import static dalrovel.graphics.GraphicsUtility.getCompatibleImage;
import static dalrovel.graphics.GraphicsUtility.setRenderingTips;
import static dalrovel.localization.LocalizableText.T;

public class GameMenuPane extends Pane implements ScreenSizeDependent {

    /**
     * Gives access to the game state, GUI creation, key binding and saving services, and to the
     * screen size that _draw uses for the fade.
     */
    private final GameContextService service;
    protected ScreenInfo screenInfo;
    /**
     * Holds the background and title rendered by redraw(); _draw skips it while it is null.
     */
    private BufferedImage image;

    public GameMenuPane(GameContextService service, ScreenInfo info) {
        // The base size is 260x440 in unscaled units; both values are scaled in place just below.
        super(new Rectangle(0, 0, 260, 440));

        // note : currently we depend on the button height being correct and then refresh being called correctly
        // so for ui scaling each element has to be correctly scaled manually
        this.shape.width = Utils.uiScale(this.shape.width);
        // Scaling has to happen before addButtons, because the button x position comes from
        // shape.width.
        this.shape.height = Utils.uiScale(this.shape.height);

        this.screenInfo = info;
        alwaysConsumeMouseEvent = true;
        this.service = service;
        addButtons();

        // center the pane after the buttons have been created
        resize();

        // Runs last so the cached image is sized from the final, scaled shape.
        redraw();
    }


    private void redraw() {
        // The image is sized to the scaled pane, so the title can be centered across the full
        // shape.width.
        var image = getCompatibleImage(shape.width, shape.height, 6);

        var g = image.createGraphics();

        setRenderingTips(g);

        // The background is drawn at its natural size at the image origin, so it is expected to
        // match the scaled pane.
        var backgroundImage = ImageBank.instance.getImageUIScaledAlias("escape_menu_bg");

        g.drawImage(backgroundImage, 0, 0, null);


        // draw text
        int yAt = Utils.uiScale(43);

        g.setFont(Utils.uiScale(RiseOfKingdom26));
        g.setColor(DefinedColors.PanelText);

        // draw horizontally centered
        drawCenteredString(g, L("Menu"), 0, yAt, shape.width);


        // The local image is stored in the field only after drawing has finished.
        this.image = image;
    }

    private void addButtons() {

        GameStateService gameStateService = service.gameStateService;
        GuiCreationService guiCreationService = service.guiCreationService;
        
        KeyBindings keyBindings = service.keyBindings;

        SaveGameService saveGameService = service.saveGameService;

		ToolTipPositionService toolTipPositionService = service.toolTipPositionService;

        int buttonWidth = Utils.uiScale(210);
        // raw values are scaled when positioning, so keep the unscaled height for the y offsets
        int buttonHeightRaw = 34;
        int buttonHeight = Utils.uiScale(buttonHeightRaw);

        int buttonPaddingRaw = 6;
        // The section gap is added twice: after Load Game and after Help, so the buttons form
        // three groups.
        int sectionPaddingRaw = 20;


        // shape.x is still 0 here, because the pane is centered only later in the constructor.
        int xAt = shape.x + Utils.half(shape.width - buttonWidth);
        // The unscaled y offsets run 70, 110, 150, 210, 250, 310, 350 and 390. The last button
        // ends at 390+34=424, inside the raw height of 440.
        int yAtRaw = 70;

        // The printed key is added straight onto the label text.
        String keyText = keyBindings.printKey("quickSave");
        var quickSave = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw),
                L("Quick Save") + keyText, saveGameService::quickSave);
        GuiUtils.styleStandardButton(quickSave, buttonWidth, buttonHeight);
        childItems.add(quickSave);
        // Each normal step is 34+6=40 unscaled units.
        yAtRaw += buttonHeightRaw + buttonPaddingRaw;

        var save = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw), L("Save Game"), saveGameService::standardSave);
        GuiUtils.styleStandardButton(save, buttonWidth, buttonHeight);
        childItems.add(save);
        yAtRaw += buttonHeightRaw + buttonPaddingRaw;

        var loadGame = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw), L("Load Game"), () -> guiCreationService.showLoadGame());
        GuiUtils.styleStandardButton(loadGame, buttonWidth, buttonHeight);
        childItems.add(loadGame);
        // The section gap plus the normal step moves Options to 150+20+40=210.
        yAtRaw += sectionPaddingRaw;

        yAtRaw += buttonHeightRaw + buttonPaddingRaw;

        // The cast gives the lambda a target type, which a var declaration cannot infer on its
        // own.
        var s = (ICommand)(() -> {
            // The menu closes before Options opens; the back callback opens a fresh game menu
            // rather than reopening this one.
            close();
            guiCreationService.showOptionsMenu(() -> guiCreationService.showGameMenu());
        });
        var settings = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw), L("Options"), s);
        GuiUtils.styleStandardButton(settings, buttonWidth, buttonHeight);
        childItems.add(settings);

        yAtRaw += buttonHeightRaw + buttonPaddingRaw;


        // The command does nothing; the button is disabled and only offers a tooltip.
        var help = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw), L("Help / Guide"), () -> {});
        GuiUtils.styleStandardButton(help, buttonWidth, buttonHeight);
        help.textColor = new Color(0xADACAC);
        help.isEnabled = false;
        // The tooltip is built each time it is requested: a title with the key bound to
        // escapeDungeon, the body "Coming Soon", and placement below the button.
        help.tooltipCreator = (parent, x, y) -> {
            LocalizableText title = keyBindings.printKeyText(M("Help / Guide"), "escapeDungeon");
            LocalizableText t = T("Coming Soon");
            SimpleToolTip toolTip = new SimpleToolTip(title, t, x, y);
            toolTipPositionService.placeBottom(toolTip, parent);
            return toolTip;
        };
        childItems.add(help);

        // This is the second section gap, which separates the quit group.
        yAtRaw += sectionPaddingRaw;

        yAtRaw += buttonHeightRaw + buttonPaddingRaw;

        // Cancelling the confirm dialog reopens the game menu. Confirming hands control to
        // gameStateService.enterMainMenu.
        var quitToMainMenu = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw), L("Quit to Main Menu"), () -> {
            close();
            guiCreationService.showConfirm(L("Confirm"), L("Are you sure you want to quit to main menu?"), gameStateService::enterMainMenu, () -> guiCreationService.showGameMenu());
        });
        // These last three buttons use the overload without a height, but the y spacing still
        // assumes buttonHeightRaw.
        GuiUtils.styleStandardButton(quitToMainMenu, buttonWidth);
        childItems.add(quitToMainMenu);

        yAtRaw += buttonHeightRaw + buttonPaddingRaw;

        var quitToDesktop = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw), L("Quit to Desktop"), () -> {
            close();
            // On confirm, System.exit(0) ends the JVM immediately.
            guiCreationService.showConfirm(L("Confirm"), L("Are you sure you want to quit?"), () -> System.exit(0), () -> guiCreationService.showGameMenu());
        });
        GuiUtils.styleStandardButton(quitToDesktop, buttonWidth);
        childItems.add(quitToDesktop);

        yAtRaw += buttonHeightRaw + buttonPaddingRaw;

        // Returning to the game only closes the pane.
        var cancel = new ComplexButton(service, xAt, shape.y + Utils.uiScale(yAtRaw), L("Return to Game"), this::close);
        GuiUtils.styleStandardButton(cancel, buttonWidth);
        childItems.add(cancel);
    }

    @Override
    public void resize() {
        // Centers the pane through Pane.center using the service. The constructor calls this once
        // the buttons exist.
        center(service);
    }


    @Override
    protected void _draw(Graphics2D g) {
        // A 30% black overlay covers the whole screen before the menu image is drawn over it.
        if (GameSettings.enableGuiFade) {
            g.setColor(new Color(0f, 0f, 0f, 0.3f));
            g.fillRect(0, 0, service.gameStateManager.getScreenWidth(), service.gameStateManager.getScreenHeight());
        }

        // The cached image is drawn at the pane's current position, so centering takes effect
        // without a redraw.
        if (image != null) g.drawImage(image, shape.x, shape.y, null);
    }

}
