/*
 * Renders one selectable enchantment potency option as a cached image showing the tier label, the
 * required enchanting level, the item's icon with a hover tooltip, and the potency's modifiers and
 * status effect. The constructor works out the tier name and whether the player's enchanting skill
 * falls below the requirement, then builds the image. The restricted flag gives the background a
 * reddish tint and colours the requirement text red. A press passes the button to the parent
 * details pane through potencySelected, and _draw adds hover shading and a yellow selection border
 * over the cached image.
 */
package dot.gui.enchanting.enchant;

import dot.GameContextService;
import dot.data.enchantments.Enchantment;
import dot.data.enchantments.EnchantmentItemPotency;
import dot.data.enchantments.EnchantmentPotency;
import dot.data.items.AppliedEnchantment;
import dot.data.items.ItemStack;
import dot.data.skills.SkillData;
import dot.data.skills.Skills;
import dot.gui.DefinedFonts;
import dot.gui.ToolTipRenderService;
import dot.gui.TooltipCreator;
import dot.gui.controls.textcontrol.TooltipAreaControl;
import dot.gui.inventory.ItemToolTip;
import dot.interaction.enchantments.EnchantingService;

import dalrovel.Utils;
import dalrovel.graphics.GraphicsUtility;
import dalrovel.gui.UxConcreteElement;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

public class PotencyButton extends UxConcreteElement {
    private final EnchantingPaneDetails parent;
    /**
     * Nothing in this class sets this flag; _draw reads it on every frame to decide whether to
     * draw the yellow border.
     */
    public boolean isSelected;
    /**
     * Set once in the constructor and read by createImage for colours. Because refresh runs only
     * from the constructor, changing this flag later does not update the cached image.
     */
    public boolean isRestricted;

    public final Enchantment enchantment;
    public final EnchantmentPotency potency;
    private String potencyName;
    private final ItemStack selectedItem;
    public final EnchantmentItemPotency itemPotency;

    private final GameContextService service;
    private BufferedImage image;

    // =========================================================================
    // constructors
    // =========================================================================
    public PotencyButton(EnchantingPaneDetails parent, GameContextService service, int x, int y, ItemStack selectedItem, Enchantment enchantment, EnchantmentPotency potency, EnchantmentItemPotency itemPotency) {
        // The 330 by 82 size is unscaled, so both dimensions are scaled once the superclass holds
        // the shape. createImage can later increase the height.
        super(new Rectangle(x, y, 330, 82));
        shape.width = Utils.uiScale(shape.width);
        shape.height = Utils.uiScale(shape.height);

        this.parent = parent;
        this.service = service;
        this.selectedItem = selectedItem;
        this.itemPotency = itemPotency;
        this.enchantment = enchantment;
        this.potency = potency;
        // Any tier other than 1, 2 or 3 keeps this fallback label.
        potencyName = GameContextService.L("Unknown");
        if (potency.tier == 1) {
            potencyName = GameContextService.L("Low");
        } else if (potency.tier == 2) {
            potencyName = GameContextService.L("Medium");
        } else if (potency.tier == 3) {
            potencyName = GameContextService.L("High");
        }

        SkillData skill = Skills.get("enchanting");
        int playerLevel = service.playerSkills.getSkillLevel(skill);
        // The comparison is strict, so a player exactly at the required level is not restricted.
        // For example, with a requirement of 10 and a player level of 10, the flag stays false.
        if (potency.getRequiredLevel(service) > playerLevel) {
            isRestricted = true;
        }

        refresh();
    }

    // =========================================================================
    // private instance methods
    // =========================================================================
    private void refresh() {
        // drawn twice so the second pass uses the height grown by the first
        createImage();
        // The image is allocated at the current shape.height before anything is drawn, so content
        // that runs past the bottom would be cut off on the first pass. The second pass also
        // rebuilds the tooltip child, and the clear in createImage keeps only one.
        createImage();
    }

