/*
 * Shows one recipe as a square slot with its output item's icon. The background and border colours
 * depend on whether the recipe is locked, shown faded, or highlighted. On a locked recipe, a left
 * press opens the unlock dialog under the slot and a right press tries to unlock it at once,
 * playing a sound on success. Hovering builds a tooltip from recipe and item tooltips placed side
 * by side, combined vertically with a buy tooltip when the recipe is locked. The owner sets the
 * public flags. The icon loads lazily on the first draw, so isUnlocked should be set before then:
 * the fade is applied only once.
 */
package dot.gui.sidepanes.skilldetails;

import dot.GameContextService;
import dot.data.items.ItemData;
import dot.data.items.ItemStack;
import dot.data.recipes.Recipe;
import dot.gui.DefinedColors;
import dot.gui.RecipeToolTip;
import dot.gui.abilities.DoubleHorizontalToolTip;
import dot.gui.abilities.DoubleVerticalToolTip;
import dot.gui.inventory.ItemToolTip;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.GuiManager;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class RecipeIcon extends UxConcreteElement {

    private final GameContextService service;

    public boolean isUnlocked;
    public Recipe recipe;
    public boolean showFaded;
    public boolean disableInteraction;
    public boolean disableHighlights;

    private BufferedImage icon;
    public boolean hasRequirements;
    private boolean iconSet;

    public RecipeIcon(GameContextService service, int x, int y, Recipe recipe) {
        super(new Rectangle(x, y, 42, 42));

        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.service = service;
        this.recipe = recipe;

        isUnlocked = true;
        hasRequirements = false;

        iconSet = false;
        showFaded = false;
    }

    /**
     * iconSet is set first so that a missing output item or icon is not looked up again every
     * frame; the slot then draws only its background and border.
     */
    private void setIcon() {
        iconSet = true;

        ItemData output = recipe.getOutputItem();
        if (output == null) return;

        icon = this.service.itemInteractionService.getIconLarge(output, 1);
        if (icon == null) return;

        if (!isUnlocked) {
            icon = GraphicsUtility.fadeImage(icon, 0.3f);
        }
    }

    @Override
    protected boolean _mouseRightFirstPressed(int x, int y) {
        // Both handlers return true in every case, so the press is consumed even when they do
        // nothing.
        if (isUnlocked) return true;
        if (disableInteraction) return true;

        boolean success = service.playerExperienceService.unlockRecipe(recipe);
        if (success) service.soundService.playSound("special_click_03");

        return true;
    }

    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        if (isUnlocked) return true;
        if (disableInteraction) return true;

        // Anchors the unlock dialog centred under the slot, 21 scaled pixels below its bottom
        // edge.
        int xCo = shape.x + Utils.half(shape.width);
        int yCo = shape.y + shape.height + Utils.uiScale(21);

        service.guiCreationService.showRecipeUnlock(recipe, xCo, yCo, this);

        return true;
    }

    @Override
    protected boolean _mouseMoved(int x, int y) {
        // Returns false, with no tooltip, when there is no recipe, while abilities are being
        // picked, or while this slot is being dragged.
        if (recipe == null) return false;

        if (service.hotbarService.isPickingAbilities()) {
            return false;
        }
        if (GuiManager.Instance.dragElement == this) {
            return false;
        }

        UxConcreteElement toolTip = null;

        ItemData outputItem = recipe.getOutputItem();
        // The tooltips are rebuilt on every mouse move, so they reflect the current unlock state.
        ItemStack outputItemStack = new ItemStack(outputItem, 1);

        RecipeToolTip recipeTooltip1 = new RecipeToolTip(recipe, x, y);

        ItemToolTip recipeTooltip2 = new ItemToolTip(x, y, outputItemStack, service, true, true);

        if (isUnlocked) {
            DoubleHorizontalToolTip recipeTooltip = new DoubleHorizontalToolTip(x, y, recipeTooltip1, recipeTooltip2, true);

            service.toolTipPositionService.placeBottomTopRightLeft(recipeTooltip, this);
            GuiManager.Instance.setTooltip(this, recipeTooltip);

            return true;
        }

        DoubleHorizontalToolTip recipeTooltip = new DoubleHorizontalToolTip(x, y, recipeTooltip1, recipeTooltip2, true);

        // The buy tooltip takes the recipe tooltip's width so the stacked boxes line up.
        BuyToolTip buyToolTip = new BuyToolTip(x, y, recipeTooltip1.shape.width, recipe.unlockInfo, recipe.skill);
        toolTip = new DoubleVerticalToolTip(x, y, buyToolTip, recipeTooltip);

        service.toolTipPositionService.placeBottomTopRightLeft(toolTip, this);
        GuiManager.Instance.setTooltip(this, toolTip);

        return true;
    }

    @Override
    protected boolean _mouseExited(int x, int y) {
        GuiManager.Instance.clearTooltip();

        return true;
    }

    @Override
    protected boolean _mouseEntered(int x, int y) {
        return false;
    }

    @Override
    public void _overrideDraw(Graphics2D g, int xOffset, int yOffset) {
        // Both draw paths go through drawShared; this one subtracts the container's offsets from
        // the stored position.
        drawShared(g, shape.x - xOffset, shape.y - yOffset);
    }

    @Override
    public void _draw(Graphics2D g) {
        drawShared(g, shape.x, shape.y);
    }

    public void drawShared(Graphics2D g, int x, int y) {
        Color color = DefinedColors.ToolTipBackground;

        // The background is chosen by priority: locked first, then faded, then the normal tooltip
        // background colour.
        if (!isUnlocked) {
            g.setColor(new Color(4408903));
            g.fillRect(x, y, shape.width, shape.height);
        }
        else if (showFaded) {
            g.setColor(new Color(4337198));
            g.fillRect(x, y, shape.width, shape.height);
        }
        else {
            g.setColor(color);
            g.fillRect(x, y, shape.width, shape.height);
        }

        if (!iconSet) setIcon();

        if (icon != null) {
            // Drawn 1 pixel in so the border drawn afterwards frames the icon.
            g.drawImage(icon, x + 1, y + 1, null);
        }

        if (!isUnlocked) {
            // A locked slot gets the highlight border only when highlights are enabled and
            // hasRequirements is set.
            if (!disableHighlights && hasRequirements) {
                g.setColor(new Color(1726137600, true));
            }
            else {
                g.setColor(new Color(1711276032, true));
            }
        }
        else if (showFaded) {
            g.setColor(new Color(1726087168, true));
        }
        else {
            g.setColor(Color.black);
        }

        // drawRect covers width+1 by height+1 pixels, so subtracting 1 keeps the border inside the
        // slot.
        g.drawRect(x, y, shape.width - 1, shape.height - 1);
    }
}
