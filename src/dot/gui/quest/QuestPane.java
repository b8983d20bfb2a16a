/*
 * Builds the quest window: a scaled 900x600 pane with an exit button that hosts a
 * QuestPaneContents laid out below the title bar. When it closes, it stores the selected quest's
 * key in the "last_selected_quest" flag, and QuestPaneContents reads that flag to restore the
 * selection. Each frame it advances the fade and draws the fade first, then a cached background
 * whose title is rebuilt on every relocalize.
 */
package dot.gui.quest;

import dot.GameContextService;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;

import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.gui.LocalizationDependent;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class QuestPane extends Pane implements LocalizationDependent, ScreenSizeDependent, IUpdater {
    private final QuestPaneContents questPaneContents;
    private final GameContextService service;
    protected ScreenInfo screenInfo;
    private BufferedImage image;

    public QuestPane(GameContextService service) {
        // The base size is given in unscaled units and then scaled in place, so every later
        // calculation uses the scaled width and height.
        super(new Rectangle(0, 0, 900, 600));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        screenInfo = service.gameStateManager;
        alwaysConsumeMouseEvent = true;
        this.service = service;

        GuiUtils.addExitButton(this);

        int padding = DefinedUIConstants.getScaledPanelBorderPadding();
        int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        // The contents sit inside the border padding and below the title bar. For example, with
        // padding 10 and title height 30 on a 900x600 pane, the contents rectangle is (10, 40,
        // 880, 550).
        questPaneContents =
                new QuestPaneContents(padding, padding + titleHeight, shape.width - padding * 2,
                                      shape.height - padding * 2 - titleHeight, service);
        childItems.add(questPaneContents);

        // getSelected returns "" rather than null when no quest is selected, so the flag is always
        // written on close.
        onCloseExtend(() -> {
            String selected = questPaneContents.getSelected();
            service.setFlag("last_selected_quest", selected);
        });

        resize();
        refresh();
    }

    protected void refresh() {
        createImage();
    }

    private void createImage() {
        // The background is regenerated rather than reused so that the localized "Quests" title
        // follows the current language.
        PanelBuilderDetails details = PanelBuilder.getPanelBackground(GameContextService.L("Quests"), shape.width, shape.height);
        image = details.backgroundImage;
    }

    @Override
    public void relocalize() {
        questPaneContents.relocalize();
        refresh();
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
        // The fade is drawn before the panel image, so it darkens only what lies behind the panel.
        GuiUtils.drawFade(g, service, fade);

        if (image != null) {
            g.drawImage(image, shape.x, shape.y, null);
        }
    }
}