    private void createImage() {
        EnchantingService enchantingService = service.enchantingService;
        BufferedImage newImage = GraphicsUtility.getCompatibleImage(shape.width, shape.height, 5);
        Graphics2D g = newImage.createGraphics();
        GraphicsUtility.setRenderingTips(g);

        int xAt = Utils.uiScale(0);
        int yAt = Utils.uiScale(0);
        final int width = shape.width;
        final int height = shape.height;

        // draw background/border
        g.setColor(new Color(0x171817));
        // All coordinates here are local to the image. The outer dark fill leaves a 2-pixel
        // border, which is not scaled, around the tinted inner rectangle.
        g.fillRect(xAt, yAt, width, height);
        if (isRestricted) {
            g.setColor(new Color(0x593F3F));
        } else {
            g.setColor(new Color(0x596366));
        }
        g.fillRect(xAt + 2, yAt + 2, width - 4, height - 4);

        // draw potency descriptor
        Color enchantingColor = enchantingService.getEnchantmentColorBright(enchantment.type);

        // yAt is the text baseline. At scale 1 the tier label sits 19 pixels down.
        yAt += Utils.uiScale(19);
        g.setFont(Utils.uiScale(DefinedFonts.Text16Bold));
        g.setColor(new Color(0xEEEFEF));
        g.drawString(potencyName, xAt + 10, yAt);

        g.setFont(Utils.uiScale(DefinedFonts.Text14));
        g.setColor(new Color(0xEEEFEF));
        if (isRestricted) {
            g.setColor(new Color(0xFF5D5D));
        }
        String text = GameContextService.L("Requires %1$s Enchanting", potency.getRequiredLevel(service));
        // The requirement text is anchored at the right edge, inset by a scaled 10, on the same
        // baseline as the tier label.
        GraphicsUtility.drawLeftString(g, text, xAt + width - Utils.uiScale(10), yAt);

        // draw item icon
        yAt += Utils.uiScale(11);
        xAt += Utils.uiScale(12);
        final int iconSize = Utils.uiScale(40);
        g.setColor(enchantingColor);
        // The enchantment colour fills a square 4 pixels wider than the icon, so a 2-pixel
        // coloured frame remains around the dark icon background.
        g.fillRect(xAt - 2, yAt - 2, iconSize + 4, iconSize + 4);
        g.setColor(new Color(0x181818));
        g.fillRect(xAt, yAt, iconSize, iconSize);

        // The tooltip area needs on-screen coordinates, so the image-local offsets are added to
        // shape.x and shape.y. The area covers the icon together with its frame.
        TooltipAreaControl tooltip = new TooltipAreaControl(service, shape.x + xAt - 2, shape.y + yAt - 2, iconSize + 4,
                iconSize + 4, new TooltipCreator() {
            @Override
            public UxConcreteElement create(UxConcreteElement parent, int mouseX, int mouseY) {
                // Each time the tooltip opens, a one-count copy of the selected item's data is
                // given an AppliedEnchantment built from this potency. ItemToolTip then shows the
                // enchanted result without touching selectedItem.
                ItemStack fakeItem = new ItemStack(selectedItem.itemData, 1);
                fakeItem.enchantment = new AppliedEnchantment();
                fakeItem.enchantment.enchantment = enchantment;
                fakeItem.enchantment.modifiers = itemPotency.modifiers;
                fakeItem.enchantment.statusEffect = itemPotency.statusEffect;
                fakeItem.enchantment.itemPotency = potency.tier;
                fakeItem.enchantment.itemSourceKey = selectedItem.itemData.key;

                ItemToolTip toolTip = new ItemToolTip(mouseX, mouseY, fakeItem, service);
                service.toolTipPositionService.placeRightLeftTop(toolTip, parent);
                return toolTip;
            }
        });
        // Clearing first stops the two createImage passes from stacking duplicate tooltip areas.
        // It also removes any other child element.
        childItems.clear();
        childItems.add(tooltip);

        BufferedImage icon = service.itemInteractionService.getIconLarge(selectedItem);
        g.drawImage(icon, xAt, yAt, null);

        // draw bonuses and status effect
        g.setFont(Utils.uiScale(DefinedFonts.Text14));
        g.setColor(enchantingColor);
        ToolTipRenderService toolTipRenderService = service.toolTipRenderService;
        if (itemPotency.modifiers.size() > 2) {
            // When there are more than two modifiers, the block starts 3 scaled pixels higher so
            // the extra lines fit.
            yAt -= Utils.uiScale(3);
        }
        // At scale 1 the icon spans x 12 to 52, so the text column starts at 68.
        int xStart = Utils.uiScale(48) + Utils.uiScale(20);
        // At scale 1, yAt is at the icon top, 30, so the modifiers start at 20, or at 17 when
        // there are more than two.
        yAt -= Utils.uiScale(10);
        toolTipRenderService.drawModifiers(g, yAt, xStart, itemPotency.modifiers, enchantingColor);

        if (itemPotency.statusEffect != null) {
            String description = itemPotency.statusEffect.description;
            g.setFont(Utils.uiScale(DefinedFonts.Text15));
            // drawTextArea wraps the description to the width left of the right inset and returns
            // the y position it ended at. The code adds a further gap below that.
            yAt = GraphicsUtility.drawTextArea(g, description, xStart, width - xStart - Utils.uiScale(10), yAt, Utils.uiScale(19), Utils.uiScale(16));
            yAt += Utils.uiScale(17);
        } else {
            yAt += Utils.uiScale(6);
        }

        // The height only ever grows. If content ends at 95 in an 82-tall button, shape.height
        // becomes 95 and the second pass allocates a 95-tall image.
        if (yAt > shape.height) {
            shape.height = yAt;
        }

        g.dispose();
        image = newImage;
    }

    // =========================================================================
    // protected instance methods
    // =========================================================================
    @Override
    protected boolean _mouseFirstPressed(int x, int y) {
        // Any press inside the button hands it to the parent, which decides how the selection
        // changes.
        parent.potencySelected(this);
        return true;
    }

    @Override
    protected void _draw(Graphics2D g) {
        if (image == null) {
            return;
        }

        g.drawImage(image, shape.x, shape.y, null);

        if (isMouseInside) {
            // The alpha byte 0x1A is about 10% opacity, so hovering darkens the button slightly.
            g.setColor(new Color(0x1A000000, true));
            g.fillRect(shape.x, shape.y, shape.width, shape.height);
        }

        if (isSelected) {
            g.setColor(Color.yellow);
            // drawRect covers width+1 by height+1 pixels, so this first outline reaches one pixel
            // past the right and bottom edges. Together with the two inner outlines it forms a
            // thicker border.
            g.drawRect(shape.x, shape.y, shape.width, shape.height);
            g.drawRect(shape.x, shape.y, shape.width - 1, shape.height - 1);
            g.drawRect(shape.x + 1, shape.y + 1, shape.width - 2, shape.height - 2);
        }
    }
}
