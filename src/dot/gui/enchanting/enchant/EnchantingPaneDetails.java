/*
 * Draws the enchanting detail panel for the item and enchantment held in a shared
 * EnchantingContext, and builds its child controls. refresh paints all text and icons into an
 * offscreen image that _draw copies to the screen. When asked to rebuild controls, it also creates
 * the craft button and one PotencyButton per potency slot that both the enchantment and the item
 * support. selectEnchantItem and selectEnchantment write the context, rebuild, then auto-pick the
 * first potency; potencySelected stores the choice and repaints without rebuilding. Once a potency
 * is chosen, the requirements section is drawn by helpers that each take and return the running y
 * baseline.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.ImageBank;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentItem;
import dot.data.enchantments.EnchantmentItemPotency;
import dot.data.enchantments.EnchantmentItemType;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.items.InventoryItem;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.recipes.RecipeComponent;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.IngredientColumnsRenderer;
import dot.gui.inventory.ItemButton;
import dot.interaction.enchantments.EnchantingService;
import dot.interaction.enchantments.SpecialRequirement;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class EnchantingPaneDetails extends UxConcreteElement {

    private final GameContextService service;

    private final CraftingStationType craftingStationType;
    /**
     * List pane that owns the item and enchantment lists; it is refreshed after a successful
     * enchant and asked to fade entries that don't match a selection.
     */
    private final EnchantPaneContents enchantPane;
    /**
     * Selection state shared with the rest of the screen; the craft command reads it when it runs,
     * not when it is built.
     */
    private final EnchantingContext enchantingContext;
    /**
     * Set to null at the start of each refresh, so _draw skips drawing until a new image is ready.
     */
    private BufferedImage panelImage;
    private ComplexButton craftButton;
    /**
     * Subset of childItems kept apart so selection flags can be cleared and layout can be repeated
     * without rebuilding.
     */
    private ArrayList<PotencyButton> potencyButtons;

    public EnchantingPaneDetails(Rectangle shape, GameContextService service, EnchantingContext enchantingContext, CraftingStationType craftingStationType, EnchantPaneContents enchantPane) {
        super(shape);
        this.enchantingContext = enchantingContext;
        this.service = service;
        this.craftingStationType = craftingStationType;
        this.enchantPane = enchantPane;
        // Must exist before refresh, which clears it on the first call.
        potencyButtons = new ArrayList<>();
        refresh(true);
    }

    /**
     * With refreshControls true, drops and recreates every child control; with false, keeps the
     * existing buttons and only repaints the image and adjusts craft button visibility.
     */
    private void refresh(boolean refreshControls) {
        EnchantingService enchantingService = service.enchantingService;
        if(refreshControls) {
            // Removes the craft, potency and ingredient buttons together; each is recreated
            // further down as needed.
            childItems.clear();
            potencyButtons.clear();
        }

        // update ui display
        panelImage = null;
        // Drawing on this image uses panel-relative coordinates, while child controls are placed
        // in absolute ones by adding shape.x and shape.y.
        BufferedImage image = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        int uiScale10 = Utils.uiScale(10);

        int yAt = uiScale10 + DefinedUIConstants.getScaledContentAreaPadding();
        int xAt = DefinedUIConstants.getScaledContentAreaPadding();

        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text16));

        if(refreshControls) {
            EnchantingPaneDetails parent = this;
            // Does nothing unless all four selections are set; because it reads the context at run
            // time, it sees later potency changes without being rebuilt.
            ICommand craftCommand = () -> {
                EnchantingContext context = parent.enchantingContext;
                if (context.selectedItem == null) return;
                if (context.selectedEnchantment == null) return;
                if (context.selectedItemPotency == null) return;
                if (context.selectedPotency == null) return;

                boolean didEnchant = parent.service.enchantingService.enchantItem(craftingStationType, context.selectedItem, context.selectedEnchantment, context.selectedItemPotency, context.selectedPotency);
                if (didEnchant) {
                    // On success, the lists are reloaded and the selection is cleared, which
                    // rebuilds this panel back to the "select an item" prompt.
                    parent.enchantPane.refreshList();
                    parent.selectEnchantItem(null);
                }
            };
            // Label is built from the localized word and the "uiPrimary" binding through printKey.
            String buttonText = service.keyBindings.printKey(GameContextService.L("Enchant"), "uiPrimary");

            int buttonWidth = Utils.uiScale(100);
            // Anchored to the bottom-right corner, 4 scaled pixels from the right and 36 from the
            // bottom; with a height of 34, that leaves 2 scaled pixels below it.
            craftButton = new ComplexButton(service, (shape.x + shape.width - buttonWidth - Utils.uiScale(4)), (shape.y + shape.height - Utils.uiScale(36)), buttonWidth, buttonText, craftCommand);
            GuiUtils.styleStandardButton(craftButton, buttonWidth, Utils.uiScale(34));
            childItems.add(craftButton);
            // Starts hidden on every rebuild and is shown only once a potency is selected.
            craftButton.setVisible(false);
        }

        int uiScale16 = Utils.uiScale(16);
        int uiScale21 = Utils.uiScale(21);
        InventoryItem selectedItem = enchantingContext.selectedItem;
        Enchantment selectedEnchantment = enchantingContext.selectedEnchantment;
        // Each of the three early exits finishes the image before returning, so the craft button
        // stays hidden and no potency buttons exist.
        if(selectedItem == null) {
            g.drawString(GameContextService.L("Select an item to continue."), xAt, yAt);

            if(selectedEnchantment != null) {
                yAt = yAt + uiScale10;
                String textName = GameContextService.L("%1$s can be applied to the following:", selectedEnchantment.nameText);
                // The y value is advanced inside the argument, so each line lands 21 scaled pixels
                // below the last; at scale 1 with padding p, the prompt sits at 10+p and this line
                // at 41+p.
                g.drawString(textName, xAt, yAt = yAt + uiScale21);
                for(EnchantmentItemType key : selectedEnchantment.supportedItems.keySet()) {
                    String textType = "- " + GameContextService.L(EnchantmentItemType.toString(key));
                    g.drawString(textType, xAt + uiScale16, yAt = yAt + uiScale21);
                }
            }
            g.dispose();
            panelImage = image;
            return;
        }
        else if(selectedEnchantment == null) {
            g.drawString(GameContextService.L("Select an enchantment to continue."), xAt, yAt);
            g.drawString(GameContextService.L("Learn new enchantments by dechanting items."), xAt, yAt = yAt + uiScale21);
            g.dispose();
            panelImage = image;
            return;
        }
        else {

            // item and enchantment are both selected
            ItemStack itemStack = selectedItem.itemStack;
            ItemData itemData = itemStack.itemData;

            ArrayList<EnchantmentItemType> enchantmentTypes = enchantingService.getEnchantmentTypes(itemData);
            // A null result means none of the item's enchantment types appear in this enchantment;
            // the panel then lists the supported types instead of potencies.
            EnchantmentItem itemPotencies = selectedEnchantment.getValidPotency(enchantmentTypes);
            if (itemPotencies == null) {
                g.drawString(GameContextService.L("Enchantment not valid for selected item."), xAt, yAt);
                yAt = yAt + uiScale10;
                String textName = GameContextService.L("%1$s can be applied to the following:", selectedEnchantment.nameText);
                g.drawString(textName, xAt, yAt = yAt + uiScale21);
                for (EnchantmentItemType key : selectedEnchantment.supportedItems.keySet()) {
                    String textType = "- " + GameContextService.L(EnchantmentItemType.toString(key));
                    g.drawString(textType, xAt + uiScale16, yAt = yAt + uiScale21);
                }
                g.dispose();
                panelImage = image;
                return;
            }

            // draw top lines
            yAt = Utils.uiScale(20);
            LocalizableText itemNameText = itemStack.getNameText();
            String enchantedItemName = GameContextService.L(
                    "%1$s of %2$s",
                    GameContextService.LocalizationDescription.__description__("%1$s is the name of the item, e.g. \"Iron Ring\".\n\n%2$s is the name of the enchantment, e.g. \"Accuracy\".\n\nE.g. \"Iron Ring of Accuracy\".\n"),
                    itemNameText,
                    selectedEnchantment.nameText
            );
            Color enchantmentColor = enchantingService.getEnchantmentColorBright(selectedEnchantment.type);
            g.setFont(Utils.uiScale(DefinedFonts.Text18Bold));
            g.setColor(enchantmentColor);
            GraphicsUtility.drawCenteredString(g, enchantedItemName, xAt, yAt, shape.width);

            // draw select potency
            yAt = Utils.uiScale(54);

            g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
            g.setColor(DefinedColors.PanelText);
            g.drawString(GameContextService.L("Select Potency"), xAt, yAt);

            EnchantmentPotency[] potencies = selectedEnchantment.potencies;
            int potencyAt = -1;
            int count = 0;
            // Counts the slots filled in both the enchantment's potencies and the item-specific
            // potencies at the same index.
            for (EnchantmentPotency potency : potencies) {
                potencyAt++;
                if(potency == null) continue;
                // The item potency array is indexed in parallel with the enchantment's, so it must
                // be at least as long.
                EnchantmentItemPotency itemPotency = itemPotencies.potencies[potencyAt];
                if(itemPotency == null) continue;
                count++;
            }

            int uiScale6 = Utils.uiScale(6);
            int uiScale12 = Utils.uiScale(12);
            int uiScale17 = Utils.uiScale(17);

            yAt = yAt + uiScale6 + uiScale17;

            // draw potencies
            if(refreshControls) {
                potencyButtons.clear();
                potencyAt = -1;
                for (EnchantmentPotency potency : potencies) {
                    potencyAt++;
                    if (potency == null) continue;
                    EnchantmentItemPotency itemPotency = itemPotencies.potencies[potencyAt];
                    if (itemPotency == null) continue;

                    // Absolute position is the panel origin plus the text indent plus a further 17
                    // scaled pixels.
                    PotencyButton potencyButton = new PotencyButton(this, service, shape.x + xAt + uiScale17, shape.y + yAt, itemStack, selectedEnchantment, potency, itemPotency);
                    potencyButtons.add(potencyButton);
                    childItems.add(potencyButton);
                    // With two buttons of height h, y grows by 2(h + 12 scaled) before the
                    // requirements.
                    yAt += potencyButton.shape.height + uiScale12;
                }
            }
            else {
                for(PotencyButton potencyButton : potencyButtons) {
                    yAt += potencyButton.shape.height + uiScale12;
                }
            }
        }


        // Without a chosen potency, the requirements and craft button are left out.
        if(enchantingContext.selectedPotency == null) {
            g.dispose();
            panelImage = image;
            return;
        }

        // Shown once all selections are present; whether the enchant happens is still decided by
        // enchantItem.
        craftButton.setVisible(true);


        // The order matters: each helper draws below the baseline returned by the previous one,
        // and special requirements share the station row.
        yAt = addRequirementTitle(g, xAt, yAt);
        yAt = addStationRequirement(g, xAt, yAt);
        yAt = addSpecialRequirements(g, xAt, yAt);
        yAt = addIngredients(g, xAt, yAt);
        g.dispose();

        panelImage = image;
    }

    /**
     * Moves down 23 scaled pixels, draws the heading, then adds 2 so the next helper's 23-pixel
     * step starts just under it.
     */
    private int addRequirementTitle(Graphics2D g, int xAt, int yAt) {

        int uiScale23 = Utils.uiScale(23);
        int uiScale2 = Utils.uiScale(2);
        // draw requirements
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(Color.WHITE);

        yAt = yAt + uiScale23;
        g.drawString(GameContextService.L("Requirements"), xAt, yAt);
        yAt = yAt + uiScale2;

        return yAt;
    }

    /**
     * Builds the ingredient list from the selected potency, adjusted by the player's crystal
     * reduction stat, and hands it to the column renderer, which receives this element.
     */
    private int addIngredients(Graphics2D g, int xAt, int yAt) {
        ArrayList<ItemStack> left = new ArrayList<>();
        ArrayList<ItemStack> right = new ArrayList<>();
        // Clears ingredient buttons left from an earlier pass so repeated repaints don't stack
        // them.
        childItems.removeIf(item -> item instanceof ItemButton);

        EnchantmentPotency selectedPotencyDetails = enchantingContext.selectedPotency;
        for(RecipeComponent ingredient : selectedPotencyDetails.ingredients) {
            left.add(new ItemStack(ingredient.item, ingredient.amount));
        }

        // When the stat is positive, the list is rebuilt with copied components, so the recipe's
        // own amounts stay unchanged.
        double crystalReduction = service.player.statsComponent.getTotal("EnchantingCrystalReduction");
        if(crystalReduction > 0) {
            left = new ArrayList<>();
            for(RecipeComponent ingredient : selectedPotencyDetails.ingredients) {
                RecipeComponent recipeComponent = new RecipeComponent();
                recipeComponent.amount = ingredient.amount;
                recipeComponent.item = ingredient.item;
                if (recipeComponent.item.is("crystal")) {
                    // Crystal amounts of 1 are never reduced; larger ones are cut and truncated,
                    // e.g. 5 with a reduction of 1.5 becomes 3.
                    if (recipeComponent.amount > 1) recipeComponent.amount = (int) (recipeComponent.amount - crystalReduction);
                }
                // A reduction at or above the amount, e.g. 2 minus 3, gives zero or less and drops
                // the ingredient entirely.
                if(recipeComponent.amount <= 0) continue;
                left.add(new ItemStack(recipeComponent.item, recipeComponent.amount));
            }
        }

        IngredientColumnsRenderer columnsRenderer = new IngredientColumnsRenderer(service);
        columnsRenderer.includeNearbyStorage = true;
        columnsRenderer.showLeftInventoryCount = true;
        // The right column list stays empty, so only the left column is filled.
        columnsRenderer.showRightInventoryCount = false;
        columnsRenderer.textColor = Color.white;
        columnsRenderer.itemFont = Utils.uiScale(DefinedFonts.Text16);
        columnsRenderer.highlightColor = Color.green;

        yAt = yAt + Utils.uiScale(9);

        yAt = columnsRenderer.drawIngredients(g, this, xAt, yAt, left, right);
        return yAt;
    }

    /**
     * Lays requirements in a grid of two 200-pixel columns; the first one shares the station row
     * in column 2, then rows wrap. For example, A goes on the station row, B on a new row at x 0,
     * and C beside B.
     */
    private int addSpecialRequirements(Graphics2D g, int xAt, int yAt) {
        EnchantingService enchantingService = service.enchantingService;

        // the first requirement sits in the second column, beside the station requirement
        int column = 2;
        int xTab = Utils.uiScale(200);
        int uiScale23 = Utils.uiScale(23);

        BufferedImage checkMark = ImageBank.instance.getImageUIScaledAlias("inventory_read");
        BufferedImage error = ImageBank.instance.getImageUIScaledAlias("inventory_error");

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        ArrayList<SpecialRequirement> requirements = enchantingService.getSpecialRequirements(enchantingContext.selectedEnchantment, enchantingContext.selectedItem);
        for(SpecialRequirement requirement : requirements ) {
            if(requirement.hasRequirement) {
                g.setColor(Color.green);
                // The check and error icons sit 17 and 16 scaled pixels above the text baseline
                // respectively.
                g.drawImage(checkMark, xAt + xTab, yAt-Utils.uiScale(17), null);
            }
            else {
                g.setColor(new Color(13371143));
                g.drawImage(error, xAt + xTab, yAt-Utils.uiScale(16), null);
            }
            String description = GameContextService.L(requirement.description);
            // Text starts 21 scaled pixels right of the icon.
            g.drawString(description, xAt + xTab + Utils.uiScale(21), yAt);

            column++;
            // Reaching column 3 wraps to a new row: y moves down 23 and the tab resets to the left
            // edge.
            if(column >= 3) {
                column = 1;
                yAt = yAt + uiScale23;
                xTab = 0;
            }
            else {
                xTab = xTab + Utils.uiScale(200);
            }
        }

        // If the last entry caused a wrap, y already points at an empty row, so it is moved back;
        // with no requirements, column stays 2 and y stays on the station row.
        if(column == 1) {
            yAt = yAt - uiScale23;
        }
        return yAt;
    }

    /**
     * Draws the first requirement row, with a check when the panel was opened from the Enchanting
     * station type and an error icon otherwise, and returns that row's baseline.
     */
    private int addStationRequirement(Graphics2D g, int xAt, int yAt) {

        BufferedImage checkMark = ImageBank.instance.getImageUIScaledAlias("inventory_read");
        BufferedImage error = ImageBank.instance.getImageUIScaledAlias("inventory_error");

        int xTab = 0;

        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        yAt = yAt + Utils.uiScale(23);

        if(craftingStationType == CraftingStationType.Enchanting) {
            g.setColor(Color.green);
            g.drawImage(checkMark, xAt + xTab, yAt-Utils.uiScale(17), null);
        }
        else {
            g.setColor(new Color(13371143));
            g.drawImage(error, xAt + xTab, yAt-Utils.uiScale(16), null);
        }
        g.drawString(GameContextService.L("Enchanting Table"), xAt + Utils.uiScale(21), yAt);

        return yAt;
    }

    /**
     * Only copies the cached image; all layout happens in refresh.
     */
    @Override
    protected void _draw(Graphics2D g) {
        int xAt = shape.x;
        int yAt = shape.y;

        if(panelImage == null) return;
        g.drawImage(panelImage,shape.x ,shape.y,null);
    }

    /**
     * Lets other input run the same craft command, with the same selection checks, as clicking the
     * button.
     */
    public void craftSelectedItem() {
        if(craftButton == null) return;
        craftButton.execute();
    }

    /**
     * Resets both potency selections because valid potencies depend on the item, then rebuilds the
     * panel and clears the selected flag on item list entries.
     */
    public void selectEnchantItem(InventoryItem item) {
        enchantingContext.selectedItem = item;
        enchantingContext.selectedPotency = null;
        enchantingContext.selectedItemPotency = null;

        enchantPane.fadeInvalidEnchantments(item);

        refresh(true);
        for(UxElement control : enchantPane.itemList.childItems) {
            if(control instanceof EnchantListCategoryItem) {
                EnchantListCategoryItem enchantItem = (EnchantListCategoryItem) control;
                enchantItem.isSelected = false;
            }
        }

        // Potency buttons exist only when the item and enchantment are both set and compatible;
        // picking the first one runs refresh(false) to draw the requirements. After a craft, the
        // item is null, so nothing is picked.
        if(enchantingContext.selectedEnchantment != null && potencyButtons.size() > 0) {
            PotencyButton button = potencyButtons.get(0);
            if(button != null) {
                potencySelected(button);
            }
        }
    }

    /**
     * Mirrors selectEnchantItem for the enchantment side: it clears potencies, fades incompatible
     * items, rebuilds, and clears the selected flag on enchantment list entries.
     */
    public void selectEnchantment(Enchantment item) {
        enchantingContext.selectedEnchantment = item;
        enchantingContext.selectedPotency = null;
        enchantingContext.selectedItemPotency = null;

        enchantPane.fadeInvalidItems(item);

        refresh(true);
        for(UxElement control : enchantPane.enchantList.childItems) {
            if(control instanceof EnchantListCategoryEnchantment) {
                EnchantListCategoryEnchantment categoryEnchantment = (EnchantListCategoryEnchantment) control;
                categoryEnchantment.isSelected = false;
            }
        }

        // Auto-selects the first potency only when an item is also chosen and the pair produced
        // buttons.
        if(enchantingContext.selectedItem != null && potencyButtons.size() > 0) {
            PotencyButton button = potencyButtons.get(0);
            if(button != null) {
                potencySelected(button);
            }
        }
    }

    /**
     * Stores both the enchantment potency and the item potency, which the craft command needs,
     * then repaints without rebuilding so the buttons and their flags survive and the requirements
     * and craft button appear.
     */
    public void potencySelected(PotencyButton potencyButton) {
        for(PotencyButton button : potencyButtons) {
            button.isSelected = false;
        }
        potencyButton.isSelected = true;
        enchantingContext.selectedPotency = potencyButton.potency;
        enchantingContext.selectedItemPotency = potencyButton.itemPotency;

        refresh(false);
    }
}
