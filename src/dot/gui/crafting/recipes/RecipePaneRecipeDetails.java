/*
 * Shows the selected recipe in a scrolling pane. Its name and instruction paragraphs are painted
 * once into an off-screen image, and each crafting option becomes a child pane stacked below that
 * text. selectRecipe and refresh rebuild both the image and the child panes; drawing then places
 * the image at the scroll offset and draws the children over it. With no recipe selected, the
 * image holds hints that depend on the station type and on whether the matching skill is unlocked.
 * The measured content height is kept between rebuilds and sets both the next image size and the
 * scroll range.
 */
package dot.gui.crafting.recipes;

import dot.GameContextService;
import dot.data.CraftingStationType;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeCraftingOption;
import dot.gui.DefinedFonts;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.ScrollPane;
import dalrovel.gui.UxElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;

public class RecipePaneRecipeDetails extends ScrollPane {

    private final CraftingStationType craftingStationType;
    private final GameContextService service;
    private Recipe selectedRecipe;
    /**
     * -1 means no single option was chosen, so every crafting option of the recipe is listed; an
     * in-range index narrows the list to that one option.
     */
    private int selectedCraftingOptionIndex;
    private BufferedImage panelImage;
    private ArrayList<RecipeCraftingOptionPane> craftingOptions;
    /**
     * Height of everything laid out, in pixels; the value from the last rebuild sizes the next
     * image, with a floor of 100.
     */
    private int contentHeight;

    /**
     * Unscaled margin; the constructor moves the pane down by the scaled value and takes it off
     * both the top and the bottom of the height.
     */
    public static final int sidePadding = 18;

    public RecipePaneRecipeDetails(int x, int y, int width, int height, GameContextService service, CraftingStationType craftingStationType) {
        super(x, y + Utils.uiScale(sidePadding), width, height - Utils.uiScale(sidePadding) * 2, null);

        this.drawBorder = false;
        this.showScrollBarAlways = false;
        this.service = service;
        this.craftingStationType = craftingStationType;

        this.selectedRecipe = null;
        this.selectedCraftingOptionIndex = -1;
        this.craftingOptions = new ArrayList<>();
        // Starts at the visible height so the first image has a usable size before anything has
        // been measured.
        this.contentHeight = this.shape.height;

        this.refresh();
    }


    @Override
    protected int getContentsHeight() {
        return this.contentHeight;
    }

    @Override
    protected void _drawPaneContents(Graphics2D g, int xStart, int yStart) {

        if (this.panelImage == null)
            return;

        // The image was rendered with its origin at the pane's top-left, so it is offset by the
        // pane position minus the view origin and the current scroll shift.
        int x = this.shape.x - xStart;
        int y = this.shape.y - yStart - getShiftPixels();

        g.drawImage(this.panelImage, x, y, null);

        // Iterates a copy so that a child which changes childItems while drawing does not disturb
        // the loop.
        ArrayList<UxElement> clonedList = new ArrayList<>(this.childItems);
        for (UxElement item : clonedList) {
            item.overrideDraw(g, xStart, yStart);
        }
    }

    /**
     * When one option was selected, its pane is the only one, so that option is crafted; otherwise
     * the first listed option is used.
     */
    public void craftSelectedItem() {
        if (this.selectedRecipe == null)
            return;
        if (this.craftingOptions.isEmpty())
            return;

        RecipeCraftingOptionPane firstOption = this.craftingOptions.get(0);
        firstOption.craftSelectedRecipe();
    }

    public Recipe selectedRecipe() {
        return this.selectedRecipe;
    }

    public void selectRecipe(Recipe recipe, int craftingOptionIndex) {
        this.selectedRecipe = recipe;
        this.selectedCraftingOptionIndex = craftingOptionIndex;

        this.refresh();
    }


    public void refresh() {
        this._refresh();
        this._refresh();  // second pass sizes the image with the content height measured by the first
        this.recalculateScroll();
    }

