/*
 * Popup that shows what a recipe or ability costs to unlock, with an Unlock or Upgrade button that
 * performs the unlock. Each constructor sets the title, requirements and skill, builds the button
 * and its action, then calls initialize and then checkFlipToTop. initialize scales the size and
 * disables the button when any level, point, requirement or knowledge check fails. It then widens
 * the pane for long requirement lines or several knowledge costs, measures the content height
 * off-screen, centres the pane on x and loads the arrow. checkFlipToTop moves the pane above its
 * parent and flips the arrow when the tooltip position service rejects the pane's placement.
 */
package dot.gui.sidepanes.skilldetails;

import dot.GameContextService;
import dot.data.ImageBank;
import dot.data.PlayerKnowledge;
import dot.data.abilities.AbilityData;
import dot.data.abilities.AbilityUnlockRequirementsData;
import dot.data.abilities.ItemUnlockData;
import dot.data.recipes.Recipe;
import dot.data.requirements.Requirement;
import dot.data.skills.SkillData;
import dot.engine.component.Entity;
import dot.gui.ComplexButton;
import dot.gui.DefinedColors;
import dot.gui.DefinedFonts;
import dot.gui.GuiUtils;
import dot.gui.Pane;
import dot.interaction.abilities.RequirementsService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;
import dalrovel.localization.LocalizableText;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

public class BuyItemPane extends Pane {

    /**
     * Pointer image drawn at xArrowAdd, yArrowAdd from the pane origin; it stays null if the image
     * cannot be loaded, and then no arrow is drawn.
     */
    private BufferedImage arrow;

    private final AbilityUnlockRequirementsData unlockRequirements;
    private final SkillData skill;
    private final LocalizableText title;
    private final ItemUnlockData unlockInfo;

    private final ComplexButton unlockButton;

    /**
     * Arrow offsets from the pane origin: centred horizontally and 24 scaled pixels above the top
     * by default, or at the bottom edge after a flip.
     */
    private int xArrowAdd;
    private int yArrowAdd;

    Color backgroundColor = new Color(0x55353C);
    Color textColor = new Color(0xFFE9D1);
    Color textFadeColor = new Color(0xC3C3C3);

    private void initialize(GameContextService service, int x, int y) {
        RequirementsService requirementsService = service.requirementsService;
        Entity player = service.player;

        // The 240 by 120 size passed to the constructor is in unscaled units and is converted to
        // UI scale here.
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        service.soundService.playSound("ui_tight_03");

        unlockButton.shape.width = Utils.uiScale(120);
        unlockButton.shape.height = Utils.uiScale(30);
        // The button sits 10 scaled pixels above the bottom edge and 11 in from the left; later
        // height changes move it by the same amount so it stays at the bottom.
        unlockButton.shape.y = shape.y + shape.height - unlockButton.shape.height - Utils.uiScale(10);
        unlockButton.shape.x = shape.x + Utils.uiScale(11);
        unlockButton.backgroundColor = new Color(0x515658);
        unlockButton.borderSize = 1;
        unlockButton.borderColor = new Color(0x191A1C);
        unlockButton.textColor = DefinedColors.PanelText;
        unlockButton.textFont = Utils.uiScale(DefinedFonts.Text15);

        int level = service.playerSkills.getSkillLevel(skill);
        // Each check can only disable the button and none re-enables it, so a single failure
        // leaves it disabled; without requirement data the button keeps its initial state.
        if(unlockRequirements != null) {
            if(level < unlockRequirements.requiredLevel) {
                unlockButton.isEnabled = false;
            }

            if(!unlockRequirements.hasAbilityRequirement(false)) {
                unlockButton.isEnabled = false;
            }

            int points = service.playerSkills.getSkillPoints(skill);
            if(points < unlockRequirements.requiredPoints) {
                unlockButton.isEnabled = false;
            }

            ArrayList<Requirement> requirements = unlockRequirements.requirements;
            if (requirements != null) {
                boolean result = requirementsService.requirementTest(requirements, player, false);
                if(!result) {
                    unlockButton.isEnabled = false;
                }
            }

            PlayerKnowledge playerKnowledge = service.playerKnowledge;
            if(playerKnowledge.worldlore < unlockRequirements.worldlorePoints) {
                unlockButton.isEnabled = false;
            }

            if(playerKnowledge.philosophy < unlockRequirements.philosophyPoints) {
                unlockButton.isEnabled = false;
            }

            if(playerKnowledge.mysticism < unlockRequirements.mysticismPoints) {
                unlockButton.isEnabled = false;
            }
        }

        childItems.add(unlockButton);


        if(unlockRequirements != null) {
            // Both widenings run before the height is measured, because the measuring draw
            // receives the pane's shape.
            knowledgeExpand(unlockRequirements);
            requirementExpand(unlockRequirements);

            int height = dummyDrawAndGetHeight();
            // The new height is content height plus 51 scaled pixels for the button area; at scale
            // 1, content 150 and pane 120 give yIncrease 81, so the pane becomes 201 and the
            // button moves down 81. A negative result shrinks the pane.
            int yIncrease = (height + Utils.uiScale(51)) - shape.height;
            shape.height += yIncrease;
            unlockButton.shape.y += yIncrease;
        }

        // Centres the pane horizontally on x and keeps its current y.
        int newX = x - Utils.half(shape.width);
        move(newX, shape.y);


        arrow = ImageBank.instance.getImageSafe("ui_skill_arrow_up");
        if(arrow != null) {
            arrow = Utils.uiScaleAlias(arrow);

            // The arrow is centred using the final pane width, after all widening and moving.
            xArrowAdd = Utils.half(shape.width) - Utils.half(arrow.getWidth());
            yArrowAdd = -Utils.uiScale(24);
        }
    }

