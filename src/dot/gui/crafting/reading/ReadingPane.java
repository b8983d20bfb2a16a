/*
 * Shows a study-bench window with two tab buttons, Knowledge and Study, down its left side and a
 * content area to their right that holds one tab's contents at a time. The constructor scales the
 * base size, lays out the buttons and content area in refresh, opens the Knowledge tab, subscribes
 * to ability and recipe events, and centres the pane. Each tab switch builds a new contents object
 * and puts it in childItems in place of the previous one. The three event handlers and
 * craftSelected reach the open tab through refreshOpenTab and craftSelected. The background image
 * is built once and kept.
 */
package dot.gui.crafting.reading;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.events.PlayerAbilityDiscoveredEvent;
import dot.events.PlayerAbilityLearnedEvent;
import dot.events.PlayerRecipeLearnedEvent;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.LargeSquareButton;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.eventbus.EventReference;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

/**
 * Specialized crafting pane for studying
 */
public class ReadingPane extends Pane implements ScreenSizeDependent, IUpdater {
    
    private final ScreenInfo screenInfo;
    private final GameContextService service;
    /**
     * Passed unchanged to each tab contents object when a tab opens.
     */
    private final CraftingStationType station;
    
    // GUI STATE 
    private UxConcreteElement openTab;
    /**
     * Filled by refresh. deselectOpenTab clears the highlight on each of these buttons, and the
     * select methods use that highlight to tell whether their tab is already open.
     */
    private ArrayList<LargeSquareButton> sideButtons;
    
    private LargeSquareButton knowledgeButton;
    private LargeSquareButton studyButton;
    
    private final int leftPadding = 140;
    private final int topPadding = 50;
    
    // CACHED OBJECTS
    private BufferedImage image;
    /**
     * Content rectangle relative to the pane's own origin, set in refresh. The select methods add
     * shape.x and shape.y to get screen coordinates, so refresh must run before any tab opens.
     */
    private int xContent;
    private int yContent;
    private int contentWidth;
    private int contentHeight;
    
    public ReadingPane(ScreenInfo info, GameContextService service, CraftingStationType station) {
        // The base size of 936 by 585 is scaled in place on the next two lines. refresh reads
        // shape.width and shape.height, so the scaling has to come first.
        super(new Rectangle(0,0,936,585));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);
        
        screenInfo = info;
        this.service = service;
        this.alwaysConsumeMouseEvent = true;
        this.station = station;
        openTab = null;
        sideButtons = new ArrayList<>();
        
