/*
 * Builds off-screen panel images for the UI: a tiled background with one of several eight-piece
 * border sets, and optionally a centred title inset and an alert icon. It also has helpers that
 * draw recipe ingredient rows, print titles and act on the ItemListCategoryItem entries of an
 * element list. getPanelBackground draws its layers in order: background, borders, title, icon.
 * The icon is placed from the title rectangle that drawInsetTitle records in the
 * PanelBuilderDetails, so the title must be drawn first. The two padding fields are public, static
 * and mutable, so any caller sees a change made by another.
 */
package dot.gui;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.recipes.RecipeComponent;
import dot.gui.itemlist.ItemListCategoryItem;
import dot.items.PlayerInventory;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxElement;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class PanelBuilder
    {
    public static int contentAreaTopPadding = 40;
    public static int contentAreaSidePadding = 28;
    

    /**
     * Draws one row per recipe component and returns the y just below the last row, so callers can
     * stack more content under it. An empty list draws nothing and returns yAt unchanged. Example
     * at scale 1: yAt = 100 with two components draws rows at 100 and 126 and returns 152.
     */
    public static int drawIngredients(Graphics2D g, ArrayList<RecipeComponent> requiredItems, int xAt, int yAt, PlayerInventory playerInventory)
        {
        // The font is set once here because every row uses the same one; only the colour changes
        // per row.
        g.setFont(Utils.uiScale(DefinedFonts.Text16));


        for (RecipeComponent requirement : requiredItems)
            {
            int amount = requirement.amount;
            int itemCount = playerInventory.itemCount(requirement.item, true);

            // A count exactly equal to the amount also turns the row green, meaning the
            // requirement is met.
            if (itemCount >= amount)
                g.setColor(Color.green);
            else
                g.setColor(Color.WHITE);

            BufferedImage icon = ImageBank.instance.getImageUIScaledAlias(requirement.item.icon);
            // The icon sits 10 in from xAt, the text 38 in. The text baseline is 18 below the row
            // top because drawString places text by its baseline, not its top edge.
            g.drawImage(icon, xAt + Utils.uiScale(10), yAt, null);
            
            if (requirement.amount > 1)
                {
                String text = amount + "x " + GameContextService.L(requirement.item.nameText) + " (" + itemCount + ")";
                g.drawString(text, xAt + Utils.uiScale(38), yAt + Utils.uiScale(18));
                }
            else
                {
                String text = amount + "x " + GameContextService.L(requirement.item.nameText) + " (" + itemCount + ")";
                g.drawString(text, xAt + Utils.uiScale(38), yAt + Utils.uiScale(18));
                }

            // Each row takes a fixed scaled 26 pixels, whatever the icon or font height.
            yAt += Utils.uiScale(26);
            }

        return yAt;
        }


    /**
     * Same as the overload below with the alert icon turned off.
     */
    public static PanelBuilderDetails getPanelBackground(String title, int width, int height)
        {
        return getPanelBackground(title, false, width, height);
        }


    /**
     * Returns the finished image together with the title rectangle, so callers can place content
     * relative to the inset.
     */
    public static PanelBuilderDetails getPanelBackground(String title, boolean showExclaimIcon, int width, int height)
        {
        // The same top margin goes to drawBackground and drawBorders, so the tiles and the border
        // start at the same offset below the top edge.
        int topMargin = DefinedUIConstants.getScaledPanelTopMargin();

        PanelBuilderDetails details = new PanelBuilderDetails();
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(width, height, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        BufferedImage backgroundImage = ImageBank.instance.getImage("panel_background");
        drawBackground(g, backgroundImage, 0, width, height, topMargin);

        // Slot order is top, bottom, left, right, then top-west, top-east, bottom-west,
        // bottom-east. Every border set in this class fills the array in this order before passing
        // it to drawBorders.
        BufferedImage[] borderMapped = new BufferedImage[8];
        borderMapped[0] = ImageBank.instance.getImageUIScaled("border_top");
        borderMapped[1] = ImageBank.instance.getImageUIScaled("border_bottom");
        borderMapped[2] = ImageBank.instance.getImageUIScaled("border_left");
        borderMapped[3] = ImageBank.instance.getImageUIScaled("border_right");
        borderMapped[4] = ImageBank.instance.getImageUIScaled("border_top_w");
        borderMapped[5] = ImageBank.instance.getImageUIScaled("border_top_e");
        borderMapped[6] = ImageBank.instance.getImageUIScaled("border_bottom_w");
        borderMapped[7] = ImageBank.instance.getImageUIScaled("border_bottom_e");
        
        GraphicsUtility.drawBorders(g, borderMapped, width, height, topMargin);

        
        // With a null title no inset is drawn, and the title-area fields of details stay 0.
        if (title != null)
            {
            drawInsetTitle(g, details, title, width, height);
            }


        if (showExclaimIcon)
            {
            BufferedImage craftingExclaimIcon = ImageBank.instance.getImageUIScaledAlias("crafting_exclaim");
            // The icon is placed from the bottom-right of the title area. Example at scale 1: an
            // area at x=100, width=200, y=10, height=40 puts the icon at (275, 20). With no title
            // the area is all zeros, so the offsets count from the image origin.
            int iconX = details.titleAreaX + details.titleAreaWidth - Utils.uiScale(25);
            int iconY = details.titleAreaY + details.titleAreaHeight - Utils.uiScale(30);
            g.drawImage(craftingExclaimIcon, iconX, iconY, null);
            }
            
            
        // The image is attached last, after every layer has been drawn onto it.
        details.backgroundImage = newImage;
        return details;
        }
        
        
    

    /**
     * Builds a paper-style panel with no top margin and no title, returning only the image.
     */
    public static BufferedImage getPaperBackground(int width, int height)
        {
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(width, height, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        // The background is inset 4 pixels on each side, so a 300x200 image gets a 292x192 tiled
        // area at (4, 4). The border then covers the edge strip.
        int borderWidth = 4;
        BufferedImage backgroundImage = ImageBank.instance.getImage("paper_content_background");
        drawBackground(g, backgroundImage, borderWidth, width, height, 0);

        BufferedImage[] borderImages = new BufferedImage[8];
        borderImages[0] = ImageBank.instance.getImageUIScaledAlias("paper_border_top");
        borderImages[1] = ImageBank.instance.getImageUIScaledAlias("paper_border_bottom");
        borderImages[2] = ImageBank.instance.getImageUIScaledAlias("paper_border_left");
        borderImages[3] = ImageBank.instance.getImageUIScaledAlias("paper_border_right");
        borderImages[4] = ImageBank.instance.getImageUIScaledAlias("paper_border_top_w");
        borderImages[5] = ImageBank.instance.getImageUIScaledAlias("paper_border_top_e");
        borderImages[6] = ImageBank.instance.getImageUIScaledAlias("paper_border_bottom_w");
        borderImages[7] = ImageBank.instance.getImageUIScaledAlias("paper_border_bottom_e");

        GraphicsUtility.drawBorders(g, borderImages, width, height, 0);
        
        return newImage;
        }
        
        
    /**
     * Works like getPanelBackground but with no top margin and no title, using the main-menu
     * border set.
     */
    public static BufferedImage getMainMenuContentArea(int width, int height)
        {
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(width, height, 6);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        BufferedImage backgroundImage = ImageBank.instance.getImage("panel_background");
        drawBackground(g, backgroundImage, 0, width, height, 0);

        BufferedImage[] borderMapped = new BufferedImage[8];
        borderMapped[0] = ImageBank.instance.getImageUIScaled("mainmenu_border_top");
        borderMapped[1] = ImageBank.instance.getImageUIScaled("mainmenu_border_bottom");
        borderMapped[2] = ImageBank.instance.getImageUIScaled("mainmenu_border_left");
        borderMapped[3] = ImageBank.instance.getImageUIScaled("mainmenu_border_right");
        borderMapped[4] = ImageBank.instance.getImageUIScaled("mainmenu_border_top_w");
        borderMapped[5] = ImageBank.instance.getImageUIScaled("mainmenu_border_top_e");
        borderMapped[6] = ImageBank.instance.getImageUIScaled("mainmenu_border_bottom_w");
        borderMapped[7] = ImageBank.instance.getImageUIScaled("mainmenu_border_bottom_e");

        GraphicsUtility.drawBorders(g, borderMapped, width, height, 0);

        return newImage;
        }


    /**
     * Fills a solid content-colour rectangle inset 2 pixels on every side, then frames it with the
     * trim border set.
     */
    public static BufferedImage getPanelContentArea(int width, int height, BufferedImage image)
        {
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(width, height, 6, image);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        g.setColor(DefinedColors.PanelContentArea);
        g.fillRect(2, 2, width - 4, height - 4);

        BufferedImage[] borderImages = new BufferedImage[8];
        borderImages[0] = ImageBank.instance.getImageUIScaledAlias("border_trim_top");
        borderImages[1] = ImageBank.instance.getImageUIScaledAlias("border_trim_bottom");
        borderImages[2] = ImageBank.instance.getImageUIScaledAlias("border_trim_left");
        borderImages[3] = ImageBank.instance.getImageUIScaledAlias("border_trim_right");
        borderImages[4] = ImageBank.instance.getImageUIScaledAlias("border_trim_top_w");
        borderImages[5] = ImageBank.instance.getImageUIScaledAlias("border_trim_top_e");
        borderImages[6] = ImageBank.instance.getImageUIScaledAlias("border_trim_bottom_w");
        borderImages[7] = ImageBank.instance.getImageUIScaledAlias("border_trim_bottom_e");
        
        GraphicsUtility.drawBorders(g, borderImages, width, height, 0);

        return newImage;
        }


    public static BufferedImage getPanelContentArea(int width, int height)
        {
        // Passes null as the extra image argument of the overload above.
        return getPanelContentArea(width, height, null);
        }


    /**
     * Draw a background that is automatically pushed from the top by some amount fixed.
     */
    private static void drawBackground(Graphics2D g, BufferedImage backgroundImage, int padding, int width, int height, int yPush)
        {
        // The height shrinks by yPush and the temporary image adds yPush back, so the image is
        // height minus twice the padding. Tiles start at y = yPush, which leaves the top strip
        // empty. Example: height 300, yPush 40, padding 0 gives height 260, a 300-tall image, and
        // tiles starting at y=40 that reach the bottom.
        height -= yPush;

        BufferedImage image = GraphicsUtility.getCompatibleImage(width - padding * 2, height - padding * 2 + yPush, 6);
        Graphics2D g2 = image.createGraphics();
        GraphicsUtility.setRenderingTips(g);


        // With no background image the area is filled with the content-area colour instead of
        // tiles.
        if (backgroundImage == null)
            {
            g2.setColor(DefinedColors.PanelContentArea);  // no background image: fill with the content area color
            g2.fillRect(0, 0, width, height);
            }
        else
            {
            int backgroundWidth = backgroundImage.getWidth();
            int backgroundHeight = backgroundImage.getHeight();

            // Tiles step by the image's own size until they reach the width and the shortened
            // height. The last row or column may hang past the edge and gets clipped by the image
            // bounds.
            for (int x = 0; x < width; x += backgroundWidth)
                {
                for (int y = 0; y < height; y += backgroundHeight)
                    {
                    g2.drawImage(backgroundImage, x, y + yPush, null);
                    }
                }
            }


        // The tiled image is placed at (padding, padding) on the target.
        g.drawImage(image, padding, padding, null);
        }



    /**
     * Draws the header inset centred horizontally at the scaled title y and records its rectangle
     * in details. It then draws the title in the largest candidate font that fits inside the
     * inset.
     */
    public static void drawInsetTitle(Graphics2D g, PanelBuilderDetails details, String title, int width, int height)
        {
        int yPushInset = DefinedUIConstants.getScaledPanelTopTitleY();
        int insetPadding = Utils.uiScale(26);

        BufferedImage titleInset = ImageBank.instance.getImageUIScaledAlias("border_header_title");
        int tileInsetWidth = titleInset.getWidth();
        int tileInsetHeight = titleInset.getHeight();

        int tileInsetX = Utils.half(width - tileInsetWidth);
        g.drawImage(titleInset, tileInsetX, yPushInset, null);

        details.titleAreaX = tileInsetX;
        details.titleAreaY = yPushInset;
        details.titleAreaWidth = tileInsetWidth;
        details.titleAreaHeight = tileInsetHeight;


        // Draw title
        int textSpace = tileInsetWidth - insetPadding * 2;
        // Fonts are listed from largest to smallest, 26 down to 20, each scaled for the UI.
        ArrayList<Font> fontsToTry = new ArrayList<Font>();
        fontsToTry.add(Utils.uiScale(DefinedFonts.RiseOfKingdom26));
        fontsToTry.add(Utils.uiScale(DefinedFonts.RiseOfKingdom25));
        fontsToTry.add(Utils.uiScale(DefinedFonts.RiseOfKingdom24));
        fontsToTry.add(Utils.uiScale(DefinedFonts.RiseOfKingdom23));
        fontsToTry.add(Utils.uiScale(DefinedFonts.RiseOfKingdom22));
        fontsToTry.add(Utils.uiScale(DefinedFonts.RiseOfKingdom21));
        fontsToTry.add(Utils.uiScale(DefinedFonts.RiseOfKingdom20));

        Font font = GraphicsUtility.selectLargestFittingFont(g, fontsToTry, title, textSpace);
        g.setFont(font);

        // The text is centred on the panel's midpoint, found from half the rendered string width
        // under the chosen font.
        int offset = GraphicsUtility.getHalfWidth(g, title);
        int halfWidth = (int)Math.round(width / 2.0);
        // The baseline is the inset top plus half of the inset height plus the font height, less
        // 2. Example: top 10, inset height 40, font height 30 gives 10 + 35 - 2 = 43.
        int yPushText = yPushInset + Utils.half((tileInsetHeight + g.getFontMetrics().getHeight())) - 2;

        // Near-white at 90% opacity.
        g.setColor(new Color(1.0f, 1.0f, 1.0f, 0.9f));
        g.drawString(title, halfWidth - offset, yPushText);
        }
        
        
    /**
     * Clears the selection flag on every ItemListCategoryItem in the list; other element types are
     * left alone.
     */
    public static void listDeselect(CopyOnWriteArrayList<UxElement> childItems)
        {
        for (UxElement item : childItems)
            {
            if (item instanceof ItemListCategoryItem)
                {
                ((ItemListCategoryItem)item).isSelected = false;
                }
            }
        }
        
        
    /**
     * Calls refresh on every ItemListCategoryItem so each one redraws its highlight state.
     */
    public static void listRefreshHighlight(CopyOnWriteArrayList<UxElement> childItems)
        {
        for (UxElement item : childItems)
            {
            if (item instanceof ItemListCategoryItem)
                {
                ((ItemListCategoryItem)item).refresh();
                }
            }
        }


    /**
     * Hides each ItemListCategoryItem and then removes them all in a single removeAll call. Other
     * element types stay in the list.
     */
    public static void removeItems(CopyOnWriteArrayList<UxElement> childItems)
        {
        CopyOnWriteArrayList<UxElement> toRemove = new CopyOnWriteArrayList<UxElement>();

        for (UxElement item : childItems)
            {
            if (item instanceof ItemListCategoryItem)
                {
                item.setVisible(false);
                toRemove.add(item);
                }
            }

        childItems.removeAll(toRemove);
        }


    /**
     * Draws the text 8 pixels below yAt and returns that baseline, so the caller can go on from
     * there.
     */
    public static int addTitle(Graphics2D g, String text, int xAt, int yAt)
        {
        g.setColor(DefinedColors.PanelText);
        g.setFont(DefinedFonts.Text22);
        yAt += 8;

        g.drawString(text, xAt, yAt);
        return yAt;
        }
    }
