/*
 * Hosts the salvage window: a scaled 800 by 580 frame with an exit button and one
 * SalvagePaneContents child inset by the border padding and the title height. The constructor
 * fixes the size, builds the child, then calls resize and refresh, so the background image titled
 * Salvage exists before the first draw. Each update advances the fade value that _draw paints
 * beneath the cached background. craftSelectedItem hands a salvage request down through the
 * contents to the details panel.
 */
package dot.gui.crafting.salvage;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class SalvagePane extends Pane implements ScreenSizeDependent, IUpdater {

    private final CraftingStationType station;
    private final SalvagePaneContents salvagePaneContents;
    private final GameContextService service;
    protected ScreenInfo screenInfo;
    private BufferedImage image;
    
    public SalvagePane(GameContextService service, CraftingStationType station) {
        // The base size is in unscaled units; the next two lines rescale width and height in
        // place, so everything computed below is in scaled pixels.
        super(new Rectangle(0, 0, 800, 580));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        this.screenInfo = service.gameStateManager;
        this.alwaysConsumeMouseEvent = true;
        this.station = station;
        this.service = service;
             
        GuiUtils.addExitButton(this);
        
        final int padding = DefinedUIConstants.getScaledPanelBorderPadding();
        final int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        
        // The child sits below the title bar. For example, with padding 10 and title height 40 on
        // an 800 by 580 frame, it starts at (10, 50) and is 780 by 520.
        salvagePaneContents = new SalvagePaneContents(padding, padding + titleHeight, shape.width - padding * 2, shape.height - padding * 2 - titleHeight, service, station);
        childItems.add(salvagePaneContents);
        
        resize();
        refresh();
    }

    protected void refresh() {
        createImage();
    }

    /**
     * Builds the background once from the current size; _draw reuses this image each frame instead
     * of repainting it.
     */
    private void createImage() {
        PanelBuilderDetails details = PanelBuilder.getPanelBackground(L("Salvage"), shape.width, shape.height);

        image = details.backgroundImage;
    }

    @Override
    public void resize() {
        center(service);
    }

    @Override
    public void update(double delta) {
        fade = GuiUtils.updateFade(fade, delta);
    }

    @Override
    protected void _draw(Graphics2D g) {
        GuiUtils.drawFade(g, service, fade);
        // Skips the background while no image has been assigned.
        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }
    }

    /**
     * Runs the same command as the Salvage button in the details panel, forwarded through the
     * contents.
     */
    public void craftSelectedItem() {
        if (salvagePaneContents == null)
            return;
        
        salvagePaneContents.craftSelectedItem();

    }
}
