/*
 * Renders the details of the selected inventory item into an off-screen image, which _draw then
 * copies to the screen. The image is redrawn only in refresh, which runs at construction and on
 * every selectStudy. refresh chooses between a limit message, an already-studying notice, a Cancel
 * Study button and a Study button, based on how many stacks are in progress, whether a stack of
 * this book is in progress, and the selected stack's own progress. Each button command calls the
 * study service and, on success, refreshes the list and selects the same item again, so this panel
 * is rebuilt.
 */
package dot.gui.crafting.reading;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.items.InventoryItem;
import dot.data.items.ItemBookInfo;
import dot.data.items.ItemData;
import dot.data.requirements.Requirement;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.DefinedUIConstants;
import dot.gui.GuiUtils;
import dot.gui.PanelBuilder;

import dalrovel.ICommand;
import dalrovel.StringUtils;
import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Contains the details of a selected crafting option for a tab.
 */
public class StudyPaneStudyDetails extends UxConcreteElement {
    
    private final CraftingStationType station;
    private final StudyPaneContents studyPane;
    private final GameContextService service;
    
    /**
     * Null until selectStudy is first called. While it is null, refresh draws only a placeholder
     * line.
     */
    private InventoryItem selectedItem;
    
    private BufferedImage panelImage;
    /**
     * Holds the Study or Cancel Study button while one is shown, and null otherwise. It is reset
     * at the start of every refresh.
     */
    private ComplexButton craftButton;

    public StudyPaneStudyDetails(Rectangle shape, GameContextService service, CraftingStationType craftingStationType, StudyPaneContents studyPane) {
        super(shape);
        this.service = service;
        this.station = craftingStationType;
        this.selectedItem = null;
        this.studyPane = studyPane;
        // selectedItem is still null at this point, so this first refresh draws only the "No item
        // selected" placeholder.
        refresh();
    }

    public InventoryItem selectedItem() {
        return this.selectedItem;
    }
    
    /**
     * Also called by the button commands with the same item after a successful start or cancel, so
     * that the text and button match the new study state.
     */
    public void selectStudy(InventoryItem item) {
        this.selectedItem = item;
        this.studyPane.fadeInvalidItems(item);
        this.refresh();
    }
    