    private void _refresh() {

        // Children are rebuilt from scratch on every pass, and the scroll paddle is added back
        // first so it stays a child.
        this.childItems.clear();
        this.childItems.add(this.scrollPaddle);

        if (this.contentHeight < 100) {
            this.contentHeight = 100;
        }

        // Sized from the height measured by the previous pass, so on a first pass the image can be
        // shorter than what is drawn into it.
        BufferedImage image = GraphicsUtility.getCompatibleImage(this.shape.width,this.contentHeight, 6);

        Graphics2D g = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        Font fontRegular = DefinedFonts.FanwoodRegular;
        Font titleFont = fontRegular.deriveFont(28f);
        Font fontTextRegular = DefinedFonts.FanwoodTextRegular;
        Font subtitleFont = fontTextRegular.deriveFont(18f);

        Font fontItalics = DefinedFonts.FanwoodItalic;
        Font textFont = fontItalics.deriveFont(20f);
        Font narrationFont = fontItalics.deriveFont(18f);


        g.setColor(new Color(0x151515));


        int sidePadding = Utils.uiScale(RecipePaneRecipeDetails.sidePadding);
        int topPadding = Utils.uiScale(22);
        // yAt is a text baseline in image coordinates, starting below the top padding.
        int yAt = topPadding;
        int xAt = sidePadding;


        int textLineHeight = Utils.uiScale(21);


        if (this.selectedRecipe == null) {
            g.setColor(new Color(0x151515));
            g.setFont(Utils.uiScale(subtitleFont));
            g.drawString(GameContextService.L("No recipe selected"), xAt, yAt);

            yAt += Utils.uiScale(11);

            g.setColor(new Color(0x151515));
            g.setFont(Utils.uiScale(subtitleFont));

            // Only cooking and brewing stations check a skill; any other station, or one whose
            // skill is unlocked, gets the generic hint.
            if (this.craftingStationType == CraftingStationType.Cooking && service.playerSkills.isUnlocked("cooking") == false) {
                g.drawString(GameContextService.L( "To begin cooking, the cooking skill must first be unlocked."), xAt, yAt += textLineHeight);
                g.drawString(GameContextService.L( "New skills can be unlocked by levelling up."), xAt, yAt += textLineHeight);
            } else if (this.craftingStationType == CraftingStationType.Brewing && service.playerSkills.isUnlocked("alchemy") == false) {
                g.drawString(GameContextService.L( "To begin alchemy, the alchemy skill must first be unlocked."), xAt, yAt += textLineHeight);
                g.drawString(GameContextService.L( "New skills can be unlocked by levelling up."), xAt, yAt += textLineHeight);
            } else {
                g.drawString(GameContextService.L( "Unlock recipes from the skills menu."), xAt, yAt += textLineHeight);
                g.drawString(GameContextService.L( "Find or purchase recipe scrolls to add new options."), xAt, yAt += textLineHeight);
            }

            // Returning here leaves contentHeight as it was and no option panes, because they were
            // cleared above.
            g.dispose();
            this.panelImage = image;
            return;
        }

        // Selected recipe title
        g.setColor(new Color(0x151515));
        g.setFont(Utils.uiScale(titleFont));

        String title = GameContextService.L(this.selectedRecipe.nameText);
        yAt += 4;
        g.drawString(title, xAt, yAt);
        yAt += Utils.uiScale(19);

        // Recipe instructions
        if (this.selectedRecipe.instructions != null) {
            final Color paragraphColor = new Color(0x313100);

            g.setColor(paragraphColor);
            g.setFont(Utils.uiScale(textFont));

            String instructions = GameContextService.L(this.selectedRecipe.instructionsText);
            // Wraps to the pane width minus both margins; an empty line is a paragraph break and
            // advances less than a text line (19 against 26, scaled).
            ArrayList<String> paragraphLines = GraphicsUtility.getParagraphLines(g, instructions, this.shape.width - sidePadding * 2);
            for (String line : paragraphLines) {
                if (line.isEmpty()) {
                    yAt += Utils.uiScale(19);
                } else {
                    yAt += Utils.uiScale(26);
                }
                g.drawString(line, xAt, yAt);
            }
        }

        g.dispose();
        this.panelImage = image;




        ArrayList<RecipeCraftingOption> craftingOptions = this.selectedRecipe.craftingOptions;

        // Example: with three options and index 1, only the second option is shown; with -1, or an
        // index of 3 or more, all three are shown.
        if (this.selectedCraftingOptionIndex >= 0 && this.selectedCraftingOptionIndex < craftingOptions.size()) {

            RecipeCraftingOption option = craftingOptions.get(this.selectedCraftingOptionIndex);
            craftingOptions = new ArrayList<>(Arrays.asList(option));
        }


        this.craftingOptions.clear();
        boolean isFirst = true;
        for (RecipeCraftingOption option : craftingOptions) {

            // Option panes use screen coordinates, so the image-relative yAt is offset by the
            // pane's top; the height 100 is only a starting value, since the step below reads the
            // pane's own height.
            Rectangle shape = new Rectangle(this.shape.x, this.shape.y + yAt, this.shape.width, 100);

            // Only the first pane gets true, and it is the same pane that craftSelectedItem crafts
            // with.
            RecipeCraftingOptionPane recipeOption
                    = new RecipeCraftingOptionPane(
                    this.shape,
                    shape,
                    this.selectedRecipe,
                    this.service,
                    option,
                    this.craftingStationType,
                    isFirst
            );

            this.craftingOptions.add(recipeOption);
            isFirst = false;

            this.childItems.add(recipeOption);

            yAt += recipeOption.shape.height + Utils.uiScale(15);
        }

        this.contentHeight = yAt;
    }


}
