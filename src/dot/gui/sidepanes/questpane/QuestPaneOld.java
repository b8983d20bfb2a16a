/*
 * Side pane that frames a QuestList under a localized "Quests" title. resize sets the pane height
 * from the screen, places the list below the title and calls refresh. refresh rebuilds the list
 * rows and renders the background and title into a cached image, which _draw only copies to the
 * screen. Quest accepted and completed events rebuild just the rows. Those subscriptions are
 * dropped when the pane closes.
 */
package dot.gui.sidepanes.questpane;

import dot.GameContextService;
import dot.gui.UxSidePane;
import dot.quests.events.QuestAcceptedEvent;
import dot.quests.events.QuestCompletedEvent;

import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class QuestPaneOld extends UxSidePane implements ScreenSizeDependent {

    private final QuestList questList;

    protected ScreenInfo screenInfo;
    protected GameContextService gameContextService;

    private BufferedImage image;

    public QuestPaneOld(ScreenInfo info, GameContextService gameContextService) {
        super(new Rectangle(0,0, 352, 400));
        this.screenInfo = info;
        this.gameContextService = gameContextService;

        // The list is inset 18 pixels and is 34 pixels narrower than the pane; its 200 height and
        // y position are replaced straight away by resize.
        this.questList = new QuestList(this.gameContextService, info, shape.x + 18, shape.y, shape.width  - 34, 200);
        this.childItems.add(this.questList);
        // Builds the initial rows and background image before the event handlers are subscribed.
        this.resize();
        this.addEventHandlers();
    }

    private void addEventHandlers() {
        ArrayList<EventReference> eventListeners = new ArrayList<>();

        eventListeners.add(new EventReference(QuestAcceptedEvent.class, QuestPaneInteraction.questAccepted(this)));
        eventListeners.add(new EventReference(QuestCompletedEvent.class, QuestPaneInteraction.questCompleted(this)));

        for (EventReference eventListener : eventListeners) {
            eventListener.subscribe();
        }

        // Unsubscribing on close stops the event bus from calling back into a closed pane.
        onCloseExtend(() -> {
            for (EventReference eventListener : eventListeners) {
                eventListener.unsubscribe();
            }
        });


    }

    /**
     * Rebuilds only the rows and leaves the cached background image as it is.
     */
    public void refreshQuestList() {
        questList.refresh();
    }

    public void refresh() {
        questList.refresh();

        // Each refresh renders into a new image that is one pixel larger than the pane in each
        // dimension.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width + 1, shape.height + 1, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        drawPaneBackground(g);
        drawTitle(g, GameContextService.L("Quests"), Utils.uiScale(48));
        g.dispose();

        image = newImage;
    }

    @Override
    public void resize() {
        shape.height = getSidePaneHeight(screenInfo);
        // For a pane height of 600 the list gets 600 - 51 - 104 + 60 = 505 pixels and starts 71
        // pixels below the pane top.
        questList.shape.height = shape.height - 51 - 104 + 60;
        questList.shape.y = shape.y + 71;
        move(0, 0);

        refresh();
        redrawBackground = true;
    }


    @Override
    protected void _draw(Graphics2D g) {
        // Nothing is drawn until refresh has built the image.
        if(image == null) { return; }

        g.drawImage(image, shape.x, shape.y, null);
    }
}
