/*
 * Horizontal bar across the top of the screen showing four labelled steps with icons, built in a
 * fixed order. highlightStep marks one step by its number and clears the others. The steps are
 * children of the bar, so they draw over its translucent fill. resize(), called from the
 * constructor and on screen size changes, stretches the bar to the screen width and centers the
 * four 250-pixel steps as a row.
 */
package dot.gui.charactercreation.titleBar;

import dot.GameContextService;
import dot.data.ImageBank;

import dalrovel.Utils;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class CreationTitleBar extends UxConcreteElement implements ScreenSizeDependent {

    private final GameContextService service;

    /**
     * Built with the alpha flag, so the top byte of the value is the alpha and the fill is
     * translucent.
     */
    private final Color backgroundColor;

    public final TitleBarStep step1;
    public final TitleBarStep step2;
    public final TitleBarStep step3;
    public final TitleBarStep step4;

    /**
     * Steps are numbered from 1. Any other number leaves every step unselected, because deselect
     * runs first.
     */
    public void highlightStep(int step) {
        deselect();

        switch (step) {
            case 1: step1.isSelected = true;    break;
            case 2: step2.isSelected = true;    break;
            case 3: step3.isSelected = true;    break;
            case 4: step4.isSelected = true;    break;
        }
    }

    public void deselect() {
        step1.isSelected = false;
        step2.isSelected = false;
        step3.isSelected = false;
        step4.isSelected = false;
    }

    public CreationTitleBar(GameContextService service) {
        super(new Rectangle(0, 1, service.gameStateManager.getScreenWidth(), 52));
        this.service = service;
        backgroundColor = new Color(0x21dbdbdb, true);

        BufferedImage icon = ImageBank.instance.getImage("ui_step1");
        // Every step is created at x 0; resize() sets the real x positions right after.
        step1 = new TitleBarStep(0, 1, GameContextService.L("Background"), icon);
        childItems.add(step1);

        icon = ImageBank.instance.getImage("ui_step2");
        step2 = new TitleBarStep(0, 1, GameContextService.L("Skills"), icon);
        childItems.add(step2);

        icon = ImageBank.instance.getImage("ui_step3");
        step3 = new TitleBarStep(0, 1, GameContextService.L("Traits"), icon);
        childItems.add(step3);

        icon = ImageBank.instance.getImage("ui_step4");
        step4 = new TitleBarStep(0, 1, GameContextService.L("Confirm"), icon);
        childItems.add(step4);

        // Needed at construction time, otherwise all four steps would overlap at x 0 until the
        // first screen resize.
        resize();
    }

    @Override
    protected void _draw(Graphics2D g) {
        g.setColor(backgroundColor);
        g.fill(shape);
    }

    @Override
    public void resize() {
        // Only the width follows the screen; the height stays 52.
        shape.width = service.gameStateManager.getScreenWidth();

        int stepWidth = 250;

        // The left edge is chosen so the 1000-pixel row is centered. Taking half as halving, a
        // 1920-wide screen gives 960 - 500 = 460, and the steps land at 460, 710, 960 and 1210.
        int xAt = Utils.half(shape.width) - Utils.half(stepWidth * 4);
        step1.shape.x = xAt;
        xAt += 250;
        step2.shape.x = xAt;
        xAt += 250;
        step3.shape.x = xAt;
        xAt += 250;
        step4.shape.x = xAt;
        xAt += 250;
    }
}