        // Initialize
        refresh();
        selectKnowledgeTab();
        addEventHandlers();
        resize();
    }
    
    /**
     * The listener list is captured by the close callback, so the same references that were
     * subscribed are the ones unsubscribed.
     */
    private void addEventHandlers() {
        ArrayList<EventReference> eventListeners = new ArrayList<>();
        eventListeners.add(new EventReference(PlayerAbilityLearnedEvent.class, ReadingPaneInteraction.playerAbilityLearnedEvent(this)));
        eventListeners.add(new EventReference(PlayerAbilityDiscoveredEvent.class, ReadingPaneInteraction.playerAbilityDiscoveredEvent(this)));
        eventListeners.add(new EventReference(PlayerRecipeLearnedEvent.class, ReadingPaneInteraction.playerRecipeLearned(this)));
        for (EventReference eventListener : eventListeners) {
            eventListener.subscribe();
        }
        // Unsubscribing when the pane closes stops the events from calling refreshOpenTab on a
        // pane that is no longer shown.
        onCloseExtend(() -> {
            for (EventReference eventListener : eventListeners) {
                eventListener.unsubscribe();
            }
        });
    }
    
    /**
     * Rebuilds the tab buttons and the content layout.
     */
    private void refresh() {
        // Both lists are emptied, which also drops the exit button and any open tab from
        // childItems. For that reason the exit button is added again on the next line.
        this.sideButtons.clear();
        this.childItems.clear();
        
        GuiUtils.addExitButton(this);
        
        ReadingPane parent = this;
        
        // Tab commands
        ICommand knowledgeCommand = () -> {
            parent.selectKnowledgeTab();
        };
        ICommand studyCommand = () -> {
            parent.selectStudyTab();
        };
        
        // Add tab buttons
        int buttonMargin = Utils.uiScale(12);
        int padding = DefinedUIConstants.getScaledPanelBorderPadding();
        int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        // The buttons stack downward from just below the title bar. Each one advances yAt by its
        // own height plus a 12-unit scaled margin.
        int yAt = padding + titleHeight;
        int xAt = padding;
        
        knowledgeButton = new LargeSquareButton(
            screenInfo,
            xAt,
            yAt,
            GameContextService.L("Knowledge"),
            "square_knowledge",
            knowledgeCommand
        );
        this.addChildItem(knowledgeButton);
        this.sideButtons.add(knowledgeButton);
        
        yAt += knowledgeButton.shape.height + buttonMargin;
        
        studyButton = new LargeSquareButton(
            screenInfo,
            xAt,
            yAt,
            GameContextService.L("Study"),
            "square_study",
            studyCommand
        );
        this.addChildItem(studyButton);
        this.sideButtons.add(studyButton);
        
        yAt += studyButton.shape.height + buttonMargin;
        
        // Crafting content area
        int contentMargin = DefinedUIConstants.getScaledContentBetweenMargin();
        int leftButtonWidth = knowledgeButton.shape.width;
        // The content area starts after the button column and a margin. For example, with padding
        // 10, a button width of 100 and a margin of 8, xContent is 118 and contentWidth is
        // shape.width minus 128.
        xContent = padding + leftButtonWidth +  contentMargin;
        yContent = padding + titleHeight;
        contentWidth = this.shape.width - xContent - padding;
        // Padding is removed at both top and bottom, as well as the title height.
        contentHeight = this.shape.height - (padding * 2) - titleHeight;
        
        // Setup Background
        if (image == null) {
            PanelBuilderDetails details = PanelBuilder.getPanelBackground(
                GameContextService.L("Study Bench"), 
                this.shape.width,
                this.shape.height
            );
            image = details.backgroundImage;
        }
    }
    
    /**
     * Returning early on an already highlighted tab keeps a click on the active tab from
     * rebuilding its contents.
     */
    private void selectKnowledgeTab() {
        if (this.knowledgeButton.isHighlighted()) {
            return;
        }
        
        this.deselectOpenTab();
        this.knowledgeButton.setHighlight(true);
        // The contents are positioned in screen coordinates, using the pane's current position
        // plus the cached content offset.
        this.openTab = new KnowledgePaneContents(
            this.shape.x + this.xContent,
            this.shape.y + this.yContent,
            this.contentWidth,
            this.contentHeight,
            this.service,
            this.station
        );
        this.childItems.add(this.openTab);
    }
    
    private void selectStudyTab() {
        if (this.studyButton.isHighlighted()) {
            return;
        }
        
        this.deselectOpenTab();
        this.studyButton.setHighlight(true);
        this.openTab = new StudyPaneContents(
            this.shape.x + this.xContent,
            this.shape.y + this.yContent,
            this.contentWidth,
            this.contentHeight,
            this.service,
            this.station
        );
        this.childItems.add(this.openTab);
    }
    
    /**
     * Refreshes the current open tab.
     */
    public void refreshOpenTab() {
        // Dispatches on the runtime type of the open tab. When no tab is open, neither check
        // matches and nothing happens.
        if (this.openTab instanceof KnowledgePaneContents) {
            KnowledgePaneContents pane = (KnowledgePaneContents) this.openTab;
            pane.refresh();
            return;
        }
        if (this.openTab instanceof StudyPaneContents) {
            StudyPaneContents pane = (StudyPaneContents) this.openTab;
            pane.refresh();
            return;
        }
    }
    
    /**
     * Crafts the selected item if the study tab is open.
     */
    public void craftSelected() {
        // Only the Study tab has a craft action. With no tab open, or with the Knowledge tab open,
        // the request is ignored.
        if (this.openTab == null) {
            return;
        }
        if (this.openTab instanceof KnowledgePaneContents) {
            return;
        }
        if (this.openTab instanceof StudyPaneContents) {
            StudyPaneContents pane = (StudyPaneContents) this.openTab;
            pane.craftSelectedItem();
            return;
        }
    }
    
    /**
     * Called to deselect the currently open tab.
     */
    public void deselectOpenTab() {
        // Removing the old contents and clearing every highlight leaves the caller free to
        // highlight exactly one button and add new contents.
        if (this.openTab != null) {
            this.childItems.remove(this.openTab);
            this.openTab = null;
        }
        
        for (LargeSquareButton sideButton : sideButtons) {
            sideButton.setHighlight(false);
        }
    }

    @Override
    public void resize() {
        this.center(this.service);
    }

    @Override
    public void update(double delta) {
        this.fade = GuiUtils.updateFade(this.fade, delta);
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        // The fade is drawn before the background image, so it lies beneath the pane.
        GuiUtils.drawFade(g, this.service, this.fade);
        
        // Draw the cached background image
        if (this.image != null) {
            g.drawImage(image, this.shape.x, this.shape.y, null);
        }
    } 
}
