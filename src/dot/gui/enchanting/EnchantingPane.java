/*
 * Provides the enchanting window, which has two tabs: enchanting items and disenchanting them. Two
 * large side buttons switch between an EnchantPaneContents and a DechantPaneContents, and only one
 * of them is a child at a time, tracked in openTab. Each tab gets a fresh contents object on every
 * switch, while the EnchantingContext and DechantContext held here live as long as the pane, so
 * tab state survives switching and refresh. The side buttons can be hidden, which removes them
 * from view and widens the content into their space while they still track which tab is
 * highlighted. Outside callers can rebuild the pane with refresh, refresh the enchant tab, or
 * trigger the selected craft or disenchant action.
 */
package dot.gui.enchanting;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.LargeSquareButton;
import dot.gui.Pane;
import dot.gui.PanelBuilder;
import dot.gui.PanelBuilderDetails;
import dot.gui.enchanting.dechant.DechantContext;
import dot.gui.enchanting.dechant.DechantPaneContents;
import dot.gui.enchanting.enchant.EnchantPaneContents;
import dot.gui.enchanting.enchant.EnchantingContext;

import dalrovel.ICommand;
import dalrovel.IUpdater;
import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.ScreenSizeDependent;
import dalrovel.gui.UxConcreteElement;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class EnchantingPane extends Pane implements ScreenSizeDependent, IUpdater {

    private final ScreenInfo screenInfo;
    private final GameContextService service;
    private final CraftingStationType station;
    private final EnchantingContext enchantingContext;
    /**
     * When true, the side buttons are built but never added as children, and the content area
     * starts at the left padding.
     */
    private final boolean hideSideButtons;
    private final DechantContext dechantContext;
    
    /**
     * Holds the contents of the current tab, or null while no tab is shown; it is always also one
     * of the childItems.
     */
    private UxConcreteElement openTab;
    private ArrayList<LargeSquareButton> sideButtons;
    private LargeSquareButton enchantButton;
    private LargeSquareButton disenchantButton;
       
    /**
     * Content origin, relative to the pane's top-left corner; tab contents add shape.x/shape.y to
     * get screen positions.
     */
    private int xContent, yContent;
    private int contentWidth;
    private int contentHeight;
    
    private BufferedImage image;
    
    public EnchantingPane(ScreenInfo info, GameContextService service, CraftingStationType station, boolean hideSideButtons) {
        super(new Rectangle(0, 0, 1078, 640));
        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);
        this.hideSideButtons = hideSideButtons;
        
        // Give more room for the content by removing the side selection buttons
        if (hideSideButtons) {
            int buttonWidth = Utils.uiScale(105);
            int contentMargin = DefinedUIConstants.getScaledContentBetweenMargin();
            // Shrinks the pane by one button column plus its margin. At scale 1 this is 1078 -
            // (105 + margin).
            this.shape.width -= contentMargin + buttonWidth;
        }
        
        this.enchantingContext = new EnchantingContext();
        this.dechantContext = new DechantContext();       
        this.screenInfo = info;
        this.service = service;
        this.alwaysConsumeMouseEvent = true;
        this.station = station;
        this.openTab = null;
        
        this.sideButtons = new ArrayList<>();
        // openTab is still null here, so refresh opens no tab, and the explicit selectEnchantTab
        // call picks the starting tab.
        refresh();
        selectEnchantTab();
        resize();
    }
    
    public void refresh() {
        // This removes every child, including the open tab's contents. The buttons are rebuilt
        // unhighlighted, and the tab that was open is selected again at the end.
        boolean enchantWasOpen = this.openTab instanceof EnchantPaneContents;
        boolean dechantWasOpen = this.openTab instanceof DechantPaneContents;
        this.openTab = null;
        this.sideButtons.clear();
        this.childItems.clear();
        
        GuiUtils.addExitButton(this);
        
        EnchantingPane parent = this;        
        ICommand enchantCommand = () -> {
            parent.selectEnchantTab();
        };
        ICommand disenchantCommand = () -> {
            parent.selectDisenchantTab();
        };
        
        int buttonMargin = Utils.uiScale(12);
        int padding = DefinedUIConstants.getScaledPanelBorderPadding();
        int titleHeight = DefinedUIConstants.getScaledPanelTopTitleHeight();
        
        final int yStart = padding + titleHeight;
        int yAt = yStart;
        final int xStart = padding;
        int xAt = xStart;
        
        // The buttons are created even when hidden, because selectEnchantTab and
        // selectDisenchantTab use their highlight state to avoid building a tab twice.
        this.enchantButton = new LargeSquareButton(
            this.screenInfo,
            xAt,
            yAt,
            L("Enchant"),
            "square_enchant",
            enchantCommand);
        if (!this.hideSideButtons) {
            this.addChildItem(enchantButton);
        }
        this.sideButtons.add(enchantButton);
        yAt += enchantButton.shape.height + buttonMargin;
        
        this.disenchantButton = new LargeSquareButton(
            this.screenInfo,
            xAt,
            yAt,
            L("Disenchant"),
            "square_disenchant",
            disenchantCommand);
        if (!this.hideSideButtons) {
            this.addChildItem(this.disenchantButton);
        }
        this.sideButtons.add(disenchantButton);
        yAt += enchantButton.shape.height + buttonMargin;
        
        int contentMargin = DefinedUIConstants.getScaledContentBetweenMargin();
        int leftButtonWidth = disenchantButton.shape.width;
        this.xContent = padding + leftButtonWidth + contentMargin;
        this.yContent = padding + titleHeight;
        // Content width is the pane minus padding on both sides and minus the button column. With
        // the buttons hidden, the next block gives that column back and moves the content to the
        // left padding.
        this.contentWidth = this.shape.width - (padding * 2) - (leftButtonWidth + contentMargin);
        this.contentHeight = this.shape.height - (padding * 2) - titleHeight;
        
        if (this.hideSideButtons) {
            this.contentWidth += leftButtonWidth + contentMargin;
            this.xContent -= leftButtonWidth + contentMargin;
        }
        
        // The background is built only once, at the pane size of the first refresh; later
        // refreshes reuse it.
        if (image == null) {
            PanelBuilderDetails details = PanelBuilder.getPanelBackground(
                L("Enchanting"), this.shape.width, this.shape.height);
            this.image = details.backgroundImage;
        }
        
        // This works because the buttons were just rebuilt without highlight, so the guard in the
        // select methods does not return early.
        if (enchantWasOpen) {
            selectEnchantTab();
        } else if (dechantWasOpen) {
            selectDisenchantTab();
        }
    }
    
    private void selectEnchantTab() {
        // Clicking the tab that is already open does nothing, instead of discarding and rebuilding
        // its contents.
        if (enchantButton.isHighlighted()) return;
        deselectOpenTab();
        enchantButton.setHighlight(true);
        // A new contents object is built on each switch, positioned in screen coordinates from the
        // pane's current position. It shares enchantingContext, so its state carries over.
        this.openTab = new EnchantPaneContents(
            this.shape.x + this.xContent,
            this.shape.y + this.yContent,
            this.contentWidth,
            this.contentHeight,
            this.service,
            this.enchantingContext,
            this.station);
        this.childItems.add(openTab);
    }
    
    private void selectDisenchantTab() {
        if (disenchantButton.isHighlighted()) return;
        deselectOpenTab();
        disenchantButton.setHighlight(true);
        this.openTab = new DechantPaneContents(
            this.service,
            this.shape.x + this.xContent,
            this.shape.y + this.yContent,
            this.contentWidth,
            this.contentHeight,
            this.dechantContext,
            this.station);
        this.childItems.add(openTab);
    }
    
    // Refreshes the contents of the open tab if it is the enchant tab
    public void refreshOpenTab() { 
        if (this.openTab instanceof EnchantPaneContents) {
            EnchantPaneContents pane = (EnchantPaneContents)this.openTab;
            pane.refresh();
        }
    }
    
    // Crafts or disenchants the selected item of the open tab
    public void craftSelected() {
        // Dispatches to whichever tab is open: crafting for the enchant tab, disenchanting for the
        // disenchant tab, and nothing when no tab is open.
        if (this.openTab == null) return;
        if (this.openTab instanceof EnchantPaneContents) {
            EnchantPaneContents pane = (EnchantPaneContents)this.openTab;
            pane.craftSelectedItem();
        } else if (this.openTab instanceof DechantPaneContents) {
            DechantPaneContents pane = (DechantPaneContents)this.openTab;
            pane.dechantSelectedItem();
        }
    }
  
    public void deselectOpenTab() {
        if (openTab != null) {
            childItems.remove(openTab);
            openTab = null;
        }
        // Clears the highlight on every side button, including hidden ones, so the next select
        // call gets past its guard.
        for (LargeSquareButton sideButton : sideButtons) {
            sideButton.setHighlight(false);
        }
    }
    
    /**
     * Moves the GUI to remain in the center of the screen.
     */
    @Override
    public void resize() {
        center(this.service);
    }
    
    @Override
    public void update(double delta) {
       // The fade value advances with the frame delta and is drawn first in _draw.
       this.fade = GuiUtils.updateFade(this.fade, delta);
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        // The fade is drawn before the panel background, so the background sits on top of it.
        GuiUtils.drawFade(g, service, fade);         
        if (this.image != null) {
            g.drawImage(this.image, this.shape.x, this.shape.y, null);
        }        
    }
}
