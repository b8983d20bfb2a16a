/*
 * Renders the right-hand disenchant panel for the selected item. refresh paints static text into
 * an offscreen image, and _draw only blits that image. It also rebuilds the panel's interactive
 * children, an icon tooltip and the Disenchant button, in screen coordinates. selectItem is the
 * entry point for changes: it stores the item in the shared DechantContext, clears the highlight
 * on every list row and re-renders. After a successful disenchant, the button command clears the
 * selection, refreshes the list and schedules selectItem(null) through gameStateManager.onNext.
 */
package dot.gui.enchanting.dechant;

import static dot.GameContextService.L;
import static dot.GameContextService.LocalizationDescription.__description__;

import dot.GameContextService;
import dot.controls.KeyBindings;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.PlayerEnchantments;
import dot.data.items.ItemInteractionService;
import dot.data.items.ItemStack;
import dot.data.skills.PlayerSkills;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.controls.textcontrol.TooltipAreaControl;
import dot.gui.inventory.ItemToolTip;
import dot.interaction.enchantments.EnchantingService;

import dalrovel.ICommand;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.gui.UxElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

/**
 * Contains the content for the Dechant details panel (on the right-side of GUI).
 */
public class DechantPaneDetails extends UxConcreteElement {
    
    private final DechantContext dechantContext;
    private final GameContextService service;
    
    private BufferedImage panelImage;
    private ComplexButton craftButton;
    private final DechantPaneContents dechantPane;
    
    public DechantPaneDetails(GameContextService service, int x, int y, int width, int height, DechantContext dechantContext, DechantPaneContents dechantPane) {
        super(new Rectangle(x, y, width, height));
        // Only the width is capped, at 500 scaled units; on wide screens the panel keeps that
        // width and leaves the remaining space empty.
        int maxWidth = Utils.uiScale(500);
        if (this.shape.width > maxWidth) {
            this.shape.width = maxWidth;
        }
        this.service = service;
        this.dechantContext = dechantContext;
        this.dechantPane = dechantPane;
        
        refresh();
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        if (panelImage == null) return;
        g.drawImage(this.panelImage, shape.x, shape.y, null);
    }  
    