    /**
     * Widens the pane so the longest requirement line fits with 12 scaled pixels on each side, but
     * never narrows it; a longest line of 300 gives a width of 324.
     */
    private void requirementExpand(AbilityUnlockRequirementsData unlockRequirements) {
        if(unlockRequirements == null) { return; }

        ArrayList<Requirement> requirements = unlockRequirements.requirements;
        if(requirements == null) { return; }

        Font font = Utils.uiScale(DefinedFonts.Text16);

        int greatestWidth = 0;
        int padding = Utils.uiScale(12);

        for (Requirement requirement : requirements) {
            String text = "Requires " + requirement.getTooltipText();
            int textWidth = GraphicsUtility.getWidth(text, font);

            if(textWidth > greatestWidth) {
                greatestWidth = textWidth;
            }
        }

        int requiredWidth = greatestWidth + padding * 2;
        if(requiredWidth > shape.width) {
            shape.width = requiredWidth;
        }
    }

    public BuyItemPane(GameContextService service, Recipe recipe, int x, int y, UxConcreteElement parent) {
        super(new Rectangle(x, y, 240, 120));

        this.title = LocalizableText.T("%1$s Recipe", recipe.nameText);
        this.unlockRequirements = recipe.unlockInfo.unlockRequirements;
        this.unlockInfo = recipe.unlockInfo;
        this.skill = recipe.skill;

        // The pane closes whether or not the unlock succeeds; the confirmation sound plays only on
        // success.
        unlockButton = new ComplexButton(service, GameContextService.L("Unlock"), () -> {
            boolean success = service.playerExperienceService.unlockRecipe(recipe);

            if(success) {
                service.soundService.playSound("special_click_03");
            }

            close();
        });

        // initialize must run after unlockButton is assigned, since it lays out the button and
        // adds it. It must also run before checkFlipToTop, which uses the final height and the
        // loaded arrow.
        initialize(service, x, y);
        checkFlipToTop(service, parent);
    }

    /**
     * Adds width when several knowledge costs apply: 50 scaled pixels when all three are above
     * zero, 12 when two are, and nothing for zero or one.
     */
    private void knowledgeExpand(AbilityUnlockRequirementsData unlockRequirements) {
        if(unlockRequirements == null) { return; }

        int knowledgeSize = 0;
        if(unlockRequirements.worldlorePoints > 0) {
            knowledgeSize++;
        }
        if(unlockRequirements.mysticismPoints > 0) {
            knowledgeSize++;
        }
        if(unlockRequirements.philosophyPoints > 0) {
            knowledgeSize++;
        }

        if(knowledgeSize >= 3) {
            shape.width += Utils.uiScale(50);
            return;
        }

        if(knowledgeSize >= 2) {
            shape.width += Utils.uiScale(12);
            return;
        }
    }

