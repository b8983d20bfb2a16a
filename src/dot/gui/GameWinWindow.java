/*
 * Shows the end-of-game win screen: a row of two buttons (Restart and Main Menu) centered on the
 * screen, drawn over a half-transparent black layer with two lines of localized text above them.
 * The constructor scales the base size, places the buttons side by side, adds them as children and
 * then calls resize. resize centers the panel and is also called again when the screen size
 * changes.
 */
package dot.gui;

import dot.GameContextService;
import dot.gamestate.GameStateService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;

public class GameWinWindow extends UxConcreteElement implements ScreenSizeDependent {

    private final ScreenInfo info;

    public GameWinWindow(
        ScreenInfo info,
        GameContextService service
    ) {
        // The unscaled base size is 250x35; the next two lines apply UI scaling to it.
        super(new Rectangle(0, 0, 250, 35));
        GameStateService gameStateService = service.gameStateService;

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.info = info;

        int buttonWidth = Utils.uiScale(120);
        int buttonHeight = Utils.uiScale(30);
        int buttonMargin = Utils.uiScale(10);

        // Both buttons are positioned from the panel's origin at construction time, before resize
        // moves the panel to the screen center.
        ComplexButton restartButton = new ComplexButton(
            service,
            shape.x,
            shape.y,
            buttonWidth,
            GameContextService.L("Restart"),
            gameStateService::newGame
        );
        restartButton.shape.height = buttonHeight;
        restartButton.textFont = Utils.uiScale(DefinedFonts.Text16);
        restartButton.textColor = DefinedColors.PanelText;

        // The second button starts one button width plus the margin to the right. Unscaled that is
        // 120 + 10 = 130, so its right edge at 250 matches the panel width.
        ComplexButton mainMenu = new ComplexButton(
            service,
            shape.x + buttonWidth + buttonMargin,
            shape.y,
            buttonWidth,
            GameContextService.L("Main Menu"),
            gameStateService::enterMainMenu
        );
        mainMenu.shape.height = buttonHeight;
        mainMenu.textFont = Utils.uiScale(DefinedFonts.Text16);
        mainMenu.textColor = DefinedColors.PanelText;

        addChildItem(restartButton);
        addChildItem(mainMenu);
        // This runs last so centering uses the already scaled width and height.
        resize();
    }

    @Override
    protected void _draw(Graphics2D g) {
        // The dim layer covers the whole screen, not just the panel, using the screen size from
        // ScreenInfo.
        g.setColor(new Color(0, 0, 0, 0.5f));
        g.fillRect(
            0,
            0,
            info.getScreenWidth(),
            info.getScreenHeight());

        g.setColor(Color.WHITE);
        g.setFont(Utils.uiScale(DefinedFonts.Text24));
        // The heading sits 50 scaled units above the panel top and the subtitle 25 above it, both
        // centered across the panel width.
        GraphicsUtility.drawCenteredString(
            g,
            GameContextService.L("You win! Game over."),
            shape.x,
            shape.y - Utils.uiScale(50),
            shape.width);
        g.setFont(Utils.uiScale(DefinedFonts.Text18));

        GraphicsUtility.drawCenteredString(
            g,
            GameContextService.L("You ascend from this reality to a higher plane."),
            shape.x,
            shape.y - Utils.uiScale(25),
            shape.width);
    }

    @Override
    public void resize() {
        // For example, a 1280-wide screen and a 250-wide panel give x = round(1030 / 2.0) = 515.
        int x = (int)Math.round((info.getScreenWidth() - shape.width) / 2.0);
        int y = (int)Math.round((info.getScreenHeight() - shape.height) / 2.0);
        move(x, y);
    }
}
