/*
 * Renders the details side of the repair window for one selected item stack and owns the button
 * that performs the repair. Each selection change rebuilds a single cached image by stacking
 * sections top to bottom; every add method draws at the running baseline and returns the new one.
 * Only the repair button is a live child element. Its command asks RepairService to repair the
 * item at this station and, on success, refreshes the list in the owning contents element and
 * clears the selection.
 */
package dot.gui.crafting.repair;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.debug.GameSettings;
import dot.data.items.ItemRepairInfo;
import dot.data.items.ItemStack;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.IngredientColumnsRenderer;
import dot.gui.PanelBuilder;
import dot.interaction.repair.RepairService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class RepairPaneRepairDetails extends UxConcreteElement {

  private final CraftingStationType stationType;
  private final RepairPaneContents repairPane;
  private final GameContextService service;
  /**
   * Null means nothing is selected, and refresh then draws only a placeholder message.
   */
  private ItemStack selectedItem;

  private BufferedImage panelImage;
  private ComplexButton craftButton;
  
  public RepairPaneRepairDetails(Rectangle shape, GameContextService service, CraftingStationType stationType, RepairPaneContents repairPane) {
    super(shape);
    this.service = service;
    this.stationType = stationType;
    this.selectedItem = null;

    this.repairPane = repairPane;
    refresh();
  }

  public ItemStack selectedItem() {
    return selectedItem;
  }

  public void selectRepair(ItemStack item) {
    this.selectedItem = item;
    refresh();
  }
  

  private void refresh() {
    // The previous repair button is dropped, so each rebuild holds at most one button.
    childItems.clear();
    BufferedImage image = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 6);
    Graphics2D g = image.createGraphics();
    GraphicsUtility.setRenderingTips(g);

    BufferedImage paperBackground = PanelBuilder.getPanelContentArea(this.shape.width, this.shape.height);
    g.drawImage(paperBackground, 0, 0, null);

    // start drawing now
    int yAt = DefinedUIConstants.getScaledContentAreaPadding() + Utils.uiScale(10);
    int xAt = DefinedUIConstants.getScaledContentAreaPadding();

    if (this.selectedItem == null) {
      g.setColor(Color.white);
      g.setFont(Utils.uiScale(DefinedFonts.Text16));
      g.drawString(GameContextService.L("No item selected"), xAt, yAt);

      this.panelImage = image;
      childItems.clear();
      g.dispose();
      return;
    }

    // The baseline starts at the content padding plus 10 scaled and is moved up 2 before the first
    // title. Each later gap is added on top of whatever the previous section returned.
    yAt -= Utils.uiScale(2);
    yAt = addTitle(g ,GameContextService.L("Repair Item"), xAt, yAt);
    yAt = addDescription(g, xAt, yAt);
    yAt = addStationRequirement(g, xAt, yAt);

    yAt += Utils.uiScale(2);
    yAt = addRepairItem(g, xAt, yAt);

    yAt += Utils.uiScale(30);
    yAt = addTitle(g, GameContextService.L("Required Materials"), xAt, yAt);
    yAt = addRequiredMaterials(g, xAt, yAt);

    
    yAt = addRepairButton(g, xAt, yAt);
    g.dispose();

    this.panelImage = image;
  }

  private int addRepairButton(Graphics2D g, int xAt, int yAt) {
    RepairPaneRepairDetails parent = this;
    ICommand craftCommand = () -> {
      // craftButton still points at the last button built after a refresh with no selection, so
      // repairSelectedItem can still execute it; this check turns that case into a no-op.
      if (parent.selectedItem == null) {
        return;
      }
      
      RepairService repairService = parent.service.repairService;
      boolean didRepair = repairService.repairItem(parent.selectedItem, parent.stationType);
      
      // The list is rebuilt before the selection is cleared, so it reflects the item's new state.
      // selectRepair(null) then redraws this panel with the placeholder.
      if (didRepair) {
        parent.repairPane.refreshList();
        parent.selectRepair(null);
      }
    };

    String title = service.keyBindings.printKey(GameContextService.L("Repair"), "uiPrimary");
    
    final int buttonWidth = Utils.uiScale(100);
    
    // Unlike the painted sections, which use image-local coordinates, the button is placed in the
    // parent frame through shape.x and shape.y. It is centered horizontally and sits 30 scaled
    // below the materials; for example, a width of 500 and a button of 100 give an offset of 200.
    this.craftButton = new ComplexButton(
            service,
            this.shape.x + Utils.half(this.shape.width - buttonWidth),
            this.shape.y + yAt + Utils.uiScale(30),
            buttonWidth,
            title,
            craftCommand);
    
    GuiUtils.styleStandardButton(this.craftButton, buttonWidth, Utils.uiScale(34));
    
    childItems.add(craftButton);
    // yAt is returned unchanged, so the button's height is not counted in the painted layout.
    return yAt;
  }

  private int addRequiredMaterials(Graphics2D g, int xAt, int yAt) {
    yAt += Utils.uiScale(10);

    ItemRepairInfo salvageInfo = this.selectedItem.itemData.repairInfo;
    // The repair ingredients are copied into a new list before being handed to the renderer. The
    // renderer is set to include nearby storage and to highlight in green.
    ArrayList<ItemStack> items =  new ArrayList<ItemStack>(salvageInfo.items);

    IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
    columnsRenderer.includeNearbyStorage = true;
    columnsRenderer.highlightColor = Color.green;
    yAt = columnsRenderer.addColumn(g, this, items, true, true, xAt, yAt);

    return yAt;
  }

  private int addOutputItem(Graphics2D g, int xAt, int yAt) {
    yAt += Utils.uiScale(10);

    double repairBonus = service.player.statsComponent.getTotal("RepairDurabilityBonus");
    ItemStack copy = this.selectedItem.copy();
    copy.repair(repairBonus);

    ArrayList<ItemStack> items = new ArrayList<>();
    items.add(copy);

    IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
    yAt = columnsRenderer.addColumn(g, this, items, false, false, xAt, yAt);

    return yAt;
  }

  private int addRepairItem(Graphics2D g, int xAt, int yAt) {
    yAt += Utils.uiScale(10);

    ArrayList<ItemStack> items = new ArrayList<>();
    items.add(this.selectedItem);

    IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
    yAt = columnsRenderer.addColumn(g, this, items, false, false, xAt, yAt);

    return yAt;
  }
  
  private int addDescription(Graphics2D g, int xAt, int yAt) {
    g.setFont(Utils.uiScale(DefinedFonts.Text15));
    g.setColor(new Color(0xD7D7D7));
    // yAt is advanced by one scaled line inside the call, so the text is drawn at the new
    // baseline, which is also the value returned.
    g.drawString(GameContextService.L("Repair this item to normal condition."), xAt, yAt += Utils.uiScale(21));

    boolean showExactDurability = GameSettings.showDurability || service.player.statsComponent.getTotal("ShowExactDurability") > 0;
    if (showExactDurability) {
      // condition is multiplied by 100 to show as a percentage, and the doubled percent sign in
      // the pattern prints a literal percent sign.
      double condition = Utils.roundDown(this.selectedItem.condition * 100, 1);
      String string = GameContextService.L("Condition: %1$s%%", condition);
      g.drawString(string, xAt, yAt += Utils.uiScale(21));
    }

    return yAt;
  }

  private int addTitle(Graphics2D g, String text, int xAt, int yAt) {
    g.setColor(DefinedColors.PanelText);
    g.setFont(Utils.uiScale(DefinedFonts.Text22));

    // This gap is a raw 8 pixels and is not passed through uiScale like the other offsets.
    yAt += 8;
    g.drawString(text, xAt, yAt);
    return yAt;
  }

  private int addStationRequirement(Graphics2D g, int xAt, int yAt) {
    // At a workbench no warning is drawn and the baseline is left as it is; any other station adds
    // one orange line.
    if (stationType == CraftingStationType.Workbench) {
      return yAt;
    }
    g.setColor(new Color(0xCE8F14));
    g.setFont(Utils.uiScale(DefinedFonts.Text15));
    g.drawString(GameContextService.L("Requires Workbench"), xAt, yAt += Utils.uiScale(21));
    return yAt;
  }

  @Override
  protected void _draw(Graphics2D g) {
    if (this.panelImage == null) {
      return;
    }

    g.drawImage(this.panelImage, shape.x, shape.y, null);
  }

  public void repairSelectedItem() {
    if (this.craftButton == null) {
      return;
    }
    // Repairing goes through the button, so a call from RepairPane runs the same command as a
    // click.
    this.craftButton.execute();
  }
}