    /**
     * Leaves the pane in place if the tooltip position service accepts it. Otherwise it mirrors
     * the pane above the parent, keeping the same gap. For example, parent y 300 with height 40
     * and pane y 350 with height 200 give a gap of 10 and a new y of 300 - 10 - 200 = 90.
     */
    public void checkFlipToTop(GameContextService service, UxConcreteElement parent) {
        if(service.toolTipPositionService.isValid(this)) {
            return;
        }

        int yBefore = shape.y;

        int yGap = yBefore - (parent.shape.y + parent.shape.height);
        shape.y = parent.shape.y - yGap - shape.height;

        // The button shifts by the same distance as the pane, so it keeps its place inside it.
        unlockButton.shape.y -= yBefore - shape.y;
        // The arrow moves to the bottom edge so that it faces the parent below.
        yArrowAdd = shape.height;

        if(arrow == null) { return; }

        int width = arrow.getWidth();
        int height = arrow.getHeight();

        BufferedImage newArrow = GraphicsUtility.createCompatibleImage(width, height, arrow.getTransparency());
        Graphics2D g = newArrow.createGraphics();

        // Drawing from y = height with a negative height flips the image vertically.
        g.drawImage( arrow, 0, height, width, -height, null);

        g.dispose();
        arrow = newArrow;
    }

    public BuyItemPane(GameContextService service, AbilityData ability, int x, int y, UxConcreteElement parent) {
        super(new Rectangle(x, y, 240, 120));

        this.title = ability.nameText;
        this.unlockRequirements = ability.unlockInfo.unlockRequirements;
        this.unlockInfo = ability.unlockInfo;
        this.skill = ability.skill;

        String text = GameContextService.L("Unlock");
        // The label becomes Upgrade when this ability replaces another.
        if(ability.unlockInfo.replaces != null) {
            text = GameContextService.L("Upgrade");
        }

        unlockButton = new ComplexButton(service, text, () -> {
            boolean success = service.playerExperienceService.unlockAbility(ability);

            if(success) {
                service.soundService.playSound("special_click_03");
            }

            close();
        });

        initialize(service, x, y);
        checkFlipToTop(service, parent);
    }

    /**
     * Measures the content by drawing it into a throwaway image one pixel tall, so the layout
     * logic is not repeated.
     */
    private int dummyDrawAndGetHeight() {
        BufferedImage newImage = GraphicsUtility.createCompatibleImage(shape.width, 1);
        Graphics2D g = newImage.createGraphics();

        // drawToolTipContents returns an absolute bottom y, so shape.y is subtracted to get a
        // height.
        int height = drawToolTipContents(g) - shape.y;

        g.dispose();
        return height;
    }

    /**
     * Draws the title 26 scaled pixels below the top and then the costs, returning the y just
     * below the last drawn line; the measuring draw and the real draw share this method.
     */
    private int drawToolTipContents(Graphics2D g) {
        int yAt = shape.y + Utils.uiScale(26);

        g.setColor(textColor);
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        String title = GameContextService.L(this.title);

        g.drawString(title, shape.x + Utils.uiScale(12), yAt);

        yAt += Utils.uiScale(2);

        return GuiUtils.drawAbilityCosts(g, this.shape, unlockInfo, skill, shape.x, yAt);
    }

    @Override
    protected void _draw(Graphics2D g) {
        // Paints the border and background first, then the arrow, and then the contents on top.
        GraphicsUtility.drawWithBorder(g, shape, Utils.uiScale(2), DefinedColors.SelectionComponentHighlight, backgroundColor);
        if(arrow != null) {
            g.drawImage(arrow, shape.x + xArrowAdd, shape.y + yArrowAdd, null);
        }

        drawToolTipContents(g);
    }
}