    private void refresh() {
        // Dropping the old children and button keeps a button from the previous selection from
        // surviving a redraw.
        this.childItems.clear();
        this.craftButton = null;
        
        BufferedImage image = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 6);
        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);
        
        // Draw paper background
        BufferedImage paperBackground = PanelBuilder.getPanelContentArea(this.shape.width, this.shape.height);
        g.drawImage(paperBackground, 0, 0, null);
        
        // Add general padding
        int yAt = DefinedUIConstants.getScaledContentAreaPadding() + Utils.uiScale(10);
        int xAt = DefinedUIConstants.getScaledContentAreaPadding();
        
        boolean reachedStudyLimit = false;
        // Counts inventory stacks with progress above zero, so two stacks of the same book count
        // twice. With a limit of 2 and two stacks in progress, the limit counts as reached.
        long studyBookCount = service.playerInventory.items.stream().filter(x -> x.itemStack.studyAmount > 0).count();
        int studyBookLimit = this.service.studyService.getStudyBookLimit();
        if (studyBookCount>=studyBookLimit) {
            reachedStudyLimit = true;
        }
        
        
        // The placeholder path must still dispose the graphics context and store the image,
        // because _draw only copies panelImage.
        if (this.selectedItem == null) {
            g.setColor(Color.white);
            g.setFont(Utils.uiScale(DefinedFonts.Text16));
            
            g.drawString(GameContextService.L("No item selected"), xAt, yAt);
            
            g.dispose();
            this.panelImage = image;
            return;
        }
        
        // True when any stack in progress has the selected item's key. That stack may be the
        // selected stack itself.
        boolean isStudyingThisBook = service.playerInventory.items
            .stream()
            .filter(x -> x.itemStack.studyAmount > 0.0)
            .anyMatch(x -> x.is(selectedItem.itemStack.itemData.key));
        
        // Draw item name
        yAt -= Utils.uiScale(2);
        yAt = addTitle(g, GameContextService.L(this.selectedItem.itemStack.getNameText()), xAt, yAt);
        yAt = addDescription(g, xAt, yAt);
        yAt += Utils.uiScale(10);
        
        yAt = addBonus(g, xAt, yAt);
        
        // The limit check comes first, so at the limit every selection goes to
        // addCancelStudyDetails. For example, with a limit of 2, two stacks in progress, and a
        // selected stack at 40 percent, the Cancel Study button is shown.
        if (reachedStudyLimit) {
            yAt = addCancelStudyDetails(g, xAt, yAt);
        } else if (isStudyingThisBook && this.selectedItem.itemStack.studyAmount == 0.0) {
            yAt = addThisBookActiveStudyDetails(g, xAt, yAt);
        } else if (isStudyingThisBook) {
            yAt = addCancelStudyDetails(g, xAt, yAt);
        } else {
            // No stack of this book is in progress and the limit is not reached, so a Study button
            // may be offered.
            yAt = addActiveStudyDetails(g, xAt, yAt);
        }
        g.dispose();
                
        this.panelImage = image;
    }

    private int addThisBookActiveStudyDetails(Graphics2D g, int xAt, int yAt) {
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);
        
        // Adds a blank step first. Each drawString then advances yAt by another 19 scaled units
        // inside its own argument.
        yAt += Utils.uiScale(19);
        g.drawString(GameContextService.L("You are already studying this book"), xAt, yAt += Utils.uiScale(19));
        
        g.drawString(GameContextService.L("You are currently studying:"), xAt, yAt += Utils.uiScale(19));
        List<InventoryItem> studyBookList = service.playerInventory.items.stream().filter(x -> x.itemStack.studyAmount > 0).collect(Collectors.toList());
        for (InventoryItem item : studyBookList) {
            
            // The stored amount is multiplied by 100 for display with a percent sign after the
            // name.
            double studyAmount = Utils.round(item.itemStack.studyAmount * 100, 1);
            g.drawString(item.itemStack.getName() + " (" + studyAmount + "%)", xAt + Utils.uiScale(12), yAt += Utils.uiScale(19));
        }
        yAt += Utils.uiScale(19);
        return yAt;
    }
    
    private int addCancelStudyDetails(Graphics2D g, int xAt, int yAt) {
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);
        
        int yStep = Utils.uiScale(19);
        yAt += yStep;
        
        // A selected stack with no progress of its own gets only the limit text and the current
        // list, with no button. This includes such a stack at the limit while another stack studies the same book.
        if (this.selectedItem.itemStack.studyAmount == 0.0) {
            // Other book/book limit reached
            int studyBookLimit = this.service.studyService.getStudyBookLimit();
            List<InventoryItem> studyBookList = service.playerInventory.items.stream().filter(x -> x.itemStack.studyAmount > 0).collect(Collectors.toList());
            
            String textBook = StringUtils.pluralizeLocal(studyBookLimit, "book");
            String text = GameContextService.L("Only %1$s can be studied at a time.",
                GameContextService.LocalizationDescription.__description__("%1$s is the number of books text, e.g. \"2 books\"."),
                new Object[]{textBook});
            g.drawString(text, xAt, yAt+=yStep);
            
            g.drawString(GameContextService.L("You are currently studying:"), xAt, yAt+=yStep);
            for (InventoryItem item : studyBookList) {
                double studyAmount = Utils.round(item.itemStack.studyAmount * 100, 1);
                String textStudy = item.itemStack.getNameText()
                    + " (" + studyAmount + "%)";
                g.drawString(textStudy, xAt + Utils.uiScale(12), yAt+=yStep);
            }
            yAt+=yStep;
            return yAt;
        }
        
        // From here on, the selected stack has progress of its own, so it can be cancelled.
        double studyAmount = Utils.round(this.selectedItem.itemStack.studyAmount * 100, 1);
        // The doubled percent sign is the format escape for a literal percent sign after the
        // number.
        g.drawString(GameContextService.L("Book is being studied (%1$s%%).", studyAmount), xAt, yAt+=yStep);
        
        StudyPaneStudyDetails parent = this;
        ICommand craftCommand = () -> {
            if (parent.selectedItem == null) {
                return;
            }
            
            // Attempt to cancel the study
            boolean didCancel = parent.service.studyService.cancelStudy(selectedItem);
            if (didCancel) {
                parent.studyPane.refreshList();
                parent.selectStudy(selectedItem);
            }
        };
        
        yAt += Utils.uiScale(10);
        String title = service.keyBindings.printKey(GameContextService.L("Cancel Study"), "uiPrimary");
        int buttonWidth = Utils.uiScale(140);
        // The button is centred horizontally in screen coordinates and placed 30 scaled units
        // below yAt. The returned yAt does not include the button's height.
        craftButton = new ComplexButton(service, 
            this.shape.x + Utils.half(this.shape.width - buttonWidth), 
            this.shape.y + yAt + Utils.uiScale(30),
            buttonWidth, title, craftCommand);
        GuiUtils.styleStandardButton(craftButton, buttonWidth, Utils.uiScale(34));
        this.childItems.add(craftButton);
        
        return yAt;
    }

    private int addBonus(Graphics2D g, int xAt, int yAt) {
        ItemData itemData = this.selectedItem.itemStack.itemData;
        ItemBookInfo bookInfo = itemData.bookInfo;
        // Items without book info show no bonus section.
        if (bookInfo == null) {
            return yAt;
        }
        
        g.setFont(Utils.uiScale(DefinedFonts.Text16));
        g.setColor(DefinedColors.PanelText);
        
        // A book that is already studied gets only this one line, with no requirements or rewards
        // listed.
        boolean isStudied = service.playerBooks.isStudied(itemData.key);
        if (isStudied) {
            g.drawString(GameContextService.L("This book has already been studied."), xAt, yAt+=Utils.uiScale(19));
            return yAt;
        }
        
        // With no rewards, requirement lines are skipped as well.
        if (bookInfo.rewards.isEmpty()) {
            return yAt;
        }
        
        for (Requirement requirement : bookInfo.requirements) {
            LocalizableText textRequirement = requirement.getTooltipTextText();
            // Requirements that give no tooltip text are left out.
            if (textRequirement != null) {
                String text = GameContextService.L("Requires %1$s to study.", textRequirement);
                g.drawString(text, xAt, yAt+=Utils.uiScale(19));
            }
        }
        
        
        yAt += Utils.uiScale(19);
        
        g.drawString(GameContextService.L("Completing a study of this book will reward:"), xAt, yAt+=Utils.uiScale(19));
        ArrayList<LocalizableText> lines = this.service.studyService.getRewardTextText(bookInfo);
        for (LocalizableText line : lines) {
            g.drawString(GameContextService.L(line), xAt+Utils.uiScale(10), yAt+=Utils.uiScale(19));
        }
        
        return yAt;
    }

    private int addActiveStudyDetails(Graphics2D g, int xAt, int yAt) {
        ItemData itemData = this.selectedItem.itemStack.itemData;
        boolean isStudied = service.playerBooks.isStudied(itemData.key);
        
        // An already studied book gets no Study button, so craftSelectedItem does nothing for it.
        if (isStudied) {
            return yAt;
        }
        
        StudyPaneStudyDetails parent = this;
        ICommand studyCommand = () -> {
            if (parent.selectedItem == null) {
                return;
            }
            
            // Attempt to start studying
            boolean didStudy = parent.service.studyService.startStudy(parent.selectedItem);
            if (didStudy) {
                parent.studyPane.refreshList();
                parent.selectStudy(selectedItem);
            }
        };
        
        yAt += Utils.uiScale(10);
        String title = service.keyBindings.printKey(GameContextService.L("Study"), "uiPrimary");
        int buttonWidth = Utils.uiScale(100);
        craftButton = new ComplexButton(service, 
            this.shape.x + Utils.half(this.shape.width - buttonWidth), 
            this.shape.y + yAt + Utils.uiScale(30),
            buttonWidth, title, studyCommand);
        GuiUtils.styleStandardButton(craftButton, buttonWidth, Utils.uiScale(34));
        
        this.childItems.add(craftButton);
        
        return yAt;
    }

    private int addDescription(Graphics2D g, int xAt, int yAt) {
        String description = GameContextService.L(this.selectedItem.itemStack.itemData.descriptionText);
        // A missing or empty description adds neither text nor spacing.
        if (!StringUtils.stringExists(description)) {
            return yAt;
        }
        yAt += Utils.uiScale(10);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        g.setColor(DefinedColors.FadedText);
        // Wraps the text to the panel width minus 58 scaled units, with a line height of 19, and
        // continues from the y value that drawTextArea returns.
        yAt = GraphicsUtility.drawTextArea(g, description, xAt, this.shape.width-Utils.uiScale(58), yAt, Utils.uiScale(19), Utils.uiScale(16));
        yAt += Utils.uiScale(10);
        return yAt;
        
    }

    private int addTitle(Graphics2D g, String text, int xAt, int yAt) {
        g.setColor(DefinedColors.PanelText);
        g.setFont(Utils.uiScale(DefinedFonts.Text22));
        // yAt is the text baseline, so it is moved down 8 units before drawing the title.
        g.drawString(text, xAt, yAt+=Utils.uiScale(8));
        return yAt;
    }
    
    @Override
    protected void _draw(Graphics2D g) {
        // refresh always sets panelImage, so this guard only covers a draw that happens before any
        // image exists.
        if (this.panelImage == null) {
            return;
        }
        
        g.drawImage(this.panelImage, this.shape.x, this.shape.y, null);
    }

    /**
     * Runs the command of the button on the current panel, Study or Cancel Study. Does nothing when
     * the panel shows no button.
     */
    public void craftSelectedItem() {
        if (this.craftButton == null) {
            return;
        }
        this.craftButton.execute();
    }
}
