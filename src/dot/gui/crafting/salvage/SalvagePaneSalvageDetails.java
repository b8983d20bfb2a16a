/*
 * Shows the item chosen in the salvage list and offers a button to salvage it. Every change of
 * selection calls refresh, which clears the children and renders the whole panel into one
 * off-screen image. That image shows either a no-selection notice or, in order, a title, a
 * condition note, an optional workbench note, the item, an Output heading, the outputs and a
 * Salvage button. Each add step takes the running y offset and returns the new one, so their call
 * order fixes the layout. After a successful salvage, the button's command has the contents
 * rebuild the list and clears the selection.
 */
package dot.gui.crafting.salvage;

import static dot.GameContextService.L;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemCondition;
import dot.data.items.ItemSalvageInfo;
import dot.data.items.ItemStack;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.IngredientColumnsRenderer;
import dot.gui.PanelBuilder;
import dot.interaction.salvage.SalvageService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class SalvagePaneSalvageDetails extends UxConcreteElement {

    private final CraftingStationType station;
    private final SalvagePaneContents salvagePane;
    private final GameContextService service;
    private InventoryItem selectedItem;
    private BufferedImage panelImage;
    /**
     * Replaced on each refresh that has a selection. While nothing is selected it still holds the
     * previous button, which is no longer a child, and that button's command then returns at its
     * null check.
     */
    private ComplexButton craftButton;

    public SalvagePaneSalvageDetails(Rectangle shape, GameContextService service, CraftingStationType craftingStationType, SalvagePaneContents salvagePane) {
        super(shape);
        this.service = service;

        station = craftingStationType;
        selectedItem = null;
        this.salvagePane = salvagePane;
        // Produces the initial no-selection image, since selectedItem starts as null.
        refresh();
    }

    public InventoryItem selectedItem() {
        return selectedItem;
    }

    public void selectSalvage(InventoryItem item) {
        selectedItem = item;
        refresh();
    }

    private void refresh() {
        // Drops the previous button, because every refresh with a selection creates a new one.
        childItems.clear();

        BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        BufferedImage paperBackground = PanelBuilder.getPanelContentArea(shape.width, shape.height);
        g.drawImage(paperBackground, 0, 0, null);

        int yAt = DefinedUIConstants.getScaledContentAreaPadding() + Utils.uiScale(10);
        int xAt = DefinedUIConstants.getScaledContentAreaPadding();
        
        if (selectedItem == null) {
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            g.drawString(L("No item selected"), xAt, yAt);

            panelImage = image;
            return;
        }
        // Pulls the first title up slightly; addTitle then moves down 8 pixels before drawing.
        yAt -= Utils.uiScale(2);

        yAt = addTitle(g, L("Salvage Item"), xAt, yAt);
        yAt = addDescription(g, xAt, yAt);
        yAt = addStationRequirement(g, xAt, yAt);

        yAt += Utils.uiScale(2);
        yAt = addSalvageItem(g, xAt, yAt);
        yAt = yAt + Utils.uiScale(30);
        yAt = addTitle(g, L("Output"), xAt, yAt);
        yAt = addOutputItems(g, xAt, yAt);
        yAt = addSalvageButton(g, xAt, yAt);
        
        panelImage = image;
    }

    /**
     * Adds the button as a child element rather than drawing it into the image. It is centred
     * horizontally in absolute coordinates, 30 scaled pixels below the output column, and yAt is
     * returned unchanged.
     */
    private int addSalvageButton(Graphics2D g, int xAt, int yAt) {
        
        final SalvagePaneSalvageDetails parent = this;
        
        // The command reads the selection when it runs, not when it is created. On success the
        // list is rebuilt and selectSalvage(null) redraws the no-selection notice.
        ICommand craftCommand = () -> {

            if (parent.selectedItem == null)
                return;
            
            SalvageService salvageService = parent.service.salvageService;
            boolean didSalvage = salvageService.salvageItem(parent.selectedItem, parent.station);
            if (didSalvage) {
                parent.salvagePane.refreshList();
                parent.selectSalvage(null);
            }
            
        };

        String title = service.keyBindings.printKey(L("Salvage"), "uiPrimary");
        int buttonWidth = Utils.uiScale(100);
        craftButton = new ComplexButton(service, shape.x + Utils.half(shape.width - buttonWidth), shape.y + yAt + Utils.uiScale(30), buttonWidth, title, craftCommand);
        GuiUtils.styleStandardButton(craftButton, buttonWidth, Utils.uiScale(34));
        childItems.add(craftButton);

        return yAt;
    }

    /**
     * The column renderer takes a list, so the single selected stack is wrapped in one.
     */
    private int addSalvageItem(Graphics2D g, int xAt, int yAt) {
        yAt += Utils.uiScale(10);

        ArrayList<ItemStack> items = new ArrayList<>();
        items.add(selectedItem.itemStack);

        IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
        yAt = columnsRenderer.addColumn(g, this, items, false, false, xAt, yAt);
        return yAt;
    }

    private int addOutputItems(Graphics2D g, int xAt, int yAt) {
        yAt += Utils.uiScale(10);

        ItemSalvageInfo salvageInfo = selectedItem.itemStack.itemData.salvageInfo;
        // Copies the salvage outputs into a new list before passing them to the renderer.
        ArrayList<ItemStack> items = new ArrayList<>(salvageInfo.items);

        IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
        yAt = columnsRenderer.addColumn(g, this, items, false, true, xAt, yAt);
        return yAt;
    }

    private int addDescription(Graphics2D g, int xAt, int yAt) {

        // A positive IgnoreSalvagePenalty stat total suppresses the condition warning, so every
        // item then gets the plain grey line.
        boolean ignorePenalty = service.player.statsComponent.getTotal("IgnoreSalvagePenalty") > 0;
        ItemCondition condition = selectedItem.itemStack.getItemCondition();

        yAt += Utils.uiScale(2);
        // Any condition other than Good produces two red lines, each 19 scaled pixels lower than
        // the last; otherwise a single grey line is drawn.
        if (condition != ItemCondition.Good && !ignorePenalty) {
            g.setFont(Utils.uiScale(DefinedFonts.Text15));
            g.setColor(Color.red);
            g.drawString(L("Item is not in good condition."), xAt, yAt += Utils.uiScale(19));
            g.drawString(L("Only some materials will be returned."), xAt, yAt += Utils.uiScale(19));
        } else {
            g.setFont(Utils.uiScale(DefinedFonts.Text15));
            g.setColor(new Color(0xD7D7D7));
            g.drawString(L("Destroy this item to gain materials."), xAt, yAt += Utils.uiScale(19));
        }
        return yAt;
    }

    private int addTitle(Graphics2D g, String text, int xAt, int yAt) {
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text22));
        // Unlike the other offsets in this class, this step of 8 is not passed through uiScale.
        yAt += 8;
        g.drawString(text, xAt, yAt);
        return yAt;
    }

    private int addStationRequirement(Graphics2D g, int xAt, int yAt) {
        ItemSalvageInfo salvageInfo = selectedItem.itemStack.itemData.salvageInfo;

        // The note appears only when the item needs a bench and this station is not the Workbench;
        // otherwise no space is used.
        if (!salvageInfo.requiresBench)
            return yAt;

        if (station == CraftingStationType.Workbench)
            return yAt;

        g.setColor(new Color(0xCE8F14));
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.drawString(L("Requires Workbench"), xAt, yAt += Utils.uiScale(21));

        return yAt;
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Nothing is drawn until refresh has produced an image.
        if (panelImage == null)
            return;

        g.drawImage(panelImage, shape.x, shape.y, null);
    }

    /**
     * Before any item has been selected the button is still null, so nothing happens.
     */
    public void craftSelectedItem() {
        if (craftButton == null) {
            return;
        }
        craftButton.execute();
    }

}
