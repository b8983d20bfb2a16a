/*
 * A tooltip element that draws a recipe once into a cached image; drawing it later only copies
 * that image to the screen. The image holds the title and description, then for each crafting
 * option its requirements, ingredients, output amount and any XP reward. Each section moves a
 * running y value down. When drawing ends, that y becomes the element's height, so the tooltip
 * fits its content.
 */
package dot.gui;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.debug.GameSettings;
import dot.data.recipes.Recipe;
import dot.data.recipes.RecipeComponent;
import dot.data.recipes.RecipeCraftingOption;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.interaction.recipes.XpReward;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RecipeToolTip extends UxConcreteElement
    {
    private final LocalizableText title;
    private final LocalizableText text;
    private final Recipe recipe;
    private BufferedImage image;


    public RecipeToolTip(Recipe recipe, int x, int y)
        {
        // The base size is 270x200 before UI scaling. Only the width stays fixed; createImage
        // replaces the height.
        super(new Rectangle(x, y, 270, 200));

        this.shape.width = Utils.uiScale(this.shape.width);
        this.shape.height = Utils.uiScale(this.shape.height);

        this.title = LocalizableText.T("%1$s Recipe", recipe.nameText);
        this.text = recipe.descriptionText;
        this.recipe = recipe;

        // The image is built right away, so a new tooltip is ready to draw.
        this.refresh();
        }


    protected void refresh()
        {
        // The first pass draws on the starting 200-pixel canvas and stores the measured content
        // height in shape.height. The second pass redraws on a canvas of exactly that height, so
        // the content is neither cut off nor padded.
        createImage();
        createImage();
        }


    private void createImage()
        {
        // The canvas takes its size from the current shape, so its height is whatever the previous
        // pass measured.
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(this.shape.width, this.shape.height, 5);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);


        ToolTipRenderService renderService = GameContextService.serviceLocator.toolTipRenderService;
        renderService.drawBackground(g, this.shape.width, this.shape.height);

        // drawTitle returns the y below the title, where the description starts.
        int yAt = renderService.drawTitle(g, GameContextService.L(this.title), this.shape.width);
        // Every option section is drawn from this left padding.
        int xAt = DefinedUIConstants.getScaledTooltipPadding();
        yAt = drawText(g, yAt);

        yAt += Utils.uiScale(9);

        // Options are numbered from 1, and the numbered heading appears only when the recipe has
        // more than one option.
        int optionAt = 1;

        for (RecipeCraftingOption option : this.recipe.craftingOptions)
            {
            // Draw crafting option

            yAt += Utils.uiScale(22);


            if (this.recipe.craftingOptions.size() > 1)
                {
                yAt += Utils.uiScale(6);

                g.setFont(Utils.uiScale(DefinedFonts.Text18));
                g.setColor(Color.WHITE);

                String text = GameContextService.L("Crafting Option") + " " + optionAt;
                optionAt++;

                g.drawString(text, xAt, yAt);
                yAt += Utils.uiScale(20);
                }



            // Draw requirements

            g.setFont(Utils.uiScale(DefinedFonts.Text15Bold));
            g.setColor(Color.WHITE);

            String text = GameContextService.L("Requires");
            g.drawString(text, xAt, yAt);

            // The 8-pixel gap below "Requires" applies only when there are no requirement lines.
            // With requirements it is taken back, and each line moves down 20 instead. Example:
            // header at y=200 and no requirements puts the ingredients at 208. With two
            // requirements the lines sit at 220 and 240 and the ingredients start at 250.
            yAt += Utils.uiScale(8);


            if (option.requirements != null)
                {
                yAt -= Utils.uiScale(8);

                for (Requirement requirement : option.requirements)
                    {
                    g.setFont(Utils.uiScale(DefinedFonts.Text16));


                    // A requirement that passes its check is drawn in one colour and one that
                    // fails in another.
                    if (requirement.check(GameContextService.serviceLocator, null, null, false))
                        g.setColor(new Color(2350643));
                    else
                        g.setColor(new Color(15807797));
                        
                    
                    String textRequirement = GameContextService.L(requirement.getTooltipTextText());
                    // The y value grows before the string is drawn, so each requirement's baseline
                    // is 20 below the previous one.
                    g.drawString(textRequirement, xAt + Utils.uiScale(2), yAt += Utils.uiScale(20));
                    }

                yAt += Utils.uiScale(10);
                }

            // Draw ingredients

            for (RecipeComponent requirement : option.ingredients)
                {
                // Ingredient rows use the same layout as PanelBuilder.drawIngredients: 26 pixels
                // per row, baseline 18 below the row top. They show no inventory count, and the
                // text starts 26 in rather than 38.
                g.setFont(Utils.uiScale(DefinedFonts.Text16));
                g.setColor(DefinedColors.FadedText);

                BufferedImage icon = ImageBank.instance.getImageUIScaledAlias(requirement.item.icon);
                g.drawImage(icon, xAt, yAt, null);

                if (requirement.amount > 1)
                    {
                    g.drawString(requirement.amount + "x " + GameContextService.L(requirement.item.nameText), xAt + Utils.uiScale(26), yAt + Utils.uiScale(18));
                    }
                else
                    {
                    g.drawString(requirement.amount + "x " + GameContextService.L(requirement.item.nameText), xAt + Utils.uiScale(26), yAt + Utils.uiScale(18));
                    }

                yAt += Utils.uiScale(26);
                }


            // The "produces" line appears only for outputs larger than 1. For an output of 1, y
            // moves up 4 to close the gap before the XP line.
            if (option.output.amount > 1)
                {
                yAt += Utils.uiScale(12);

                g.setFont(Utils.uiScale(DefinedFonts.Text15Italics));
                g.setColor(Color.WHITE);


                String output = GameContextService.L(
                        "(produces %1$sx %2$s)",
                        GameContextService.LocalizationDescription.__description__(
                                "%1$s is an amount of item produced, e.g. \"2\".\n" +
                                "\n" +
                                "%2$s is the name of the item produced, e.g. \"Antidote\".\n" +
                                "\n" +
                                "E.g. \"(produces 2x Antidote)\".\n"
                        ),
                        option.output.amount, 
                        option.output.item.nameText
                );


                g.drawString(output, xAt, yAt);
                yAt += Utils.uiScale(2);
                }
            else
                {
                yAt -= Utils.uiScale(4);
                }
                
                
            // drawXpGain returns y unchanged when it draws nothing.
            yAt = this.drawXpGain(g, yAt, this.recipe, option);
            yAt += Utils.uiScale(6);
            }


        // This bottom margin is included in the height stored below.
        yAt += Utils.uiScale(18);

        g.dispose();

        // Storing the final y as the height is what lets the second pass in refresh size its
        // canvas to the content.
        this.shape.height = yAt;
        this.image = newImage;
        }
        
        
    /**
     * Returns yAt unchanged when the setting is off, when there is no reward, or when the gain is
     * zero or negative. Otherwise it draws one line and returns its baseline.
     */
    private int drawXpGain(Graphics2D g, int yAt, Recipe recipe, RecipeCraftingOption option)
        {
        if (!GameSettings.showXpGainInToolTips)
            return yAt;
            
        GameContextService service = GameContextService.serviceLocator;

        XpReward reward = service.recipeService.getExperienceReward(recipe, option);
        if (reward == null)
            return yAt;
            
        double xpGain = reward.xpGain;
        if (xpGain <= 0)
            return yAt;
            
            
        // The raw gain is used when the skill key does not resolve to a skill. Otherwise it is
        // multiplied by the player's multiplier for that skill. Example: 12.5 with a multiplier of
        // 1.2 shows 15 after two-place display rounding.
        double xpGainScaled = xpGain;
        SkillData skill = Skills.safeGet(reward.skillKey);
        
        if (skill != null)
            {
            double multiplier = service.playerExperienceService.getSkillMultiplier(skill);
            xpGainScaled = xpGain * multiplier;
            }
            
        g.setColor(DefinedColors.XpGainColor);
        g.setFont(Utils.uiScale(DefinedFonts.Text15Italics));
        
        String textXp = Utils.displayRound(xpGainScaled, 2);
        String text = GameContextService.L("Rewards %1$sxp", textXp);
        // The line sits at a fixed scaled x of 12, not at the tooltip padding used by the other
        // rows. Its baseline is 18 below yAt.
        g.drawString(text, Utils.uiScale(12), yAt += Utils.uiScale(18));
        return yAt;
        }


    /**
     * Wraps the localized description inside the tooltip width less a 12-pixel margin on each
     * side. It starts 10 below yAt and returns the y that drawTextArea reports after the last
     * line.
     */
    private int drawText(Graphics2D g, int yAt)
        {
        yAt += Utils.uiScale(10);

        g.setColor(DefinedColors.FadedText);
        g.setFont(Utils.uiScale(DefinedFonts.Text15));
        int xMargin = Utils.uiScale(12);

        yAt = GraphicsUtility.drawTextArea(
                g,
                GameContextService.L(this.text),
                xMargin,
                this.shape.width - xMargin * 2,
                yAt,
                Utils.uiScale(18),
                Utils.uiScale(16));
        return yAt;
        }


    @Override
    protected void _draw(Graphics2D g)
        {
        // Only copies the cached image; nothing is rebuilt per frame.
        g.drawImage(this.image, this.shape.x, this.shape.y, null);
        }
    }
