/*
 * Lays out the disenchant tab, with a fixed-width list of enchanted items on the left and a
 * details panel on the right. Both children share one DechantContext: the list reports clicks to
 * the details panel, and the details panel writes the selection into the context and redraws. The
 * details panel is built first because the list needs it in its constructor. The tab itself draws
 * only the two section titles and the list's background; refresh and dechantSelectedItem pass
 * their work on to the children.
 */
package dot.gui.enchanting.dechant;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.PanelBuilder;

import dalrovel.Utils;
import dalrovel.gui.ScreenInfo;
import dalrovel.gui.UxConcreteElement;

import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class DechantPaneContents extends UxConcreteElement {
    
    private final CraftingStationType station;
    public final DechantPaneItemList itemList;
    private final DechantContext dechantContext;
    private final Rectangle listArea;
    private final Font titleFont;
    private DechantPaneDetails dechantPaneDetails;
    private final GameContextService service;
    
    protected ScreenInfo screenInfo;
    
    private BufferedImage listBackground;
    
    public DechantPaneContents(GameContextService service, int x, int y, int width, int height, DechantContext dechantContext, CraftingStationType station) {
        super(new Rectangle(x, y, width, height));
        this.alwaysConsumeMouseEvent = true; // Prevent clicks from going through the GUI
        this.station = station;
        this.service = service;
        this.dechantContext = dechantContext;
        
        // The list column is 260 scaled units wide; the details panel gets the rest of the width
        // after a margin, and both sit below a 20-unit strip that holds the titles.
        int listWidth = Utils.uiScale(260);
        int betweenMargin = DefinedUIConstants.getScaledContentBetweenMargin();
        int panelPadding = DefinedUIConstants.getScaledContentAreaPadding();
        int smallPadding = DefinedUIConstants.getScaledContentAreaSmallPadding();
        int titleTextHeight = Utils.uiScale(20);
        this.titleFont = Utils.uiScale(DefinedFonts.Text16Bold);
        
        // The details panel starts past the list column and the margin, and is inset by
        // smallPadding on every side. Its width is shape.width - 260 - margin - 2 * smallPadding,
        // and the panel itself may cap it further.
        this.dechantPaneDetails = new DechantPaneDetails(
            this.service,
            this.shape.x + listWidth + betweenMargin + smallPadding,
            this.shape.y + titleTextHeight + smallPadding,
            this.shape.width - listWidth - betweenMargin - (smallPadding * 2),
            this.shape.height - titleTextHeight - (smallPadding * 2),
            this.dechantContext,
            this);
        this.childItems.add(this.dechantPaneDetails);
        
        // Set up list
        listArea = new Rectangle(0, titleTextHeight, listWidth, this.shape.height - titleTextHeight);     
        this.itemList = new DechantPaneItemList(
                this.shape.x + listArea.x + smallPadding,
                this.shape.y + listArea.y + smallPadding,
                listArea.width - (smallPadding * 2),
                listArea.height - (smallPadding * 2),
                dechantContext,
                this.dechantPaneDetails, 
                this.service.playerInventory,
                station);
        this.childItems.add(itemList);
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        // Draw labels
        g.setFont(this.titleFont);
        g.setColor(DefinedColors.PanelText);
        // Each title is drawn 5 units left of its box, with its baseline 14 units above it, inside
        // the title strip.
        g.drawString(L("Enchanted Items"), this.itemList.shape.x - Utils.uiScale(5), this.itemList.shape.y - Utils.uiScale(14));
        g.drawString(L("Disenchant item"), this.dechantPaneDetails.shape.x - Utils.uiScale(5), this.dechantPaneDetails.shape.y - Utils.uiScale(14));
        
        // Draw list background
        if (this.listBackground == null) {
            // Built lazily on the first draw and then reused, sized to listArea.
            this.listBackground = PanelBuilder.getPanelContentArea(this.listArea.width, this.listArea.height);
        }
        g.drawImage(this.listBackground, this.shape.x + this.listArea.x, this.shape.y + this.listArea.y, null);
    }
    
    /**
     * Both refresh methods rebuild only the list; the details panel redraws itself through
     * selectItem.
     */
    public void refreshList() {  
        itemList.refresh();
    }
         
    public void refresh() {
        itemList.refresh();
    }
    
    public void dechantSelectedItem() {
        if (this.dechantPaneDetails == null) return;
        this.dechantPaneDetails.dechantSelectedItem();
    }
}