    public void refresh() {        
        EnchantingService enchantingService = service.enchantingService;
        ItemInteractionService itemInteractionService = service.itemInteractionService;
        KeyBindings keyBindings = this.service.keyBindings;
        PlayerEnchantments playerEnchantments = this.service.playerEnchantments;
        PlayerSkills playerSkills = this.service.playerSkills;
        
        // Everything drawn into this image uses panel-local coordinates, while the child controls
        // below add shape.x/shape.y to get screen positions.
        BufferedImage image = GraphicsUtility.getCompatibleImage(
            this.shape.width, this.shape.height, 6);     
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        
        // Drops the tooltip and button from the previous render so they do not pile up on each
        // refresh.
        this.childItems.clear();
        
        int yAt = DefinedUIConstants.getScaledContentAreaPadding();
        int xAt = DefinedUIConstants.getScaledContentAreaPadding();
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        
        ItemStack selectedItem = dechantContext.selectedItem;
        if (selectedItem == null) {
            // With nothing selected, a locked enchanting skill shows the requirement message
            // instead of the prompt. Both paths return before any button is built, so craftButton
            // keeps whatever the last full render created.
            if (!playerSkills.isUnlocked("enchanting")) {
                // Player doesn't know enchanting
                g.drawString(L("Requires the enchantment skill to first be unlocked."), xAt, yAt);
                g.dispose();
                this.panelImage = image;
                return;
            }
            
            // No item is selected
            g.drawString(L("Select an item to continue"), xAt, yAt);
            g.dispose();
            this.panelImage = image;
            return;
        }
        
        // Item is selected        
        int iconSize = Utils.uiScale(40);
        
        // Draw enchantment icon and tooltip
        g.setColor(new Color(0x24FF00)); // Icon border
        // Draws a square 4 units larger, offset by 2, under the icon, leaving a 2-pixel border
        // around it.
        g.fillRect(xAt - 2, yAt - 2, iconSize + 4, iconSize + 4);
        g.setColor(new Color(0x181818)); // Icon background
        g.fillRect(xAt, yAt, iconSize, iconSize);
        
        // The tooltip area matches the bordered square in screen coordinates and builds a new
        // ItemToolTip for the captured item each time it is shown.
        TooltipAreaControl tooltip = new TooltipAreaControl(
            service,
            shape.x + xAt - 2,
            shape.y + yAt - 2,
            iconSize + 4, iconSize + 4,
            (parent, mouseX, mouseY) -> {
                ItemToolTip toolTip = new ItemToolTip(mouseX, mouseY,
                    selectedItem,
                    this.service);
                this.service.toolTipPositionService.placeRightLeftTop(toolTip, parent);
                return toolTip;
        });
        this.childItems.add(tooltip);
        
        BufferedImage icon = itemInteractionService.getIconLarge(selectedItem);
        g.drawImage(icon, xAt, yAt, null);
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        // The text column starts 60 units right of the padding, clearing the 40-unit icon, and 10
        // units lower.
        yAt = DefinedUIConstants.getScaledContentAreaPadding() + Utils.uiScale(10);
        xAt = DefinedUIConstants.getScaledContentAreaPadding() + Utils.uiScale(60);
        
        g.drawString(L("- Item is destroyed"), xAt, yAt);
        
        Enchantment enchantment = selectedItem.enchantment.enchantment;
        // The "learn" line appears only when the enchantment is not already in the player's list,
        // so the XP line moves up when it is skipped.
        boolean knowsEnchantment = playerEnchantments.enchantments.contains(enchantment);
        if (!knowsEnchantment) {            
            String text = L(
                "- Learn enchantment '%1$s'",
                __description__("%1$s is the name of the enchantment, e.g. \"Accuracy\"."),
                enchantment.nameText);
            g.drawString(text, xAt, yAt += Utils.uiScale(21));
        }
        
        double experience = enchantingService.getDisenchantXp(selectedItem.enchantment);
        String textXp = Utils.displayRound(experience, 10);
        String text = L(
            "- Gain %1$s enchanting XP",
            __description__("%1$s is the amount of XP, e.g. \"5.3\"."),
            textXp);
        g.drawString(text,  xAt, yAt += Utils.uiScale(21));
        
        // Craft button
        ICommand craftCommand = () -> {
            // Reads the selection from the context when the button runs, not the item captured at
            // render time. With nothing selected it returns early, so an old button kept in
            // craftButton does nothing.
            DechantContext context = dechantContext;
            if (context.selectedItem == null) return;
            boolean didDechant = service.enchantingService.dechantItem(context.selectedItem);
            if (didDechant) {
                context.selectedItem = null;
                this.dechantPane.refreshList();
                // Clearing the panel is handed to gameStateManager.onNext instead of calling
                // selectItem inline here.
                this.service.gameStateManager.onNext(() -> {
                    selectItem(null);
                });
            }
        };
        // The label includes the key bound to uiPrimary, the same action that reaches this button
        // through dechantSelectedItem.
        String buttonText = keyBindings.printKey(L("Disenchant"), "uiPrimary");
        int buttonWidth = Utils.uiScale(120);
        this.craftButton = new ComplexButton(
            service,
            this.shape.x + DefinedUIConstants.getScaledContentAreaPadding(),
            this.shape.y + yAt + Utils.uiScale(30),
            buttonWidth,            
            buttonText,
            craftCommand);
        GuiUtils.styleStandardButton(craftButton, buttonWidth, Utils.uiScale(34));
        this.childItems.add(craftButton);
        g.dispose();
        
        this.panelImage = image;        
    }
    
    public void selectItem(ItemStack item) {
        this.dechantContext.selectedItem = item;
        // Clears every row, including the one that was clicked; that row sets its own flag after
        // this returns.
        for (UxElement control : this.dechantPane.itemList.childItems) {
            if (!(control instanceof DechantListCategoryItem)) continue;
            DechantListCategoryItem categoryItem = (DechantListCategoryItem)control;
            categoryItem.isSelected = false;
        }
        refresh();
    }
    
    public void dechantSelectedItem() {
        // craftButton stays null until a render with an item selected creates it; execute runs the
        // same command as a click.
        if (craftButton == null) return;
        craftButton.execute();        
    }
}
